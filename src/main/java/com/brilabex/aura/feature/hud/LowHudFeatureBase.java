/*
 * Stages HUD values in one bundle and broadcasts it on send(). It also gates a route notification
 * controller behind an enabled flag. Visibility changes reach the controller and the listener only
 * when the feature is enabled and a controller exists.
 */
package com.brilabex.aura.feature.hud;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.brilabex.aura.notification.route.RouteNotificationController;
import com.brilabex.aura.notification.route.RouteNotificationInstruction;

class LowHudFeatureBase extends LowHudFeature {

    private final HudBroadcaster mHudBroadcaster;

    private final RouteNotificationController mRouteNotificationController;
    /**
     * This bundle is never cleared, so each send rebroadcasts every key set so far. Putting a key
     * again overwrites the old value, even one of another type.
     */
    private final Bundle mDataBundle;
    private boolean mRouteNotifEnabled = false;
    /**
     * Records the requested visibility even when the notification is disabled or there is no
     * controller.
     */
    private boolean mRouteNotifVisible = false;

    LowHudFeatureBase(@NonNull Context context) {
        mDataBundle = new Bundle();
        mHudBroadcaster = new HudBroadcaster(context);

        // The controller exists only on API 21 and later. Below that, the route notification
        // methods do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRouteNotificationController = new RouteNotificationController(context);
        } else {
            mRouteNotificationController = null;
        }
    }

    @Override
    public void send() {
        mHudBroadcaster.send(mDataBundle);
    }

    @Override
    public void showRouteNotification(boolean show) {
        // Only a change acts. For example, enable(false), then show(true), then enable(true), then
        // show(true) never shows anything, because the flag was already true.
        if (mRouteNotifVisible != show) {
            mRouteNotifVisible = show;

            if (mRouteNotificationController != null && mRouteNotifEnabled) {
                mRouteNotificationController.showNotification(show);
                if (mRouteNotificationListener != null) {
                    // The listener hears only about changes actually passed to the controller.
                    mRouteNotificationListener.onRouteNotificationDisplayed(show);
                }
            }
        }
    }

    @Override
    public void setRouteNotification(RouteNotificationInstruction instruction) {
        // While disabled, the instruction is dropped, not kept for later.
        if (mRouteNotificationController != null && mRouteNotifEnabled) {
            mRouteNotificationController.setInstruction(instruction);
        }
    }

    @Override
    public void updateValue(String key, int value) {
        mDataBundle.putInt(key, value);
    }

    @Override
    public void updateValue(String key, String value) {
        mDataBundle.putString(key, value);
    }

    @Override
    public void updateValue(String key, int[] value) {
        mDataBundle.putIntArray(key, value);
    }

    @Override
    public void updateValue(String key, long[] value) {
        mDataBundle.putLongArray(key, value);
    }

    @Override
    public void enableRouteNotification(boolean enable) {
        // Enabling neither shows nor hides anything by itself.
        mRouteNotifEnabled = enable;
    }
}
