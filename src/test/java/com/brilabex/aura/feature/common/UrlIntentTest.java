/*
 * Feeds intents to the common feature's handleIntent and reads the engine calls they cause; setUp
 * first loads the native library and initialises BrilabexMain on a bare activity. A handled intent
 * ends in a HandleUrl call whose argument is an app-scheme URL with |-separated fields, and view()
 * extracts that argument, so each scheme case fits on one line. The MY_BRILABEX extra becomes an
 * OpenMyBrilabex call, and OPEN_URL starts a view activity for its URL. App commands and intents
 * with nothing usable return false and add no engine call.
 */
package com.brilabex.aura.feature.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The URL an intent carries reaches the engine; MY_BRILABEX and OPEN_URL extras. */
@RunWith(RobolectricTestRunner.class)
public class UrlIntentTest {

	private static final String APP = "com.brilabex.aura://";

	private ActivityController<Activity> activity;
	private LowCommonFeature common;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup();
		// The library is loaded before initInstance; tearDown undoes the static setup with clean()
		// before destroying the activity.
		BrilabexMain.loadNativeLib(activity.get(), "Aura");
		BrilabexMain.initInstance(activity.get(), new Handler(Looper.getMainLooper()));
		common = BrilabexMain.getFeature().getCommonFeature();
	}

	@After
	public void tearDown() {
		BrilabexMain.clean();
		activity.destroy();
	}

	@Test
	public void intentUrlAndExtrasReachTheEngineAndTheBrowser() {
		// geo gives latitude first, while the engine URL puts longitude 17.11 before latitude
		// 48.15.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.15,17.11"));
		intent.putExtra("MY_BRILABEX", "store");
		intent.putExtra("OPEN_URL", "https://example.org/offer");
		assertTrue(common.handleIntent(intent));
		List<String> calls = AndroidHost.engineCalls();
		assertTrue(calls.contains("OpenMyBrilabex(store, 0)"));
		assertEquals("HandleUrl(" + APP + "coordinate|17.11|48.15|show)", calls.get(calls.size() - 1));
		// OPEN_URL is opened as an ACTION_VIEW activity, read back as the next started activity.
		Intent browser = shadowOf(activity.get().getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/offer", browser.getDataString());
	}

	@Test
	public void schemesBecomeEngineUrls() {
		// Coordinates in q win over the label in parentheses and give show, while plain text
		// becomes a search. Navigation links give walk for mode=w or dirflg=w, and drive
		// otherwise. A q holding text with a comma becomes an address, with the plus sign and
		// comma turned into spaces and followed by four blank fields. Contact rows pass their id,
		// and app-scheme URLs in either form come through unchanged.
		assertEquals(APP + "coordinate|17.11|48.15|show", view("geo:0,0?q=48.15,17.11(Home)"));
		assertEquals(APP + "search|Vienna", view("geo:0,0?q=Vienna"));
		assertEquals(APP + "coordinate|17.11|48.15|walk", view("google.navigation:q=48.15,17.11&mode=w"));
		assertEquals(APP + "coordinate|17.11|48.15|drive", view("google.navigation:ll=48.15,17.11"));
		assertEquals(APP + "search|Vienna", view("google.navigation:q=Vienna"));
		assertEquals(APP + "coordinate|17.11|48.15|walk", view("http://maps.google.com/maps?daddr=48.15,17.11&dirflg=w"));
		assertEquals(APP + "search|Main St", view("http://maps.google.com/maps?daddr=Main+St"));
		assertEquals(APP + "address|Main St Vienna| | | | |show", view("https://maps.google.com/?q=Main+St,Vienna"));
		assertEquals(APP + "search|Vienna", view("https://www.google.com/maps/search/?api=1&query=Vienna"));
		assertEquals(APP + "search|Graz", view("https://www.google.com/maps/dir/?api=1&destination=Graz"));
		assertEquals(APP + "contact|42", view("content://com.android.contacts/data/42"));
		assertEquals(APP + "search|Vienna", view(APP + "search|Vienna"));
		assertEquals(APP + "search|Vienna", view("https://com.brilabex.aura/search|Vienna"));

		Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Graz");
		assertTrue(common.handleIntent(shared));
		assertEquals("HandleUrl(" + APP + "search|Graz)", last());

		// App commands are run, not handed on; intents without an action or a URL give nothing.
		int calls = AndroidHost.engineCalls().size();
		// This returns false and sends a broadcast whose driveRange extra is 20 instead of calling
		// the engine.
		assertFalse(common.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "ecoDrivingTest"))));
		List<Intent> sent = shadowOf(activity.get().getApplication()).getBroadcastIntents();
		assertEquals(20, sent.get(sent.size() - 1).getIntExtra("driveRange", 0));
		assertFalse(common.handleIntent(new Intent().setData(Uri.parse("geo:1,2"))));
		assertFalse(common.handleIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")));
		assertFalse(common.handleIntent(new Intent(Intent.ACTION_MAIN)));
		assertEquals(calls, AndroidHost.engineCalls().size());
	}

	/**
	 * Asserts that the intent was handled, then strips "HandleUrl(" and the closing parenthesis
	 * from the last engine call.
	 */
	private String view(String url) {
		assertTrue(url, common.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
		String line = last();
		return line.substring("HandleUrl(".length(), line.length() - 1);
	}

	private static String last() {
		List<String> calls = AndroidHost.engineCalls();
		return calls.get(calls.size() - 1);
	}
}
