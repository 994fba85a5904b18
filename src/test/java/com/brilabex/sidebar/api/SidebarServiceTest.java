/*
 * Tests, under Robolectric, the sidebar service as another app would use it: each test binds
 * SidebarService through RemoteServiceTest's client, calls it over the ISidebarService interface,
 * and then checks the native calls that AndroidHost recorded. The first test starts the navigation
 * activity and BrilabexNaviService, and waits for the engine's HelperWinMain call before binding.
 * The second test only loads the native library. Actions flow back through a registered callback
 * that appends to the actions list, and each test fires one by calling jniSidebarActionCallback on
 * the bound SidebarServiceImpl.
 */
package com.brilabex.sidebar.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.IBinder;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.BrilabexNaviActivity;
import com.brilabex.aura.BrilabexNaviService;
import com.brilabex.aura.RemoteServiceTest;
import com.brilabex.aura.sidebar.SidebarService;
import com.brilabex.aura.sidebar.SidebarServiceImpl;
import com.brilabex.sidebar.widgets.ButtonWidget;
import com.brilabex.sidebar.widgets.TextWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A sidebar app binds SidebarService (from its own process) and drives the engine's sidebar. */
@RunWith(RobolectricTestRunner.class)
public class SidebarServiceTest {

	/**
	 * One entry per delivered action: widget id, component id, and whether the params bundle was
	 * empty. JUnit makes a new instance for each test, so each test starts with an empty list.
	 */
	private final List<String> actions = new ArrayList<>();
	/**
	 * The binder field holds the binder of the last bind. The tests cast it to SidebarServiceImpl
	 * to fire actions and unbind it in finally.
	 */
	private final RemoteServiceTest.Client client = new RemoteServiceTest.Client();

	private ISidebarService bindSidebar() {
		return ISidebarService.Stub.asInterface(RemoteServiceTest.remote(client.bind(SidebarService.class)));
	}

	private void registerActions(ISidebarService sidebar) throws Exception {
		sidebar.registerSidebarActionCallback(ISidebarActionCallback.Stub.asInterface(RemoteServiceTest.remote(
				new ISidebarActionCallback.Stub() {
					@Override public void onSidebarAction(String widgetId, int componentId, Bundle params) {
						// Only params.isEmpty() is kept, not the bundle's content, so an empty
						// bundle shows as true in the expected string.
						actions.add(widgetId + " " + componentId + " " + params.isEmpty());
					}
				})));
	}

	private static List<String> sidebarCalls() {
		List<String> calls = new ArrayList<>();
		for (String call : AndroidHost.engineCalls()) {
			// Filters out every other engine call, such as HelperWinMain, so the test can compare
			// the exact order. A call is kept only when its text starts with one of these names
			// followed by an opening parenthesis.
			if (call.matches("n(Init|CheckLicenseKey|Deinit|Show|SetWidget|UpdateWidget|AddLogo|RemoveLogos)\\(.*")) calls.add(call);
		}
		return calls;
	}

	@Test
	public void sidebarAppDrivesTheEngineWhileNavigationRuns() throws Exception {
		AndroidHost.installDataFolder();
		ActivityController<BrilabexNaviActivity> navi = AndroidHost.launch();
		AndroidHost.serve(BrilabexNaviService.class);
		try {
			// Waits with a limit of 30000 for the engine's main entry to run. If it never does,
			// the assertion below prints every recorded engine call.
			boolean running = AndroidHost.idleUntil(() -> AndroidHost.engineCalled("HelperWinMain("), 30000);
			assertTrue(AndroidHost.engineCalls().toString(), running);
			ISidebarService sidebar = bindSidebar();
			// The key still reaches the engine: nCheckLicenseKey(KEY-1) is expected in the call
			// list below, even though the answer is false.
			assertFalse(sidebar.checkLicense("KEY-1")); // the licence check stays in force
			assertTrue(sidebar.isNaviRunning());
			sidebar.show(true);
			// Both widget calls return 0. The engine records the widget only as class name, @ and
			// a word, so the check below matches the type but not the content.
			assertEquals(0, sidebar.setWidget(2, new ButtonWidget("buttons")));
			assertEquals(0, sidebar.updateWidget(new TextWidget("title")));
			sidebar.addLogo("logo.png", 1, 9, 2, 4);
			sidebar.removeLogos();
			registerActions(sidebar);
			((SidebarServiceImpl) client.binder).jniSidebarActionCallback("buttons", ButtonWidget.EVENT_BUTTON_1_CLICKED);

			// The event fired above must arrive as component id 1, with an empty params bundle.
			assertEquals("[buttons 1 true]", actions.toString());
			String calls = String.join("\n", sidebarCalls());
			// nInit comes first although the test makes no init call of its own. matches needs the
			// whole joined string to fit, so any extra, missing or reordered sidebar call fails
			// the test.
			assertTrue(calls, calls.matches("nInit\\(\\)\nnCheckLicenseKey\\(KEY-1\\)\nnShow\\(true\\)\n"
					+ "nSetWidget\\(2, com\\.brilabex\\.sidebar\\.widgets\\.ButtonWidget@\\w+\\)\n"
					+ "nUpdateWidget\\(com\\.brilabex\\.sidebar\\.widgets\\.TextWidget@\\w+\\)\n"
					+ "nAddLogo\\(logo\\.png, 1, 9, 2, 4\\)\nnRemoveLogos\\(\\)"));
		} finally {
			// binder is still null if the engine wait failed before bindSidebar ran. Teardown
			// unbinds first, then stops the activity, then waits up to 5000 for
			// BrilabexNaviService to report that navigation stopped.
			if (client.binder != null) client.unbind();
			navi.pause().stop().destroy();
			AndroidHost.idleUntil(() -> !BrilabexNaviService.isNaviRunning(), 5000);
		}
	}

	@Test
	public void withoutNavigationTheEngineSidebarIsNotInitialised() throws Exception {
		// Only the native library is loaded; no activity or navigation service is started, so
		// isNaviRunning must be false.
		BrilabexMain.loadNativeLib(RuntimeEnvironment.getApplication(), "Aura");
		ISidebarService sidebar = bindSidebar();
		try {
			assertFalse(sidebar.isNaviRunning());
			assertNull(sidebar.getWidgets()); // not handed to clients
			sidebar.deinit();
			// deinit reaches the engine even without navigation, and no nInit is recorded before
			// it.
			assertEquals("[nDeinit()]", sidebarCalls().toString());

			registerActions(sidebar);
			// After this null registration, the action fired below must reach no callback, so
			// actions stays empty.
			sidebar.registerSidebarActionCallback(null);
			((SidebarServiceImpl) client.binder).jniSidebarActionCallback("buttons", 1);
			assertEquals(0, actions.size());
		} finally {
			// Unbinds unconditionally, because the bind happened before the try.
			client.unbind();
		}
	}
}
