package com.brilabex.aura.feature.gps;

import android.content.Context;
import android.location.LocationManager;

/**
 * Position source for the engine: the platform providers through LocationService, or a recorded
 * location log. createInstance always returns a LowGpsFeatureBase.
 */
public abstract class LowGpsFeature {

    protected Context mContext;
    protected LocationManager mLocationManager;

    /**
     * Leaves mContext and mLocationManager null.
     */
    protected LowGpsFeature() {
    }

    protected LowGpsFeature(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LowGpsFeature createInstance(Context context) {
        return new LowGpsFeatureBase(context);
    }

    /**
     * True when the GPS provider is switched on.
     */
    public abstract boolean isEnabled();

    public abstract boolean open();

    public abstract void close();

    public abstract void onExternalGpsConnected();

    public abstract void onExternalGpsDisconnected();

    /**
     * Replays a location log instead of the live providers.
     *
     * @param path      the log file
     * @param startLine 1-based line of the log to start from
     */
    public abstract void playLocationProviderLog(String path, int startLine);

    public abstract void stopLocationProviderLog();
}
