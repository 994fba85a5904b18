/*
 * An EditText that holds one SimpleTextWatcher and passes the send-chars switch and text resets on
 * to it. Both calls do nothing until setTextWatcher has attached a watcher.
 */
package com.brilabex.aura.feature.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class KbEditText extends EditText {
    private SimpleTextWatcher mTextWatcher = null;

    public KbEditText(Context context) {
        super(context);
    }

    public KbEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KbEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * LowKeyboardFeatureBase.addNewEdit calls this with the same watcher it registers as this
     * edit's text, key and editor-action listener.
     */
    void setTextWatcher(SimpleTextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    void setSendChars(boolean send) {
        if (mTextWatcher != null) {
            mTextWatcher.setSendChars(send);
        }
    }

    /**
     * Makes the attached watcher forget the text it remembered, so an emptied edit starts from scratch.
     */
    void onTextReset() {
        if (mTextWatcher != null) {
            mTextWatcher.onTextReset();
        }
    }
}
