/*
 * Turns a system battery-changed broadcast into one packed int and passes it to the BrilabexMain
 * instance when one exists. The charge is scaled to a percentage and the platform status is
 * reduced to one of four codes before packing.
 */
package com.brilabex.aura.receivers.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.brilabex.aura.BrilabexMain;

public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null intent, is ignored.
        if ((intent == null) || !intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            return;
        }

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Unknown or unmatched platform statuses fall to 1, and both discharging and not-charging
        // map to 3.
        int nStatus;
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            nStatus = 2;
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            nStatus = 3;
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            nStatus = 5;
        } else {
            nStatus = 1;
        }

        // The float cast keeps the fraction, so level 3 with scale 4 gives 0.75 * 100 = 75 rather
        // than 0. With status charging, the packed value is 75 << 8 | 2 = 19202.
        int nPercent = (int) (((float) level / scale) * 100);

        // percentage in the upper bits, status in the low byte
        int value = nPercent << 8 | nStatus;
        // When no BrilabexMain instance exists the reading is dropped.
        if (BrilabexMain.exists()) {
            BrilabexMain.getInstance().SetBatteryInfo(value);
        }
    }
}
