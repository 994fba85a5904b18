/*
 * Tests the engine-facing time feature: tick count, zone offset and daylight saving in minutes,
 * the current time as local seconds since the 2001 epoch, and dates. Values convert both ways
 * between that seconds count and fields with a zero-based month. The default JVM zone is set after
 * the feature is obtained and read again on each call, so a test can switch zones between asserts;
 * teardown restores the saved zone.
 */
package com.brilabex.aura.feature.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brilabex.aura.BrilabexMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

/** The engine's clock, time zone and date conversions (LowTimeFeature). */
@RunWith(RobolectricTestRunner.class)
public class LowTimeFeatureTest {

	/**
	 * Saved because the tests change the JVM-wide default zone, which would leak into other tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private ActivityController<Activity> activity;
	private LowTimeFeature time;

	@Before
	public void setUp() {
		assertTrue(BrilabexMain.loadNativeLib(RuntimeEnvironment.getApplication(), "Aura"));
		activity = Robolectric.buildActivity(Activity.class).setup();
		BrilabexMain.initInstance(activity.get(), new Handler(Looper.getMainLooper()));
		BrilabexMain.setActivity(activity.get());
		time = BrilabexMain.getFeature().getTimeFeature();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		BrilabexMain.clean();
		activity.destroy();
	}

	@Test
	public void clockZoneAndDateFormat() {
		assertEquals(SystemClock.uptimeMillis(), time.getTickCount());
		// UTC+5:30 without daylight saving; the current time counts local seconds since 2001.
		assertEquals(330, time.getTimeZone());
		assertEquals(0, time.getDaylightSaving());
		// 978307200000 ms is the 2001 epoch in Unix time. The difference in seconds is UTC, and
		// adding the 330-minute offset gives local seconds, with one second allowed for the clock
		// moving between the two reads.
		long utc = (System.currentTimeMillis() - 978307200000L) / 1000;
		assertTrue(Math.abs(time.getCurrentTime() - utc - 330 * 60) <= 1);
		// Second 0 formats as the first day of 2001 in the default locale.
		assertEquals("1/1/2001", time.formatDateDefaultLocale(0));
		// Daylight saving is part of the zone offset.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		// getTimeZone includes the daylight offset, so taking it away always leaves Berlin's 60
		// standard minutes, whatever the season.
		assertEquals(60, time.getTimeZone() - time.getDaylightSaving());
		assertTrue(time.getDaylightSaving() == 0 || time.getDaylightSaving() == 60);
	}

	@Test
	public void conversionsAreUtcWithZeroBasedMonth() {
		// Month 0 is January: the epoch start gives 0, and the last second of the year before
		// gives -1.
		assertEquals(0, time.convertTime(2001, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0));
		assertEquals(-1, time.convertTime(2000, (byte) 11, (byte) 31, (byte) 23, (byte) 59, (byte) 59));
		// Month 1 is February, so this is day 29 of a leap year. The expected value is its Unix
		// seconds minus the epoch offset, which shows the conversion treats the fields as UTC.
		long leap = time.convertTime(2024, (byte) 1, (byte) 29, (byte) 12, (byte) 34, (byte) 56);
		assertEquals(1709210096L - 978307200L, leap);
		// day.month.year h:m:s - day of week (Sunday 1): the 2001 epoch was a Monday.
		assertEquals("1.0.2001 0:0:0 - 2", time.getTime(0).toString());
		// Day of week 5 counts from Sunday as 1.
		assertEquals("29.1.2024 12:34:56 - 5", time.getTime(leap).toString());
	}
}
