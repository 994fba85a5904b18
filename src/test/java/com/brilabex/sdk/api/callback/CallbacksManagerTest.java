/*
 * Tests CallbacksManager, which pairs callback data from the engine with the listener added under
 * the same id. Data arrives through processCallback as payload?id, and whichever of data and
 * listener comes second triggers the listener, which then fires only once. Search parses the
 * payload into way points and records one line per result; Raw records the payload as it is. seen
 * collects both in order. The last test checks that WayPoint and PoiOnRoute survive being written
 * to a Bundle and read back.
 */
package com.brilabex.sdk.api.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brilabex.sdk.api.model.PoiOnRoute;
import com.brilabex.sdk.api.model.WayPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** SDK callback data (event 2000, "payload?id") paired with the listener added under its id. */
@RunWith(RobolectricTestRunner.class)
public class CallbacksManagerTest {

	/**
	 * There is one shared instance, so the tests keep their ids distinct to avoid leftovers from
	 * one another.
	 */
	private final CallbacksManager manager = CallbacksManager.getInstance();
	private final List<String> seen = new ArrayList<>();
	private final List<SdkCallbackBase> keep = new ArrayList<>(); // the manager holds listeners weakly

	private SdkCallbackBase listener(SdkCallbackBase listener) {
		keep.add(listener);
		return listener;
	}

	private class Search extends OnSearchListener {
		@Override
		public void onResult(String input, ArrayList<WayPoint> results, int returnCode) {
			// The line starts with the return code and input, then one address and x,y pair for
			// each way point.
			StringBuilder text = new StringBuilder(returnCode + " " + input);
			if (results != null) {
				for (WayPoint wp : results) {
					int[] xy = wp.getLocation().toArray();
					text.append(" | ").append(wp.getStrAddress()).append(' ').append(xy[0]).append(',').append(xy[1]);
				}
			}
			seen.add(text.toString());
		}
	}

	private class Raw extends SdkCallbackBase {
		/**
		 * Records the payload as the manager hands it over, with the id already cut off.
		 */
		@Override void triggerCallback(String data) { seen.add(data); }
	}

	@Test
	public void searchResultsReachTheListenerWhicheverComesFirst() {
		String json = "{\"input\":\"Main St\",\"results\":[{\"addr\":\"Main St 1\",\"x\":1712,\"y\":4815},"
				+ "{\"addr\":\"no position\"},{\"addr\":\"Main St 9\",\"x\":-3,\"y\":7}]}";
		// The listener comes first and the data second, so the listener fires on processCallback.
		manager.add(41, listener(new Search()));
		manager.processCallback(json + "?41");
		// The data comes first and is held until a listener for 42 is added, which fires it at
		// once; that listener need not be kept, since it fires inside add.
		manager.processCallback(json + "?42");
		manager.add(42, new Search());
		// The return code is 0, and the entry with no position is left out.
		String result = "0 Main St | Main St 1 1712,4815 | Main St 9 -3,7";
		assertEquals(result + "\n" + result, String.join("\n", seen));

		seen.clear();
		manager.processCallback("?43"); // empty data
		// The held empty data fires this listener at once.
		manager.add(43, new Search());
		manager.add(43, listener(new Search()));
		// The listener added just before waits for this. JSON without a results array gives -1 and
		// a null input; the "x" input is not kept.
		manager.processCallback("{\"input\":\"x\"}?43"); // no results array
		manager.add(43, listener(new Search()));
		manager.processCallback("{not json?43");
		// Empty data, a missing results array and broken JSON all come out as -1 with a null
		// input.
		assertEquals("[-1 null, -1 null, -1 null]", seen.toString());
	}

	@Test
	public void idsAreTheTextAfterTheLastQuestionMarkAndFireOnce() {
		SdkCallbackBase raw = listener(new Raw());
		manager.add(44, raw);
		manager.processCallback("a?b?44");
		manager.processCallback("again?44"); // the listener fired already: kept for the next add
		assertEquals("[a?b]", seen.toString());
		manager.add(44, raw);
		// Adding the same listener again fires the held data at once.
		assertEquals("[a?b, again]", seen.toString());

		// A payload with no question mark, a non-numeric id and a negative id are all dropped, so
		// the later add for -1 gets nothing.
		manager.processCallback("no id");
		manager.processCallback("bad?4x");
		manager.processCallback("negative?-1");
		manager.add(-1, new Raw());
		assertEquals(2, seen.size());
	}

	@Test
	public void wayPointAndPoiOnRouteRoundTripABundle() {
		WayPoint wp = WayPoint.readBundle(WayPoint.writeBundle(new WayPoint("Main St 1", 1712, 4815)));
		assertEquals("Main St 1", wp.getStrAddress());
		assertArrayEquals(new int[] {1712, 4815}, wp.getLocation().toArray());

		PoiOnRoute poi = PoiOnRoute.readBundle(PoiOnRoute.writeBundle(new PoiOnRoute(1712, 4815, "Fuel", "Station", "Main St 2", 300, 4500)));
		assertArrayEquals(new int[] {1712, 4815}, poi.getLocation().toArray());
		assertEquals("Fuel Station Main St 2 300 4500", poi.getCategory() + " " + poi.getName() + " " + poi.getAddress()
				+ " " + poi.getTimeRemaining() + " " + poi.getDistanceRemaining());
		// A PoiOnRoute built without arguments has location 0,0.
		assertArrayEquals(new int[] {0, 0}, PoiOnRoute.readBundle(PoiOnRoute.writeBundle(new PoiOnRoute())).getLocation().toArray());
		// Writing null gives a Bundle that reads back as null.
		assertNull(WayPoint.readBundle(WayPoint.writeBundle(null)));
		assertNull(PoiOnRoute.readBundle(PoiOnRoute.writeBundle(null)));
	}
}
