// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.brilabex.driving.api.ServerApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Entry point of the SDK. It stays uninitialized, because the licence check always refuses.
 */
public class Driving {

    private static final Driving sInstance = new Driving();
    private static boolean sInitialized = false;

    private final ServerApi mServerApi = new ServerApi();
    private Configuration mConfiguration;
    private VehicleSettings mVehicleSettings;

    private Driving() {
    }

    public static Driving getInstance() {
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Runs the licence check and reports the outcome to the initializer's listener:
     * the stand-in has no licence server, so it always reports 2 (invalid license).
     */
    public static void initialize(Initializer initializer) {
        if (!checkLicense(initializer.clientId, initializer.userId)) {
            initializer.listener.onInitStateChanged(2);
            return;
        }
        sInitialized = true;
        initializer.listener.onInitStateChanged(1);
    }

    private static boolean checkLicense(String clientId, String userId) {
        return false;
    }

    /**
     * Looks for an accelerometer, a gyroscope and a step detector, and for usable Google Play services.
     */
    public static CompatibilityResult checkCompatibility(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        CompatibilityResult result = new CompatibilityResult();
        result.accelerometerMissing = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null;
        result.gyroscopeMissing = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null;
        result.pedometerMissing = sm.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) == null;
        result.googlePlayServicesMissing = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS;
        return result;
    }

    // The trip calls are reached only after a successful initialization, which never happens here.
    public void enableTripDetection() {
    }

    public void disableTripDetection() {
    }

    public void startTrip() {
    }

    public void endTrip() {
    }

    public void setConfiguration(Configuration configuration) {
        mConfiguration = configuration;
    }

    public void setVehicleSettings(VehicleSettings vehicleSettings) {
        mVehicleSettings = vehicleSettings;
    }

    public ServerApi getServerApi() {
        return mServerApi;
    }

    /**
     * Which of the required components the device lacks.
     */
    public static class CompatibilityResult {
        boolean accelerometerMissing;
        boolean gyroscopeMissing;
        boolean pedometerMissing;
        boolean googlePlayServicesMissing;

        public boolean isCompatible() {
            return !accelerometerMissing && !gyroscopeMissing && !pedometerMissing
                    && !googlePlayServicesMissing;
        }

        public boolean isAccelerometerMissing() {
            return accelerometerMissing;
        }

        public boolean isGyroscopeMissing() {
            return gyroscopeMissing;
        }

        public boolean isPedometerMissing() {
            return pedometerMissing;
        }

        public boolean isGooglePlayServicesMissing() {
            return googlePlayServicesMissing;
        }
    }

    /**
     * Receives the outcome of initialize: 1 = initialized, 2 = invalid license,
     * 3 = hardware not compatible.
     */
    public interface InitListener {
        void onInitStateChanged(int state);
    }

    /**
     * What initialize needs: the client and user ids, the listener and the first settings.
     */
    public static class Initializer {
        final Context context;
        final String clientId;
        final String userId;
        final InitListener listener;
        final VehicleSettings vehicleSettings;
        final Configuration configuration;
        final String userCountry;

        private Initializer(Builder b) {
            context = b.context;
            clientId = b.clientId;
            userId = b.userId;
            listener = b.listener;
            vehicleSettings = b.vehicleSettings;
            configuration = b.configuration;
            userCountry = b.userCountry;
        }

        public static class Builder {
            private final Context context;
            private final String clientId;
            private final String userId;
            private final InitListener listener;
            private VehicleSettings vehicleSettings;
            private Configuration configuration;
            private String userCountry;

            public Builder(Context context, String clientId, String userId, InitListener listener) {
                this.context = context;
                this.clientId = clientId;
                this.userId = userId;
                this.listener = listener;
            }

            public Builder vehicleSettings(VehicleSettings vehicleSettings) {
                this.vehicleSettings = vehicleSettings;
                return this;
            }

            public Builder configuration(Configuration configuration) {
                this.configuration = configuration;
                return this;
            }

            public Builder userCountry(String userCountry) {
                this.userCountry = userCountry;
                return this;
            }

            public Initializer build() {
                return new Initializer(this);
            }
        }
    }
}
