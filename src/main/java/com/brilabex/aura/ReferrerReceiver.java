/*
 * Handles the Play Store install-referrer broadcast. It first makes sure the extras can be read,
 * then URL-decodes the referrer string, splits it into key/value pairs and stores them.
 */
package com.brilabex.aura;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the install referrer extra into key/value pairs and hands them to
 * BrilabexPreferences.storeReferralParams.
 */
public class ReferrerReceiver extends BroadcastReceiver {
	public void onReceive(final Context context, final Intent intent) {
		try {
			// touching the extras unparcels them; a malformed bundle throws here
			final Bundle extras = intent.getExtras();
			if (extras != null)
				extras.containsKey(null);
		} catch (Exception e) {
			return;
		}

		final Map<String, String> params = new HashMap<String, String>();
		final String action = intent.getAction();

		if (!action.equals("com.android.vending.INSTALL_REFERRER"))
			return;

		final String rawReferrers = intent.getStringExtra("referrer");
		if (rawReferrers == null || rawReferrers.length() == 0)
			return;

		String referrers;

		try {
			// Decoding happens before splitting, so an encoded '&' or '=' in the raw string also
			// acts as a separator.
			referrers = URLDecoder.decode(rawReferrers, "UTF-8");
		} catch (final UnsupportedEncodingException | IllegalArgumentException e) {
			return;
		}

		// Example: "a=1&b&c=2=3" gives {a=1, c=2}. A pair without a value is dropped, text after a
		// second '=' is lost, and a repeated key keeps its last value.
		for (final String pair : referrers.split("&")) {
			final String[] keyValue = pair.split("=");
			if (keyValue.length > 1)
				params.put(keyValue[0], keyValue[1]);
		}

		BrilabexPreferences.storeReferralParams(context, params);
	}
}
