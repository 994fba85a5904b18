/*
 * Tests the push message handlers. A promo message posts notification 2 with open and dismiss
 * intents, and logs the delivery. A route message posts a notification under an ID that grows from
 * 15001, but only when no app instance is running. While the app runs, the route opens at once and
 * "opened_foreground" is logged. startApp creates the main instance and points its analytics at a
 * recorder. Tests that never call it work with no instance, and tearDown only cleans up when one
 * was made.
 */
package com.brilabex.aura.notification.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.analytics.AnalyticsRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Promo and route push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read by the tests through the shadow, to fetch notifications by ID and count them.
	 */
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private AnalyticsRecorder analytics;
	private ActivityController<Activity> host;

	/** The app running: engine library loaded, BrilabexMain created, its analytics recorded here. */
	private void startApp() {
		BrilabexMain.setIsAuraLoaded(BrilabexMain.loadNativeLib(app, "Aura"));
		host = Robolectric.buildActivity(Activity.class).create();
		BrilabexMain.initInstance(host.get(), new Handler(Looper.getMainLooper()));
		BrilabexMain.getFeature().getSystemFeature().setAnalyticsLogger(analytics = new AnalyticsRecorder(app));
	}

	@After
	public void tearDown() {
		// host stays null in a test that never starts the app, so there is nothing to clear.
		if (host != null) {
			BrilabexMain.setIsAuraLoaded(false);
			BrilabexMain.clean();
			host.destroy();
		}
	}

	private static Map<String, String> data(String... pairs) {
		Map<String, String> data = new HashMap<>();
		// Keys and values alternate, so ("title", "Home") maps title to Home; an odd count would
		// throw on the last key.
		for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
		return data;
	}

	@Test
	public void promoMessagePostsNotificationAndLogsDelivered() {
		startApp();
		new PromoMessageHandler(data("title", "Spring sale", "message", "Maps -50%", "campaign_id", "c7"), app).handleReceived();

		assertEquals(Arrays.asList("Promo_notification {Campaign id=c7, action=delivered}"), analytics.events);
		// The promo is posted under ID 2 and carries the message's title and text.
		Notification promo = notifications.getNotification(2);
		assertEquals("Spring sale", promo.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Maps -50%", promo.extras.getString(Notification.EXTRA_TEXT));
		// Opening views the default action URL with the "opened" action. Dismissing goes to the
		// logging receiver with "dismissed" and the campaign ID, so both outcomes can be logged
		// later.
		Intent open = shadowOf(promo.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(PromoMessageHandler.DEFAULT_ACTION_URL, open.getDataString());
		assertEquals("opened", open.getStringExtra(NotificationLoggingReceiver.EXTRA_ACTION));
		Intent dismiss = shadowOf(promo.deleteIntent).getSavedIntent();
		assertEquals(new ComponentName(app, NotificationLoggingReceiver.class), dismiss.getComponent());
		assertEquals("dismissed", dismiss.getStringExtra(NotificationLoggingReceiver.EXTRA_ACTION));
		assertEquals("c7", dismiss.getStringExtra(PromoMessageHandler.EXTRA_CAMPAIGN_ID));
	}

	@Test
	public void routePushNotifiesWithGrowingIdsOrOpensTheRunningApp() throws Exception {
		String url = "https://routes.test/share?id=1|2";
		// The URL is encoded, so its own '|' does not clash with the '|' separators around it; the
		// package name serves as the scheme.
		String appUrl = app.getPackageName() + "://route_download|" + URLEncoder.encode(url, "UTF-8") + "|sif_push";
		new PushRouteMessageHandler(data("url", url, "title", "Home"), app).handleReceived();
		new PushRouteMessageHandler(data("url", url), app).handleReceived();
		// The first two messages post under 15001 and 15002; the one without a url posts nothing.
		new PushRouteMessageHandler(data("title", "no url"), app).handleReceived();

		assertEquals(2, notifications.size());
		Notification first = notifications.getNotification(15001);
		assertEquals("New route received", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Tap to open the route Home", first.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(appUrl, shadowOf(first.contentIntent).getSavedIntent().getDataString());
		// With no title, the text ends in an empty string after the fixed prefix.
		assertEquals("Tap to open the route ", notifications.getNotification(15002).extras.getString(Notification.EXTRA_TEXT));

		// While the app runs, the route opens at once and no notification is posted.
		startApp();
		new PushRouteMessageHandler(data("url", url), app).handleReceived();
		assertEquals(2, notifications.size());
		// Nothing is posted, so 15003 is never used; the route opens as an activity with the same
		// app URL.
		assertNull(notifications.getNotification(15003));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(appUrl, started.getDataString());
		assertEquals(Arrays.asList("Push_route {action=opened_foreground}"), analytics.events);
	}
}
