/*
 * Turns an intent into a URL with CustomUrlParser and passes it to the engine's HandleUrl.
 */
package com.brilabex.aura.feature.common;

import android.content.Context;
import android.content.Intent;

import com.brilabex.aura.BrilabexMain;

/**
 * Hands the URL that an intent carries (links, geo: and map URLs, contacts, shared text) to the
 * engine. createInstance returns a new instance on each call.
 */
public class LowCommonFeature {

    private final Context mContext;

    /**
     * Package-private, so code in other packages goes through createInstance.
     */
    LowCommonFeature(Context context) {
        mContext = context;
    }

    public static LowCommonFeature createInstance(Context context) {
        return new LowCommonFeature(context);
    }

    /**
     * @return true when the intent gave a URL and it went to the engine
     */
    public boolean handleIntent(Intent intent) {
        String url = new CustomUrlParser(intent, mContext).process();
        if (url == null) return false;
        // Needs a live BrilabexMain, because getInstance answers null before initInstance and
        // after clean().
        BrilabexMain.getInstance().HandleUrl(url);
        return true;
    }
}
