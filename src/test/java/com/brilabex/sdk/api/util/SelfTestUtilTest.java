/*
 * Tests SelfTestUtil.run, which takes a JSON command and answers with a JSON result holding the
 * command name and 1 or 0. The screenshot test checks that the command fails with no navigation
 * activity. With the engine started, it checks that screenshots are written only inside the
 * screenshots folder, as seen through the TakeScreenshot calls AndroidHost recorded. The kill test
 * swaps in a SecurityManager so that System.exit is recorded instead of ending the test run.
 */
package com.brilabex.sdk.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The self test commands of the SDK. */
@RunWith(RobolectricTestRunner.class)
public class SelfTestUtilTest {

	/**
	 * Keeps only TakeScreenshot calls, so other engine calls made during setup don't count.
	 */
	private static List<String> screenshots() {
		List<String> calls = new ArrayList<>();
		for (String call : AndroidHost.engineCalls()) {
			if (call.startsWith("TakeScreenshot(")) calls.add(call);
		}
		return calls;
	}

	@Test
	public void screenshotGoesToTheEngineOnlyInsideTheScreenshotsFolder() {
		BrilabexMain.clean(); // no navigation running yet: no activity
		// With no activity the answer is 0 and there is no engine call; the command uses single
		// quotes and unquoted keys, which run accepts.
		assertEquals("{\"result\":\"Screenshot\\n0\"}", SelfTestUtil.run("{command:'Screenshot a.png'}"));
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		BrilabexMain.loadNativeLib(activity.get(), "Aura");
		BrilabexMain.initInstance(activity.get(), new Handler(Looper.getMainLooper()));
		BrilabexMain.setActivity(activity.get());
		try {
			File folder = new File(activity.get().getExternalFilesDir(null), "screenshots");
			// A plain name inside the folder succeeds and creates the screenshots folder under the
			// external files folder.
			assertEquals("{\"result\":\"Screenshot\\n1\"}", SelfTestUtil.run("{command:'Screenshot shot1.png'}"));
			assertTrue(folder.isDirectory());
			assertEquals("{\"result\":\"Screenshot\\n0\"}", SelfTestUtil.run("{command:'Screenshot ../shot.png'}"));
			// ../screenshots2 starts with the same text as the folder but lies outside it, and it
			// is refused too.
			assertEquals("{\"result\":\"Screenshot\\n0\"}", SelfTestUtil.run("{command:'Screenshot ../screenshots2/a'}"));
			assertEquals("[TakeScreenshot(" + new File(folder, "shot1.png").getAbsolutePath() + ")]", screenshots().toString());

			// A misspelt command, a different key and text that isn't JSON all give null and take
			// no screenshot.
			assertNull(SelfTestUtil.run("{command:'Screenshots a'}"));
			assertNull(SelfTestUtil.run("{name:'Screenshot a'}"));
			assertNull(SelfTestUtil.run("Screenshot a"));
			assertEquals(1, screenshots().size());
		} finally {
			BrilabexMain.clean();
			activity.destroy();
		}
	}

	@Test
	public void killAppEndsTheProcessAfterItsDelayOrAtOnce() throws Exception {
		final List<Integer> exits = Collections.synchronizedList(new ArrayList<Integer>());
		SecurityManager previous = System.getSecurityManager();
		// Stands in for the process end: records System.exit and ends only the calling thread.
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so restoring the old manager in finally is
			// allowed.
			@Override public void checkPermission(Permission perm) { }

			@Override public void checkExit(int status) {
				exits.add(status);
				// ThreadDeath ends only the thread that called exit.
				throw new ThreadDeath();
			}
		});
		try {
			// With a delay, run answers 1 first and the exit comes later from another thread, so
			// the loop waits up to five seconds for it.
			assertEquals("{\"result\":\"KillApp\\n1\"}", SelfTestUtil.run("{command:'KillApp 50'}"));
			long end = System.currentTimeMillis() + 5000;
			while (exits.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
			assertEquals("[1]", exits.toString());
			try {
				// Without a delay, the exit happens on the test thread, so run never returns and
				// the ThreadDeath is caught here.
				SelfTestUtil.run("{command:'KillApp'}");
				fail("returned without exiting");
			} catch (ThreadDeath expected) {
				assertEquals("[1, 1]", exits.toString());
			}
		} finally {
			// Restored even when an assert fails, so later tests run under the previous manager.
			System.setSecurityManager(previous);
		}
	}
}
