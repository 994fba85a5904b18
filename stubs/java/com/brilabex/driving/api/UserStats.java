// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving.api;

/**
 * Driving statistics of the user over one period.
 */
public class UserStats {

    private final StatsPeriod period;

    public UserStats(StatsPeriod period) {
        this.period = period;
    }

    public StatsPeriod getPeriod() {
        return period;
    }
}
