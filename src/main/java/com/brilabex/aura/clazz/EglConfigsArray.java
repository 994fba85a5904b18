/*
 * Wraps an array of EGL configs so the engine can ask for its size and fetch one by index without
 * bounds errors.
 */
package com.brilabex.aura.clazz;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * The EGL configs offered to the engine, addressed by index.
 */
public class EglConfigsArray {
    private final EGLConfig[] arr;

    /**
     * A null array holds no config.
     */
    public EglConfigsArray(EGLConfig[] configs) {
        // The given array is kept, not copied, so later writes to it by the caller show up here.
        arr = configs != null ? configs : new EGLConfig[0];
    }

    public int size() {
        return arr.length;
    }

    /**
     * Null for an index outside 0 to size()-1.
     */
    public EGLConfig getConfig(int index) {
        if (index < 0 || index >= arr.length) return null;
        return arr[index];
    }
}
