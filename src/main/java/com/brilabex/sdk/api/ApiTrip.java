package com.brilabex.sdk.api;

import com.brilabex.sdk.api.exception.GeneralException;

/**
 * ApiTrip provides the access to the trip log tracking data
 */
public class ApiTrip {
    /**
     * Type of continuous trip log - no trip data were logged
     */
    public static final int NO_DATA = 1000;    // no data
    /**
     * Type of continuous trip log - all trip data were logged
     */
    public static final int FULL_DATA = 1001;      // all data
    /**
     * Type of continuous trip log - all trip data were logged except NMEA stream (not full)
     */
    public static final int NO_FULL_NMEA = 1002; // all except full nmea

    /**
     * Private constructor: only the static trip methods are used.
     */
    private ApiTrip() {
    }


    /**
     * Starts trip log tracking.
     *
     * @param description Trip description
     * @param options Information which data will be logged
     * @param flags Flags
     *
     * @throws GeneralException Common SDK exception
     */
    public static void tripStart(final String description, final int options, final int flags) throws GeneralException {
        // Tracking state lives in the native layer. Nothing here checks whether a trip is already
        // running before starting another.
        Api.nTripStart(description, options, flags);
    }

    /**
     * Adds trip custom event
     *
     * @param description Custom event description
     * @param options Information which data will be logged
     * @param flags Reserved
     *
     * @throws GeneralException Common SDK exception
     */
    public static void tripAddUserEvent(final String description, final int options, final int flags) throws GeneralException {
        Api.nTripAddUserEvent(description, options, flags);
    }

    /**
     * Ends active trip log tracking
     *
     * @param flags Reserved
     *
     * @throws GeneralException Common SDK exception
     */
    public static void tripEnd(final int flags) throws GeneralException {
        // flags is reserved. Nothing here checks that a trip was started, so the native call
        // decides what happens when none is active.
        Api.nTripEnd(flags);
    }
}
