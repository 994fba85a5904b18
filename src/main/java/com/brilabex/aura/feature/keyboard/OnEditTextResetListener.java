package com.brilabex.aura.feature.keyboard;

/**
 * Told when an edit's text is reset, so the text remembered for it is dropped.
 */
interface OnEditTextResetListener {
    void onTextReset();
}
