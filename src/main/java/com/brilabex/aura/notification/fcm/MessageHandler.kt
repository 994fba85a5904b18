/*
 * Base type for push message handlers: a subclass gets the message's key-value data and a context
 * and acts on them in handleReceived.
 */
package com.brilabex.aura.notification.fcm

import android.content.Context

/**
 * Abstract class to extend to specific push messages
 *
 * @param data map of the data
 * @param context used contetxt for building the notification
 */
abstract class MessageHandler(protected val data: Map<String, String>, protected val context: Context) {

	abstract fun handleReceived()
}
