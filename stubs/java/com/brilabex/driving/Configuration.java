// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving;

/**
 * Data-sending and geofence options.
 */
public class Configuration {

    private final boolean sendOnMobileData;
    private final boolean sendInRoaming;
    private final boolean disableGeofences;

    private Configuration(Builder b) {
        sendOnMobileData = b.sendOnMobileData;
        sendInRoaming = b.sendInRoaming;
        disableGeofences = b.disableGeofences;
    }

    public static class Builder {
        private boolean sendOnMobileData;
        private boolean sendInRoaming;
        private boolean disableGeofences;

        public Builder sendOnMobileData(boolean send) {
            sendOnMobileData = send;
            return this;
        }

        public Builder sendInRoaming(boolean send) {
            sendInRoaming = send;
            return this;
        }

        public Builder disableGeofences(boolean disable) {
            disableGeofences = disable;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
