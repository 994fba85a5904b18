/*
 * Watches one edit and turns each change in its length into key messages for BrilabexMain: added
 * characters become unicode key presses and removed ones become DEL presses, measured against
 * oldText, the last text it recorded. Raw key events go to the event service, and the IME's done
 * action becomes ENTER. setSendChars silences the messages while code sets the text, and
 * onTextReset clears oldText.
 */
package com.brilabex.aura.feature.keyboard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brilabex.aura.BrilabexMain;

/**
 * Turns edit changes into BrilabexMain key messages, comparing against the last text seen in oldText.
 */
public class SimpleTextWatcher implements TextWatcher, View.OnKeyListener, TextView.OnEditorActionListener, OnEditTextResetListener {
    private String oldText = "";
    private boolean mSendChars = true;
    private OnEditTextModifiedListener mListener;

    public interface OnEditTextModifiedListener {
        void onEditTextModified(String newText);
    }

    SimpleTextWatcher(OnEditTextModifiedListener listener) {
        mListener = listener;
    }

    /**
     * Sends one key as two KeyMessage calls, with 0 and then 1 as the second argument.
     */
    static void sendKey(int code, boolean unicode) {
        BrilabexMain.getInstance().KeyMessage(code, 0, unicode);
        BrilabexMain.getInstance().KeyMessage(code, 1, unicode);
    }

    void setSendChars(boolean send) {
        mSendChars = send;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int oldLen = oldText.length();
        int len = s.length();
        boolean bTextCorrected = false;
        String newText = s.toString();

		// Equal lengths are ignored and oldText is not updated, so a same-length replacement sends
		// nothing.
		if ( oldLen == len )
			return;

        // For example, oldText "ab" and s "xab" give newText "abx", so x is sent and the edit is
        // rewritten to match.
        if (len == (1 + oldLen) && oldLen > 0 && s.toString().substring(1).equals(oldText) && s.charAt(0) != oldText.charAt(0)) {  //new character landed at the front, move it to the end
            newText = s.toString().substring(1);
            newText += s.charAt(0);
            bTextCorrected = true;
        }

        int nDiff = len - oldLen;
        if (mSendChars) {   //off while text is set programmatically
            if (nDiff > 0) {
                // Only characters past the old length are sent, read from the corrected text. For
                // example, "ab" becoming "abcd" sends c and then d.
                for (int i = oldLen; i < len; i++) {
                    sendKey(newText.charAt(i), true);
                }
            } else {
                // One DEL is sent per removed character, whichever characters were removed.
                for (int i = 0; i < nDiff * -1; i++) {
                    sendKey(KeyEvent.KEYCODE_DEL, false);
                }
            }
        }

        oldText = newText;
        /*
         * The corrected text is pushed back to the edit
         */
        if (bTextCorrected && mListener != null) {
            mListener.onEditTextModified(newText);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (BrilabexMain.getInstance() != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                BrilabexMain.getInstance().getEventService().onKeyDown(keyCode, event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                BrilabexMain.getInstance().getEventService().onKeyUp(keyCode, event);
            }
        }

        // Every key event is reported as handled, whether or not BrilabexMain exists.
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            sendKey(KeyEvent.KEYCODE_ENTER, false);
            return true;
        }

        return false;
    }

    @Override
    public void onTextReset() {
        oldText = "";
    }
}
