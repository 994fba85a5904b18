// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving.api;

public class StatsPeriod {

    public enum Type {
        Last7Days, Last30Days, Total
    }

    private final Type type;

    public StatsPeriod(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
