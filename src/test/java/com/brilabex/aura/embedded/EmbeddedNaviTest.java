/*
 * Plays a host app that embeds the navigation in BrilabexFragmentSupportV4 or BrilabexFragment,
 * and checks what the host hears and what reaches the engine. Robolectric does not connect the two
 * services by itself. runNavigation starts the fragment and gives it a surface, then serve()
 * builds each service and hands its binder to the fragment's own ServiceConnection, found by its
 * enclosing class. Engine events are injected through the ApiCallback that BrilabexService keeps
 * in a static field. restore() resets the shared static state: a still-running navigation, the
 * services, the embedded service properties, the app-exit flag and the data folder path.
 */
package com.brilabex.aura.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexActivityCore;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.BrilabexNaviService;
import com.brilabex.aura.BrilabexService;
import com.brilabex.aura.feature.Features;
import com.brilabex.aura.utils.GuiUtils;
import com.brilabex.aura.utils.Utils;
import com.brilabex.sdk.api.ApiCallback;
import com.brilabex.sdk.api.callback.CallbacksManager;
import com.brilabex.sdk.api.callback.OnSearchListener;
import com.brilabex.sdk.api.model.WayPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A host app runs the navigation in BrilabexFragmentSupportV4 / BrilabexFragment. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedNaviTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read once per test instance so restore() can put the data folder path back after a test
	 * changed it.
	 */
	private final String dirPath = Utils.getBrilabexDirPath();
	/** What the host app's callbacks and listeners heard, in order. */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The host callback shares the heard list with the sound and TTS listeners, so order across
	 * all of them can be asserted.
	 */
	private final IApiCallback callback = new IApiCallback() {
		public void onEvent(int event, String properties) { heard.add(event + " " + properties); }
		public void onServiceConnected() { heard.add("connected"); }
		public void onServiceDisconnected() { heard.add("disconnected"); }
	};
	/**
	 * Set only by runNavigation; restore() checks for null in case a test failed before the
	 * services were served.
	 */
	private ServiceController<BrilabexNaviService> naviService;
	private ServiceController<BrilabexService> sdkService;

	@Before
	public void userInstalledNavigation() throws Exception {
		AndroidHost.installDataFolder();
		// Android creates the services only once the app asked for them (runNavigation).
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BrilabexNaviService.class));
		// With both services unbindable, Robolectric does not connect the fragment's bind requests
		// on its own, and serve() delivers the binders later.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BrilabexService.class));
	}

	@After
	public void restore() {
		if (BrilabexNaviService.isNaviRunning() && BrilabexMain.exists()) { // a failed test left it running
			BrilabexMain.getInstance().Quit(true);
			BrilabexMain.clean();
			BrilabexNaviService.finishApp();
		}
		// Android ends the services once their clients are gone.
		if (sdkService != null) sdkService.unbind().destroy();
		if (naviService != null) naviService.destroy();
		// The embedded properties, the app-exit flag and the data path are static across tests, so
		// each is reset here.
		EmbeddedProperties.getInstance().setServiceProperties(0, null);
		BrilabexService.sAppExitCalled = false;
		Utils.setBrilabexDirPath(dirPath);
	}

	@Test
	public void hostAppRunsNavigationInSupportFragment() throws Exception {
		// commitNow attaches the fragment synchronously, so its view exists before runNavigation
		// shows the surface.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		BrilabexFragmentSupportV4 navi = new BrilabexFragmentSupportV4();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, navi).commitNow();
		Notification notification = new Notification();
		// This id and this exact notification object are later expected as the navigation
		// service's foreground notification, checked by identity.
		navi.setServiceNotification(77, notification);
		navi.setCallback(callback);
		runNavigation(host.get(), navi::startNavi);

		// Read before the host is paused, so HelperWinMain must still be the newest engine call.
		String main = AndroidHost.engineCalls().get(AndroidHost.engineCalls().size() - 1);
		assertTrue(main, main.matches("HelperWinMain\\( -cwd=.*/Res -s -r\\d+x\\d+\\)")); // -s: SDK service bound
		assertSame(notification, shadowOf(naviService.get()).getLastForegroundNotification());
		assertEquals(77, shadowOf(naviService.get()).getLastForegroundNotificationId());
		navi.endApplication(3);
		assertTrue(AndroidHost.engineCalled("nEndApplication(3)"));
		navi.shutdownNavigation(); // auto shutdown is on: only the host's destroy ends the navigation
		assertFalse(AndroidHost.engineCalled("Quit("));

		// With auto shutdown on, destroying the host ends the navigation: the engine sees
		// Quit(true), and the callback hears event 1100 with null data, waited for up to 6 s.
		host.pause().stop().destroy();
		assertTrue(AndroidHost.idleUntil(() -> heard.contains("1100 null"), 6000));
		assertTrue(AndroidHost.engineCalled("Quit(true)"));
		// (Robolectric then reports the unbind as a disconnect, which Android does not.)
		assertEquals(Arrays.asList("connected", "1100 null"), heard.subList(0, 2));
	}

	@Test
	public void eventsListenersNotificationsAndManualShutdown() throws Exception {
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		BrilabexFragment navi = new BrilabexFragment();
		host.get().getFragmentManager().beginTransaction().add(android.R.id.content, navi).commitNow();
		navi.setCallback(callback);
		navi.setOnSoundListener(muted -> heard.add("sound " + muted));
		navi.setOnTtsListener(text -> heard.add("tts " + text));
		navi.setServiceNotification(0, new Notification());
		navi.setAutoShutdownNavigation(false);
		runNavigation(host.get(), navi::startNavi);
		// A notification without an id is posted under the services' own id.
		assertEquals(4275, shadowOf(naviService.get()).getLastForegroundNotificationId());

		// Engine events: 2000 goes to the CallbacksManager listener of its id, the others to the callback.
		final List<String> found = new ArrayList<>();
		// The listener is stored under id 41; the payload below ends in ?41 to select it.
		CallbacksManager.getInstance().add(41, new OnSearchListener() {
			public void onResult(String input, ArrayList<WayPoint> results, int returnCode) {
				found.add(input + " " + results.get(0).getStrAddress() + " " + returnCode);
			}
		});
		// The payload is JSON followed by ? and the listener id; the listener gets input Main, the
		// first result's address Main 1 and return code 0, while the callback hears nothing of
		// event 2000.
		engineEvent(2000, "{\"input\":\"Main\",\"results\":[{\"addr\":\"Main 1\",\"x\":5,\"y\":6}]}?41");
		engineEvent(1010, "started");
		assertEquals(Arrays.asList("Main Main 1 0"), found);
		Features features = BrilabexMain.getFeature();
		features.getSoundFeature().onSoundStart();
		features.getTtsFeature().speak("Turn left");
		// The connect, the 1010 event, then the sound and TTS listeners in call order; event 2000
		// is absent.
		assertEquals(Arrays.asList("connected", "1010 started", "sound true", "tts Turn left"), heard);

		// The route notification shows only once the host enabled it; the service then shows it.
		features.getHudFeature().showRouteNotification(true);
		assertNull(GuiUtils.getCurrentRouteNotification());
		features.getHudFeature().showRouteNotification(false);
		navi.enableRouteNotification(true);
		features.getHudFeature().showRouteNotification(true);
		assertNotNull(GuiUtils.getCurrentRouteNotification());
		// The route notification shown is the same object the navigation service last put in the
		// foreground.
		assertSame(GuiUtils.getCurrentRouteNotification(), shadowOf(naviService.get()).getLastForegroundNotification());
		features.getHudFeature().showRouteNotification(false);

		// Auto shutdown off: the host's destroy leaves the navigation running until shutdownNavigation().
		host.pause().stop().destroy();
		assertFalse(AndroidHost.engineCalled("Quit("));
		assertTrue(BrilabexNaviService.isNaviRunning());
		// Only this call sends Quit(true) to the engine; the exit event follows and BrilabexMain
		// no longer exists.
		navi.shutdownNavigation();
		assertTrue(AndroidHost.engineCalled("Quit(true)"));
		assertTrue(AndroidHost.idleUntil(() -> heard.contains("1100 null"), 6000));
		assertFalse(BrilabexMain.exists());
	}

	/**
	 * The host starts the navigation, the display gives the fragment's view its surface and Android
	 * serves the two services the app started and bound; the engine's main loop then runs.
	 */
	private void runNavigation(Activity host, Runnable startNavi) throws Exception {
		// Order is start, surface, SDK service, then navigation service; the engine's
		// HelperWinMain is then awaited for up to 10 s.
		startNavi.run();
		AndroidHost.showSurface(host);
		// BrilabexService is only bound, to BrilabexFragmentInner's connection;
		// BrilabexNaviService is also started, with start id 1, and is connected to
		// BrilabexActivityCore's connection.
		sdkService = serve(BrilabexService.class, BrilabexFragmentInner.class, false);
		naviService = serve(BrilabexNaviService.class, BrilabexActivityCore.class, true);
		assertTrue(AndroidHost.idleUntil(() -> AndroidHost.engineCalled("HelperWinMain("), 10000));
	}

	/**
	 * Builds and creates the service with the intent the app would use, optionally delivers
	 * onStartCommand, and calls onBind once. The binder is passed to each recorded connection
	 * whose class is nested in client, which tells the fragment's connection apart from the
	 * others. It returns the controller so restore() can end the service.
	 */
	private <T extends Service> ServiceController<T> serve(Class<T> service, Class<?> client, boolean started) {
		Intent intent = new Intent(app, service);
		ServiceController<T> controller = Robolectric.buildService(service, intent).create();
		if (started) controller.startCommand(0, 1);
		IBinder binder = controller.get().onBind(intent);
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			// A connection class declared at top level has no enclosing class and is never matched
			// here.
			if (connection.getClass().getEnclosingClass() == client) {
				connection.onServiceConnected(new ComponentName(app, service), binder);
			}
		}
		return controller;
	}

	/** The engine reports an event to the callback BrilabexService handed it (nInitJavaObjects). */
	private static void engineEvent(int event, String data) throws Exception {
		// The same static field the engine's callback lives in; the event is delivered on the
		// calling thread, here the test thread.
		Field field = BrilabexService.class.getDeclaredField("sApiCallback");
		field.setAccessible(true);
		((ApiCallback) field.get(null)).onEvent(event, data);
	}
}
