/*
 * Acts as the lifecycle delegate of a host Activity: it starts and binds a navigation service,
 * locates or chooses the app's resource directory, and then starts the native navigation through
 * BrilabexMain. onCreate must come before startNavi, because startNavi registers ServiceReceiver
 * with the filter that onCreate builds. startNavi clears mStopped, starts the service and calls
 * onStart, which binds it. onServiceConnected then searches for the directory on a background
 * task, and its result leads to either postInit or a storage chooser dialog, and finally to the
 * downloader or runNavi. Broadcasts from the service show managed dialogs through showDialog.
 * onDestroy undoes all of this and sets mStopped back to true.
 */
package com.brilabex.aura;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brilabex.aura.analytics.AnalyticsLogger;
import com.brilabex.aura.analytics.AnalyticsLogging;
import com.brilabex.aura.downloader.Downloader;
import com.brilabex.aura.downloader.DownloaderActivity;
import com.brilabex.aura.feature.Features;
import com.brilabex.aura.feature.keyboard.KbEditText;
import com.brilabex.aura.feature.phone.LowPhoneFeature;
import com.brilabex.aura.helpers.FirebaseAnalyticsHelper;
import com.brilabex.aura.receivers.Receivers;
import com.brilabex.aura.settings.SettingsIni;
import com.brilabex.aura.settings.SettingsShared;
import com.brilabex.aura.utils.CopyBrilabexDirAsyncTask;
import com.brilabex.aura.utils.FileUtils;
import com.brilabex.aura.utils.FormatUtils;
import com.brilabex.aura.utils.GuiUtils;
import com.brilabex.aura.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one Activity, a Handler and the start and stop flags. The service reference is static, so
 * every instance of this class shares it.
 */
public class BrilabexActivityCore {
	//logger tag
	private static final String LOG_TAG = BrilabexActivityCore.class.getName();

	//GPS test dialog id
	private static final int DIALOG_GPS			= 1;
	/**
	 * Ids given to Activity.showDialog and matched in onCreateDialog and onPrepareDialog, so each
	 * must differ from the others.
	 */
	private static final int DIALOG_SDCARD		= 2;
	private static final int DIALOG_DIR         = 3;
	private static final int DIALOG_NOT_WRITABLE = 4;
	private static final int DIALOG_AURA_NOT_LOADED = 5;
	private static final int DIALOG_PERMISSIONS_DENIED = 6;

	//intent extra identifier
	static final String EXTRA_SDK_START			= "intent.extra.sdk_start";
	static final String EXTRA_BACKGROUND_START	= "intent.extra.background_start";

    /**
     * Sent to other packages by sendThirdPartyBroadcast at the start of onCreate and at the end of
     * onDestroy.
     */
    private static final String ACTION_ACTIVITY_CREATED = "com.brilabex.aura.intent.action.ACTIVITY_CREATED";
    private static final String ACTION_ACTIVITY_DESTROYED = "com.brilabex.aura.intent.action.ACTIVITY_DESTROYED";

    /**
     * Key in the default shared preferences that marks the cpu_arch event as already logged, so
     * checkCpuAbi sends it once per install.
     */
    private static final String KEY_CPU_LOGGED = "KEY_CPU_LOGGED";

	//service
	private static BrilabexNaviService mService = null;
	/**
	 * Set by setEmbdedStartFix2 and cleared by embeddedStartFix2 only when a service is connected;
	 * static, so it is shared with the static method.
	 */
	private static boolean mEmbdedStartFix2 = false;

	/**
	 * Built lazily by doBindService or doStartService; the same intent is used both to start and
	 * to bind the service.
	 */
	private Intent mBindIntent							= null;
	/**
	 * Built once in onCreate; while it is non-null, repeated onCreate calls return after sending
	 * the created broadcast.
	 */
	private IntentFilter mFilter						= null;
	private BroadcastReceiver mReceiver					= null;
	private TextureView mSurface                        = null;
	private Handler mHandler							= null;
	private Activity mActivity							= null;
	/**
	 * Starts true. startNavi clears it and onDestroy sets it again; most callbacks do nothing
	 * while it is true.
	 */
	private boolean mStopped							= true;
    /**
     * Set by checkPermissionsAtStartup or by the RESULT_PERMISSIONS result. onStart binds only
     * when it is true, and onDestroy calls Quit only when it is true.
     */
    private boolean bPermissionsGranted;
	/**
	 * Written on the worker thread in doInBackground and read on the main thread once
	 * onPostExecute hands over to asynctask_onpostexecute.
	 */
	private boolean brilabexDirExist						= false;
	/**
	 * Set when onPostExecute finds no SurfaceTexture yet; onStart consumes it through
	 * embeddedStartFix1.
	 */
	private boolean mEmbdedStartFix1					= false;
	/**
	 * doUnbindService unbinds only when this is true, so it must be set whenever bindService is
	 * called.
	 */
	private boolean mIsServiceBound						= false;
    private boolean mResumed                            = false;
    /**
     * Set only by intentFinish; onDestroy passes its negation to Quit.
     */
    private boolean mFinishedFromAura                        = false;

