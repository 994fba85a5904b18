/*
 * Analytics back end with empty method bodies, so every event, exception, session call and custom
 * key sent to it is discarded.
 */
package com.brilabex.aura.analytics

import android.content.Context

class FlurryLogger(context: Context) : AnalyticsLogger(context) {
    override fun logEvent(event: String, params: Map<String, String>?, eventType: EventType) {
    }

    override fun logException(throwable: Throwable) {
    }

    override fun onStartSession() {
    }

    override fun onEndSession() {
    }

    override fun setCustomKey(key: String, value: String) {
    }
}
