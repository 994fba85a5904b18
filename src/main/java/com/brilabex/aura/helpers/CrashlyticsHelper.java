/*
 * Fulfils the AnalyticsLogger contract with methods whose bodies are empty, so each call returns
 * at once with no effect. The static init, log and setUserId entries likewise do nothing. The
 * constructor only passes the context to the superclass.
 */
package com.brilabex.aura.helpers;

import android.content.Context;

import com.brilabex.aura.analytics.AnalyticsLogger;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CrashlyticsHelper extends AnalyticsLogger {

    public CrashlyticsHelper(@NotNull Context context) {
        super(context);
    }

    public static void init(Context context) {
    }

    public static void log(String message) {
    }

    public static void setUserId(String id) {
    }

    @Override
    public void logEvent(@NotNull String eventName, @Nullable Map<String, String> params, @NotNull EventType type) {
    }

    @Override
    public void onStartSession() {
    }

    @Override
    public void onEndSession() {
    }

    @Override
    public void setCustomKey(String key, String value) {
    }

    @Override
    public void logException(@NotNull Throwable throwable) {
    }
}
