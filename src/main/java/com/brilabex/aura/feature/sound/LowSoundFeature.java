package com.brilabex.aura.feature.sound;

/**
 * Passes the engine's sound start and stop to the listener set, if any. createInstance returns a
 * new instance on each call.
 */
public class LowSoundFeature {

    private volatile OnSoundEventListener mListener = null;

    LowSoundFeature() {
    }

    public static LowSoundFeature createInstance() {
        return new LowSoundFeature();
    }

    /**
     * Null removes the listener.
     */
    public void setOnSoundEventListener(OnSoundEventListener listener) {
        mListener = listener;
    }

    public void onSoundStart() {
        OnSoundEventListener listener = mListener;
        if (listener != null) listener.onSoundEvent(true);
    }

    public void onSoundStop() {
        OnSoundEventListener listener = mListener;
        if (listener != null) listener.onSoundEvent(false);
    }
}
