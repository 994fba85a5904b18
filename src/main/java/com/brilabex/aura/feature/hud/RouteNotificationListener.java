package com.brilabex.aura.feature.hud;

/**
 * Told when the route notification is shown or hidden.
 */
public interface RouteNotificationListener {
    void onRouteNotificationDisplayed(boolean shown);
}
