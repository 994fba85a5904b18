/*
 * Runs the navigation engine in a foreground service. initialize settles which data directory to
 * use; runNavi then calls run, which checks the directory and write access, refreshes AGPS data on
 * a connected network, passes the display density to BrilabexMain, gives the path to a
 * BrilabexNaviThread and starts it. When a check fails, a broadcast is sent and no thread is
 * started. sIsNaviRunning is static: startNaviThread sets it, and in this class only finishApp
 * clears it, so it blocks a second start across service instances. The foreground notification
 * switches when the HUD feature reports a route notification shown or hidden.
 */
package com.brilabex.aura;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.brilabex.aura.feature.gps.LocationProvidersManager;
import com.brilabex.aura.feature.hud.RouteNotificationListener;
import com.brilabex.aura.receivers.eco.EcoDriving;
import com.brilabex.aura.settings.SettingsIni;
import com.brilabex.aura.settings.SettingsShared;
import com.brilabex.aura.utils.FileUtils;
import com.brilabex.aura.utils.Utils;

import java.io.File;

/**
 * A foreground service that resolves the data directory, prepares the native side and starts
 * BrilabexNaviThread.
 */
public class BrilabexNaviService extends HelperService implements RouteNotificationListener {
	private static final String LOG_TAG = BrilabexNaviService.class.getCanonicalName();

	private static boolean sIsNaviRunning = false;

	/**
	 * A new thread object is created once the previous one has been started, because a Java Thread
	 * can be started only once.
	 */
	private BrilabexNaviThread mThread = null;
	private String mPathToNavi;
	private boolean mIsSdkServiceStarted = false;
	private Intent mSdkServiceIntent;

