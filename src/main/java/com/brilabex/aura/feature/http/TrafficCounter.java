package com.brilabex.aura.feature.http;

import android.net.TrafficStats;

import com.brilabex.aura.BrilabexMain;

/**
 * Process-wide singleton that reports this UID's byte counts as deltas since the last reported
 * update.
 */
public class TrafficCounter {

    private static final int UID = android.os.Process.myUid();

    private static TrafficCounter sInstance;

    private long mLastSent;
    private long mLastReceive;

    private boolean mInitialized = false;
    public static TrafficCounter getInstance() {
        if (sInstance == null) {
            sInstance = new TrafficCounter();
        }

        return sInstance;
    }

    private TrafficCounter() {
    }

    public void init() {
        mLastSent = TrafficStats.getUidTxBytes(UID);
        mLastReceive = TrafficStats.getUidRxBytes(UID);
        mInitialized = true;
    }

    public void update() {
        // Uses -1 as the module when none is given.
        update(-1);
    }

    synchronized public void update(int module) {
        if (!mInitialized) {
            init();
        }

        long sent, receive;
        sent = TrafficStats.getUidTxBytes(UID);
        receive = TrafficStats.getUidRxBytes(UID);

        if (BrilabexMain.exists()) {
            // Deltas are cast to int. For example, 1200 bytes sent at init and 1500 now reports
            // 300. Without BrilabexMain the baselines stay unchanged, so those bytes are reported on
            // a later call.
            BrilabexMain.getInstance().AddDataTraffic(module, (int)(sent - mLastSent), (int)(receive - mLastReceive));

            mLastSent = sent;
            mLastReceive = receive;
        }
    }
}
