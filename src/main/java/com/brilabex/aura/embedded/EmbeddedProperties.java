/*
 * Holds one process-wide foreground service id and notification. The setter writes both under
 * mServiceLock, and each getter reads under that same lock; before any set, the id is 0 and the
 * notification is null.
 */
package com.brilabex.aura.embedded;

import android.app.Notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EmbeddedProperties {

    private static final EmbeddedProperties INSTANCE = new EmbeddedProperties();
    private int mForegroundServiceId;
    /**
     * A private lock, so code that synchronizes on the instance cannot block these accessors.
     */
    private final Object mServiceLock = new Object();
    private Notification mNotification = null;

    private EmbeddedProperties() {
        //Prevent instantiation
    }

    @NonNull
    public static EmbeddedProperties getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private, so only this package, such as the fragment wrapper, can change these
     * values.
     */
    void setServiceProperties(int id, @NonNull Notification notification) {
        synchronized (mServiceLock) {
            mForegroundServiceId = id;
            mNotification = notification;
        }
    }

    @Nullable
    public Notification getServiceNotification() {
        synchronized (mServiceLock) {
            return mNotification;
        }
    }

    public int getServiceId() {
        synchronized (mServiceLock) {
            return mForegroundServiceId;
        }
    }
}
