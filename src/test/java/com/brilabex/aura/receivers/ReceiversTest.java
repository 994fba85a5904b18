/*
 * Tests that battery and eco-driving broadcasts turn into engine calls, that install-referrer data
 * ends up in the app's shared preferences, that the notification logging receiver writes one
 * analytics log line, and that the Play Store referrer is fetched and kept. Tests that need the
 * engine call startEngine first, and tearDown cleans up only in that case. Every check reads the
 * engine calls AndroidHost records, or the preferences and logs the receivers write. Broadcasts
 * sent with sendBroadcast only run once idle drains the main looper, while deliver calls the
 * manifest receiver directly and synchronously.
 */
package com.brilabex.aura.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.feature.system.referrer.ReferrerClient;
import com.brilabex.aura.notification.fcm.NotificationLoggingReceiver;
import com.brilabex.aura.receivers.battery.BatteryReceiver;
import com.brilabex.aura.receivers.eco.EcoDriving;
import com.brilabex.aura.receivers.eco.EcoDrivingReceiver;
import com.brilabex.aura.settings.SettingsIni;
import com.brilabex.aura.utils.Utils;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The receivers and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * The Robolectric application, through which shared preferences, the package manager and
	 * broadcasts all go.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by startEngine; tearDown takes it as the sign that the engine was started and must
	 * be cleaned up.
	 */
	private ActivityController<Activity> host;

	/** The engine as the app has it once started: library loaded, BrilabexMain created. */
	private void startEngine() {
		// The native library must load before initInstance; the assert stops the test here if it
		// doesn't.
		assertTrue(BrilabexMain.loadNativeLib(app, "Aura"));
		host = Robolectric.buildActivity(Activity.class).create();
		// The handler sits on the main looper, so engine work posted through it runs only when
		// idle is called.
		BrilabexMain.initInstance(host.get(), new Handler(Looper.getMainLooper()));
	}

	@After
	public void tearDown() {
		// JUnit makes a new instance for each test, so host is null in tests that never started
		// the engine, and there is nothing to clean.
		if (host != null) {
			// The engine instance is cleaned while its activity still exists; the activity is
			// destroyed after that.
			BrilabexMain.clean();
			host.destroy();
		}
	}

	/**
	 * Level and scale give the percentage, and status is one of the BatteryManager status
	 * constants.
	 */
	private static Intent battery(int level, int scale, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
	}

	/** Android hands the broadcast to the receiver the manifest declares for it. */
	private void deliver(Intent intent) throws Exception {
		// Matches the intent against the manifest as the system would; exactly one declared
		// receiver must match, otherwise the test fails here.
		List<ResolveInfo> declared = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, declared.size());
		// The receiver is created by reflection through its no-argument constructor and runs at
		// once on the test thread, so no looper idling is needed afterwards.
		Class<?> receiver = Class.forName(declared.get(0).activityInfo.name);
		((BroadcastReceiver) receiver.getDeclaredConstructor().newInstance()).onReceive(app, intent);
	}

	private static void idle() {
		// Runs everything queued on the main looper; registered receivers and handler posts take
		// effect only then.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registeredReceiversHandBatteryAndEcoDrivingToEngine() {
		startEngine();
		Receivers receivers = new Receivers(app);
		receivers.register();
		// 50 of 100 while charging: 50 shifted left by 8 is 12800, and adding status 2 gives the
		// expected 12802.
		app.sendBroadcast(battery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING));
		app.sendBroadcast(new Intent("com.brilabex.intent.action.ECO_DRIVING").putExtra(EcoDrivingReceiver.ECO_SCORE, 80));
		idle();
		// After unregister, the 40% full broadcast below must reach nobody, which is why only two
		// calls are expected.
		receivers.unregister();
		app.sendBroadcast(battery(40, 100, BatteryManager.BATTERY_STATUS_FULL));
		idle();

		List<String> calls = AndroidHost.engineCalls();
		assertEquals(2, calls.size());
		assertEquals("SetBatteryInfo(12802)", calls.get(0));
		// The eco-driving call is recorded with the EcoDriving object's text, so only the prefix
		// with its class name is checked.
		assertTrue(calls.get(1), calls.get(1).startsWith("SetEcoDriving(" + EcoDriving.class.getName()));
	}

	@Test
	public void batteryValueIsPercentShiftedOverStatus() {
		BatteryReceiver receiver = new BatteryReceiver();
		receiver.onReceive(app, battery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING)); // no engine yet
		startEngine();
		// 50 of 200 is 25%: 25 shifted left by 8 is 6400, and status 5 for full makes 6405. The
		// call made before startEngine does not appear in the list.
		receiver.onReceive(app, battery(50, 200, BatteryManager.BATTERY_STATUS_FULL));
		receiver.onReceive(app, battery(100, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
		receiver.onReceive(app, battery(7, 100, BatteryManager.BATTERY_STATUS_NOT_CHARGING));
		// Only a level of 1 is given; the expected 257 is 1 in the upper byte and 1 in the low
		// byte.
		receiver.onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 1));
		// A low-battery intent is not a battery change and adds no call, so four calls are
		// expected in all.
		receiver.onReceive(app, new Intent(Intent.ACTION_BATTERY_LOW));
		assertEquals(Arrays.asList("SetBatteryInfo(6405)", "SetBatteryInfo(25603)", "SetBatteryInfo(1795)",
				"SetBatteryInfo(257)"), AndroidHost.engineCalls());
	}

	@Test
	public void ecoDrivingKeepsEarlierValuesAndIgnoresBadScores() {
		startEngine();
		EcoDrivingReceiver receiver = new EcoDrivingReceiver();
		Intent eco = new Intent("com.brilabex.intent.action.ECO_DRIVING");
		receiver.onReceive(app, new Intent(eco).putExtra(EcoDrivingReceiver.ECO_SCORE, 80)
				.putExtra(EcoDrivingReceiver.DRIVE_RANGE, 300).putExtra(EcoDrivingReceiver.NOTIFICATION, "slow down"));
		// Score 150 is rejected and the score stays at 80, while refuel is still taken and the
		// range and notification from the first intent are kept.
		receiver.onReceive(app, new Intent(eco).putExtra(EcoDrivingReceiver.ECO_SCORE, 150)
				.putExtra(EcoDrivingReceiver.REFUEL, true));
		receiver.onReceive(app, eco); // no extras: nothing to tell
		// Two calls, because the bare intent just above sent nothing.
		assertEquals(2, AndroidHost.engineCalls().size());
		// ecoDriving is the receiver's own field, into which each intent's values are merged.
		EcoDriving sent = receiver.ecoDriving;
		assertEquals(80, sent.getEcoScore());
		assertEquals(300, sent.getDriveRange());
		assertTrue(sent.isRefuel());
		assertEquals("slow down", sent.getNotification());
	}

	@Test
	public void installReferrerPairsAreStored() throws Exception {
		// Encoded as a referrer would arrive; c has an empty value and d carries a second equals
		// sign.
		String referrer = URLEncoder.encode("utm_source=play&utm_medium=cpc&c=&d=1=2", "UTF-8");
		deliver(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer));
		// Each pair is stored in BrilabexPreferences under "referrer." plus its key.
		SharedPreferences prefs = app.getSharedPreferences("BrilabexPreferences", Context.MODE_PRIVATE);
		assertEquals("play", prefs.getString("referrer.utm_source", null));
		assertEquals("cpc", prefs.getString("referrer.utm_medium", null));
		// From d=1=2 only 1 is kept.
		assertEquals("1", prefs.getString("referrer.d", null));
		// An empty value stores nothing under its key.
		assertFalse(prefs.contains("referrer.c"));

		// A broken escape: nothing is stored, and the app goes on.
		deliver(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_term=50%"));
		// The percent sign in 50% has no hex digits after it, so decoding fails, nothing is
		// stored, and deliver returns without an exception.
		assertFalse(prefs.contains("referrer.utm_term"));
	}

	@Test
	public void notificationLoggingReceiverLogsItsEvent() throws Exception {
		// The data folder path in use now is saved so that finally can restore it for later tests.
		String dataPath = Utils.getBrilabexDirPath();
		File data = AndroidHost.installDataFolder();
		// Turns on m_bAndroidDebug in the overload file. SettingsIni is destroyed right after the
		// folder switch, so the next read takes this file.
		Files.write(new File(data, Utils.getIniFilesDir() + "/settings_overload.ini").toPath(), "m_bAndroidDebug=1\n".getBytes());
		Utils.setBrilabexDirPath(data.getPath());
		SettingsIni.destroy();
		try {
			Intent logged = new Intent(app, NotificationLoggingReceiver.class);
			// This intent carries only an action and no event type, and it is expected to log
			// nothing; that is why a single log line is counted.
			deliver(new Intent(logged).putExtra(NotificationLoggingReceiver.EXTRA_ACTION, "dismissed"));
			deliver(new Intent(logged).putExtra(NotificationLoggingReceiver.EXTRA_EVENT_TYPE, "Push_route")
					.putExtra(NotificationLoggingReceiver.EXTRA_ACTION, "dismissed"));
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AnalyticsLogging");
			assertEquals(1, logs.size());
			// The logged line carries the event type as the event name and the action as its only
			// parameter.
			assertEquals("Logging event:'Push_route' type:Event params:{action=dismissed}", logs.get(0).msg);
		} finally {
			// The settings read from the test folder are dropped and the old path is restored,
			// even when an assert fails.
			SettingsIni.destroy();
			Utils.setBrilabexDirPath(dataPath);
		}
	}

	@Test
	public void playInstallReferrerIsKept() {
		ReferrerClient noStore = new ReferrerClient(app);
		noStore.checkInstallReferrer(); // no Play Store on the device: nothing to keep
		idle();
		assertNull(noStore.getInstallReferrer());

		// The device gets a Play Store whose referrer service answers.
		PackageInfo store = new PackageInfo();
		// With this package and its referrer service installed, the client finds a store to ask,
		// which it did not before.
		store.packageName = "com.android.vending";
		store.versionCode = 80837300;
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		ServiceInfo service = new ServiceInfo();
		service.packageName = store.packageName;
		service.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
		service.applicationInfo = store.applicationInfo;
		store.services = new ServiceInfo[] {service};
		shadowOf(app.getPackageManager()).installPackage(store);
		// Binding to that component hands back this stub, so no store process is needed; a returns
		// the bundle whose install_referrer string the client reads.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(store.packageName, service.name),
				new IGetInstallReferrerService.Stub() {
					@Override
					public Bundle a(Bundle request) {
						Bundle answer = new Bundle();
						answer.putString("install_referrer", "utm_source=play");
						return answer;
					}
				});

		ReferrerClient client = new ReferrerClient(app);
		client.checkInstallReferrer();
		// Binding completes through the main looper, so idle must run before the referrer is read.
		idle();
		assertEquals("utm_source=play", client.getInstallReferrer());
		// A fresh client that never checked still returns the value, so the referrer outlives the
		// client that fetched it.
		assertEquals("utm_source=play", new ReferrerClient(app).getInstallReferrer());
	}
}
