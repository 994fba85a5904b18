/*
 * Handles promo push messages. It logs a delivered event carrying the campaign id, then posts one
 * promo notification built from the message title, text, campaign id and action URL.
 */
package com.brilabex.aura.notification.fcm

import android.app.NotificationManager
import android.content.Context

import com.brilabex.aura.BrilabexMain
import com.brilabex.aura.analytics.AnalyticsLogger
import com.brilabex.aura.analytics.AnalyticsLogging
import com.brilabex.aura.utils.GuiUtils

import java.util.HashMap

class PromoMessageHandler(data: Map<String, String>, context: Context)
	: MessageHandler(data, context) {

	companion object {
		const val PUSH_TYPE = "Promo_notification"

		const val ACTION_DELIVERED = "delivered"
		const val ACTION_OPENED = "opened"
		const val ACTION_DISMISSED = "dismissed"

		const val EXTRA_CAMPAIGN_ID = "promo.campaign_id"
		const val PARAM_CAMPAIGN_ID = "Campaign id"

		const val DEFAULT_ACTION_URL = "com.brilabex.aura://mysygic"
	}

	/**
	 * Replies on push and creates popup
	 */
	override fun handleReceived() {
		// A missing campaign id becomes an empty string and a missing action URL falls back to
		// DEFAULT_ACTION_URL, so a bare message still produces a notification.
		val campaignId = data["campaign_id"] ?: ""
		val actionUrl = data["action_url"] ?: DEFAULT_ACTION_URL
		val params = HashMap<String, String>()
		params["action"] = ACTION_DELIVERED
		params[PARAM_CAMPAIGN_ID] = campaignId

		// Logs through the running main instance when there is one, otherwise through a new
		// AnalyticsLogging.
		if (BrilabexMain.exists()) {
			BrilabexMain.getFeature().systemFeature.logEvent(
					PUSH_TYPE,
					params,
					AnalyticsLogger.EventType.Event
			)
		} else {
			AnalyticsLogging(context).logEvent(PUSH_TYPE, params, AnalyticsLogger.EventType.Event)
		}

		val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
		val notification = GuiUtils.getPromoNotification(
				context,
				data["title"], data["message"], campaignId, actionUrl
		)
		// The fixed id means a newer promo replaces the previous one instead of stacking.
		manager.notify(GuiUtils.NOTIF_FCM_ID, notification)
	}
}
