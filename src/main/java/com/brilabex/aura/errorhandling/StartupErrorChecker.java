/*
 * Keeps a start record in its own preferences file and turns a leftover record into a static flag.
 * onStartup must run early in each process, and its looper must keep running until the timer ends,
 * or the record is never cleared. deleteSettingsDatIfNeeded reads only that flag, so it has effect
 * only after onStartup in the same process and once the data folder is known.
 */
package com.brilabex.aura.errorhandling;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.brilabex.aura.settings.SettingsShared;
import com.brilabex.aura.utils.Utils;

import java.io.File;

/**
 * Deletes settings.dat in the ini folder on the next start after a crash that came within
 * m_nStartupErrorTimer seconds (SettingsShared) of a start; 0 turns this off.
 * <p>
 * onStartup() stores the start (time and process id) and clears it again once the timer has
 * passed. A start still stored by another process means that process ended inside its window,
 * so deleteSettingsDatIfNeeded() then deletes the file.
 */
public class StartupErrorChecker {
    private static final String LOG_TAG = StartupErrorChecker.class.getName();

    private static final String PREFS_NAME = "StartupErrorChecker";
    private static final String KEY_STARTED_AT = "started_at";
    private static final String KEY_STARTED_PID = "started_pid";
    private static final String SETTINGS_DAT = "settings.dat";

    /**
     * Static so the flag set by the onStartup instance reaches the static delete call; volatile so
     * another thread reads the latest value.
     */
    private static volatile boolean sDeleteSettingsDat = false;

    private final Context mContext;
    private final Looper mLooper;

    public StartupErrorChecker(Context context, Looper looper) {
        mContext = context;
        mLooper = looper;
    }

    public void onStartup() {
        final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final int timerSeconds = getStartupErrorTimer();
        final int pid = Process.myPid();

        // Clearing here keeps an old record from counting as a crash once the timer is turned on
        // again.
        if (timerSeconds <= 0) {
            prefs.edit().remove(KEY_STARTED_AT).remove(KEY_STARTED_PID).commit();
            return;
        }

        // The pid default is this process's own, so a record without a pid never counts; neither
        // does a record from this same process, such as one left by an earlier onStartup call.
        if (prefs.getLong(KEY_STARTED_AT, 0) != 0 && prefs.getInt(KEY_STARTED_PID, pid) != pid) {
            Log.w(LOG_TAG, "The last start ended within " + timerSeconds + " s, " + SETTINGS_DAT + " will be deleted");
            sDeleteSettingsDat = true;
        }

        final long startedAt = System.currentTimeMillis();
        // Written at once, so a crash right after still finds it on the next start.
        prefs.edit().putLong(KEY_STARTED_AT, startedAt).putInt(KEY_STARTED_PID, pid).commit();

        // With a 30 s timer the record is removed 30,000 ms later; the multiplication is done in
        // long so a large timer cannot overflow int.
        new Handler(mLooper).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A later start in this process keeps its own window.
                if (prefs.getLong(KEY_STARTED_AT, 0) == startedAt) {
                    prefs.edit().remove(KEY_STARTED_AT).remove(KEY_STARTED_PID).apply();
                }
            }
        }, timerSeconds * 1000L);
    }

    private int getStartupErrorTimer() {
        // SettingsShared is created here when no instance exists yet, so onStartup may run before
        // the rest of startup has set it up.
        SettingsShared settings = SettingsShared.getInstance();
        if (settings == null) {
            SettingsShared.initInstance(mContext);
            settings = SettingsShared.getInstance();
        }
        return settings.getInt(SettingsShared.KeyName.STARTUP_ERROR_TIMER);
    }

    /**
     * Deletes &lt;data folder&gt;/&lt;ini folder&gt;/settings.dat when onStartup found a crash
     * of the previous start; does nothing otherwise.
     */
    public static void deleteSettingsDatIfNeeded() {
        if (!sDeleteSettingsDat)
            return;
        // Reset first, so a second call does nothing even if the deletion fails.
        sDeleteSettingsDat = false;

        // Without a known data folder the flag is still used up and the file stays.
        String dirPath = Utils.getBrilabexDirPath();
        if (dirPath == null)
            return;
        // A data folder d and an ini folder i give d/i/settings.dat.
        File settingsDat = new File(dirPath + "/" + Utils.getIniFilesDir(), SETTINGS_DAT);
        // A missing file counts as done; only a failed delete of an existing file is logged.
        if (settingsDat.exists() && !settingsDat.delete()) {
            Log.e(LOG_TAG, "Unable to delete " + settingsDat);
        }
    }
}
