package com.brilabex.aura.feature.tts;

/**
 * Passes the texts the engine asks to speak to the listener set, if any. createInstance returns a
 * new instance on each call.
 */
public class LowTtsFeature {

    private volatile OnTtsListener mListener = null;

    LowTtsFeature() {
    }

    public static LowTtsFeature createInstance() {
        return new LowTtsFeature();
    }

    /**
     * Null removes the listener.
     */
    public void setOnTtsListener(OnTtsListener listener) {
        mListener = listener;
    }

    public void speak(String text) {
        OnTtsListener listener = mListener;
        if (listener != null) listener.onTts(text);
    }
}
