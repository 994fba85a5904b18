// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving;

public enum FuelType {
    NotSet(0), Diesel(1), Unleaded(2), SuperUnleaded(3), LPG(4), CNG(5), BioEthanol(6), Electric(7);

    private final int value;

    FuelType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
