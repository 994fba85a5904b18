// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving.api;

/**
 * Requests to the SDK's server.
 */
public class ServerApi {

    public LiveStatsRequest liveStats() {
        return new LiveStatsRequest();
    }
}
