/*
 * A mutable holder whose public fields the engine writes and Java reads back through the getters.
 */
package com.brilabex.aura.clazz;

/**
 * One chunk of a request body, refilled by the engine's GetUploadData until isEnd().
 */
public class UploadData {
    /**
     * The defaults describe an empty last chunk, so a holder the engine did not fill reads as
     * empty and last.
     */
    public byte[] data = new byte[0];
    public int size = 0;
    public boolean end = true;

    public UploadData() {
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return size;
    }

    /**
     * True when this chunk is the last one.
     */
    public boolean isEnd() {
        return end;
    }
}
