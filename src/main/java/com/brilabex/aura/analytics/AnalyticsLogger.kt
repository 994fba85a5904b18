/*
 * Abstract contract for analytics back ends, which receive events tagged with an EventType,
 * exceptions, session start and end, and custom key-value pairs, and keep the Context they were
 * built with.
 */
package com.brilabex.aura.analytics

import android.content.Context

abstract class AnalyticsLogger(val context: Context) {

    enum class EventType {
        Event, TimedStart, TimedEnd, UserId, UserDetails, SessionStart, SessionEnd, CrashlyticsLog, Unknown
    }

    abstract fun logEvent(event: String, params: Map<String, String>?, eventType: EventType)

    abstract fun logException(throwable: Throwable)

    abstract fun onStartSession()

    abstract fun onEndSession()

    abstract fun setCustomKey(key: String, value: String)
}
