// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving;

public enum VehicleType {
    NotSet(0), Car(1), Truck(2), Van(3), Camper(4), RV_Bus(5);

    private final int value;

    VehicleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
