// Plain stand-in for Play's APK-expansion downloader service, which no registry here serves.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Downloads nothing: its licence check always refuses, so each start stops the service again.
 */
public abstract class DownloaderService extends Service {

    private static final String TAG = "DownloaderService";

    public DownloaderService() {
    }

    /** Base64-encoded public key of the publisher account, for the licence check. */
    public abstract String getPublicKey();

    /** Salt for obfuscating the stored licence data. */
    public abstract byte[] getSALT();

    /** Class name of the receiver the alarm wakes to resume a download. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!checkLicense(getPublicKey(), getSALT())) {
            Log.w(TAG, "Licence check refused; nothing to download");
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private boolean checkLicense(String publicKey, byte[] salt) {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This stub returns null, unlike the library's DownloaderService, which returns its
        // messenger's binder so a client can control the download.
        return null;
    }
}
