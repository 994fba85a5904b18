/*
 * Keeps one EcoDrivingReceiver and one BatteryReceiver and registers or unregisters both together
 * against the Context given at construction. The bRegistered flag turns unregister() into a no-op
 * until register() has run, and again after the first unregister().
 */
package com.brilabex.aura.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilabex.aura.receivers.battery.BatteryReceiver;
import com.brilabex.aura.receivers.eco.EcoDrivingReceiver;

public class Receivers {

	private boolean bRegistered;
	private EcoDrivingReceiver eco;
	private BatteryReceiver battery;
	private Context mContext;

	public Receivers(Context context) {
        mContext = context;
		eco = new EcoDrivingReceiver();
		battery = new BatteryReceiver();
		bRegistered = false;
	}

	/**
	 * Each receiver gets its own filter that matches only the one action passed in.
	 */
	private void register(BroadcastReceiver receiver, String action) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		mContext.registerReceiver(receiver, intentFilter);
	}

	public void register() {
		register(eco, "com.brilabex.intent.action.ECO_DRIVING");
		register(battery, Intent.ACTION_BATTERY_CHANGED);
		bRegistered = true;
	}

	public void unregister() {
		if (bRegistered) {
            mContext.unregisterReceiver(eco);
            mContext.unregisterReceiver(battery);
			bRegistered = false;
		}
	}

}
