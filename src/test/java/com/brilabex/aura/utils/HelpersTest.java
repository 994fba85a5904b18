/*
 * Tests the utility helpers: file-size text, AbstractRepeatingAction and Pair. Poll drives
 * AbstractRepeatingAction through its three hooks, counting polls and recording whether action or
 * onTimeout ran. Its fields are volatile because background runs write them from another thread
 * while the test reads them. The restart test checks that starting again ends the earlier
 * background run after its current poll.
 */
package com.brilabex.aura.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The helpers of com.brilabex.aura.utils: file sizes, repeating actions, Pair. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/** Polls a condition that holds from its n-th poll on. */
	static class Poll extends AbstractRepeatingAction {
		/**
		 * The poll number from which condition returns true.
		 */
		private final int holdsAt;
		volatile int polls;
		volatile String outcome = "";

		Poll(int holdsAt, int maxTime) {
			super(maxTime, 100);
			this.holdsAt = holdsAt;
		}

		@Override
		public boolean condition() { return ++polls >= holdsAt; }

		@Override
		public void action() { outcome = "action"; }

		@Override
		public void onTimeout() { outcome = "time out"; }
	}

	@Test
	public void fileSizesAsTheStorageChooserShowsThem() {
		// A value equal to 1024 of a unit stays in that unit: 1024 bytes is 1024 B, and 1024 *
		// 1024 is 1024.0 KB.
		assertEquals("1024 B", FormatUtils.formatFileSize(1024));
		assertEquals("1.5 KB", FormatUtils.formatFileSize(1536));
		assertEquals("1024.0 KB", FormatUtils.formatFileSize(1024 * 1024));
		// 5 shifted left by 19 is 2621440 bytes, or 2560 KB, shown as 2.5 MB.
		assertEquals("2.5 MB", FormatUtils.formatFileSize(5L << 19));
		assertEquals("12.0 GB", FormatUtils.formatFileSize(12L << 30));
	}

	@Test
	public void repeatingActionPollsUntilTrueOrOutOfTime() throws Exception {
		Poll soon = new Poll(3, 1000);
		// start(true) blocks until the condition holds or the time runs out, and its result tells
		// which.
		assertTrue(soon.start(true));
		assertEquals(3, soon.polls);
		assertEquals("action", soon.outcome);

		Poll never = new Poll(100, 250);
		assertFalse(never.start(true));
		// Three polls in 250, with 100 passed as the second constructor argument, fit polls at 0,
		// 100 and 200.
		assertEquals(3, never.polls);
		assertEquals("time out", never.outcome);
		// Started again, it has its whole time once more.
		assertFalse(never.start(true));
		assertEquals(6, never.polls);

		Poll background = new Poll(2, 1000);
		// start(false) returns false at once and polls on another thread, so the loop below waits
		// up to five seconds for the outcome.
		assertFalse(background.start(false));
		long end = System.currentTimeMillis() + 5000;
		while (background.outcome.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
		assertEquals("action", background.outcome);
		assertEquals(2, background.polls);
	}

	@Test
	public void restartingEndsTheEarlierBackgroundRun() throws Exception {
		CountDownLatch firstPolling = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Map<Thread, Integer> pollsByThread = new ConcurrentHashMap<>();
		AbstractRepeatingAction action = new Poll(Integer.MAX_VALUE, 100000) {
			@Override
			public boolean condition() {
				pollsByThread.merge(Thread.currentThread(), 1, Integer::sum);
				if (firstPolling.getCount() > 0) { // the first run is held in its first poll
					firstPolling.countDown();
					Uninterruptibles.awaitUninterruptibly(release);
				}
				return false;
			}
		};
		// start() with no argument runs in the background; otherwise the wait on the latch below
		// could never be reached.
		action.start();
		assertTrue(firstPolling.await(5, TimeUnit.SECONDS));
		// Only the first run has polled so far, so the map's single key is its thread.
		Thread first = pollsByThread.keySet().iterator().next();
		action.start();
		release.countDown();
		first.join(5000);
		assertFalse(first.isAlive());
		action.stop();
		// Released after the restart, the first run polls no more; its held poll stays its only
		// one.
		assertEquals(Integer.valueOf(1), pollsByThread.get(first));
	}

	@Test
	public void pairHashCombinesBothHalves() {
		// The hash is 31 times the first half's hash plus the second's: 31 * 2 + 5 = 67, and a
		// null half counts as 0.
		assertEquals(67, new Pair<>(2, 5).hashCode());
		assertEquals(62, new Pair<>(2, null).hashCode());
		assertEquals(5, new Pair<>(null, 5).hashCode());
		assertEquals(0, new Pair<>(null, null).hashCode());
		assertEquals(new Pair<>("a", null), new Pair<>("a", null));
		assertTrue(new HashSet<>(Arrays.asList(new Pair<>(2, 5))).contains(new Pair<>(2, 5)));
		// Order matters, so (2, 5) and (5, 2) are not equal.
		assertFalse(new Pair<>(2, 5).equals(new Pair<>(5, 2)));
	}
}
