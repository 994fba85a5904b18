/*
 * Posts a notification for a route URL received in a push message. Each notification gets a new id
 * kept in preferences, so route notifications stack instead of replacing each other.
 */
package com.brilabex.aura.notification.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.brilabex.aura.utils.GuiUtils

class PushRouteMessageHandler(data: Map<String, String>, context: Context)
	: MessageHandler(data, context) {

	companion object {
		const val PUSH_TYPE = "Push_route"

		const val ACTION_OPENED_FOREGROUND = "opened_foreground"
		const val ACTION_OPENED_BACKGROUND = "opened_background"
		const val ACTION_DISMISSED = "dismissed"
	}

	override fun handleReceived() {
		// A message without a url is ignored.
		val shareUrl = data["url"] ?: return
		val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
		val notification = GuiUtils.getPushRouteNotification(
				context,
				data["title"], shareUrl
		)
		if (notification != null) {
			val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
			// The counter starts from NOTIF_ROUTE_ID, so the first notification uses
			// NOTIF_ROUTE_ID + 1, the next + 2, and so on. It is saved only when a notification
			// was built.
			var id = pref.getInt("pref.push_route_notif_id", GuiUtils.NOTIF_ROUTE_ID)
			id += 1
			manager.notify(id, notification)
			pref.edit().putInt("pref.push_route_notif_id", id).apply()
		}
	}
}
