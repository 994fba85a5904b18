package com.brilabex.aura.feature.sound;

/**
 * Told when the engine starts and stops playing a sound.
 */
public interface OnSoundEventListener {
    /**
     * @param playing true when a sound starts, false when it stops
     */
    void onSoundEvent(boolean playing);
}
