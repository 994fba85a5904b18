/*
 * Supplies the Driving SDK's notifications: trip detection shows the app's default notification
 * under id 4275, while the trip-started notification is null and its id is -1.
 */
package com.brilabex.aura.feature.driving

import android.app.Notification
import android.content.Context

import com.brilabex.aura.utils.GuiUtils
import com.brilabex.driving.notification.NotificationProvider

class DrivingNotificationProvider(val context: Context) : NotificationProvider {

    override fun getTripDetectionNotification(): Notification? {
        return GuiUtils.getDefaultNotification(context)
    }

    override fun getTripDetectionNotificationId(): Int {
        return 4275
    }

    override fun getTripStartedNotification(): Notification? {
        return null
    }

    override fun getTripStartedNotificationId(): Int {
        return -1
    }
}
