package com.brilabex.aura.feature.tts;

/**
 * Receives each text the engine asks to speak.
 */
public interface OnTtsListener {
    void onTts(String text);
}
