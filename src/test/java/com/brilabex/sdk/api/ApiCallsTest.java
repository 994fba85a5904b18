/*
 * Tests that each static SDK call in ApiMenu, ApiOptions, ApiPoi and ApiTrip reaches the engine
 * with its arguments, in order, and returns what the engine answers. The ApplicationAPI library is
 * loaded first, and the calls are made one after another. The engine calls AndroidHost recorded
 * are then filtered to the SDK's n-prefixed names and compared as a list. Here the engine answers
 * null or an empty list, and the test checks that these pass through unchanged.
 */
package com.brilabex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.sdk.api.model.Options;
import com.brilabex.sdk.api.model.Poi;
import com.brilabex.sdk.api.model.PoiCategory;
import com.brilabex.sdk.api.model.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each SDK call reaches the engine with its arguments and hands back the engine's answer. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest {

	@Test
	public void sdkCallsReachTheEngineAndAnswer() throws Exception {
		// The SDK calls need the ApplicationAPI library loaded; the assert stops the test here if
		// it isn't.
		assertTrue(BrilabexMain.loadNativeLib(RuntimeEnvironment.getApplication(), "ApplicationAPI"));
		Poi poi = new Poi();
		PoiCategory category = new PoiCategory();
		Position position = new Position(17, 48);
		Options options = new Options();

		// ON_POI reaches the engine as 204, and the call adds true between the two numbers passed
		// in.
		ApiMenu.onMenuCommand(ApiMenu.IdMenuNavigateTo.ON_POI, 3, 5);
		assertNull(ApiOptions.getApplicationOptions(6));
		ApiOptions.setApplicationOptions("{\"a\":1}", 7);
		assertNull(ApiOptions.changeApplicationOptions(options, 8));
		ApiOptions.setDefaultValues(9);
		assertNull(ApiPoi.addPoi(poi, 1));
		ApiPoi.addPoiCategory("en", "Pubs", "pub.bmp", 2);
		ApiPoi.deletePoiCategory("en", "Pubs", 3);
		assertNull(ApiPoi.deletePoi(poi, 4));
		ApiPoi.makeUserPoiVisible(12, "en", true, 5);
		assertEmpty(ApiPoi.getPoiList("en", false, 6));
		assertEmpty(ApiPoi.getPoiOnRoute(12, 1, 2, 3, 4));
		// findNearbyPoi and findNearbyPoiList reach different engine calls, nFindNearbyPoi and
		// nFindNearbyPoi2.
		assertNull(ApiPoi.findNearbyPoi(12, "Inn", 4800000, 1700000, 500));
		assertEmpty(ApiPoi.findNearbyPoiList(12, "Inn", 4800000, 1700000, 500, 10));
		assertEmpty(ApiPoi.getPoiCategoryList(2));
		assertNull(ApiPoi.setPoiWarning(category, 1));
		ApiPoi.highlightPoi("Inn", "en", "Pubs", position, 30);
		assertNull(ApiPoi.updatePois("[]", 1, 0));
		// FULL_DATA reaches the engine as 1001.
		ApiTrip.tripStart("morning", ApiTrip.FULL_DATA, 0);
		ApiTrip.tripAddUserEvent("stop", 1, 2);
		ApiTrip.tripEnd(3);
		// Kept last because the text of the Options it sends can't be known in advance; the list
		// below compares every call except this one.
		ApiOptions.changeApplicationOptions(null, 10);

		List<String> calls = new ArrayList<>();
		for (String call : AndroidHost.engineCalls()) {
			if (call.startsWith("n")) calls.add(call); // the SDK library's lines
		}
		// Objects appear as their toString text, so the expected list must be built from the same
		// instances that were passed.
		assertEquals(Arrays.asList(
				"nOnMenuCommand(204, 3, true, 5)",
				"nGetApplicationOptions(6)",
				"nSetApplicationOptions({\"a\":1}, 7)",
				"nChangeApplicationOptions(" + options + ", 8)",
				"nSetDefaultValues(9)",
				"nAddPoi(" + poi + ", 1)",
				"nAddPoiCategory(en, Pubs, pub.bmp, 2)",
				"nDeletePoiCategory(en, Pubs, 3)",
				"nDeletePoi(" + poi + ", 4)",
				"nMakeUserPoiVisible(12, en, true, 5)",
				"nGetPoiList(en, false, 6)",
				"nGetPoiOnRoute(12, 1, 2, 3, 4)",
				"nFindNearbyPoi(12, Inn, 4800000, 1700000, 500)",
				"nFindNearbyPoi2(12, Inn, 4800000, 1700000, 500, 10)",
				"nGetPoiCategoryList(2)",
				"nSetPoiWarning(" + category + ", 1)",
				"nHighlightPoi(Inn, en, Pubs, " + position + ", 30)",
				"nUpdatePois([], 1, 0)",
				"nTripStart(morning, 1001, 0)",
				"nTripAddUserEvent(stop, 1, 2)",
				"nTripEnd(3)"), calls.subList(0, calls.size() - 1));
		String last = calls.get(calls.size() - 1); // null options: a new Options goes to the engine
		assertTrue(last, last.matches("nChangeApplicationOptions\\(com\\.brilabex\\.sdk\\.api\\.model\\.Options@\\w+, 10\\)"));
	}

	/**
	 * The answer must equal an empty list and be exactly an ArrayList, so some other list type
	 * that merely compares equal fails.
	 */
	private static void assertEmpty(Object list) {
		assertEquals(new ArrayList<>(), list);
		assertEquals(ArrayList.class, list.getClass());
	}
}
