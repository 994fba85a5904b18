package com.brilabex.aura.helpers;

import android.content.Context;

/**
 * Every method here is empty. No push token is requested.
 */
public class FcmHelper {

    public static void requestToken(Context context) {
    }
}
