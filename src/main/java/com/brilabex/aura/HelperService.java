/*
 * Base service that cannot be bound, since onBind returns null. Subclasses can move it to the
 * foreground with either the configured service notification or the current route notification.
 * Both use the same notification id.
 */
package com.brilabex.aura;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.brilabex.aura.embedded.EmbeddedProperties;
import com.brilabex.aura.utils.GuiUtils;

public class HelperService extends Service {

    /**
     * Uses the configured id but falls back to 4275 when it is zero, since startForeground does
     * not accept an id of 0.
     */
    private int getServiceId() {
        int serviceId = EmbeddedProperties.getInstance().getServiceId();
        if (serviceId == 0)
            serviceId = 4275;

        return serviceId;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void startForegroundDefault() {
        Notification notification = EmbeddedProperties.getInstance().getServiceNotification();
        if (notification != null) {
            // Nothing happens when no notification is available. Otherwise the current foreground
            // notification is removed, and the new one is posted under the same id.
            stopForeground(true);
            startForeground(getServiceId(), notification);
        }
    }

    protected void startForegroundRoute() {
        Notification notification = GuiUtils.getCurrentRouteNotification();
        if (notification != null) {
            stopForeground(true);
            startForeground(getServiceId(), notification);
        }
    }
}
