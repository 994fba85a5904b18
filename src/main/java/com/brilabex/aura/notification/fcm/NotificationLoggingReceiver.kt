/*
 * Turns a notification intent's extras into one analytics event. The event-type extra names the
 * event, and the action and campaign id extras become optional parameters.
 */
package com.brilabex.aura.notification.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brilabex.aura.analytics.AnalyticsLogger
import com.brilabex.aura.analytics.AnalyticsLogging

import java.util.HashMap

/**
 * Helper [BroadcastReceiver] for logging any event sent through intent without need to create new broadcast receiver
 * every time some event occurred.
 *
 * Just be sure the intent carries the [EXTRA_EVENT_TYPE] extra.
 *
 */
class NotificationLoggingReceiver : BroadcastReceiver() {

	companion object {
		const val EXTRA_EVENT_TYPE = "notification.event_type"
		const val EXTRA_ACTION = "notification.action"

		const val PARAM_ACTION = "action"
	}

	override fun onReceive(context: Context?, intent: Intent?) {
		if (context == null || intent == null) {
			return
		}

		// Without an event name there is nothing to log, so the intent is ignored.
		if (!intent.hasExtra(EXTRA_EVENT_TYPE)) {
			return
		}

		val params: MutableMap<String, String> = HashMap()
		intent.run {
			if (hasExtra(EXTRA_ACTION)) {
				// An extra that is present but holds no string is recorded as an empty value
				// rather than dropped.
				params[PARAM_ACTION] = getStringExtra(EXTRA_ACTION) ?: ""
			}
			if (hasExtra(PromoMessageHandler.EXTRA_CAMPAIGN_ID)) {
				params[PromoMessageHandler.PARAM_CAMPAIGN_ID] = getStringExtra(PromoMessageHandler.EXTRA_CAMPAIGN_ID) ?: ""
			}
		}

		// The elvis return is a second guard for an event-type extra that exists but is not a
		// string.
		AnalyticsLogging(context).logEvent(intent.getStringExtra(EXTRA_EVENT_TYPE) ?: return, params, AnalyticsLogger.EventType.Event)
	}
}
