/*
 * Abstract HUD API whose factory returns LowHudFeatureBase. Callers stage values with updateValue,
 * push them with send and drive the route notification through the enable, show and set methods.
 */
package com.brilabex.aura.feature.hud;

import android.content.Context;

import com.brilabex.aura.notification.route.RouteNotificationInstruction;

public abstract class LowHudFeature {
    /**
     * Stays null until set. Subclasses must check it before calling.
     */
    protected RouteNotificationListener mRouteNotificationListener = null;

    public static LowHudFeature createInstance(Context context) {
        return new LowHudFeatureBase(context);
    }

    public abstract void send();

    public abstract void updateValue(String key, int value);
    public abstract void updateValue(String key, String value);
    public abstract void updateValue(String key, int[] value);
    public abstract void updateValue(String key, long[] value);

    public abstract void enableRouteNotification(boolean enable);
    public abstract void showRouteNotification(boolean show);
    public abstract void setRouteNotification(RouteNotificationInstruction info);

    public void setRouteNotificationListener(RouteNotificationListener listener) {
        mRouteNotificationListener = listener;
    }
}
