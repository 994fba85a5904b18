package com.brilabex.aura.feature.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brilabex.aura.analytics.AnalyticsLogger;

import java.util.Map;

/**
 * Analytics, the app's background and library flags, and opening links in a browser.
 * createInstance returns a new instance on each call.
 */
public class LowSystemFeature {

    private final Context mContext;
    private volatile AnalyticsLogger mAnalyticsLogger = null;
    private volatile boolean mIsInBackground = false;
    private volatile boolean mIsLibrary = false;

    LowSystemFeature(Context context) {
        mContext = context;
    }

    public static LowSystemFeature createInstance(Context context) {
        return new LowSystemFeature(context);
    }

    /**
     * Events are dropped while no logger is set.
     */
    public void setAnalyticsLogger(AnalyticsLogger logger) {
        mAnalyticsLogger = logger;
    }

    /**
     * SessionStart and SessionEnd become onStartSession and onEndSession (event and params are
     * ignored); any other type goes to the logger's logEvent, unless event is null.
     */
    public void logEvent(String event, Map<String, String> params, AnalyticsLogger.EventType type) {
        AnalyticsLogger logger = mAnalyticsLogger;
        if (logger == null) return;
        if (type == AnalyticsLogger.EventType.SessionStart) {
            logger.onStartSession();
        } else if (type == AnalyticsLogger.EventType.SessionEnd) {
            logger.onEndSession();
        } else if (event != null) {
            logger.logEvent(event, params, type);
        }
    }

    public void logException(Throwable throwable) {
        AnalyticsLogger logger = mAnalyticsLogger;
        if (logger != null) {
            logger.logException(throwable);
        }
    }

    /**
     * True while the app's surface is hidden (the activity stopped or its texture destroyed).
     */
    public void setIsInBackground(boolean inBackground) {
        mIsInBackground = inBackground;
    }

    public boolean isInBackground() {
        return mIsInBackground;
    }

    /**
     * True when the navigation runs embedded in a host app.
     */
    public void setLibrary(boolean library) {
        mIsLibrary = library;
    }

    public boolean isLibrary() {
        return mIsLibrary;
    }

    /**
     * Opens uri with an ACTION_VIEW intent, in a new task; a null uri does nothing.
     *
     * @param options not used
     */
    public void browserOpenUri(String uri, Object options) {
        if (uri == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
