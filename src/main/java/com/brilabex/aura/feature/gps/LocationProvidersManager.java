/*
 * Starts and stops the location sources that feed a LocationProvidersListener. These are platform
 * GPS and network updates, fused updates through a GoogleApiClient, and a GNSS status callback on
 * the main looper. bStandardEnabled and bFusedEnabled record what was registered, so that
 * stopLocationProvider removes those updates. The fused path reports through IResultListener
 * asynchronously and may instead open the location settings dialog, whose answer goes to the
 * activity. updateAGPSData is a separate helper that sends two extra commands to the GPS provider.
 */
package com.brilabex.aura.feature.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.brilabex.aura.BrilabexConsts;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.settings.SettingsIni;
import com.brilabex.aura.utils.Utils;

import java.util.List;

public class LocationProvidersManager {

    /**
     * Receives true when location settings are satisfied or the connection is suspended, and false
     * when the connection fails or the settings cannot be changed.
     */
    public interface IResultListener {
        void onResult(boolean status);
    }

    private boolean bFusedEnabled = false;
    private boolean bStandardEnabled = false;

    private LocationManager mLocationManager;
    private LocationProvidersListener mLocationListener;
    private GoogleApiClient mGoogleApiClient;
    private Context mContext;

    LocationProvidersManager(Context context, LocationProvidersListener locationListener){
        mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = locationListener;
        mContext = context;
    }

    /**
     * Runtime permissions do not exist below API 23, so only devices at 23 or above check fine
     * location.
     */
    static boolean locationPermissionsGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false when permission is missing, no LocationManager is available or the GPS
     * provider is disabled.
     */
    public static boolean updateAGPSData(Context context) {
        LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationPermissionsGranted(context) && locMgr != null && locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Both commands are always sent; the result is true only if the provider accepts both.
            boolean xtra = locMgr.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);
            boolean time = locMgr.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", null);
            return xtra && time;
        }
        return false;
    }

    /**
     * The client's callbacks run after connect(), so this method returns before any result reaches
     * resultListener.
     */
    void startFusedLocationProvider(@NonNull final Activity activity, @NonNull final IResultListener resultListener) {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        LocationRequest locationRequest = LocationRequest.create();
                        // Requests a fix every 1000 ms at high accuracy.
                        locationRequest.setInterval(1000L).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, mLocationListener);
                        // Set only once the request has been made, so that stopLocationProvider
                        // removes fused updates only after they were actually requested.
                        bFusedEnabled = true;

                        // check if gps is enabled. If not ask user to change it
                        if(BrilabexMain.exists() && !BrilabexMain.getFeature().getGpsFeature().isEnabled()) {
                            // Reached only when the GPS feature reports itself disabled. Otherwise
                            // a successful connection never calls resultListener.
                            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

                            builder.setAlwaysShow(true);

                            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

                            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                @Override
                                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                                    final Status status = locationSettingsResult.getStatus();
                                    final LocationSettingsStates states = locationSettingsResult.getLocationSettingsStates();
                                    // SUCCESS reports true. A status code not listed here leaves
                                    // resultListener uncalled.
                                    switch (status.getStatusCode()) {
                                        case LocationSettingsStatusCodes.SUCCESS:
                                            resultListener.onResult(true);
                                            break;
                                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                            try {
                                                // The outcome of the settings dialog arrives in the
                                                // activity's onActivityResult under request code
                                                // REQUEST_CHECK_SETTINGS, not through resultListener. A failed send
                                                // leaves resultListener uncalled.
                                                status.startResolutionForResult(activity, BrilabexConsts.REQUEST_CHECK_SETTINGS);
                                            } catch (IntentSender.SendIntentException e) {
                                                //ignore
                                            }
                                            break;
                                        // The user cannot fix the settings from a dialog, so the
                                        // result is false.
                                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                            resultListener.onResult(false);
                                            break;
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // A suspended connection is reported as success, the same as satisfied
                        // settings.
                        resultListener.onResult(true);
                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // Also used when Play services cannot connect at all.
                        resultListener.onResult(false);
                    }
                }).build();

        // Asynchronous; the callbacks above fire later on the client's thread.
        mGoogleApiClient.connect();

        // enable only the satellite status listener
        if (locationPermissionsGranted(mContext)) {
            // Satellite status is registered even in fused mode, so satellite counts still arrive
            // while platform fixes are off.
            LocationManagerCompat.registerGnssStatusCallback(mLocationManager, mLocationListener.mGnssStatusCallback, new Handler(Looper.getMainLooper()));
        }
    }

    void startStandardLocationProvider() {
        // start location listeners, one for GPS and one for NETWORK
        if (locationPermissionsGranted(mContext)) {
            List<String> arrProv = mLocationManager.getAllProviders();

            // Fused counts as in use only when Play services is available and the setting enables
            // it.
            final boolean useFused = Utils.isGooglePlayServicesAvailable(mContext) && SettingsIni.getInstance().getUseFusedLocationProvider();

            // With fused in use, the GPS provider is not requested. The network provider is
            // requested whenever the device lists it.
            if (arrProv.contains(LocationManager.GPS_PROVIDER) && !useFused /* skip GPS provider, when fused implicitly enabled */) {
                // A minimum time of 0 and a minimum distance of 0 ask for every update the
                // provider produces.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            }

            if (arrProv.contains(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            }

            LocationManagerCompat.registerGnssStatusCallback(mLocationManager, mLocationListener.mGnssStatusCallback, new Handler(Looper.getMainLooper()));
            bStandardEnabled = true;
        }
    }

    void stopLocationProvider() {
        // A single removeUpdates call drops the GPS and network registrations together, because
        // both use the same listener.
        if (bStandardEnabled) {
            if (locationPermissionsGranted(mContext) && mLocationManager != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
            bStandardEnabled = false;
        }

        // Fused updates can only be removed through a connected client, so removal is attempted
        // only after onConnected has run.
        if (bFusedEnabled && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
            mGoogleApiClient.disconnect();
            bFusedEnabled = false;
        } else if (mGoogleApiClient != null) {
            // Still connecting: disconnecting ends the attempt, so onConnected never registers.
            mGoogleApiClient.disconnect();
        }

        // remove gps listener, because may be enabled by fused
        if (mLocationManager != null) {
            // Always unregistered, because either start method may have registered the callback.
            LocationManagerCompat.unregisterGnssStatusCallback(mLocationManager, mLocationListener.mGnssStatusCallback);
        }
    }
}
