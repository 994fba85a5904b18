package com.brilabex.sdk.api;

/**
 * Receives engine events; the event codes are listed in {@link com.brilabex.sdk.api.events.ApiEvents}.
 */
public interface ApiCallback {
    /**
     * @param event Event code
     * @param data Event data, may be null
     */
    void onEvent(int event, String data);
}
