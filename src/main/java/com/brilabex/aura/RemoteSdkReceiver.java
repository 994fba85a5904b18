/*
 * Forwards the remote minimize broadcast as the local minimize broadcast and ignores any other
 * action.
 */
package com.brilabex.aura;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoteSdkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, final Intent intent) {
		if (intent.getAction().equals(BrilabexConsts.INTENT_ACTION_MINIMIZE_REMOTE)) {
			context.sendBroadcast(new Intent(BrilabexConsts.INTENT_ACTION_MINIMIZE));
		}
	}
}
