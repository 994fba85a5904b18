package com.brilabex.aura.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: the helpers the jobs use. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/** Polls a condition that holds from its n-th poll on. */
	static class Poll extends AbstractRepeatingAction {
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
		public void onTimeLeft() { outcome = "time out"; }
	}

	@Test
	public void fileSizesAsTheStorageChooserShowsThem() {
		assertEquals("1024 B", FormatUtils.formatFileSize(1024));
		assertEquals("1.5 KB", FormatUtils.formatFileSize(1536));
		assertEquals("1024.0 KB", FormatUtils.formatFileSize(1024 * 1024));
		assertEquals("2.5 MB", FormatUtils.formatFileSize(5L << 19));
		assertEquals("12.0 GB", FormatUtils.formatFileSize(12L << 30));
	}

	@Test
	public void repeatingActionPollsUntilTrueOrOutOfTime() throws Exception {
		Poll soon = new Poll(3, 1000);
		assertTrue(soon.start(true));
		assertEquals(3, soon.polls);
		assertEquals("action", soon.outcome);

		Poll never = new Poll(100, 250);
		assertFalse(never.start(true));
		assertEquals(3, never.polls);
		assertEquals("time out", never.outcome);

		Poll background = new Poll(2, 1000);
		assertFalse(background.start(false));
		long end = System.currentTimeMillis() + 5000;
		while (background.outcome.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
		assertEquals("action", background.outcome);
		assertEquals(2, background.polls);
	}

	@Test
	public void pairHashCombinesBothHalves() {
		assertEquals(67, new Pair<>(2, 5).hashCode());
		assertEquals(62, new Pair<>(2, null).hashCode());
		assertEquals(5, new Pair<>(null, 5).hashCode());
		assertEquals(0, new Pair<>(null, null).hashCode());
	}
}
