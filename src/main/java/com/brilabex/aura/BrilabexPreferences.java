/*
 * Reads and writes a few values in the private preferences file named BrilabexPreferences, which
 * LowDeviceFeatureBase also opens for its token.
 */
package com.brilabex.aura;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Static helpers over the app's SharedPreferences: the fullscreen flag, the data folder path and
 * the install referrer pairs.
 */
public class BrilabexPreferences {
	private static final String PREFS_NAME = "BrilabexPreferences";
	private static final String KEY_FULLSCREEN = "fullscreen";
	private static final String KEY_BRILABEX_DIR_PATH = "brilabex_dir_path";
	private static final String KEY_REFERRER_PREFIX = "referrer.";

	private BrilabexPreferences() {}

	/**
	 * The platform keeps one object per file name in the process, so edits made through any of
	 * these helpers are seen by the others.
	 */
	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Off unless set.
	 */
	public static boolean getFullscreen(Context ctx) {
		return getPrefs(ctx).getBoolean(KEY_FULLSCREEN, false);
	}

	/**
	 * A null path removes the stored one, so getBrilabexDirPath then answers null.
	 */
	public static void setBrilabexDirPath(Context ctx, String path) {
		// apply writes to disk asynchronously: reads in this process see the path at once, but a
		// crash right after may lose it.
		getPrefs(ctx).edit().putString(KEY_BRILABEX_DIR_PATH, path).apply();
	}

	/**
	 * The path last stored, or null.
	 */
	public static String getBrilabexDirPath(Context ctx) {
		return getPrefs(ctx).getString(KEY_BRILABEX_DIR_PATH, null);
	}

	/**
	 * Stores each pair under "referrer." + its key.
	 */
	public static void storeReferralParams(Context ctx, Map<String, String> params) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// A pair with key source is stored as referrer.source; a null value removes that key
			// instead.
			editor.putString(KEY_REFERRER_PREFIX + entry.getKey(), entry.getValue());
		}
		// A single apply for all pairs, so they are committed together.
		editor.apply();
	}
}
