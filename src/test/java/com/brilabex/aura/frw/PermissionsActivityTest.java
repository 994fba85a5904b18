/*
 * Tests the startup permissions screen. Allow asks for fine location and storage with request code
 * 1, and a full grant finishes the screen with RESULT_OK. A denial shows the denial text. If the
 * denial comes at once, the app settings page also opens, and returning from it rechecks the
 * grants. Each outcome is logged as one analytics event through the system feature's logger when
 * the screen's lifecycle ends, so every test runs pause, stop and destroy before reading the
 * events.
 */
package com.brilabex.aura.frw;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.R;
import com.brilabex.aura.analytics.AnalyticsRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

/** The startup permissions screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

	/**
	 * The text shown after any denial, whether or not the settings page was opened.
	 */
	private static final String DENIED = "Brilabex cannot navigate without access to your location and storage."
			+ " Tap OK to ask again, or allow them in the app settings.";

	private ActivityController<PermissionsActivity> screen;
	private PermissionsActivity activity;
	private AnalyticsRecorder analytics;

	@Before
	public void openScreen() {
		screen = Robolectric.buildActivity(PermissionsActivity.class).setup();
		activity = screen.get();
		// The navigation app's BrilabexMain, whose system feature hands events to its analytics.
		BrilabexMain.initInstance(activity, new Handler(Looper.getMainLooper()));
		analytics = new AnalyticsRecorder(activity);
		BrilabexMain.getFeature().getSystemFeature().setAnalyticsLogger(analytics);
	}

	@After
	public void cleanUp() {
		BrilabexMain.clean();
	}

	private String text() {
		return ((TextView) activity.findViewById(R.id.tvPermissionsText)).getText().toString();
	}

	/** The app's settings page the screen opened, if any. */
	private Intent settingsOpened() {
		// Reads the started-for-result queue until the settings intent; this uses up the entries
		// it passes, so a second call does not see them again.
		for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
			if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.intent.getAction())) return started.intent;
		}
		return null;
	}

	/** Allow: answers which startup permissions the system asks for. */
	private String[] allow() {
		activity.findViewById(R.id.btnAllowAccess).performClick();
		// The screen always requests with code 1, which the tests pass back to
		// onRequestPermissionsResult.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
	}

	@Test
	public void allowingAllFinishesWithOk() {
		assertEquals("Brilabex needs access to your location and storage to navigate. Tap OK to allow it.", text());
		String[] asked = allow();
		assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
		// An interrupted request answers with empty arrays: nothing was granted, the screen stays.
		activity.onRequestPermissionsResult(1, new String[0], new int[0]);
		assertFalse(activity.isFinishing());
		// Both granted: the screen finishes with RESULT_OK, logged as first_time_yes.
		activity.onRequestPermissionsResult(1, asked, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		screen.pause().stop().destroy();
		assertEquals(Arrays.asList("permissions {approvedAll=first_time_yes, display=portrait}"), analytics.events);
	}

	@Test
	public void immediateDenialOpensAppSettingsAndTheirGrantFinishesWithOk() {
		String[] asked = allow();
		// Denied at once: the system showed no dialog, so the app's settings page opens.
		activity.onRequestPermissionsResult(1, asked, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
		assertEquals(DENIED, text());
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		Intent settings = settingsOpened();
		// The settings page is opened for this app's own package.
		assertEquals("package:com.brilabex.aura", settings.getDataString());

		// The user allows them there and comes back.
		shadowOf(activity.getApplication()).grantPermissions(asked);
		// The settings page returns RESULT_CANCELED. The screen still rechecks the grants and
		// finishes with RESULT_OK, logged as repeated_yes.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		screen.pause().stop().destroy();
		assertEquals(Arrays.asList("permissions {approvedAll=repeated_yes, display=portrait}"), analytics.events);
	}

	@Test
	public void denialAfterTheDialogStaysAndLeavingLogsWhatWasRejected() throws Exception {
		String[] asked = allow();
		// Real time passes before the answer, so the denial is not taken as immediate and no
		// settings page opens.
		Thread.sleep(450); // the user read the system dialog before denying storage
		activity.onRequestPermissionsResult(1, asked, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
		assertEquals(DENIED, text());
		assertNull(settingsOpened());
		assertFalse(activity.isFinishing());
		screen.pause().stop().destroy();
		// A screen left without an answer.
		Robolectric.buildActivity(PermissionsActivity.class).setup().pause().stop().destroy();
		// The first screen logs "no" and names the denied storage permission as files; the second
		// screen, destroyed without an answer, logs "exit".
		assertEquals(Arrays.asList("permissions {approvedAll=no, display=portrait, rejected=files}",
				"permissions {approvedAll=exit, display=portrait}"), analytics.events);
	}
}
