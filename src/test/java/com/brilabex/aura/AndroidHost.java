/*
 * Test helpers that drive an app running under Robolectric through what a device and its user
 * would do: install a data folder, launch the activity with its surface, bind and start a service,
 * and spin the main looper. launch keeps a fixed order. AsyncTasks are held while the activity is
 * set up and its TextureView receives a SurfaceTexture, then they run, then the looper is idled.
 * engineCalls and engineCalled read back the lines logged under the tag EngineStub, so tests can
 * assert on what reached the engine. All state lives in Robolectric's shadows; the class holds
 * none.
 */
package com.brilabex.aura;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.brilabex.aura.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the part of Android and of the user for the app under Robolectric: the data folder a user
 * installs, the services the app starts and binds, the display's SurfaceTexture, the main looper.
 */
public final class AndroidHost {

	private AndroidHost() {}

	/** The engine stand-in's lines (stubs/engine), oldest first. */
	public static List<String> engineCalls() {
		// The list is rebuilt from ShadowLog on each call, so the caller gets its own copy.
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EngineStub")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** True once an engine line starting with the given text has been reported. */
	public static boolean engineCalled(String start) {
		for (String call : engineCalls()) {
			// This is a prefix match. For example, engineCalled("HelperWinMain(") is true for the
			// start line with any arguments, but not for "HelperWinMain returned".
			if (call.startsWith(start)) return true;
		}
		return false;
	}

	/** The data folder <external files dir>/<dir name>/<ini dir> with the shipped settings.ini. */
	public static File installDataFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The ini folder sits two levels down, <dir name>/<ini dir>, and mkdirs creates both
		// levels.
		File ini = new File(app.getExternalFilesDir(null), Utils.getBrilabexDirName() + "/" + Utils.getIniFilesDir());
		ini.mkdirs();
		// The device: the app's external files dir is on mounted, built-in storage.
		ShadowEnvironment.setExternalStorageState(app.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		// Reporting the folder as non-removable matters to the app's storage checks.
		ShadowEnvironment.setExternalStorageRemovable(ini.getParentFile(), false);
		// The source path is relative to the working directory, so tests must run from the module
		// root. REPLACE_EXISTING lets repeated calls overwrite the file.
		Files.copy(new File("src/main/assets/settings.ini").toPath(), new File(ini, "settings.ini").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Returns the <dir name> folder, which is one level above the ini folder.
		return ini.getParentFile();
	}

	/** The navigation activity as the launcher starts it, its surface shown. */
	public static ActivityController<BrilabexNaviActivity> launch() {
		return launch(BrilabexNaviActivity.class);
	}

	/**
	 * Starts the activity; the display gives its TextureView the SurfaceTexture with the first frame,
	 * before the app's background tasks (AsyncTask) come back, as on a device.
	 */
	public static <A extends Activity> ActivityController<A> launch(Class<A> type) {
		List<Runnable> held = new ArrayList<>();
		// Every AsyncTask the app starts during setup is queued here instead of running.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<A> activity;
		try {
			activity = Robolectric.buildActivity(type).setup();
			showSurface(activity.get());
		} finally {
			// Restored in finally, so a setup that fails does not leave later code with a
			// capturing executor.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The held tasks run on this thread in start order, after the surface exists. The looper
		// then runs whatever they posted.
		for (Runnable task : held) task.run();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Android's part of the app's start of one of its services that is bound in this process (its
	 * binder a LocalBinder): the start command reaches the running instance, which is answered.
	 */
	public static <T extends Service> T serve(Class<T> service) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A one-slot array, so the anonymous connection can hand the binder out.
		final IBinder[] binder = new IBinder[1];
		app.bindService(new Intent(app, service), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder bound) {
				binder[0] = bound;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection arrives through the main looper, so the looper is idled until it does,
		// for at most 5000 ms.
		idleUntil(() -> binder[0] != null, 5000);
		// This assumes the binder is a LocalBinder; any other binder type fails the cast.
		T instance = service.cast(((LocalBinder<?>) binder[0]).getService());
		Intent intent = shadowOf(app).getNextStartedService();
		// Prefers the intent the app itself passed when starting the service, and falls back to a
		// bare intent for the class. The call uses flags 0 and startId 1.
		instance.onStartCommand(intent != null ? intent : new Intent(app, service), 0, 1);
		return instance;
	}

	/** The display gives the activity's TextureView its SurfaceTexture. */
	public static void showSurface(Activity activity) {
		TextureView view = find(activity.getWindow().getDecorView(), TextureView.class);
		// A new texture is installed on the first TextureView found under the decor view.
		SurfaceTexture texture = new SurfaceTexture(0);
		view.setSurfaceTexture(texture);
		// The view's own listener is called directly, with the view's current width and height.
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
	}

	/** Runs the main looper until the condition holds or the time runs out; answers the condition. */
	public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
		// For example, with millis 5000 the loop idles the looper, checks the condition, and
		// sleeps 10 ms until the condition is true or more than 5 s have passed. The condition is
		// checked after every idle, before the deadline test.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(10);
		}
	}

	static <V extends View> V find(View root, Class<V> type) {
		// The search is depth-first, visiting a parent before its children. The first match in
		// child order wins, and null means there is no match in the tree.
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				V found = find(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
