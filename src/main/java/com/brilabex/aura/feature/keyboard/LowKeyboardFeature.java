package com.brilabex.aura.feature.keyboard;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * Bridge between the native keyboard calls and Android soft input. Instances come from
 * createInstance.
 */
public abstract class LowKeyboardFeature {

    /**
     * Both arguments are ignored here, so subclasses keep what they need themselves.
     */
    LowKeyboardFeature(Context context, Handler handler) {
    }

    /**
     * Every caller gets a LowKeyboardFeatureBase.
     */
    public static LowKeyboardFeature createInstance(Context context, Handler handler) {
        return new LowKeyboardFeatureBase(context, handler);
    }

    /**
     * @param bVisible - show and hide keyboard
     */
    public abstract void showKeyboard(boolean bVisible);

    /**
     * @param edit edit used for text input
     */
    public abstract void setEditText(KbEditText edit);

    /**
     * @param edit edit used for number input
     */
    public abstract void setEditNumber(KbEditText edit);

    /**
     * @param sendChars not used
     * @param text text to put into the current edit
     */
    public abstract void setEditString(boolean sendChars, String text);

    /**
     * @param layout - simple keyboard layout number
     */
    public abstract void setKeyboardLayout(long layout);

    /**
     * @param surface - surface used to measure the keyboard height
     */
    public abstract void setSurface(View surface);

    /**
     * @param character - character code to append to the current edit
     */
    public abstract void appendChar(int character);

    /**
     * Removes the last character of the current edit
     */
    public abstract void removeLastChar();
}
