/*
 * Robolectric tests for the HUD feature taken from the main singleton. They check that named
 * values go out as one broadcast intent, and that a route instruction is drawn into the app
 * notification's views. They also check that the navigation service is moved to the foreground
 * with that same notification. Setup starts an activity, loads the native library, creates and
 * binds the main instance, then starts the service, in that order, so the service can register as
 * route listener before the HUD is used; teardown undoes this in reverse. The last test checks the
 * instruction icon table and change flag on their own.
 */
package com.brilabex.aura.feature.hud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.BrilabexNaviService;
import com.brilabex.aura.R;
import com.brilabex.aura.notification.route.RouteNotificationInstruction;
import com.brilabex.aura.utils.GuiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** HUD values broadcast, route notification and the navigation service's foreground switch. */
@RunWith(RobolectricTestRunner.class)
public class HudFeatureTest {

	private ActivityController<Activity> activity;
	private ServiceController<BrilabexNaviService> service;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup();
		// The load result is stored as the loaded flag, so the feature code sees whether the
		// native library is present; teardown sets it back to false so each test starts unloaded.
		BrilabexMain.setIsAuraLoaded(BrilabexMain.loadNativeLib(activity.get(), "Aura"));
		BrilabexMain.initInstance(activity.get(), new Handler(Looper.getMainLooper()));
		BrilabexMain.setActivity(activity.get());
		// The navigation service registers itself as the route notification listener.
		service = Robolectric.buildService(BrilabexNaviService.class).create().startCommand(0, 1);
		// Read through the activity so the shadow inspected below is the same manager the HUD
		// feature posts to.
		notifications = (NotificationManager) activity.get().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		// Hidden while the HUD feature still exists, before the service is destroyed and clean()
		// drops the main instance that hands out the feature.
		BrilabexMain.getFeature().getHudFeature().showRouteNotification(false);
		service.destroy();
		BrilabexMain.clean();
		BrilabexMain.setIsAuraLoaded(false);
		activity.destroy();
	}

	@Test
	public void hudValuesAreBroadcastAndRouteNotificationIsShown() {
		LowHudFeature hud = BrilabexMain.getFeature().getHudFeature();
		hud.updateValue("speed", 50);
		hud.updateValue("street", "Main");
		hud.updateValue("lanes", new int[] {1, 2});
		// The int, the String and the int[] set just above all become extras of one intent, keyed
		// by the value names.
		hud.send();
		List<Intent> sent = shadowOf(activity.get().getApplication()).getBroadcastIntents();
		// The last recorded broadcast is taken, since earlier code may have sent others before
		// send().
		Intent hudUpdate = sent.get(sent.size() - 1);
		assertEquals("com.brilabex.intent.ACTION_HUD_UPDATE", hudUpdate.getAction());
		assertEquals(50, hudUpdate.getIntExtra("speed", 0));
		assertEquals("Main", hudUpdate.getStringExtra("street"));
		assertArrayEquals(new int[] {1, 2}, hudUpdate.getIntArrayExtra("lanes"));

		// Enabling is needed: disabledRouteNotificationPostsNothing shows that
		// showRouteNotification(true) posts nothing without it.
		hud.enableRouteNotification(true);
		// Command 8 with exit 0 selects direction_right_90, as the icon test also checks; the bold
		// tags of the text are dropped, so the view reads "Turn right".
		hud.setRouteNotification(RouteNotificationInstruction.get(8, 0, "Turn <b>right</b>", "200 m"));
		hud.showRouteNotification(true);
		Notification posted = shadowOf(notifications).getNotification(GuiUtils.NOTIF_APP_ID);
		assertNotNull("route notification not posted", posted);
		// Applying the RemoteViews to a throwaway parent gives real views whose drawable resource
		// and text can be read.
		View big = posted.bigContentView.apply(activity.get(), new FrameLayout(activity.get()));
		assertEquals(R.drawable.direction_right_90, shadowOf(((ImageView) big.findViewById(R.id.routeNotificationSign))
				.getDrawable()).getCreatedFromResId());
		assertEquals("200 m", ((TextView) big.findViewById(R.id.routeNotificationDistance)).getText().toString());
		assertEquals("Turn right", ((TextView) big.findViewById(R.id.routeNotificationInstruction)).getText().toString());
		// The same Notification object is both posted under NOTIF_APP_ID and given to the service
		// as its foreground notification.
		assertSame(posted, shadowOf(service.get()).getLastForegroundNotification());

		// A new instruction while shown updates the posted notification; a blank distance is hidden.
		hud.setRouteNotification(RouteNotificationInstruction.get(19, 0, "Arrive", ""));
		// The collapsed contentView uses the same view ids as the big view; command 19 gives
		// direction_finish, and the empty distance makes the distance view GONE instead of blank.
		View small = shadowOf(notifications).getNotification(GuiUtils.NOTIF_APP_ID).contentView
				.apply(activity.get(), new FrameLayout(activity.get()));
		assertEquals(R.drawable.direction_finish, shadowOf(((ImageView) small.findViewById(R.id.routeNotificationSign))
				.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, small.findViewById(R.id.routeNotificationDistance).getVisibility());

		hud.showRouteNotification(false);
		// Hiding both cancels the posted notification and clears the stored current route
		// notification.
		assertNull(shadowOf(notifications).getNotification(GuiUtils.NOTIF_APP_ID));
		assertNull(GuiUtils.getCurrentRouteNotification());
	}

	@Test
	public void disabledRouteNotificationPostsNothing() {
		LowHudFeature hud = BrilabexMain.getFeature().getHudFeature();
		hud.setRouteNotification(RouteNotificationInstruction.get(8, 0, "Turn", "1 km"));
		hud.showRouteNotification(true);
		// Never enabled in this test, so neither the notification manager nor the service receives
		// anything.
		assertNull(shadowOf(notifications).getNotification(GuiUtils.NOTIF_APP_ID));
		assertNull(shadowOf(service.get()).getLastForegroundNotification());
	}

	@Test
	public void instructionIconByCommandAndExitAndChangeFlag() {
		// The icon depends on the command and, for the roundabout commands, on the exit: 23 with
		// exit 1 gives round_45_1, 24 with exit 3 gives round_90_3, and the uk variants follow the
		// same pattern.
		assertEquals(R.drawable.direction_right_90, RouteNotificationInstruction.get(8, 0, "a", "1").getCommandDrawable());
		assertEquals(R.drawable.direction_straight, RouteNotificationInstruction.get(42, 0, "a", "1").getCommandDrawable());
		assertEquals(R.drawable.direction_highway, RouteNotificationInstruction.get(45, 0, "a", "1").getCommandDrawable());
		assertEquals(R.drawable.direction_round_45_1, RouteNotificationInstruction.get(23, 1, "a", "1").getCommandDrawable());
		assertEquals(R.drawable.direction_round_90_3, RouteNotificationInstruction.get(24, 3, "a", "1").getCommandDrawable());
		assertEquals(R.drawable.direction_round_360_8, RouteNotificationInstruction.get(30, 8, "a", "1").getCommandDrawable());
		assertEquals(R.drawable.direction_round_uk_360_2, RouteNotificationInstruction.get(32, 2, "a", "1").getCommandDrawable());
		assertEquals(R.drawable.direction_round_uk_45_8, RouteNotificationInstruction.get(39, 8, "a", "1").getCommandDrawable());
		// No icon: a roundabout without a valid exit, an unknown command.
		assertEquals(0, RouteNotificationInstruction.get(24, 9, "a", "1").getCommandDrawable());
		// A roundabout command with exit 0, a roundabout command with exit 9 and command 15 all
		// give 0, meaning no icon.
		assertEquals(0, RouteNotificationInstruction.get(25, 0, "a", "1").getCommandDrawable());
		assertEquals(0, RouteNotificationInstruction.get(31, 1, "a", "1").getCommandDrawable());
		assertEquals(0, RouteNotificationInstruction.get(15, 1, "a", "1").getCommandDrawable());

		// get keeps the previous instruction between calls, and isChanged compares with it. This
		// call sets the reference, and repeating the same arguments gives false. Changing
		// distance, text, exit or command gives true, and the final repeat is unchanged again.
		RouteNotificationInstruction.get(8, 0, "Turn", "200 m");
		assertFalse(RouteNotificationInstruction.get(8, 0, "Turn", "200 m").isChanged());
		assertTrue(RouteNotificationInstruction.get(8, 0, "Turn", "100 m").isChanged());
		assertTrue(RouteNotificationInstruction.get(8, 0, "Keep", "100 m").isChanged());
		assertTrue(RouteNotificationInstruction.get(8, 1, "Keep", "100 m").isChanged());
		assertTrue(RouteNotificationInstruction.get(10, 1, "Keep", "100 m").isChanged());
		assertFalse(RouteNotificationInstruction.get(10, 1, "Keep", "100 m").isChanged());
	}
}