	//receivers
	private Receivers mReceivers						= null;

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so every runnable
	 * posted later runs on that thread.
	 */
	public BrilabexActivityCore(Activity activity) {
		mHandler		= new Handler();
		mActivity	= activity;
		BrilabexMain.initInstance(mActivity, mHandler);
	}
	
	/**
	 * Leaves the start pending; the next embeddedStartFix2 call that finds a connected service
	 * starts the navigation thread.
	 */
	static void setEmbdedStartFix2() {
		mEmbdedStartFix2 = true;
	}

	/**
	 * Unregisters the activity receiver and the command receivers and nulls both, so a second call
	 * does nothing. It never calls Activity.finish.
	 */
	private void finishActivity() {
		// unregister activity receiver
		if(mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		// unregister command receivers.
		if (mReceivers != null) {
			mReceivers.unregister();
			mReceivers = null;
		}
	}

	/**
	 * Runs on the main thread after the directory search. A found directory lets the service
	 * initialize and continue to postInit. Otherwise the user chooses a storage location first.
	 */
	private void asynctask_onpostexecute() {
		if (brilabexDirExist) {
			mService.initialize();
			serviceConnection_postInit();
		}
		else {
			serviceConnection_createStorageChooser();
		}
	}

	/**
	 * Builds the size suffix for the storage labels; a size of 0 or less yields "", so the label
	 * is then just "SD card".
	 */
	private static String serviceConnection_getSizeInfo(long size)
	{
		if (size <= 0)
			return "";

		// separate convenient unit of file size
		return " (" + FormatUtils.formatFileSize(size) + ")";
	}

	/**
	 * Shared end point of the startup paths. It applies the ini settings, handles the launch
	 * intent, logs analytics and then starts navigation, either directly or after the downloader.
	 */
	private void serviceConnection_postInit() {
		// Returns without starting if the BrilabexMain instance is already gone.
		if (!BrilabexMain.exists()) {
			return;
		}

		// Force3DBlit runs before navigation starts, so the setting applies from the first frame.
		if (SettingsIni.getInstance().getForce3DBlit())
			BrilabexMain.getInstance().Force3DBlit();

		// setWebLink runs only when the common feature reports that it handled the launch intent.
		if (BrilabexMain.getFeature().getCommonFeature().handleIntent(mActivity.getIntent()))
			mService.setWebLink();

		Map<String, String> params = new HashMap<>();
		params.put("origin", "integrated");
		BrilabexMain.getFeature().getSystemFeature().logEvent("app_started", params, AnalyticsLogger.EventType.Event);


		checkCpuAbi();

		// The downloader activity starts only when both checks hold; otherwise navigation runs at
		// once.
		if (Downloader.isDownloaderNeeded() && Downloader.shouldUpdateResources(mActivity))
		{
			// check for resources in case of launcher start
			Intent i = new Intent(mActivity.getBaseContext(), DownloaderActivity.class);
			// onActivityResult() runs navi on RESULT_OK; any other result
			// unbinds and unregisters.
			mActivity.startActivityForResult(i, BrilabexConsts.RESULT_DOWNLOADER);
		}
		else
		{
			// init aura
			mService.runNavi();
		}
	}

	/**
	 * Offers the user a choice between internal memory and a second volume, but only when that
	 * volume is really distinct and has enough free space. In every other case it falls through to
	 * postInit.
	 */
	private void serviceConnection_createStorageChooser() {
		// A finishing activity cannot show a dialog, so nothing more runs, including postInit.
		if (mActivity.isFinishing())
			return;

		final String extDirPath;
		final String SDPath = FileUtils.getSDCardPath();
		final File externalSandboxDir = Utils.getExternalSandboxDir(mActivity);
		final String secondaryStorage = Utils.getSecondaryStorage();

		// The second storage is left out when it is null, when the SD card is not writable, or
		// when either path is a prefix of the other. The app's external sandbox dir is used
		// instead, and that can be null.
		if ((secondaryStorage == null) || !Utils.isSdCardWritable() || secondaryStorage.startsWith(SDPath) || SDPath.startsWith(secondaryStorage)) {
			extDirPath = (externalSandboxDir == null) ? null : externalSandboxDir.getAbsolutePath();
		}
		else {
			extDirPath = secondaryStorage;
		}

		// With no candidate path, postInit runs without setting a navi path on the service.
		if (extDirPath != null) {
			final long extSize = FileUtils.getFreeDriveSpace(extDirPath);
			final long sdSize = FileUtils.getFreeDriveSpace(SDPath);

			// Both volumes must not share a path prefix, and their free space must differ by more
			// than 1000000. Example: 5000000 and 4500000 differ by only 500000, so no dialog
			// appears and the default path is used.
			if ((extSize > FileUtils.EXT_SIZE_FREE_REQUIRED)
					&& !extDirPath.startsWith(SDPath) && !SDPath.startsWith(extDirPath)
					&& (Math.abs(extSize - sdSize) > 1000000)) {
				// Index 0 is internal memory and index 1 is the SD card; item 0 starts checked.
				CharSequence storages[] = new CharSequence[2];
				storages[0] = "Internal memory" +  serviceConnection_getSizeInfo(sdSize);
				storages[1] = "SD card" + serviceConnection_getSizeInfo(extSize);

				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog alert = (AlertDialog)dialog;
						// The choice is read from the list view when OK is clicked, because
						// setSingleChoiceItems has no listener of its own.
						int selected = alert.getListView().getCheckedItemPosition();
						switch (selected) {
						case 0:
							mService.setNaviPath(Utils.getBrilabexDirPath());
							break;
						default:
							// The new path is stored globally through Utils before the service
							// gets it, so later Utils.getBrilabexDirPath calls agree with the
							// service.
							String brilabexDirPath = extDirPath + "//" + Utils.getBrilabexDirName();
							Utils.setBrilabexDirPath(brilabexDirPath);
							mService.setNaviPath(brilabexDirPath);
							break;
						}
						// The dialog cannot be cancelled, so clicking OK is the only way on to
						// postInit.
						serviceConnection_postInit();
					}
				};

				new AlertDialog.Builder(mActivity)
						.setTitle("Please select storage to install.")
						.setSingleChoiceItems(storages, 0, null)
						.setCancelable(false)
						.setPositiveButton("OK", onClickListener)
						.show();
			}
			else {
				// Too little space, overlapping paths or similar free space: the default directory
				// is used without asking.
				mService.setNaviPath(Utils.getBrilabexDirPath());
				serviceConnection_postInit();
			}
		}
		else serviceConnection_postInit();
	}

	/**
	 * Runs at most once per flag. It completes the post-execute step that onPostExecute deferred
	 * because the TextureView had no SurfaceTexture yet.
	 */
	private void embeddedStartFix1() {
		if (mEmbdedStartFix1) {
			mEmbdedStartFix1 = false;
			asynctask_onpostexecute();
		}
	}
	
	/**
	 * Static, so callers outside this instance can use it. A call made before the service connects
	 * leaves the flag set for a later call.
	 */
	public static void embeddedStartFix2() {
		if (mEmbdedStartFix2 && (mService != null)) {
			mEmbdedStartFix2 = false;
			mService.startNaviThread();
		}
	}

	/**
	 * Copies the resource directory on a worker thread. A null result means failure and shows an
	 * error dialog. Otherwise navigation runs from the returned path.
	 */
	private void copyBrilabexDir()
	{
		CopyBrilabexDirAsyncTask task = new CopyBrilabexDirAsyncTask(mActivity) {

			@Override
			protected void onPostExecute(String brilabexPath) {
				super.onPostExecute(brilabexPath);

				// Clicking OK on the error dialog unbinds and stops the service and unregisters
				// receivers; navigation does not start.
				if (brilabexPath == null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(BrilabexActivityCore.this.mActivity);
					builder.setMessage(R.string.com_brilabex_message_error_transfer);
					builder.setPositiveButton(R.string.com_brilabex_button_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doUnbindService();
							finishActivity();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else
				{
					// The path is set first, and runNavi is posted to the handler, so it runs
					// after this callback returns.
					mService.setNaviPath(brilabexPath);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mService.runNavi();
						}
					});
				}
			}
		};

		// The thread pool executor lets this task run in parallel instead of queuing behind other
		// AsyncTasks on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Bind service
	 */
	private void doBindService() {
        if (mBindIntent == null) {
            mBindIntent = new Intent(mActivity, BrilabexNaviService.class);
        }
        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected receives
        // it later on the main thread.
        mActivity.bindService(mBindIntent, mConnection, Activity.BIND_AUTO_CREATE);
        // Marks the binding so doUnbindService will undo it.
        mIsServiceBound = true;
	}

	/**
	 * Unbind service
	 */
	private void doUnbindService() {
		// Both conditions must hold. The service is then unbound, told to stopSelf, and the static
		// reference and flag are cleared, so a second call does nothing.
		if (mService != null) {
			if (mIsServiceBound) {
				mActivity.unbindService(mConnection);
				mService.stopSelf();
				mService = null;
				mIsServiceBound = false;
			}
		}
	}

	private void doStartService() {
        if (mBindIntent == null) {
            mBindIntent = new Intent(mActivity, BrilabexNaviService.class);
        }
		// Starting the service as well as binding it keeps it running apart from the binding until
		// stopSelf is called in doUnbindService.
		mActivity.startService(mBindIntent);
	}

	/**
	 * Marks permissions as granted and starts the service. With restart it binds at once: the
	 * permissions-denied dialog passes true, while startNavi passes false and binds through its
	 * own onStart call.
	 */
	private void checkPermissionsAtStartup(boolean restart) {
        bPermissionsGranted = true;
        if (bPermissionsGranted) {
            doStartService();
            if (restart) {
                doBindService();
            }
        }
    }

    /**
     * Compares the ABI the app is built for with the device ABI and logs a warning on a mismatch.
     * Once per install it also logs device details to analytics.
     */
    private void checkCpuAbi() {
        final String brilabexCpuAbi = "[armeabi-v7a]";
        final String deviceCpuAbi = Utils.getCpuAbi();
        // matching is true only when the whole string, brackets included, matches without regard
        // to case.
        final boolean matching = brilabexCpuAbi.compareToIgnoreCase(deviceCpuAbi) == 0;
        if (!matching) {
            Log.w(LOG_TAG, "Device's ABI (" + deviceCpuAbi + ") not matching app ABI (" + brilabexCpuAbi + ")");
        }
        // The flag is written only after logEvent returns, so an exception in logEvent leaves it
        // unset and the event is tried again on the next start.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (!prefs.getBoolean(KEY_CPU_LOGGED, false)) {

            // Width and height come from the activity's default display.
            DisplayMetrics metrics = new DisplayMetrics();
            final Display display = mActivity.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);

            Map<String, String> params = new HashMap<>();
            params.put("device", deviceCpuAbi);
            params.put("apk", brilabexCpuAbi);
            params.put("matching", matching ? "1" : "0");
            params.put("scrnWidth", String.valueOf(metrics.widthPixels));
            params.put("scrnHeight", String.valueOf(metrics.heightPixels));
            params.put("gyro", mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) ? "1" : "0");
            params.put("pedo", mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR) ? "1" : "0");

            BrilabexMain.getFeature().getSystemFeature().logEvent("cpu_arch", params, AnalyticsLogger.EventType.Event);
            prefs.edit().putBoolean(KEY_CPU_LOGGED, true).apply();
        }
	}

    /**
     * Gives the keyboard feature a text field and a number field. A failed lookup or cast is
     * logged, and a missing view is replaced by a new KbEditText that is not in the layout, so
     * both setters get a non-null field.
     */
    private void setupEditTexts()
    {
        KbEditText edit = null;
        try
        {
            edit = (KbEditText)mActivity.findViewById(R.id.editText);
        }
        catch (Throwable throwable)
        {
            BrilabexApplication.logException(throwable);
        }
        if (edit == null)
            edit = new KbEditText(mActivity);
        BrilabexMain.getFeature().getKeyboardFeature().setEditText(edit);

        // Reset so that a failed second lookup does not hand the first view to setEditNumber.
        edit = null;
        try
        {
            edit = (KbEditText)mActivity.findViewById(R.id.editNumber);
        }
        catch (Throwable throwable)
        {
            BrilabexApplication.logException(throwable);
        }
        if (edit == null)
            edit = new KbEditText(mActivity);
        BrilabexMain.getFeature().getKeyboardFeature().setEditNumber(edit);
    }

	/**
	 * Send 3rd party broadcast intent.
	 * @param action intent action
	 */
	private void sendThirdPartyBroadcast(String action) {
		Intent intent = new Intent(action);
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are in the stopped state get
		// the broadcast too.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mActivity.sendBroadcast(intent);
	}

    /**
     * Runs only while mStopped is true, so repeated calls do nothing until onDestroy resets it.
     */
    public void startNavi() {

		if (!mStopped)
		{
			return;
		}
		mStopped = false;

		// The load result is stored so that later steps, such as the Quit call in onDestroy, can
		// depend on it.
		boolean isAuraLoaded = BrilabexMain.loadNativeLib(mActivity, "Aura");
		BrilabexMain.setIsAuraLoaded(isAuraLoaded);

        // set up activity receiver.
        mReceiver = new ServiceReceiver();
        // Relies on mFilter from onCreate. RECEIVER_NOT_EXPORTED lets only broadcasts from this
        // app reach ServiceReceiver.
        ContextCompat.registerReceiver(mActivity, mReceiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		mReceivers = new Receivers(mActivity);
		mReceivers.register();

		checkPermissionsAtStartup(false);
        // mStopped is now false, so onStart goes through and binds the service, because
        // checkPermissionsAtStartup has just set the granted flag.
        onStart();
        onResume();
    }

    /**
     * requestWindowFeature throws if content has already been set, so this must run before the
     * activity calls setContentView.
     */
    void initWnd() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Fullscreen is applied only when the stored preference asks for it.
        if (BrilabexPreferences.getFullscreen(mActivity)) {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

	/**
	 * Sets up the filter, the surface and the feature configuration once. The created broadcast is
	 * sent on every call, including repeated calls that return early.
	 */
	public void onCreate(TextureView surface) {
        sendThirdPartyBroadcast(ACTION_ACTIVITY_CREATED);
		if (mFilter != null) {
			return;
		}

		// Initialize SettingsShared if needed.
        if (SettingsShared.getInstance() == null) {
            SettingsShared.initInstance(mActivity);
        }

		mSurface = surface;
		// Clears the shared static reference, so nothing uses a service until onServiceConnected
		// sets it again.
		mService = null;

		// set up activity receiver.
		mFilter = new IntentFilter();
		mFilter.addAction("com.brilabex.intent.action.finish");
		mFilter.addAction("com.brilabex.intent.action.closedGps");
		mFilter.addAction("com.brilabex.intent.action.noDir");
		mFilter.addAction("com.brilabex.intent.action.noSdcard");
		mFilter.addAction("com.brilabex.intent.action.onDestroy");
		mFilter.addAction("com.brilabex.intent.action.minimize_local");
		mFilter.addAction("com.brilabex.intent.action.notWritable");
		mFilter.addAction("com.brilabex.intent.action.auraNotLoaded");

		BrilabexMain.getFeature().getSystemFeature().setLibrary(true);
		BrilabexMain.getFeature().getHudFeature().enableRouteNotification(false);
        BrilabexMain.getFeature().getKeyboardFeature().setSurface(mSurface);
		BrilabexMain.setSurface(mSurface);

        BrilabexMain.getFeature().getSystemFeature().setAnalyticsLogger(new AnalyticsLogging(mActivity.getApplicationContext()));
        // Opens the analytics session; onDestroy logs the matching SessionEnd.
        BrilabexMain.getFeature().getSystemFeature().logEvent(null, null, AnalyticsLogger.EventType.SessionStart);
        BrilabexMain.setActivity(mActivity);

        FirebaseAnalyticsHelper.init(mActivity);

        // Runs last, after the keyboard feature already has its surface.
        setupEditTexts();
	}

	/**
	 * Does nothing until startNavi has run. Any deferred directory step runs first, then binding,
	 * then the GL surface setup.
	 */
	public void onStart() {
		if (mStopped)
			return;

		embeddedStartFix1();

        GuiUtils.setupNotificationChannels(mActivity);

        // Binding only while mService is null keeps onStart from binding again once the service is
        // connected.
        if (mService == null && bPermissionsGranted) {
            doBindService();
        }
		// The GL surface is set up again only when one was already created; the keyboard is then
		// hidden 40 ms later.
		if (BrilabexMain.exists() && BrilabexMain.getSurface() != null) {
            if (BrilabexMain.getFeature().getGlFeature().isSurfaceCreated()) {
                BrilabexMain.getFeature().getGlFeature().setupSurface();
            }
			// Hides the keyboard 40 ms later, and only if BrilabexMain still exists when the runnable
			// fires.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (BrilabexMain.exists())
						BrilabexMain.getFeature().getKeyboardFeature().showKeyboard(false);
				}
			}, 40);
		}
	}
	
	/**
	 * Tells the native side that the app is in the background and hides the keyboard, but only
	 * when a service and a surface exist.
	 */
	public void onStop() {
		if (mStopped)
			return;
		if (BrilabexMain.getSurface() == null)
			return;
		if (mService != null && BrilabexMain.getSurface() != null) {
			BrilabexMain.getFeature().getSystemFeature().setIsInBackground(true);
			BrilabexMain.getFeature().getKeyboardFeature().showKeyboard(false);
		}
	}

    /**
     * Read by onKeyDown, which exits the process only while this is true.
     */
    public void onPause() {
        mResumed = false;
    }

    public void onResume() {
        mResumed = true;
    }

	/**
	 * Teardown runs only after a start. Quit comes first, then a bounded wait for the native
	 * thread, then feature shutdown, library unload and cleanup; mStopped is set last.
	 */
	public void onDestroy() {
		if (!mStopped) {
			if (BrilabexMain.isAuraLoaded() &&  bPermissionsGranted) {
				// Quit is told to finish the app unless the finish was requested through the
				// "com.brilabex.intent.action.finish" broadcast (see intentFinish).
				BrilabexMain.initInstance(mActivity, mHandler);
				// The location provider log stops before Quit.
				BrilabexMain.getFeature().getGpsFeature().stopLocationProviderLog();
				BrilabexMain.getInstance().Quit(!mFinishedFromAura);
			}

			// When is Aura not loaded, then wait is not necessary.
			if (BrilabexNaviService.isNaviRunning() && BrilabexMain.isAuraLoaded() && mService != null && mService.getNaviThread() != null) {
				try {
					// Waits at most 4000 ms for the native thread to end; teardown continues
					// afterwards whether it has ended or not.
					mService.getNaviThread().join(4000);
				}
				catch (Exception e) {
					BrilabexApplication.logException(e);
					BrilabexMain.getFeature().getSystemFeature().logEvent("Timeout while ending native thread", null, AnalyticsLogger.EventType.CrashlyticsLog);
				}
			}

			// The feature shutdown steps are skipped when BrilabexMain has no features.
			Features features = BrilabexMain.getFeature();
			if (features != null) {
				features.getGpsFeature().close();
				features.getStoreFeature().stopService();
				features.getSystemFeature().logEvent(null, null, AnalyticsLogger.EventType.SessionEnd);
				features.getHttpFeature().shutdown();
			}

			BrilabexMain.setIsAuraLoaded(false);

            BrilabexMain.unloadNativeLib("Aura");

			BrilabexMain.clean();

			// finish app
			BrilabexNaviService.finishApp();
			// With mStopped back to true, later callbacks return early and startNavi can run the
			// whole start sequence again.
			mStopped = true;
		}

        // Sent whether or not teardown ran.
        sendThirdPartyBroadcast(ACTION_ACTIVITY_DESTROYED);
	}

	/**
	 * Passes a new intent to the common feature only while the core is running and a service is
	 * connected; unlike postInit, it does not call setWebLink here.
	 */
	public void onNewIntent(Intent intent) {
		if (!mStopped && (intent != null) && (mService != null)) {
			BrilabexMain.getFeature().getCommonFeature().handleIntent(intent);
		}
	}

	/**
	 * Activity keeps each dialog created here for its id and calls onPrepareDialog before every
	 * showing, so messages that change are set there. Ids not listed return null.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_GPS:
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.com_brilabex_title_gps_warning);
			builder.setMessage(R.string.com_brilabex_message_gps_warning);
			builder.setPositiveButton(
					R.string.com_brilabex_button_settings,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// onActivityResult() ignores this request code.
							mActivity.startActivityForResult(settingsIntent, BrilabexConsts.RESULT_SETTINGS);
						}
					});
			builder.setNegativeButton(R.string.com_brilabex_button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Skipping location settings still starts the navigation thread,
							// through either Cancel or a back-press cancel.
							mService.startNaviThread();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mService.startNaviThread();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_NOT_WRITABLE:
			String messageNotWritable = Utils.getBrilabexString(mActivity, R.string.com_brilabex_message_not_writable);
			AlertDialog.Builder builderNotWritable = new AlertDialog.Builder(mActivity)
			.setMessage(messageNotWritable)
			.setNegativeButton(R.string.com_brilabex_button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Giving up stops the service and unregisters receivers without
							// copying.
							doUnbindService();
							finishActivity();
						}
					})
			.setPositiveButton(R.string.com_brilabex_button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK copies the resource directory to a writable place; copyBrilabexDir then
					// runs navigation or shows an error.
					copyBrilabexDir();
				}
			});
			dialog = builderNotWritable.create();
		break;
		case DIALOG_AURA_NOT_LOADED:
			AlertDialog auraDialog = new AlertDialog.Builder(mActivity)
			.setMessage(R.string.com_brilabex_message_error_reinstall)
			.setPositiveButton(R.string.com_brilabex_button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// intent to search this app in Google Play
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					// The market URI opens the store listing for this app's own package name.
					intent.setData(Uri.parse("market://details?id="+ mActivity.getApplicationInfo().packageName)); 
					mActivity.startActivity(intent);
				}
			})
			.setNegativeButton(R.string.com_brilabex_button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishActivity();
				}
			}).create();

			// The dismiss listener also runs after either button, so finishActivity can run twice;
			// the second call finds both receivers null and does nothing.
			auraDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finishActivity();
				}
			});

			return auraDialog;
        case DIALOG_PERMISSIONS_DENIED:
            dialog = new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.com_brilabex_message_error_permissions_denied)
                    .setPositiveButton(R.string.com_brilabex_button_ok, new DialogInterface.OnClickListener() {
                        // With restart set to true, the service is started and bound at once.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Show again dialog for permissions granting
                            checkPermissionsAtStartup(true);
                        }
                    })
                    .setNegativeButton(R.string.com_brilabex_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only unregisters the receivers.
                            finishActivity();
                        }
                    }).create();
            break;
        case DIALOG_SDCARD:
		case DIALOG_DIR:
			// onPrepareDialog sets the message for the id.
			Log.e(LOG_TAG, "Failed to start navigation. Error: Necessary app resources are missing.");
			// Built without a message, and OK only dismisses it.
			dialog = new AlertDialog.Builder(mActivity)
					.setPositiveButton(R.string.com_brilabex_button_ok, null)
					.create();
			break;
		}
		return dialog;
	}

	/**
	 * Runs before each showing, and not at all while the core is stopped. Both ids handled here
	 * are created as AlertDialog in onCreateDialog, so the cast holds.
	 */
	public void onPrepareDialog(int id, Dialog dialog) {
		if (mStopped)
			return;
		switch (id) {
		case DIALOG_SDCARD:
			((AlertDialog) dialog).setMessage(mActivity.getString(R.string.com_brilabex_message_sdcard_missing));
			break;
		case DIALOG_DIR:
			((AlertDialog) dialog).setMessage(Utils.getBrilabexString(mActivity, R.string.com_brilabex_message_inifiles_missing));
			break;
		}
	}

	/**
	 * True only while running, for an ACTION_DOWN event whose key code equals keyCode.
	 */
	public boolean isKeyDown(int keyCode, KeyEvent event){
		if ( !mStopped && (event.getAction() == KeyEvent.ACTION_DOWN) ) {
			if ( event.getKeyCode() == keyCode ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A back press while navigation is not running, with the core started and the activity
	 * resumed, ends the process with exit code 1. Any other key-down goes to the event service.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && !BrilabexNaviService.isNaviRunning()) {
            if (!mStopped && mResumed) {
				Log.d(LOG_TAG, "App is in unknown state, killing...");
				System.exit(1);
				return true;
			}
		}

		if ((!mStopped) && BrilabexMain.getInstance() != null) {
			// Non-down actions also fall through and are reported as consumed.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return BrilabexMain.getInstance().getEventService().onKeyDown(keyCode, event);
			}
		}
		// The key counts as consumed whenever the core is stopped or BrilabexMain has no instance.
		return true;
	}

	/**
	 * True for any ACTION_UP while running with an instance; keyCode itself is not compared.
	 */
	public boolean isKeyUp(int keyCode, KeyEvent event){
		if ((!mStopped) && BrilabexMain.getInstance() != null) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Key-up events reach the event service only while running with an instance; all others are
	 * reported as consumed.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((!mStopped) && BrilabexMain.getInstance() != null) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				return BrilabexMain.getInstance().getEventService().onKeyUp(keyCode, event);
			}
		}
		return true;
	}

	/**
	 * Ignored while stopped. It makes sure the BrilabexMain instance exists, then handles the
	 * known request codes here and passes any other code on to BrilabexMain.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (mStopped)
			return;
		
		BrilabexMain.initInstance(mActivity, mHandler);

		switch (requestCode) {
		case BrilabexConsts.RESULT_SETTINGS:
			break;
		// The navigation thread starts whatever resultCode is, provided a service is connected.
		case BrilabexConsts.REQUEST_CHECK_SETTINGS:
			if (mService != null) {
				mService.startNaviThread();
			}
			break;
		case BrilabexConsts.RESULT_DOWNLOADER:
			if (resultCode == Activity.RESULT_OK)
			{
                // runNavi is posted so it runs after this callback. The null check covers a
                // service that was unbound in the meantime.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
						if (mService != null) {
							mService.runNavi();
						}
                    }
                });
			}
			else
			{
				doUnbindService();
				finishActivity();
			}
			break;
		case BrilabexConsts.RESULT_PERMISSIONS:
            // Without RESULT_OK the activity is finished.
            bPermissionsGranted = resultCode == Activity.RESULT_OK;
            // Starting and binding at once avoids waiting for another onStart.
            if (bPermissionsGranted) {
                doStartService();
                doBindService();
            } else {
                mActivity.finish();
            }
            break;
		default:
            // Every request code not matched above goes to the native instance with its result and
            // data.
            BrilabexMain.getInstance().delegateResult(requestCode, resultCode, intent);
			break;
		}
	}

    /**
     * Only logs; nothing is released.
     */
    public void onLowMemory() {
        Log.e(LOG_TAG, "!!! Low memory !!!");
    }

    /**
     * Handles the finish broadcast. It sets the flag that makes onDestroy call Quit(false),
     * unregisters receivers and unbinds and stops the service. It does not call Activity.finish
     * itself.
     */
    void intentFinish() {
        mFinishedFromAura = true;
        finishActivity();
        doUnbindService();
    }

    /**
     * Only the call-phone request is handled; other request codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LowPhoneFeature.REQUEST_CALL_PHONE:
                // One denied permission stops the retry. An empty grantResults array has no denial
                // in it, so it also leads to retryCall.
                for (int res: grantResults) {
                    if (res == PackageManager.PERMISSION_DENIED)
                        return;
                }

                BrilabexMain.getFeature().getPhoneFeature().retryCall();
                break;
        }
    }

	/**
	 * Broadcast receiver to handle activity communication with service.
	 */
	private class ServiceReceiver extends BroadcastReceiver {

		/**
		 * Runs on the main thread because no handler was given at registration. Each action maps
		 * to a dialog, finishing, or moving the task back.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( action.equals("com.brilabex.intent.action.closedGps")) {
				mActivity.showDialog(DIALOG_GPS);
			}
			else if (action.equals("com.brilabex.intent.action.finish")) {
				intentFinish();
			}
			else if (action.equals("com.brilabex.intent.action.noDir")) {
				mActivity.showDialog(DIALOG_DIR);
			}
			else if (action.equals("com.brilabex.intent.action.noSdcard")) {
				mActivity.showDialog(DIALOG_SDCARD);
			}
			else if (action.equals("com.brilabex.intent.action.minimize_local")) {
				// With false, the task moves back only when this activity is the root of its task.
				mActivity.moveTaskToBack(false);
			}
			else if (action.equals("com.brilabex.intent.action.notWritable")) {
				mActivity.showDialog(DIALOG_NOT_WRITABLE);
			}
			else if (action.equals("com.brilabex.intent.action.auraNotLoaded")) {
				// The service is unbound and stopped before the dialog that offers reinstalling.
				doUnbindService();
				mActivity.showDialog(DIALOG_AURA_NOT_LOADED);
			}
		}
	}
	
	/**
	 * Service connection
	 */
    private ServiceConnection mConnection = new ServiceConnection() {
		// Stores the bound service in the shared static field, then looks for the resource
		// directory on a worker thread.
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d(LOG_TAG, "Service connected...");

			// The binder must be the LocalBinder of BrilabexNaviService, or the cast throws.
			mService = (BrilabexNaviService) ((LocalBinder) binder).getService();
            if (mService != null) {
                (new AsyncTask<Void, Void, Void>() {

                    ProgressDialog mProgressDlg = null;

                    // No migration when the directory is on a removable volume whose state is
                    // known (API 21 and up), or when it already lies under one of the app's
                    // external files dirs. Example: "/storage/emulated/0/Brilabex" on built-in
                    // storage returns true.
                    private boolean shouldMigrateResources(@NonNull File brilabexDir) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && !Environment.getExternalStorageState(brilabexDir).equals(Environment.MEDIA_UNKNOWN)
                                && Environment.isExternalStorageRemovable(brilabexDir)) {
                            return false;
                        }
                        // getExternalFilesDirs returns null entries for volumes that are not
                        // available, hence the null check.
                        final File[] filesDirs = ContextCompat.getExternalFilesDirs(mActivity, null);
                        for (File extDir : filesDirs) {
                            if ((extDir != null) && brilabexDir.getAbsolutePath().startsWith(extDir.getPath())) {
                                return false;
                            }
                        }
                        return true;
                    }

                    // Picks the app external files dir that shares the longest path prefix with
                    // currentPath, so the move stays on the same volume where possible. It falls
                    // back to the first available dir, or null when none exists.
                    @Nullable
                    private File getMigrationDir(String currentPath) {
                        final File filesDirs[] = ContextCompat.getExternalFilesDirs(mActivity, null);

                        String maxCommonExtDir = "";

                        // Find longest common path between brilabex dir and some app ext dir.
                        for (File extDir : filesDirs) {
                            if (extDir == null)
                                continue;

                            // Builds the common prefix one character at a time. Example:
                            // "/storage/emulated/0/Brilabex" and
                            // "/storage/emulated/0/Android/data/app/files" share
                            // "/storage/emulated/0/". The dir starting with that prefix is then
                            // chosen.
                            StringBuilder commonStr = new StringBuilder();
                            // Example: "/storage/emulated/0/Brilabex" shares 20 characters with
                            // "/storage/emulated/0/Android/data/app/files" and 9 with
                            // "/storage/sdcard1/Android/data/app/files", so the first is picked.
                            for (int i = 0; i < currentPath.length(); i++) {
                                if (currentPath.charAt(i) != extDir.getPath().charAt(i))
                                    break;
                                commonStr.append(currentPath.charAt(i));
                            }

                            // The strict comparison keeps the earlier dir when two prefixes are
                            // equally long.
                            if (commonStr.length() > maxCommonExtDir.length())
                                maxCommonExtDir = commonStr.toString();
                        }

                        // Empty when every dir is null or none shares even the first character;
                        // the fallback below then applies.
                        if (!maxCommonExtDir.isEmpty()) {
                            for (File extDir : filesDirs) {
                                if (extDir != null && extDir.getPath().startsWith(maxCommonExtDir))
                                    return new File(extDir.getPath(), Utils.getBrilabexDirName());
                            }
                        }

                        // Fallback: the first non-null external files dir.
                        for (File extDir : filesDirs) {
                            if (extDir != null)
                                return new File(extDir, Utils.getBrilabexDirName());
                        }

                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                    }

                    // Does its work only while the service and BrilabexMain both exist; otherwise
                    // brilabexDirExist keeps its previous value. On success it sets the global
                    // directory path.
                    @Override
                    protected Void doInBackground(Void... params) {
                        if (mService != null && BrilabexMain.exists()) {
                            final File[] filesDirs = ContextCompat.getExternalFilesDirs(mActivity, null);
                            final File existingBrilabexDir = FileUtils.getBrilabexExistingDirPath(filesDirs, Utils.getBrilabexDirName(), Utils.getIniFilesDir());

                            // The directory counts as found only if the helper returned one and it
                            // exists on disk.
                            brilabexDirExist = existingBrilabexDir != null && existingBrilabexDir.exists();
                            if (brilabexDirExist) {
                                File brilabexDirPath = existingBrilabexDir;

                                // A moved directory becomes the new path only when the rename
                                // succeeds.
                                if (shouldMigrateResources(existingBrilabexDir)) {
                                    File migrationDir = getMigrationDir(existingBrilabexDir.getAbsolutePath());
                                    // renameTo can fail, for example across volumes. In that case
                                    // brilabexDirPath keeps the original location, so the path is
                                    // always set to a directory that holds the files.
                                    if (migrationDir != null && existingBrilabexDir.renameTo(migrationDir))
                                        brilabexDirPath = migrationDir;
                                }

                                Utils.setBrilabexDirPath(brilabexDirPath.getAbsolutePath());
                            } else {
                                // Not found: the default path under the SD card is recorded, and
                                // the storage chooser then asks where to install.
                                final String brilabexDirPath = FileUtils.getSDCardPath() + "//" + Utils.getBrilabexDirName();
                                Utils.setBrilabexDirPath(brilabexDirPath);
                            }
                        }
                        return null;
                    }

                    // Relies on mSurface from onCreate. Without a SurfaceTexture the next step is
                    // deferred to onStart; otherwise it runs now.
                    @Override
                    protected void onPostExecute(Void result) {
                        if (mProgressDlg != null) {
                            if (mProgressDlg.isShowing()) {
                                if (!mActivity.isFinishing()) {
                                    mProgressDlg.dismiss();
                                }
                            }
                        }

                        // TextureView returns null here until its surface is available.
                        if (mSurface.getSurfaceTexture() == null) {
                            mEmbdedStartFix1 = true;
                        } else {
                            asynctask_onpostexecute();
                        }
                    }

                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
		}

		// Android calls this when the service's process dies, not on unbind. Clearing mService
		// lets the next onStart bind again.
		public void onServiceDisconnected(ComponentName className) {
			Log.d(LOG_TAG, "Service disconnected...");
			mService = null;
		}
	};
}
