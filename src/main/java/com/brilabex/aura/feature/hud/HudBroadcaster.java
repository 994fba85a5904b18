/*
 * Sends the staged HUD values as a broadcast Intent with a fixed action. Each send builds a new
 * Intent holding the bundle's entries at that moment.
 */
package com.brilabex.aura.feature.hud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class HudBroadcaster {

    private static String INTENT_ACTION_UPDATE = "com.brilabex.intent.ACTION_HUD_UPDATE";

    private final Context mContext;

    public HudBroadcaster(Context context) {
        mContext = context;
    }

    public void send(Bundle bundle) {
        Intent it = new Intent(INTENT_ACTION_UPDATE);
        it.putExtras(bundle);

        mContext.sendBroadcast(it);
    }
}
