/*
 * Fetches the install referrer string once from the install referrer service and caches it in
 * default shared preferences. The cached value is read at construction, and checkInstallReferrer
 * opens a connection only while it is still null. The setup callback stores any referrer it
 * receives and then ends the connection.
 */
package com.brilabex.aura.feature.system.referrer

import android.content.Context
import android.content.SharedPreferences
import android.os.DeadObjectException
import android.preference.PreferenceManager

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.brilabex.aura.BrilabexApplication

class ReferrerClient(val context: Context) : InstallReferrerStateListener {

	companion object {
		private const val KEY_REFERRER = "KEY_REFERRER"
	}

	private var client: InstallReferrerClient? = null
	private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
	/**
	 * Loaded from preferences at construction, so a referrer saved in an earlier run skips the
	 * connection entirely.
	 */
	var installReferrer = getFromPreferences()
		private set

	private fun saveToPreferences(value: String) {
		prefs.edit().putString(KEY_REFERRER, value).apply()
	}

	private fun getFromPreferences(): String? {
		return prefs.getString(KEY_REFERRER, null)
	}

	fun checkInstallReferrer() {
		if (installReferrer == null) {
			val client = InstallReferrerClient.newBuilder(context).build()
			try {
				client.startConnection(this)
			} catch (e: Exception) {
				BrilabexApplication.logException(e)
			}
			// The setup callback reads the referrer and closes the connection through this field;
			// it is assigned even when startConnection threw.
			this.client = client
		}
	}

	override fun onInstallReferrerSetupFinished(responseCode: Int) {
		if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
			try {
				// Only a non-null referrer is kept, and memory and preferences are updated
				// together.
				client?.getInstallReferrer()?.installReferrer?.let { referrer ->
					installReferrer = referrer
					saveToPreferences(referrer)
				}
			} catch (e: DeadObjectException) {
				BrilabexApplication.logException(e)
			}
		}

		try {
			// Runs for every response code, so each attempt closes its connection once setup
			// finishes.
			client?.endConnection()
		} catch (e: DeadObjectException) {
			BrilabexApplication.logException(e)
		}
	}

	override fun onInstallReferrerServiceDisconnected() {
		// no-op
	}
}
