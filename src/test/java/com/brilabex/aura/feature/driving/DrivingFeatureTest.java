/*
 * Drives LowDrivingFeature on a host with no licence, no sensors and no Play services, and checks
 * what it logs and reports to the engine. setUp loads the native library and starts the engine
 * before every test, and tearDown cleans it. Work the feature posts to the main looper runs only
 * when the test idles that looper, so each result is checked after an idle. Log lines are read
 * back through featureLog(), which keeps only messages under the feature's tag.
 */
package com.brilabex.aura.feature.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.clazz.DrivingConfig;
import com.brilabex.driving.Driving;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** Telematics: compatibility report, the refused licence check, statistics before init. */
@RunWith(RobolectricTestRunner.class)
public class DrivingFeatureTest {

	private ActivityController<Activity> activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup();
		// The load result is not asserted here; the tests fail later on their own if the engine is
		// missing.
		BrilabexMain.loadNativeLib(activity.get(), "Aura");
		BrilabexMain.initInstance(activity.get(), new Handler(Looper.getMainLooper()));
	}

	@After
	public void tearDown() {
		BrilabexMain.clean();
		activity.destroy();
	}

	@Test
	public void licenceIsRefusedAndStatisticsReportNotInitialized() {
		LowDrivingFeature driving = BrilabexMain.getFeature().getDrivingFeature();
		driving.init(new DrivingConfig(), "user-1", "client-1", true);
		// Idling runs the work that init posted to the main looper; without it neither the licence
		// failure nor the init state would be visible yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(featureLog().contains("Driving initialization failed: Invalid license"));
		assertFalse(Driving.isInitialized());
		// The stats download asked for by init waits for a successful init.
		assertFalse(AndroidHost.engineCalled("OnDrivingStats"));

		driving.requestStatistics();
		shadowOf(Looper.getMainLooper()).idle();
		// With the driving library not initialised, a statistics request ends as an error with
		// code -1, and that is the last engine call made.
		assertEquals("OnDrivingStatsError(-1)", AndroidHost.engineCalls().get(AndroidHost.engineCalls().size() - 1));

		// An answer arriving after the engine is gone is dropped.
		driving.requestStatistics();
		// clean() runs before the looper idles, so the posted answer finds no engine and is
		// dropped; the count stays at the single error line from the first request.
		BrilabexMain.clean();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, AndroidHost.engineCalls().stream().filter(c -> c.startsWith("OnDrivingStats")).count());
	}

	@Test
	public void compatibilityReportsEachMissingPart() {
		LowDrivingFeature driving = BrilabexMain.getFeature().getDrivingFeature();
		// A fresh Robolectric host registers no sensors, so all three checks fail and each gets
		// its own log line.
		assertFalse(driving.checkCompatibility());
		List<String> log = featureLog();
		assertTrue(log.contains("- accelerometer is missing"));
		assertTrue(log.contains("- gyroscope is missing"));
		assertTrue(log.contains("- pedometer is missing"));

		SensorManager sensors = (SensorManager) activity.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
		// The log keeps earlier lines, so the size is noted here and only the lines after it are
		// compared.
		int before = log.size();
		// Play services stay missing on this host, so the device is still not compatible.
		assertFalse(driving.checkCompatibility());
		List<String> second = featureLog().subList(before, featureLog().size());
		// The added accelerometer and step detector clear two reasons; a step detector is enough
		// for the pedometer check, leaving only the gyroscope and Play services.
		assertEquals("[Driving feature is not compatible with this device. Reason: , - gyroscope is missing, "
				+ "- GP services is missing]", second.toString());
	}

	/**
	 * Collects the messages logged under LowDrivingFeature.TAG in the order they were written,
	 * with tags and levels dropped.
	 */
	private static List<String> featureLog() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LowDrivingFeature.TAG)) lines.add(item.msg);
		return lines;
	}
}
