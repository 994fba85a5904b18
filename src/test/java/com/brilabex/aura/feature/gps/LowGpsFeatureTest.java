/*
 * Feeds positions, sensor readings and satellite status into LowGpsFeature and its
 * LocationProvidersListener, then checks the engine calls they produce. Calls are read back
 * through AndroidHost.engineCalls(), and gpsData() keeps only the position updates in order. One
 * test turns on location logging in settings.ini, records a live session through LocationService
 * and replays the log through the app URL. Others drive the log player directly, including its
 * start line, its stop and its refusals, and check how network, fused and GPS fixes are forwarded
 * and replayed. tearDown stops any replay before closing the feature and restores the data folder
 * and settings so the next test starts clean.
 */
package com.brilabex.aura.feature.gps;

import static com.brilabex.aura.AndroidHost.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.clazz.LocationInfo;
import com.brilabex.aura.settings.SettingsIni;
import com.brilabex.aura.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Positions, satellites and sensors reach the engine; the location log and its replay. */
@RunWith(RobolectricTestRunner.class)
public class LowGpsFeatureTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<Activity> activity;
	/**
	 * Holds the data folder path in use before the test, since one test points it elsewhere and
	 * tearDown must restore it.
	 */
	private String dataPath;

	@Before
	public void setUp() {
		dataPath = Utils.getBrilabexDirPath();
		assertTrue(BrilabexMain.loadNativeLib(app, "Aura"));
		activity = Robolectric.buildActivity(Activity.class).setup();
		BrilabexMain.initInstance(activity.get(), new Handler(Looper.getMainLooper()));
	}

	@After
	public void tearDown() {
		// Any replay is stopped before close(), so no replayed fix reaches a feature that has
		// already been closed.
		gps().stopLocationProviderLog();
		gps().close();
		BrilabexMain.clean();
		activity.destroy();
		Utils.setBrilabexDirPath(dataPath);
		// Dropping the cached settings makes the next test read settings.ini again instead of
		// reusing this test's logging flag.
		SettingsIni.destroy();
	}

	/**
	 * Every fix has the same position, speed, bearing and accuracy, so only the provider and the
	 * time tell two engine lines apart.
	 */
	private static Location fix(String provider, long time) {
		Location location = new Location(provider);
		location.setLatitude(48.25);
		location.setLongitude(17.5);
		location.setAltitude(140);
		location.setSpeed(12.5f);
		location.setBearing(90);
		location.setAccuracy(5);
		location.setTime(time);
		return location;
	}

	private static LowGpsFeature gps() {
		return BrilabexMain.getFeature().getGpsFeature();
	}

	private static List<String> gpsData() {
		List<String> lines = engineCalls();
		lines.removeIf(l -> !l.startsWith("GpsSetData("));
		return lines;
	}

	@Test
	public void platformFixesReachEngineAndLogReplays() throws Exception {
		// The appended flag only takes effect because SettingsIni is destroyed afterwards and
		// re-read from the new data folder.
		File data = AndroidHost.installDataFolder();
		Files.write(new File(data, Utils.getIniFilesDir() + "/settings.ini").toPath(),
				"\nm_bLocationProviderLogging=1\n".getBytes(), StandardOpenOption.APPEND);
		Utils.setBrilabexDirPath(data.getPath());
		SettingsIni.destroy();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(compass);
		shadowOf(sensors).addSensor(acc);
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// open() only asks for LocationService to start; Robolectric does not run it, so the test
		// builds the service from the started intent.
		assertTrue(gps().open());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create();
		try {
			// The fix time is given in milliseconds; 1700000000000 ms reaches the engine as time
			// 1700000000, in seconds.
			shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 1700000000000L));
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
					.setValues(new float[] {123.5f, 0, 0}).setAccuracy(3).setTimestamp(1).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] {0, 0, 9.81f}).setTimestamp(1).build());
			shadowOf(locations).simulateGnssStatus(new GnssStatus.Builder()
					.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 30, 45, 120, true, true, true, false, 0, false, 0).build());
			shadowOf(Looper.getMainLooper()).idle();
			// sats is 0 because the fix was forwarded when the looper idled, before any satellite
			// status arrived.
			String live = "GpsSetData(LocationInfo{48.25, 17.5, spd 12.5, course 90.0, alt 140.0, accur 5.0, sats 0, fix 3, time 1700000000})";
			assertEquals(Arrays.asList(live), gpsData());
			// An upward 9.81 on the z axis reaches the engine as -1 and the zero axes as -0; the
			// satellite PRN 7 with 30 dB-Hz is reported as in use.
			assertTrue(engineCalls().containsAll(Arrays.asList("GpsSetCompassHeading(123.5, 3)", "AccSetData(-0, -0, -1)",
					"GpsSetSatellites(SatelliteInfoArray{arr=[SatelliteInfo{prn 7, snr 30.0, inUse 1}]})")));

			File[] logs = new File(app.getExternalFilesDir(null), "locationLogs").listFiles();
			assertEquals(1, logs.length);
			List<String> rows = Files.readAllLines(logs[0].toPath());
			// One session gives four rows; row 0 is not checked, and the gps row stores longitude
			// before latitude.
			assertEquals(4, rows.size());
			assertTrue(rows.get(1), rows.get(1).startsWith("gps;17.5;48.25;12.5;90.0;140.0;5.0;"));
			assertTrue(rows.get(2), rows.get(2).startsWith("compass;") && rows.get(2).endsWith(";123.5;3.0"));
			assertTrue(rows.get(3), rows.get(3).startsWith("satellite;") && rows.get(3).endsWith(";1;1;;"));

			// The app URL replays the log: the recorded fix reaches the engine again.
			BrilabexMain.getFeature().getCommonFeature().handleIntent(new Intent(Intent.ACTION_VIEW,
					Uri.parse("com.brilabex.aura://locationLog|" + logs[0].getPath())));
			// Replay runs on its own timing, so the test idles the looper repeatedly for up to 5
			// seconds until a second position arrives.
			assertTrue(AndroidHost.idleUntil(() -> gpsData().size() == 2, 5000));
			// The replayed line matches the live one exactly, time included, so replay forwards
			// the logged values unchanged.
			assertEquals(live, gpsData().get(1));
		} finally {
			service.destroy();
		}
	}

	@Test
	public void logPlayerStartLineSkippedRowsStopAndRefusals() throws Exception {
		File folder = new File(app.getFilesDir(), "logs");
		Logger logger = new Logger(folder.getPath());
		// The Logger creates its file when it is constructed, so the folder's single file can be
		// taken before anything is logged.
		String log = folder.listFiles()[0].getPath();
		logger.logProvider("gps", new LocationInfo(fix("gps", 1000000)));
		logger.logProvider("fused", new LocationInfo(fix("fused", 2000000)));
		logger.logSatellites(3, 2);
		logger.logCompass(10, 3);
		logger.logProvider("gps", new LocationInfo(fix("gps", 1001000)));

		// From line 3 on: the first fix is skipped, fused/satellite/compass rows are no positions;
		// while the log plays, open() leaves the location service off.
		gps().playLocationProviderLog(log, 3);
		assertTrue(gps().open());
		// While a log is playing, open() returns true but starts no location service.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(AndroidHost.idleUntil(() -> !gpsData().isEmpty(), 5000));
		// The short pause gives the player time to send anything else, which would make the count
		// wrong.
		Thread.sleep(50);
		assertEquals(1, gpsData().size());
		assertTrue(gpsData().get(0).endsWith("time 1001})"));
		gps().stopLocationProviderLog();

		// Stopped during its first wait: nothing is sent.
		gps().playLocationProviderLog(log, 1);
		gps().stopLocationProviderLog();
		// The 2.5 s wait outlasts the player's first wait, so a player that had kept running would
		// have sent its fix by now.
		Thread.sleep(2500);
		assertEquals(1, gpsData().size());

		// A start line past the end, or no file: refused, and open() starts the service again.
		gps().playLocationProviderLog(log, 99);
		gps().open();
		assertNotNull(shadowOf(app).getNextStartedService());
		gps().close();
		gps().playLocationProviderLog(log + ".none", 1);
		gps().open();
		assertNotNull(shadowOf(app).getNextStartedService());

		// An external GPS takes over from the location service, and hands back when it goes.
		gps().onExternalGpsConnected();
		// Connecting an external GPS stops the location service, and nothing is started in its
		// place until it disconnects.
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertNull(shadowOf(app).getNextStartedService());
		gps().onExternalGpsDisconnected();
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void networkFixReplayAndGpsFusedChoice() {
		// The listener is built directly on the main-looper handler, so the replay timers below
		// run only as the looper idles.
		LocationProvidersListener listener = new LocationProvidersListener(
				app.getSystemService(LocationManager.class), new Handler(Looper.getMainLooper()));
		// A network fix goes at once, with an empty satellite list, and again each second.
		listener.onLocationChanged(fix("network", 1000000));
		// A network fix carries no satellites; the engine gets a list with a single all-zero
		// entry.
		assertTrue(engineCalls().contains("GpsSetSatellites(SatelliteInfoArray{arr=[SatelliteInfo{prn 0, snr 0.0, inUse 0}]})"));
		// After one second the network fix is sent again with its time advanced by one second:
		// 1000 becomes 1001.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A fused fix ends the replay; a GPS fix then takes the last fused time, later fused and
		// network fixes are not forwarded.
		listener.onLocationChanged(fix("fused", 2000000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		listener.onLocationChanged(fix("gps", 3000000));
		listener.onLocationChanged(fix("fused", 4000000));
		listener.onLocationChanged(fix("network", 5000000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<String> times = gpsData();
		times.replaceAll(l -> l.substring(l.indexOf("time ") + 5, l.length() - 2));
		// 1000 live and 1001 replayed from the network fix, 2000 from the fused fix, then the GPS
		// fix sent with the last fused time 2000; the later fused and network fixes add nothing.
		assertEquals(Arrays.asList("1000", "1001", "2000", "2000"), times);
	}

	@Test
	public void networkReplayEndsWithTheLocationService() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 1000000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int sent = gpsData().size();
		// At least one line is sent at once and another one second later within the 2 seconds
		// idled.
		assertTrue(sent >= 2); // at once, then each second
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After the service is destroyed, 3 more seconds bring no new positions, so the replay
		// timer ends with the service.
		assertEquals(sent, gpsData().size());
	}
}
