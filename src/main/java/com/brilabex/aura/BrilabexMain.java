/*
 * Holds one process-wide BrilabexMain with its Features and passes key, touch, activity-result and
 * many other calls to native engine methods. initInstance builds the Features first and then the
 * instance, both under the class lock. Afterwards, outside the lock, it runs the listeners queued
 * by addBrilabexMainCreatedListener. The activity, surface and loaded flag are separate static
 * slots that any thread may set and read. clean() empties every slot except the loaded flag and
 * the listener list. setSurface reaches into the current Features to give the surface to the GL
 * feature, so its timing against initInstance decides whether the GL feature ever receives it.
 */
package com.brilabex.aura;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;

import com.brilabex.aura.clazz.DrivingStats;
import com.brilabex.aura.clazz.LocationInfo;
import com.brilabex.aura.clazz.SatelliteInfoArray;
import com.brilabex.aura.clazz.UploadData;
import com.brilabex.aura.feature.Features;
import com.brilabex.aura.feature.connectivity.sdl.SmartDeviceLinkService;
import com.brilabex.aura.receivers.eco.EcoDriving;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide instance and its features, and the bridge to the native engine. The engine
 * entry points are instance methods, reached through getInstance().
 */
public class BrilabexMain {
	private static final String LOG_TAG = BrilabexMain.class.getName();

	/**
	 * Volatile, like the slots below, so the getters read them without the class lock and still
	 * see the latest write; sInstance and sFeatures are written only under the lock.
	 */
	private static volatile BrilabexMain sInstance = null;
	private static volatile Features sFeatures = null;
	private static volatile Activity sActivity = null;
	private static volatile TextureView sSurface = null;
	private static volatile boolean sIsAuraLoaded = false;
	/**
	 * Guarded by the class lock. It holds listeners until the next creation and is then emptied,
	 * so a listener added while an instance lives waits for a creation after clean().
	 */
	private static final List<OnBrilabexMainCreatedListener> sCreatedListeners = new ArrayList<>();

	/**
	 * One per instance; because EventService is an inner class, its handlers call the native
	 * methods of this instance.
	 */
	private final EventService mEventService = new EventService();

	/**
	 * Told once, right after the instance and its features are created.
	 */
	public interface OnBrilabexMainCreatedListener {
		/**
		 * Runs on the thread that called initInstance, after the class lock is released.
		 */
		void onBrilabexMainCreated();
	}

	/**
	 * Hands key and touch events to the engine.
	 */
	public class EventService {
		/**
		 * Sends KeyMessage(keyCode, 0, false); the key counts as consumed.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Action 0 here and 1 in onKeyUp let the engine tell press from release; this path
			// always passes unicode as false.
			KeyMessage(keyCode, 0, false);
			return true;
		}

		/**
		 * Sends KeyMessage(keyCode, 1, false); the key counts as consumed.
		 */
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			KeyMessage(keyCode, 1, false);
			return true;
		}

