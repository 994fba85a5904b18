/*
 * Loads app settings from settings.ini, then from settings_overload.ini, in the Brilabex ini
 * directory, into one lazily created singleton. Each non-comment key=value line is matched against
 * the class's own keys first; unmatched keys are passed to SettingsShared. If settings.ini cannot
 * be opened, every later getInstance() call tries again. The typed getters expose the parsed
 * values, with field initialisers as defaults.
 */
package com.brilabex.aura.settings;

import android.media.AudioManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.brilabex.aura.ProjectsConsts;
import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SettingsIni {

    private static final String LOG_TAG = "com.brilabex.aura.settings.SettingsIni";
    private static SettingsIni mInstance;
    /**
     * Set when settings.ini failed to open, so that getInstance() calls load() again next time.
     */
    private static boolean mShouldReload = false;

    //Properties
    public enum OnBackButtonVal {
        Minimize,
        Exit,
        Disabled;

        /**
         * Matching ignores case. "minimize" gives Minimize, "disable" or "disabled" gives
         * Disabled, and any other text gives Exit.
         */
        static OnBackButtonVal fromString(String val) {
            if (val.compareToIgnoreCase("minimize") == 0)
                return Minimize;
            if (val.compareToIgnoreCase("disable") == 0 || val.compareToIgnoreCase("disabled") == 0)
                return Disabled;
            return Exit;
        }
    }

    private OnBackButtonVal mOnBackButtonVal = OnBackButtonVal.Exit;
    private boolean mbForce3dBlit = false;
    private boolean mbAndroidDebug = false;
    private int mnAudioStreamType = 0;
    private boolean mbOverrideNetConnected = false;
    private boolean mbLocationProviderLogging = false;
    private boolean mbUseFusedLocationProvider = true;

    private SettingsIni() {
    }

    @NonNull
    public static SettingsIni getInstance()
    {
        // On a reload the existing instance is reused, so values already parsed stay in place
        // until a key overwrites them.
        if (mInstance == null || mShouldReload)
            load();

        return mInstance;
    }

    public static void destroy()
    {
        mInstance = null;
    }

    private static void load()
    {
        if (mInstance == null)
            mInstance = new SettingsIni();

        // The overload file is read only after settings.ini opens, so its values replace the
        // class's own fields. Shared keys are the exception: only an unset key takes a value, so
        // for those the first value read wins.
        if(loadFromFile("settings.ini", false)) {
            mShouldReload = false;
            loadFromFile("settings_overload.ini", true);
        } else {
            mShouldReload = true;
            Log.e(LOG_TAG, "settings.ini not loaded. Will try to reload");
        }
    }

    /**
     * Key matching ignores case here. The SettingsShared fallback compares with equals, so it is
     * case-sensitive.
     */
    private void checkKey(String sKey, String sValue)
    {
        if (sKey.compareToIgnoreCase("onBackBtn") == 0)
            mOnBackButtonVal = OnBackButtonVal.fromString(sValue);
        else if (sKey.compareToIgnoreCase("m_bForce3DBlit") == 0)
            mbForce3dBlit = getBoolean(sValue);
        else if (sKey.compareToIgnoreCase("m_bAndroidDebug") == 0)
            mbAndroidDebug = getBoolean(sValue);
        else if (sKey.compareToIgnoreCase("m_nAudioStreamType") == 0)
            mnAudioStreamType = getInt(sValue, 0);
        else if (sKey.compareToIgnoreCase("m_bOverrideNetworkConnected") == 0)
            mbOverrideNetConnected = getBoolean(sValue);
        else if (sKey.compareToIgnoreCase("m_bLocationProviderLogging") == 0)
            mbLocationProviderLogging = getBoolean(sValue);
        else if (sKey.compareToIgnoreCase("m_bUseFusedLocationProvider") == 0)
            mbUseFusedLocationProvider = getBoolean(sValue);
        else
            checkKeyShared(sKey, sValue);
    }

    /**
     * Returns false only when the file cannot be opened. A read error partway through is logged
     * and still returns true, keeping the lines parsed so far.
     */
    private static boolean loadFromFile(String sFilename, boolean bOverload)
    {
        String sDir = Utils.getBrilabexDirPath() + "/" + Utils.getIniFilesDir();
        File config = new File(sDir, sFilename);
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(config));
        } catch (FileNotFoundException e) {
            BrilabexApplication.logException(e);
            return false;
        }

        // Without settings2.dat, shared settings are cleared before settings.ini is read, so its
        // values replace earlier stored ones. With that file present, values already stored in
        // SharedPreferences keep priority over the ini.
        if (!bOverload && !(new File(sDir, "settings2.dat").exists())) {
            SettingsShared settingsShared = SettingsShared.getInstance();
            if (settingsShared != null)
                settingsShared.reset();
        }

        try {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // Lines starting with ';' are comments. Lines with no '=' are skipped.
                if (!line.startsWith(";") && line.contains("=")) {
                    // Only the first two parts are used. "a=b=c" gives key a with value b, and
                    // "key=" splits to one element and is skipped.
                    String[] values = line.split("=");
                    if (values.length > 1)
                        mInstance.checkKey(values[0].trim(), values[1].trim());
                }
            }
        } catch (IOException e) {
            BrilabexApplication.logException(e);
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                BrilabexApplication.logException(e);
            }
        }
        return true;
    }

    private void checkKeyShared(String sKey, String sVal)
    {
        SettingsShared settingsShared = SettingsShared.getInstance();
        if (settingsShared == null)
            return;

        SparseArray<SettingsShared.Key> keys = settingsShared.getKeys();

        for (int i = 0; i < keys.size(); i++) {
            SettingsShared.Key key = keys.get(keys.keyAt(i));
            // A key whose readValue is already set, from SharedPreferences or an earlier line, is
            // left unchanged.
            if (key != null && key.readValue == null && key.iniFileKey.equals(sKey))
                key.setReadValue(sVal);
        }
    }

    private boolean getBoolean(String sVal)
    {
        // Case is ignored, so "TRUE" and "1" count as true. Every other string is false.
        return sVal.compareToIgnoreCase("true") == 0 || sVal.compareToIgnoreCase("1") == 0;
    }

    private int getInt(String sVal, int nDefault)
    {
        int nVal = nDefault;
        try {
            // Text that does not parse is logged and nDefault is returned.
            nVal = Integer.parseInt(sVal);
        } catch (Exception e) {
            BrilabexApplication.logException(e);
        }

        return nVal;
    }

    public OnBackButtonVal getOnBackButton()
    {
        return mOnBackButtonVal;
    }

    public boolean getForce3DBlit()
    {
        return mbForce3dBlit;
    }

    public boolean getAndroidDebug()
    {
        return mbAndroidDebug;
    }

    /**
     * The stored 0 to 2 setting is mapped to an AudioManager stream. Every other value, including
     * the default 0, returns ProjectsConsts.getInt(20).
     */
    public int getAudioStreamType() {
        switch (mnAudioStreamType) {
            case 1:
                return AudioManager.STREAM_MUSIC;
            case 2:
                return AudioManager.STREAM_NOTIFICATION;
            default:
                return ProjectsConsts.getInt(20);
        }
    }

    public boolean getOverrideNetConnected()
    {
        return mbOverrideNetConnected;
    }

    public boolean getLocationProviderLogging()
    {
        return mbLocationProviderLogging;
    }

    public boolean getUseFusedLocationProvider() {
        return mbUseFusedLocationProvider;
    }

}
