/*
 * Checks the device facts that LowDeviceFeature hands the engine, each read after the test has set
 * the matching Robolectric shadow or global. The engine must be loaded and initialised before
 * getFeature() is asked for the device feature, and clean() ends every run. Identity, locale, SIM
 * country, vibration, system features and the stored FCM token are read in turn inside one try
 * block so that the finally block always restores global state.
 */
package com.brilabex.aura.feature.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brilabex.aura.BrilabexConsts;
import com.brilabex.aura.BrilabexMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;

/** What the engine asks of the device (LowDeviceFeature). */
@RunWith(RobolectricTestRunner.class)
public class LowDeviceFeatureTest {

	@Test
	public void deviceFacts() {
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		Activity context = activity.get();
		Locale locale = Locale.getDefault();
		// The native library must load before initInstance, or there is no engine for getFeature()
		// to return.
		assertTrue(BrilabexMain.loadNativeLib(context, "Aura"));
		BrilabexMain.initInstance(context, new Handler(Looper.getMainLooper()));
		try {
			LowDeviceFeature device = BrilabexMain.getFeature().getDeviceFeature();
			// The id is set after the feature is fetched and is still seen, so getId reads the
			// secure setting on each call rather than once at start.
			Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
			assertEquals("a1b2c3", device.getId("Aura"));
			// Locale.setDefault changes the whole JVM, which is why the finally block puts the
			// saved locale back.
			Locale.setDefault(new Locale("sk", "SK"));
			assertEquals("sk_SK", device.getLocale());
			shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("sk");
			assertEquals("sk", device.getSimCountryIso());
			ShadowBuild.setManufacturer("Maker");
			ShadowBuild.setModel("Model 7");
			assertEquals("Maker", device.getManufacturer());
			assertEquals("Model 7", device.getModel());

			// The assertion reads the shadow Vibrator, so a 300 ms request must reach the platform
			// service unchanged.
			device.vibrate(300);
			assertTrue(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
			assertEquals(300, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());

			// Only the webview feature is declared, so the keyboard query answers false even
			// though it goes through the same call.
			shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
			assertTrue(device.getFeature(false, LowDeviceFeature.FEATURE_WEBVIEW));
			assertFalse(device.getFeature(false, LowDeviceFeature.FEATURE_KEYBOARD));
			// Even with the first flag set, an id that is not among the declared features answers
			// false.
			assertFalse(device.getFeature(true, 5));

			// No token is stored yet, so the answer is an empty string and not null.
			assertEquals("", device.getFcmToken());
			// commit() writes synchronously, so the next read already sees the new token; the
			// second answer shows the token is read from these preferences on each call.
			context.getSharedPreferences("BrilabexPreferences", Context.MODE_PRIVATE).edit()
					.putString(BrilabexConsts.PREF_FCM_TOKEN, "token-1").commit();
			assertEquals("token-1", device.getFcmToken());
		} finally {
			Locale.setDefault(locale);
			// clean() drops the static engine instance, so the next test starts from a fresh
			// initInstance.
			BrilabexMain.clean();
			activity.destroy();
		}
	}
}
