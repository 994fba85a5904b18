/*
 * Runs the GPS location service for this feature and keeps it stopped while an external GPS is
 * connected. The replay player and the external-GPS flag are what open() checks, so each later
 * open() call depends on them, including the one made when the external GPS disconnects. close()
 * always stops the service. A log replay only blocks a later start; it does not stop a service
 * that is already running.
 */
package com.brilabex.aura.feature.gps;

import android.content.Context;
import android.location.LocationManager;

class LowGpsFeatureBase extends LowGpsFeature {

    private LocationLogPlayer mLocationLogPlayer;
    /**
     * Set only by the external GPS callbacks. While it is true, open() does not start the service.
     */
    private boolean mIsExternalGpsConnected = false;

    /**
     * Class constructor.
     *
     * @param context interface to global information about an application environment.
     */
    protected LowGpsFeatureBase(Context context) {
        super(context);
        mLocationLogPlayer = null;
    }

    protected LowGpsFeatureBase() {
    }

    @Override
    public boolean isEnabled() {
        // Reports whether the system GPS provider is switched on, not whether the service runs. It
        // is false when no LocationManager is set.
        return mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean open() {
        // The start is skipped while a log replay is kept or an external GPS is connected. The
        // result is true either way.
        if (mLocationLogPlayer == null && !mIsExternalGpsConnected) {
            LocationService.startService(mContext);
        }

        return true;
    }

    @Override
    public void close() {
        LocationService.stopService(mContext);
    }

    @Override
    public void onExternalGpsConnected() {
        mIsExternalGpsConnected = true;
        close();
    }

    @Override
    public void onExternalGpsDisconnected() {
        mIsExternalGpsConnected = false;
        // This restarts the service only if no log replay is kept at this point.
        open();
    }

    @Override
    public void playLocationProviderLog(String drivePath, int startLine) {
        mLocationLogPlayer = new LocationLogPlayer(drivePath, startLine);
        // The player is kept only if start() succeeds. After a failure the field is null again, so
        // open() can start the service.
        if (!mLocationLogPlayer.start()) {
            mLocationLogPlayer = null;
        }
    }

    @Override
    public void stopLocationProviderLog() {
        if (mLocationLogPlayer != null) {
            mLocationLogPlayer.stop();
            mLocationLogPlayer = null;
        }
    }
}