		/**
		 * Sends TouchMessage(masked action, x, y).
		 */
		public boolean onTouchEvent(MotionEvent event) {
			// getX and getY are floats of the first pointer, and the cast cuts toward zero, so a
			// touch at 10.7, 20.2 reaches the engine as 10, 20.
			TouchMessage(event.getActionMasked(), (int) event.getX(), (int) event.getY());
			return true;
		}
	}

	/**
	 * Private so initInstance is the only way to create an instance.
	 */
	private BrilabexMain() {
	}

	/**
	 * Creates the instance and its features when there is none, then tells the waiting
	 * listeners (each once). A live instance is kept.
	 */
	public static void initInstance(Activity activity, Handler handler) {
		List<OnBrilabexMainCreatedListener> listeners;
		synchronized (BrilabexMain.class) {
			// A second call while an instance lives changes nothing and leaves queued listeners
			// waiting.
			if (sInstance != null)
				return;
			// Features come first and sFeatures is volatile, so a thread that sees the new
			// sInstance also sees its features. If a feature factory throws, no instance is set
			// and the listeners stay queued.
			sFeatures = new Features(activity, handler);
			sInstance = new BrilabexMain();
			// Copied and cleared under the lock so each listener runs once, then called after the
			// lock so a listener may use getInstance or add listeners without holding up other
			// threads.
			listeners = new ArrayList<>(sCreatedListeners);
			sCreatedListeners.clear();
		}
		for (OnBrilabexMainCreatedListener listener : listeners) {
			listener.onBrilabexMainCreated();
		}
	}

	public static boolean exists() {
		return sInstance != null;
	}

	/**
	 * Null when there is no instance.
	 */
	public static BrilabexMain getInstance() {
		return sInstance;
	}

	/**
	 * Null when there is no instance.
	 */
	public static Features getFeature() {
		return sFeatures;
	}

	/**
	 * Drops the instance, its features, the activity and the surface.
	 */
	public static void clean() {
		// Listeners and the loaded flag are left as they are; a later initInstance builds fresh
		// Features.
		synchronized (BrilabexMain.class) {
			sInstance = null;
			sFeatures = null;
			sActivity = null;
			sSurface = null;
		}
	}

	public static void addBrilabexMainCreatedListener(OnBrilabexMainCreatedListener listener) {
		synchronized (BrilabexMain.class) {
			sCreatedListeners.add(listener);
		}
	}

	/**
	 * Loads lib&lt;libName&gt;.so; false when it can't be loaded.
	 */
	public static boolean loadNativeLib(Context context, String libName) {
		try {
			// Throwable is caught so that UnsatisfiedLinkError and similar errors become false
			// instead of reaching the caller; context is not used.
			System.loadLibrary(libName);
			return true;
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Unable to load native library " + libName, t);
			return false;
		}
	}

	/**
	 * A loaded library stays in the process until it ends; this only logs.
	 */
	public static void unloadNativeLib(String libName) {
		Log.d(LOG_TAG, "Native library " + libName + " released");
	}

	public static boolean isAuraLoaded() {
		return sIsAuraLoaded;
	}

	public static void setIsAuraLoaded(boolean loaded) {
		sIsAuraLoaded = loaded;
	}

	/**
	 * Keeps the surface and hands it to the GL feature.
	 */
	public static void setSurface(TextureView surface) {
		sSurface = surface;
		// Read once into a local so that a clean() on another thread between the check and the
		// call cannot cause a null dereference; without features the surface is only kept in the
		// slot.
		Features features = sFeatures;
		if (features != null)
			features.getGlFeature().setSurface(surface);
	}

	public static TextureView getSurface() {
		return sSurface;
	}

	public static void setActivity(Activity activity) {
		sActivity = activity;
	}

	/**
	 * Null until setActivity and after clean.
	 */
	public static Activity getActivity() {
		return sActivity;
	}

	/**
	 * No car-link service is ever connected, so this is always null.
	 */
	public static SmartDeviceLinkService getSdlService() {
		return null;
	}

	public EventService getEventService() {
		return mEventService;
	}

	/**
	 * Hands an activity result to the engine.
	 */
	public void delegateResult(int requestCode, int resultCode, Intent data) {
		// The intent may be null, as activity results allow.
		ActivityResult(requestCode, resultCode, data);
	}

	// engine entry points
	public native void Force3DBlit();
	public native void Quit(boolean finishApp);
	public native void SetEcoDriving(EcoDriving ecoDriving);
	public native void SetBatteryInfo(int percentShl8OrStatus);
	public native void PostCommand(int commandId, short param1, short param2);
	public native void SurfaceRotate(int width, int height, int orientation);
	public native void RequestSurfaceReset();
	public native void OnDrivingStatsReceived(DrivingStats stats);
	public native void OnDrivingStatsError(int code);
	public native void AddDataTraffic(int module, int sentBytes, int receivedBytes);
	public native void UpdateHttpRequestState(int requestId, int state, int total);
	public native void HttpOnReceive(int requestId, byte[] data, int dataSize);
	public native void SetHttpResultCode(int requestId, int resultCode);
	public native boolean GetUploadData(int requestId, UploadData uploadData);
	public native void OpenMyBrilabex(String extra, int mode);
	public native void GpsSetData(LocationInfo locInfo);
	public native void GpsSetSatellites(SatelliteInfoArray satellites);
	public native void GpsSetStatus(int status);
	public native void GpsSetCompassHeading(float heading, int accuracy);
	public native void AccSetData(float x, float y, float z);
	public native void KeybSetHidden();
	public native void KeybSetHeight(int height);
	public native void KeyMessage(int code, int action, boolean unicode);
	public native void TouchMessage(int action, int x, int y);
	public native void SetDPI(float dpi);
	public native void InitJavaObjects();
	public native void SetSwRenderer(boolean enable);
	public native void HelperWinMain(String args);
	public native void TakeScreenshot(String path);
	public native void ActivityResult(int requestCode, int resultCode, Intent data);
	public native void HandleUrl(String url);
}
