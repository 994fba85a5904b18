package com.brilabex.aura.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.brilabex.aura.R;
import com.brilabex.aura.settings.SettingsIni;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The data folder (path and name), the ini folder name, storage and device facts, and the
 * process log kept in the data folder while m_bAndroidDebug is on.
 */
public class Utils {
	private static final String LOG_TAG = Utils.class.getName();

	private static final String INI_FILES_DIR = "Res";
	private static final String LOG_FILE_NAME = "logcat.txt";

	private static String sBrilabexDirName = "Brilabex";
	private static String sBrilabexDirPath = null;
	private static Process sLogProcess = null;

	private Utils() {}

	/**
	 * The app's external files dir, or null when there is none.
	 */
	public static File getExternalSandboxDir(Context ctx) {
		return ctx == null ? null : ctx.getExternalFilesDir(null);
	}

	/**
	 * The first entry of SECONDARY_STORAGE, or null.
	 */
	public static String getSecondaryStorage() {
		String storages = System.getenv("SECONDARY_STORAGE");
		if (TextUtils.isEmpty(storages))
			return null;
		String first = storages.split(File.pathSeparator)[0];
		return first.isEmpty() ? null : first;
	}

	public static boolean isSdCardWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The value last given to setBrilabexDirPath, or null.
	 */
	public static String getBrilabexDirPath() {
		return sBrilabexDirPath;
	}

	public static void setBrilabexDirPath(String path) {
		sBrilabexDirPath = path;
	}

	public static String getBrilabexDirName() {
		return sBrilabexDirName;
	}

	public static void setBrilabexDirName(String name) {
		sBrilabexDirName = name;
	}

	/**
	 * The sub-folder of the data folder that holds settings.ini.
	 */
	public static String getIniFilesDir() {
		return INI_FILES_DIR;
	}

	/**
	 * The device's primary ABI in the form of BuildConfig.ABI, e.g. "[armeabi-v7a]".
	 */
	public static String getCpuAbi() {
		String[] abis = Build.SUPPORTED_ABIS;
		return "[" + ((abis != null && abis.length > 0) ? abis[0] : "") + "]";
	}

	/**
	 * The string with every %app_name% replaced by the app name.
	 */
	public static String getBrilabexString(Context ctx, int resId) {
		return ctx.getString(resId).replace("%app_name%", ctx.getString(R.string.com_brilabex_app_name));
	}

	/**
	 * Writes the process log to logcat.txt in the data folder while m_bAndroidDebug is on.
	 */
	public static synchronized void runLogs() {
		if (sLogProcess != null || sBrilabexDirPath == null || !SettingsIni.getInstance().getAndroidDebug())
			return;
		File logFile = new File(sBrilabexDirPath, LOG_FILE_NAME);
		try {
			sLogProcess = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time", "-f", logFile.getAbsolutePath()});
		} catch (IOException e) {
			Log.e(LOG_TAG, "Unable to start the log to " + logFile, e);
		}
	}

	public static synchronized void stopLogs() {
		if (sLogProcess != null) {
			sLogProcess.destroy();
			sLogProcess = null;
		}
	}

	/**
	 * The app's native library folder, then the folders of java.library.path.
	 */
	public static String[] getSharedLibsPaths(Context ctx) {
		List<String> paths = new ArrayList<>();
		String nativeLibraryDir = ctx.getApplicationInfo().nativeLibraryDir;
		if (nativeLibraryDir != null)
			paths.add(nativeLibraryDir);
		String libraryPath = System.getProperty("java.library.path");
		if (!TextUtils.isEmpty(libraryPath)) {
			for (String path : libraryPath.split(File.pathSeparator)) {
				if (!path.isEmpty())
					paths.add(path);
			}
		}
		return paths.toArray(new String[0]);
	}

	/**
	 * False also when the app's manifest lacks the Play services version the check needs.
	 */
	public static boolean isGooglePlayServicesAvailable(Context ctx) {
		try {
			return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
		} catch (IllegalStateException e) {
			Log.w(LOG_TAG, "Google Play services not usable", e);
			return false;
		}
	}
}
