/*
 * Restarts the downloader service each time its alarm broadcast arrives.
 */
package com.brilabex.aura.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the downloader's alarm; starts BrilabexDownloaderService again.
 */
public class BrilabexAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The received intent's extras are not passed on; the service starts with a bare intent.
        context.startService(new Intent(context, BrilabexDownloaderService.class));
    }
}
