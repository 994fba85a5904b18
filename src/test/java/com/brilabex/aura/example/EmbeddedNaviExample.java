/*
 * Shows a minimal host: an activity creates a container view, attaches BrilabexFragmentSupportV4
 * to it with an IApiCallback that prints, and starts the navigation in onStart. run() installs the
 * data folder and launches that activity, then waits up to 10 s for the engine's main loop. It
 * destroys the activity, waits up to 5 s for the loop to return and prints every engine call. It
 * asserts nothing.
 */
package com.brilabex.aura.example;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.embedded.BrilabexFragmentSupportV4;
import com.brilabex.aura.embedded.IApiCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Example (README): a host app's activity that embeds the navigation through
 * BrilabexFragmentSupportV4, starts it and prints what its IApiCallback receives. Run under
 * Robolectric by the README's example command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedNaviExample {

	/** The host app's activity. */
	public static class HostActivity extends FragmentActivity {
		private final BrilabexFragmentSupportV4 mNavigation = new BrilabexFragmentSupportV4();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			// The fragment transaction places the fragment by view id, so the container needs a
			// generated one.
			container.setId(View.generateViewId());
			setContentView(container);
			mNavigation.setCallback(new IApiCallback() {
				@Override
				public void onEvent(int event, String properties) {
					System.out.println("host: event " + event + " " + properties);
				}

				@Override
				public void onServiceConnected() {
					System.out.println("host: navigation service connected");
				}

				@Override
				public void onServiceDisconnected() {
					System.out.println("host: navigation service disconnected");
				}
			});
			// The callback is set before the fragment is added, and commitNow attaches it
			// synchronously, so it is in place when onStart calls startNavi.
			getSupportFragmentManager().beginTransaction().add(container.getId(), mNavigation).commitNow();
		}

		@Override
		protected void onStart() {
			super.onStart();
			mNavigation.startNavi();
		}
	}

	@Test
	public void run() throws Exception {
		AndroidHost.installDataFolder();
		ActivityController<HostActivity> host = AndroidHost.launch(HostActivity.class);
		AndroidHost.idleUntil(() -> AndroidHost.engineCalled("HelperWinMain("), 10000);
		host.pause().stop().destroy();
		AndroidHost.idleUntil(() -> AndroidHost.engineCalled("HelperWinMain returned"), 5000);
		for (String call : AndroidHost.engineCalls()) {
			System.out.println("engine: " + call);
		}
	}
}
