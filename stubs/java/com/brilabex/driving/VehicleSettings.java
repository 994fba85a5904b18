// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving;

/**
 * The vehicle; units follow the names: millimetres, km/h, kilograms.
 */
public class VehicleSettings {

    private final VehicleType vehicleType;
    private final FuelType fuelType;
    private final int axles;
    private final boolean hazmat;
    private final int lengthMm;
    private final int maxSpeedKph;
    private final int trailers;
    private final int weightKg;

    private VehicleSettings(Builder b) {
        vehicleType = b.vehicleType;
        fuelType = b.fuelType;
        axles = b.axles;
        hazmat = b.hazmat;
        lengthMm = b.lengthMm;
        maxSpeedKph = b.maxSpeedKph;
        trailers = b.trailers;
        weightKg = b.weightKg;
    }

    public static class Builder {
        private VehicleType vehicleType = VehicleType.NotSet;
        private FuelType fuelType = FuelType.NotSet;
        private int axles;
        private boolean hazmat;
        private int lengthMm;
        private int maxSpeedKph;
        private int trailers;
        private int weightKg;

        public Builder vehicleType(VehicleType vehicleType) {
            this.vehicleType = vehicleType;
            return this;
        }

        public Builder fuelType(FuelType fuelType) {
            this.fuelType = fuelType;
            return this;
        }

        public Builder axles(int axles) {
            this.axles = axles;
            return this;
        }

        public Builder hazmat(boolean hazmat) {
            this.hazmat = hazmat;
            return this;
        }

        public Builder lengthMm(int lengthMm) {
            this.lengthMm = lengthMm;
            return this;
        }

        public Builder maxSpeedKph(int maxSpeedKph) {
            this.maxSpeedKph = maxSpeedKph;
            return this;
        }

        public Builder trailers(int trailers) {
            this.trailers = trailers;
            return this;
        }

        public Builder weightKg(int weightKg) {
            this.weightKg = weightKg;
            return this;
        }

        public VehicleSettings build() {
            return new VehicleSettings(this);
        }
    }
}
