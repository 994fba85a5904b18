// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving.api;

/**
 * Request for the user's current statistics.
 */
public class LiveStatsRequest {

    private Callback<UserStats[]> callback;

    public LiveStatsRequest callback(Callback<UserStats[]> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The stand-in is never initialized and has no server, so it reports failure with code -1.
     */
    public void send() {
        if (callback != null) {
            callback.onResult(false, -1, null);
        }
    }
}
