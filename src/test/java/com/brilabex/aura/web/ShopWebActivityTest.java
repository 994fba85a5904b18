/*
 * Tests ShopWebActivity, the web view shop opened from the navigation. Before each test, a plain
 * activity stands in as the navigation and the engine is started on it. An AnalyticsRecorder is
 * set as the system feature's analytics logger, so purchase events can be read back from
 * analytics.events. open builds the shop activity with the URL as intent data and runs it up to
 * resumed. The tests then drive the page through the web view client's shouldOverrideUrlLoading
 * and check analytics, engine calls and whether the activity finishes.
 */
package com.brilabex.aura.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.R;
import com.brilabex.aura.analytics.AnalyticsRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** The web shop the navigation opens. */
@RunWith(RobolectricTestRunner.class)
public class ShopWebActivityTest {

	private static final String SHOP = "https://shop.example.test/en/cart";
	/**
	 * The payment result page; the products follow "params=" as an encoded JSON array.
	 */
	private static final String THANK_YOU = "https://shop.example.test/en/payment-result/42?params=";

	private AnalyticsRecorder analytics;

	@Before
	public void navigationRunning() {
		Activity navigation = Robolectric.buildActivity(Activity.class).setup().get();
		BrilabexMain.loadNativeLib(navigation, "Aura");
		BrilabexMain.initInstance(navigation, new Handler(Looper.getMainLooper()));
		analytics = new AnalyticsRecorder(navigation);
		// Every event the shop logs lands in analytics.events.
		BrilabexMain.getFeature().getSystemFeature().setAnalyticsLogger(analytics);
	}

	@After
	public void cleanUp() {
		BrilabexMain.clean();
	}

	private static ActivityController<ShopWebActivity> open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopWebActivity.class);
		// A null URL leaves the intent without data, the case the second test checks.
		if (url != null) intent.setData(Uri.parse(url));
		// setup runs create, start and resume, so the page is loaded by the time it returns.
		return Robolectric.buildActivity(ShopWebActivity.class, intent).setup();
	}

	@Test
	public void purchaseIsLoggedAndDoneReachesTheEngine() {
		ActivityController<ShopWebActivity> shop = open(SHOP);
		ShopWebActivity activity = shop.get();
		WebView web = activity.findViewById(R.id.webview);
		// The web view loads the intent's URL, and the toolbar shows the same URL as text.
		assertEquals(SHOP, shadowOf(web).getLastLoadedUrl());
		assertEquals(SHOP, ((TextView) activity.findViewById(R.id.toolbar_url)).getText().toString());
		assertNotNull(activity.getSupportActionBar());

		WebViewClient client = shadowOf(web).getWebViewClient();
		String thanks = THANK_YOU + Uri.encode("[{\"id\":\"p1\",\"title\":\"Maps\",\"price\":\"9.99\",\"currency\":\"EUR\","
				+ "\"email\":\"a@b.test\"},{\"id\":\"p2\",\"title\":\"Traffic\",\"price\":\"2\",\"currency\":\"EUR\",\"email\":\"a@b.test\"}]");
		// The client handles the thank-you URL itself and returns true, but still loads the URL
		// into the web view.
		assertTrue(client.shouldOverrideUrlLoading(web, thanks));
		assertEquals(thanks, shadowOf(web).getLastLoadedUrl());
		// There is one product_purchased event for each product in the array, with method webview
		// and the price text as given, so 2 stays 2.
		assertEquals(Arrays.asList(
				"product_purchased {currency=EUR, email=a@b.test, method=webview, price=9.99, productId=p1, title=Maps}",
				"product_purchased {currency=EUR, email=a@b.test, method=webview, price=2, productId=p2, title=Traffic}"),
				analytics.events);

		// The done link posts the engine command the test expects and finishes the shop.
		assertTrue(client.shouldOverrideUrlLoading(web, "com.brilabex.aura://done"));
		assertTrue(AndroidHost.engineCalled("PostCommand(31606, 0, 0)"));
		assertTrue(activity.isFinishing());
		// Running the rest of the lifecycle releases the activity and its web view before the next
		// test.
		shop.pause().stop().destroy();
	}

	@Test
	public void noUrlClosesAtOnceAndBackAfterPaymentCompletesIt() {
		ActivityController<ShopWebActivity> empty = open(null);
		// With no URL, the activity finishes before its layout is set, so there is no web view.
		assertTrue(empty.get().isFinishing());
		assertNull(empty.get().findViewById(R.id.webview));
		empty.pause().stop().destroy();

		ActivityController<ShopWebActivity> shop = open(SHOP);
		WebView web = shop.get().findViewById(R.id.webview);
		// A thank-you page with unreadable products logs nothing but still ends the purchase on back.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, THANK_YOU + "%5Bnot-json");
		assertEquals(Collections.emptyList(), analytics.events);
		// Nothing reaches the engine from the page itself; the back press below is what sends the
		// command.
		assertFalse(AndroidHost.engineCalled("PostCommand("));
		// Back after the thank-you page sends the same command as the done link, and the activity
		// finishes.
		shop.get().onBackPressed();
		assertTrue(AndroidHost.engineCalled("PostCommand(31606, 0, 0)"));
		assertTrue(shop.get().isFinishing());
		shop.pause().stop().destroy();
	}
}