	/**
	 * Expects mThread to be a fresh, unstarted thread, which runNavi ensures before it calls this.
	 */
	private void run() {
		Utils.runLogs();
		mPathToNavi = Utils.getBrilabexDirPath();
		// A null or missing directory broadcasts NO_DIR when an SD card is present and NO_SDCARD
		// when it is not; an existing directory without write permission broadcasts NOT_WRITABLE.
		if(mPathToNavi != null && FileUtils.fileExists(mPathToNavi)) {

			if(FileUtils.checkSdPermissions()) {
				ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo ni = cm.getActiveNetworkInfo();
					// AGPS data is refreshed only when the active network is connected; a null
					// ConnectivityManager or no network skips the refresh.
					if (ni != null && ni.isConnected()) {
						LocationProvidersManager.updateAGPSData(this);
					}
				}
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(metrics);
				BrilabexMain brilabex = BrilabexMain.getInstance();
				brilabex.SetDPI(metrics.xdpi);

				// The density and the Java-side objects are set up on BrilabexMain before the
				// native thread starts.
				brilabex.InitJavaObjects();

				// This must run before the thread starts, because BrilabexNaviThread.run appends its
				// flags to the arguments built here.
				mThread.setPath(mPathToNavi);

				startNaviThread();

			} else {
				sendEvent(BrilabexConsts.INTENT_ACTION_NOT_WRITABLE);
			}
		} else {
			if (FileUtils.isSDCardPresent()) {
				sendEvent(BrilabexConsts.INTENT_ACTION_NO_DIR);
			} else {
				sendEvent(BrilabexConsts.INTENT_ACTION_NO_SDCARD);
			}
		}

	}

	private void sendEvent(String message) {
		sendBroadcast(new Intent(message));
	}

	/**
	 * Needs no service instance. Within this class, clearing sIsNaviRunning is what lets a later
	 * startNaviThread call start a thread again.
	 */
	public static void finishApp(){
		sIsNaviRunning = false; // zakazat jeho znovunastartovanie
		Utils.stopLogs();

		SettingsIni.destroy();
		SettingsShared.destroy();
	}

	public static boolean isNaviRunning() {
		return sIsNaviRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "Brilabex navi service creating...");

		// A configured directory name, when present, replaces the default before any path is built
		// from it.
		String dirName = ProjectsConsts.getString(10);
		if (dirName != null) {
			Utils.setBrilabexDirName(dirName);
		}
		// If the native library is not loaded, no thread is created and mThread stays null;
		// runNavi creates one when it is called.
		if (!BrilabexMain.isAuraLoaded())
			return; // App won't run

		mThread = new BrilabexNaviThread(this);
		for (String libsPath : Utils.getSharedLibsPaths(this)) {
			if (new File(libsPath, "libApplicationAPI.so").exists()) {
				break;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!BrilabexMain.isAuraLoaded())
			sendEvent(BrilabexConsts.INTENT_ACTION_AURA_NOT_LOADED);

		// The service goes to the foreground even when native code is not loaded, after
		// AURA_NOT_LOADED has been broadcast.
		startForegroundDefault();

		if (BrilabexMain.exists()) {
			// Route notification callbacks are registered only when BrilabexMain exists.
			BrilabexMain.getFeature().getHudFeature().setRouteNotificationListener(this);
		}

		return START_NOT_STICKY; // don't recreate the service if it gets killed
	}



	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "Brilabex navi service destroyed...");

		if(mIsSdkServiceStarted) {
			stopService(mSdkServiceIntent);
		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// When the native library is not loaded, clients get no binder.
		if (!BrilabexMain.isAuraLoaded())
			return null;
		return new LocalBinder<BrilabexNaviService>(this);
	}

	/**
	 * Candidates are tried in order: the external sandbox dir plus the dir name, then the stored
	 * preference, then Utils.getBrilabexDirPath(). Any candidate that does not exist is dropped, and
	 * a path found early is persisted to BrilabexPreferences.
	 */
	public void initialize() {
		String pathToBrilabexDir;
		File f = Utils.getExternalSandboxDir(this);
		if (f != null) {
			pathToBrilabexDir = f.getAbsolutePath();
			pathToBrilabexDir += '/';
			pathToBrilabexDir += Utils.getBrilabexDirName();
			// Example: a sandbox dir /x/files and a dir name N give /x/files/N, which is kept only
			// if it exists.
			if (new File(pathToBrilabexDir).exists()) {
				mPathToNavi = pathToBrilabexDir;
			}
		}

		if (mPathToNavi != null) {
			Utils.setBrilabexDirPath(mPathToNavi);
			BrilabexPreferences.setBrilabexDirPath(this, mPathToNavi);
		} else {	// retrieving path of Brilabex dir during initialization
			mPathToNavi = BrilabexPreferences.getBrilabexDirPath(this);
		}
		if (mPathToNavi != null) {
			File brilabexDir = new File(mPathToNavi);
			// A stored path that names a plain file is also rejected, while the later check only
			// tests that the path exists.
			if (!brilabexDir.exists() || !brilabexDir.isDirectory()) {
				mPathToNavi = null;	// directory not exists or there is file with same name
			}
		}
		if (mPathToNavi == null) {
			mPathToNavi = Utils.getBrilabexDirPath();
			// The fallback path is stored in preferences before its existence is checked.
			BrilabexPreferences.setBrilabexDirPath(this, mPathToNavi);
		}
		if (mPathToNavi != null) {	// drop the path if the directory doesn't exist
			File brilabexDir = new File(mPathToNavi);
			if (!brilabexDir.exists()) {
				mPathToNavi = null;
			}
		}
		if (mPathToNavi != null) {
			Utils.setBrilabexDirPath(mPathToNavi);
		}
	}

	public void runNavi() {
		// Nothing happens while the current thread is alive. A thread still in the NEW state, such
		// as the one built in onCreate, is reused; a finished one is replaced.
		if (mThread == null || !mThread.isAlive()) {
			if (mThread == null || !mThread.getState().equals(Thread.State.NEW))
				mThread = new BrilabexNaviThread(this);
			run();
		}
	}

	public void setNaviPath(String naviPath) {
		mPathToNavi = naviPath;
	}

	/**
	 * The method is synchronized around the flag check, so two callers on the same service cannot
	 * both start mThread.
	 */
	public synchronized void startNaviThread() {

		if ( !isNaviRunning() ) {
			SurfaceTexture st = BrilabexMain.getFeature().getGlFeature().getSurface().getSurfaceTexture();
			// The flag stays false and the method returns, so a later call can start the thread
			// once the texture exists.
			if ( st == null ) {
				// surface texture not ready yet
				BrilabexActivityCore.setEmbdedStartFix2();
				return;
			}
			sIsNaviRunning = true;
			mThread.start();
		}

	}

	public void SetEcoDriving(EcoDriving newEcoDriving) {
		BrilabexMain.getInstance().SetEcoDriving(newEcoDriving);
	}

	public void setWebLink() {
		if(mThread != null) {
			mThread.setWebLink();
		}
	}

	public BrilabexNaviThread getNaviThread() {
		return mThread;
	}

	@Override
	public void onRouteNotificationDisplayed(boolean shown) {
		if (shown) {
			startForegroundRoute();
		} else {
			startForegroundDefault();
		}
	}
}
