/*
 * Forwards every analytics call to each logger in a list, in list order. The list is chosen once,
 * at construction. If SettingsShared.getInstance() returns an instance, both branches of the
 * INTERNET and FLURRY check give an empty list, so calls reach no logger. Only a null instance
 * falls through to the Flurry, Exponea and Crashlytics loggers.
 */
package com.brilabex.aura.analytics

import android.content.Context
import android.util.Log

import com.brilabex.aura.helpers.CrashlyticsHelper
import com.brilabex.aura.settings.SettingsIni
import com.brilabex.aura.settings.SettingsShared

class AnalyticsLogging(context: Context) : AnalyticsLogger(context) {

    companion object {
        const val TAG = "AnalyticsLogging"
    }

    // The concrete loggers are only used when shared settings are unavailable
    var loggers: List<AnalyticsLogger> = (SettingsShared.getInstance())?.run {
        // INTERNET and FLURRY are read only when shared settings exist.
        if (getBoolean(SettingsShared.KeyName.INTERNET) && getBoolean(SettingsShared.KeyName.FLURRY)) {
            listOf()
        } else {
            listOf()
        }
    } ?: listOf(FlurryLogger(context), ExponeaLogger(context), CrashlyticsHelper(context))

    override fun logEvent(event: String, params: Map<String, String>?, eventType: AnalyticsLogger.EventType) {
        // The debug line is written whenever androidDebug is set in the ini settings, before
        // forwarding, so it also appears when the logger list is empty.
        SettingsIni.getInstance().let {
            if (it.androidDebug) {
                Log.d(TAG, "Logging event:'$event' type:$eventType params:$params")
            }
        }

        // A logger that throws stops the event from reaching the loggers after it in the list.
        for (logger in loggers) {
            logger.logEvent(event, params, eventType)
        }
    }

    override fun logException(throwable: Throwable) {
        for (logger in loggers) {
            logger.logException(throwable)
        }
    }

    override fun onStartSession() {
        for (logger in loggers) {
            logger.onStartSession()
        }
    }

    override fun onEndSession() {
        for (logger in loggers) {
            logger.onEndSession()
        }
    }

    override fun setCustomKey(key: String, value: String) {
        for (logger in loggers) {
            logger.setCustomKey(key, value)
        }
    }
}
