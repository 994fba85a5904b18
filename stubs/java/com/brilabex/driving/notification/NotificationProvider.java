// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving.notification;

import android.app.Notification;

/**
 * Notifications the SDK shows while detecting and recording trips.
 */
public interface NotificationProvider {
    Notification getTripDetectionNotification();

    int getTripDetectionNotificationId();

    Notification getTripStartedNotification();

    int getTripStartedNotificationId();
}
