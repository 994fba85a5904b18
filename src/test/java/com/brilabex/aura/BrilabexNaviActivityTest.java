/*
 * Robolectric tests that run the navigation activity end to end and check the calls logged by the
 * engine. They cover startup with a data folder, the storage chooser and missing-folder dialogs,
 * the copy into the sandbox when the folder is not writable, the failed copy, the reinstall and
 * GPS dialogs, and key handling. Timing is controlled by holding the app's AsyncTasks with hold
 * and release, or by AndroidHost.launch, and tests wait with idleUntil. Static values the app
 * changes, the data folder path and BrilabexService.sAppExitCalled, are captured when the test
 * instance is built and restored after each test.
 */
package com.brilabex.aura;

import static com.brilabex.aura.AndroidHost.engineCalled;
import static com.brilabex.aura.AndroidHost.engineCalls;
import static com.brilabex.aura.AndroidHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.TextureView;

import com.brilabex.aura.feature.gps.LocationService;
import com.brilabex.aura.utils.CopyBrilabexDirAsyncTask;
import com.brilabex.aura.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The navigation app's start and end, and the dialogs and keys of BrilabexActivityCore. */
@RunWith(RobolectricTestRunner.class)
public class BrilabexNaviActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds AsyncTasks captured by hold until release runs them.
	 */
	private final List<Runnable> held = new ArrayList<>();
	/**
	 * Captured at construction. JUnit builds a new instance for each test, so restoreStatics
	 * returns to the value from before that test.
	 */
	private final String dirPath = Utils.getBrilabexDirPath();
	private final boolean appExitCalled = BrilabexService.sAppExitCalled;

	@After
	public void restoreStatics() {
		Utils.setBrilabexDirPath(dirPath);
		BrilabexService.sAppExitCalled = appExitCalled;
	}

	/** Data folder installed, launcher start, surface shown; closing the app ends the engine loop. */
	@Test
	public void launchRunsEngineMainLoopAndCloseEndsIt() throws Exception {
		File data = AndroidHost.installDataFolder();
		// Created before launch, so its callback is registered before the app reports any event.
		ServiceController<BrilabexService> sdk = Robolectric.buildService(BrilabexService.class).create();
		// A copy-on-write list, so it can be read while events are being added without a lock.
		List<Integer> events = new CopyOnWriteArrayList<>();
		sdk.get().registerCallback((event, text) -> events.add(event));
		ActivityController<BrilabexNaviActivity> activity = AndroidHost.launch();
		BrilabexNaviService service = AndroidHost.serve(BrilabexNaviService.class);
		try {
			// Allows up to 30 s for the navigation thread to reach the engine's main entry.
			assertTrue(idleUntil(() -> engineCalled("HelperWinMain("), 30000));
			TextureView view = AndroidHost.find(activity.get().getWindow().getDecorView(), TextureView.class);
			// The expected arguments are the ini folder under the data folder as working
			// directory, with every '-' in the path written as '<', and the view's size given as
			// -r<width>x<height>.
			assertTrue(engineCalls().contains("HelperWinMain( -cwd=" + data.getPath().replace('-', '<') + "/"
					+ Utils.getIniFilesDir() + " -r" + view.getWidth() + "x" + view.getHeight() + ")"));
			// Back while navigating is the engine's.
			activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// 4 is KEYCODE_BACK and 0 is ACTION_DOWN.
			assertTrue(engineCalls().contains("KeyMessage(4, 0, false)"));
		} finally {
			// Runs even when an assert above fails; on success, the shutdown checks below depend
			// on it.
			activity.pause().stop().destroy();
		}
		assertTrue(engineCalls().contains("Quit(true)"));
		// Waits up to 10 s for the navigation thread to end and for the finish broadcast to be
		// recorded.
		assertTrue(idleUntil(() -> !service.getNaviThread().isAlive() && broadcastSent(BrilabexConsts.INTENT_ACTION_FINISH), 10000));
		assertTrue(engineCalled("HelperWinMain returned"));
		// Exactly one event, 1100, reached the callback registered on BrilabexService during the
		// whole run.
		assertEquals(Arrays.asList(1100), events);
		assertFalse(BrilabexNaviService.isNaviRunning());
		// Destroyed only after the events have been checked, so no event can go missing.
		sdk.destroy();
	}

	/**
	 * No data folder. Internal memory without room and the app's folder on another volume: the
	 * storage chooser, and the chosen volume then lacks the folder. Shared storage unmounted: no card.
	 */
	@Test
	public void noDataFolderShowsChooserThenMissingDialogs() throws Exception {
		// Points shared storage at a folder under the app's internal files dir that this test
		// never creates.
		ShadowEnvironment.setExternalStorageDirectory(new File(app.getFilesDir(), "full").toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<BrilabexNaviActivity> activity = AndroidHost.launch();
		try {
			AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Please select storage to install.", shadowOf(chooser).getTitle());
			CharSequence[] storages = shadowOf(chooser).getItems();
			assertEquals("Internal memory", storages[0]);
			assertTrue(storages[1].toString().startsWith("SD card ("));
			// Item 1 is the SD card entry.
			shadowOf(chooser).clickOnItem(1);
			chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waits until a dialog other than the chooser becomes the latest one.
			assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != chooser, 30000));
			// The path is compared literally, including the double slash.
			assertEquals(app.getExternalFilesDir(null).getPath() + "//" + Utils.getBrilabexDirName(), Utils.getBrilabexDirPath());
			assertEquals(Utils.getBrilabexString(app, R.string.com_brilabex_message_inifiles_missing),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		} finally {
			activity.pause().stop().destroy();
		}
		// Clears the recorded dialogs so that the wait below sees only the second launch's dialog.
		ShadowAlertDialog.reset();
		// For the second run shared storage is removed, so the card-missing message is expected
		// instead of the chooser.
		sharedStorage(Environment.MEDIA_REMOVED);
		activity = AndroidHost.launch();
		try {
			assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
			assertEquals(app.getString(R.string.com_brilabex_message_sdcard_missing),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// The engine must never start when no storage is available.
			assertFalse(engineCalled("HelperWinMain("));
		} finally {
			activity.pause().stop().destroy();
		}
	}

	/**
	 * A data folder the app can't write (at the root of shared storage): the "not writable" dialog's
	 * OK copies it into the app's sandbox, and navigation runs from there.
	 */
	@Test
	public void notWritableDialogCopiesDataFolderIntoSandbox() throws Exception {
		// The data folder is placed in the folder three levels above the app's external files dir,
		// which sharedStorage makes the shared-storage root.
		File shared = new File(sharedStorage(Environment.MEDIA_MOUNTED), Utils.getBrilabexDirName());
		File map = new File(shared, "maps/europe.map");
		map.getParentFile().mkdirs();
		// Writes three bytes, so the copy's length check below expects 3.
		Files.write(map.toPath(), new byte[] {1, 2, 3});
		new File(shared, Utils.getIniFilesDir()).mkdirs();
		Files.copy(new File("src/main/assets/settings.ini").toPath(), new File(shared, Utils.getIniFilesDir() + "/settings.ini").toPath());
		// Held before setup, so the app's data-folder AsyncTask waits until release.
		hold();
		ActivityController<BrilabexNaviActivity> activity = Robolectric.buildActivity(BrilabexNaviActivity.class).setup();
		BrilabexNaviService service = AndroidHost.serve(BrilabexNaviService.class);
		try {
			release(); // the data folder is looked up before the display shows the surface
			// Until the dialog is answered, the path still names the shared folder.
			assertEquals(shared.getPath(), new File(Utils.getBrilabexDirPath()).getPath());
			// What the service broadcasts when it can't write there (this test's user can write anywhere).
			app.sendBroadcast(new Intent(BrilabexConsts.INTENT_ACTION_NOT_WRITABLE));
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Utils.getBrilabexString(app, R.string.com_brilabex_message_not_writable), shadowOf(dialog).getMessage());
			// Pressing OK starts the copy. The test then waits up to 30 s for InitJavaObjects to
			// appear in the engine log.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(idleUntil(() -> engineCalled("InitJavaObjects()"), 30000));
			// Both the path in memory and the saved preference must now name the sandbox copy.
			File copy = new File(app.getExternalFilesDir(null), Utils.getBrilabexDirName());
			assertEquals(copy.getPath(), Utils.getBrilabexDirPath());
			assertEquals(copy.getPath(), BrilabexPreferences.getBrilabexDirPath(app));
			assertEquals(3, new File(copy, "maps/europe.map").length());
			assertTrue(new File(copy, Utils.getIniFilesDir() + "/settings.ini").isFile());
			// The surface is shown only now, because setup ran without AndroidHost.launch.
			AndroidHost.showSurface(activity.get());
			assertTrue(idleUntil(() -> engineCalled("HelperWinMain( -cwd=" + copy.getPath().replace('-', '<') + "/"), 30000));
		} finally {
			activity.pause().stop().destroy();
		}
		// After teardown, waits up to 10 s for the navigation thread to end.
		assertTrue(idleUntil(() -> !service.getNaviThread().isAlive(), 10000));
	}

	/** A copy into the sandbox that fails partway removes only what it copied; the folder stays. */
	@Test
	public void failedCopyRemovesOnlyThePartialCopy() throws Exception {
		File shared = new File(sharedStorage(Environment.MEDIA_MOUNTED), Utils.getBrilabexDirName());
		new File(shared, "maps").mkdirs();
		Files.write(new File(shared, "maps/europe.map").toPath(), new byte[] {1, 2, 3});
		// Makes the shared folder the current source for the copy task.
		Utils.setBrilabexDirPath(shared.getPath());
		File sandbox = app.getExternalFilesDir(null);
		File other = new File(sandbox, "other.dat");
		Files.write(other.toPath(), new byte[] {4});
		new File(sandbox, Utils.getBrilabexDirName() + "/maps/europe.map").mkdirs(); // the map can't be written there
		// A plain Activity is enough to host the task.
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		CopyBrilabexDirAsyncTask copy = new CopyBrilabexDirAsyncTask(activity.get());
		copy.execute();
		assertTrue(idleUntil(() -> copy.getStatus() == AsyncTask.Status.FINISHED, 10000));
		// The partial copy folder is gone, an unrelated file in the sandbox survives, and the
		// source path is unchanged.
		assertFalse(new File(sandbox, Utils.getBrilabexDirName()).exists());
		assertTrue(other.exists());
		assertEquals(shared.getPath(), Utils.getBrilabexDirPath());
		activity.destroy();
	}

	/** The engine library could not be loaded: the service says so, and the "reinstall" dialog leads to the store. */
	@Test
	public void missingEngineLibraryShowsReinstallDialog() throws Exception {
		AndroidHost.installDataFolder();
		// The service's onBind answers null without the library, so Android connects nothing.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BrilabexNaviService.class));
		// Launched normally; the start intent it sends is reused below.
		ActivityController<BrilabexNaviActivity> activity = AndroidHost.launch();
		try {
			BrilabexMain.setIsAuraLoaded(false); // what startNavi() records when loadNativeLib("Aura") fails
			Intent start = shadowOf(app).getNextStartedService();
			// The service is built by hand from the app's own start intent and started with
			// startId 1.
			ServiceController<BrilabexNaviService> service = Robolectric.buildService(BrilabexNaviService.class, start).create().startCommand(0, 1);
			// A null binding confirms the service took the path for a library that is not loaded.
			assertNull(service.get().onBind(start));
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.com_brilabex_message_error_reinstall), shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent store = shadowOf(activity.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		} finally {
			activity.pause().stop().destroy();
		}
	}

	/** GPS off when the engine opens the location service: the GPS dialog offers the location settings. */
	@Test
	public void gpsOffShowsGpsDialog() throws Exception {
		AndroidHost.installDataFolder();
		ActivityController<BrilabexNaviActivity> activity = AndroidHost.launch();
		BrilabexNaviService service = AndroidHost.serve(BrilabexNaviService.class);
		ServiceController<LocationService> location = null;
		try {
			// Waits for navigation to be running before GPS is turned off and the engine's GPS
			// feature is opened.
			assertTrue(idleUntil(() -> engineCalled("HelperWinMain("), 30000));
			shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			BrilabexMain.getFeature().getGpsFeature().open();
			// Created directly from LocationService's own intent.
			location = Robolectric.buildService(LocationService.class, LocationService.Companion.getIntent()).create();
			assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.com_brilabex_title_gps_warning), shadowOf(dialog).getTitle());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The positive button must start the location settings for a result with request code
			// RESULT_SETTINGS.
			ShadowActivity.IntentForResult settings = shadowOf(activity.get()).getNextStartedActivityForResult();
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
			assertEquals(BrilabexConsts.RESULT_SETTINGS, settings.requestCode);
		} finally {
			// location stays null if a failure happened before it was built.
			if (location != null) location.destroy();
			activity.pause().stop().destroy();
		}
		assertTrue(idleUntil(() -> !service.getNaviThread().isAlive(), 10000));
	}

	/** Keys while navigation is not running: others go to the engine, Back ends the process. */
	@Test
	public void keysGoToEngineAndBackWithoutNavigationEndsProcess() throws Exception {
		hold(); // the data folder lookup never ends here, so navigation does not run
		ActivityController<BrilabexNaviActivity> activity = Robolectric.buildActivity(BrilabexNaviActivity.class).setup();
		// Saved so the finally block can restore it before teardown.
		SecurityManager before = System.getSecurityManager();
		try {
			activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			// 82 is KEYCODE_MENU, and 0 and 1 are ACTION_DOWN and ACTION_UP. The list must hold
			// exactly these two lines, so no other engine call took place.
			assertEquals(Arrays.asList("KeyMessage(82, 0, false)", "KeyMessage(82, 1, false)"), engineCalls());
			// Allows every permission but turns System.exit into a SecurityException carrying the
			// status, so the test thread keeps running.
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission permission) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			try {
				activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				fail("the process was not ended");
			} catch (SecurityException e) {
				// The expected exit status is 1.
				assertEquals("exit 1", e.getMessage());
			}
		} finally {
			System.setSecurityManager(before);
			activity.pause().stop().destroy();
		}
	}

	/** The app's AsyncTasks wait until release(). */
	private void hold() {
		// Affects every AsyncTask started afterwards, from any class, until release.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	/** The held AsyncTasks run (here), then the main looper runs what they posted. */
	private void release() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The tasks run on the test thread in the order they were started. Clearing the list lets
		// hold be used again.
		for (Runnable task : held) task.run();
		held.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shared storage as on a device, holding the app's external files dir; answers its folder. */
	private File sharedStorage(String state) {
		// Goes up three getParentFile steps from the external files dir. That folder becomes the
		// external storage directory with the given state.
		File shared = app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(shared.toPath());
		ShadowEnvironment.setExternalStorageState(state);
		return shared;
	}

	private boolean broadcastSent(String action) {
		// Matches by action alone, over every broadcast the shadow application has recorded.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) return true;
		}
		return false;
	}
}
