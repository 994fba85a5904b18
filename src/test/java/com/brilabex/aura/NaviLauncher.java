/*
 * Launches the navigation activity with the user's data folder installed and serves
 * BrilabexNaviService, then waits up to 10 s for the engine's HelperWinMain call. It closes the
 * activity and waits up to 5 s for the service to stop or the main loop to return. It prints every
 * recorded engine call and fails only if the main loop was never reached.
 */
package com.brilabex.aura;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the navigation app under Robolectric, its host here (README: "Start"): the user's data
 * folder, the launcher start, the display's surface, then the user closes the app. Prints what
 * reached the engine stand-in. Not part of the test run (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class NaviLauncher {

	@Test
	public void start() throws Exception {
		AndroidHost.installDataFolder();
		ActivityController<BrilabexNaviActivity> activity = AndroidHost.launch();
		AndroidHost.serve(BrilabexNaviService.class);
		boolean running = AndroidHost.idleUntil(() -> AndroidHost.engineCalled("HelperWinMain("), 10000);
		activity.pause().stop().destroy();
		AndroidHost.idleUntil(() -> !BrilabexNaviService.isNaviRunning() || AndroidHost.engineCalled("HelperWinMain returned"), 5000);
		for (String call : AndroidHost.engineCalls()) {
			System.out.println("engine: " + call);
		}
		assertTrue("the engine's main loop was not reached", running);
	}
}
