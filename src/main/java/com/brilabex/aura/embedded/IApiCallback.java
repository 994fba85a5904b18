/*
 * Listener for the embedded navigation: events with their properties, plus connect and disconnect
 * notices.
 */
package com.brilabex.aura.embedded;

/**
 * Receives the embedded navigation's service events and its connection state.
 */
public interface IApiCallback {

    /**
     * Every service event except 2000, which goes to CallbacksManager.
     */
    void onEvent(int event, String properties);

    void onServiceConnected();

    void onServiceDisconnected();
}
