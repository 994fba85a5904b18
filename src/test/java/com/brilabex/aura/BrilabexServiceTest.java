/*
 * Drives BrilabexService under Robolectric and checks, through one shared list, the order in which
 * an engine event, a sound start and a TTS text reach a registered ApiCallback and a bound client.
 * The engine's callback is read by reflection from the service's static field and matched against
 * the recorded nInitJavaObjects call, so events enter where the engine would send them. Broadcasts
 * are counted only after the main looper is idled. The second test covers duplicate registration,
 * events with no client bound, and sendEventAppExit before and after destroy.
 */
package com.brilabex.aura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brilabex.sdk.api.ApiCallback;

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
import java.util.List;

/** The SDK service passes engine events, sounds and TTS texts on to its callbacks and client. */
@RunWith(RobolectricTestRunner.class)
public class BrilabexServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every listener appends here with its own prefix, so one assertion checks both what arrived
	 * and the order across channels.
	 */
	private final List<String> seen = new ArrayList<>();
	private final ApiCallback apiCallback = (event, data) -> seen.add("api " + event + " " + data);
	private final com.brilabex.sdk.aidl.IRemoteServiceCallback.Stub client = new com.brilabex.sdk.aidl.IRemoteServiceCallback.Stub() {
		@Override public void sendEvent(int type, String data) { seen.add("client " + type + " " + data); }

		@Override public void soundMutex(boolean enabled) { seen.add("sound " + enabled); }

		@Override public void ttsData(String data) { seen.add("tts " + data); }
	};

	/** The callback the service handed to the engine (nInitJavaObjects), as the engine holds it. */
	private static ApiCallback engine() throws Exception {
		// The field is static, hence get(null); the assertion then checks that this same object,
		// matched by its toString, was passed to nInitJavaObjects.
		Field field = BrilabexService.class.getDeclaredField("sApiCallback");
		field.setAccessible(true);
		ApiCallback callback = (ApiCallback) field.get(null);
		assertTrue(AndroidHost.engineCalled("nInitJavaObjects(" + callback + ")"));
		return callback;
	}

	/**
	 * Idles the main looper first so pending broadcasts are recorded, then counts all broadcasts
	 * with this action since the test began; the count is cumulative, which is why the first test
	 * expects 1 and later 2.
	 */
	private int broadcasts(String action) {
		shadowOf(Looper.getMainLooper()).idle();
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) count++;
		}
		return count;
	}

	@Test
	public void engineEventsSoundsAndTextsReachCallbacksAndBoundClient() throws Exception {
		// BrilabexMain gets a live activity and a main-looper handler, which the getFeature()
		// calls below rely on.
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		BrilabexMain.initInstance(host.get(), new Handler(Looper.getMainLooper()));
		ServiceController<BrilabexService> service = Robolectric.buildService(BrilabexService.class).create();
		try {
			String init = "nInitApi(/data/data/" + app.getPackageName() + "/lib, false)";
			assertTrue(AndroidHost.idleUntil(() -> AndroidHost.engineCalled(init), 5000)); // init runs on its own thread
			service.get().registerCallback(apiCallback);
			((BrilabexSdkService) service.get().onBind(new Intent(app, BrilabexService.class))).registerCallback(client);

			// The event reaches the ApiCallback first and then the client, while sound and TTS go
			// only to the client; with a client bound, event 1500 also sends one minimize
			// broadcast.
			engine().onEvent(1500, "minimize");
			BrilabexMain.getFeature().getSoundFeature().onSoundStart();
			BrilabexMain.getFeature().getTtsFeature().speak("Turn left");
			assertEquals(Arrays.asList("api 1500 minimize", "client 1500 minimize", "sound true", "tts Turn left"), seen);
			assertEquals(1, broadcasts(BrilabexConsts.INTENT_ACTION_MINIMIZE));

			// Another app asks the navigation to minimize.
			app.sendBroadcast(new Intent(BrilabexConsts.INTENT_ACTION_MINIMIZE_REMOTE));
			assertEquals(2, broadcasts(BrilabexConsts.INTENT_ACTION_MINIMIZE)); // exactly one more
		} finally {
			// Unbinding comes before destroy; nCloseApi is asserted after the finally block, so it
			// is checked only when the body passed.
			service.unbind().destroy();
			BrilabexMain.clean();
			host.destroy();
		}
		assertTrue(AndroidHost.engineCalled("nCloseApi()"));
	}

	@Test
	public void eventRulesWithoutBoundClientAndAtExit() throws Exception {
		ServiceController<BrilabexService> service = Robolectric.buildService(BrilabexService.class).create();
		try {
			service.get().registerCallback(apiCallback);
			service.get().registerCallback(apiCallback); // once only
			ApiCallback engine = engine();
			engine.onEvent(1010, "minimize"); // no client bound: no minimize
			// By now exactly one app_started broadcast and no minimize broadcast have been sent.
			assertEquals(1, broadcasts("com.brilabex.intent.action.app_started"));
			assertEquals(0, broadcasts(BrilabexConsts.INTENT_ACTION_MINIMIZE));
			// Null data is recorded as the text null; the sendEventAppExit that follows adds no
			// entry.
			engine.onEvent(1100, null);
			BrilabexService.sendEventAppExit(); // the engine reported the exit already
			assertEquals(Arrays.asList("api 1010 minimize", "api 1100 null"), seen);
		} finally {
			// The static exit flag is reset for later tests; even after destroy, sendEventAppExit
			// adds nothing to the list, and one onDestroy broadcast is counted.
			BrilabexService.sAppExitCalled = false;
			service.destroy();
		}
		BrilabexService.sendEventAppExit(); // the Api is closed
		assertEquals(2, seen.size());
		assertEquals(1, broadcasts("com.brilabex.intent.action.onDestroy"));
	}
}
