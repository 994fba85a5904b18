/*
 * Keeps a fixed set of named settings, each with an ini key and a default string, and persists the
 * values read for them in a private SharedPreferences file. initInstance must run before
 * getInstance returns non-null. Stored values are restored into the keys when they are built, and
 * the ini reader fills in the keys still unset. Typed getters fall back from a parsed-int cache to
 * the read value and then to the default. reset() wipes the stored values and rebuilds the keys.
 */
package com.brilabex.aura.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.brilabex.aura.BrilabexApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SettingsShared {
    private static final String PREFS_NAME = "BrilabexPreferences";

    /**
     * Keys indexed by KeyName, the open preferences file, and ints already parsed or set for a
     * KeyName.
     */
    private SparseArray<Key> mKeys;
    private SharedPreferences mPrefs;
    private SparseIntArray mCachedInts;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({KeyName.FLURRY, KeyName.BLUETOOTH_HFP_DELAY, KeyName.BLUETOOTH_HEADSET_MODE, KeyName.INTERNET, KeyName.PLAY_OVER_BLUETOOTH, KeyName.STARTUP_ERROR_TIMER, KeyName.BLUETOOTH_USE_HFP})
    public @interface KeyName {
        int FLURRY = 0;
        int BLUETOOTH_HFP_DELAY = 1;
        int BLUETOOTH_HEADSET_MODE = 2;
        int INTERNET = 3;
        int PLAY_OVER_BLUETOOTH = 4;
        int STARTUP_ERROR_TIMER = 5;
        int BLUETOOTH_USE_HFP = 6;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BtMode.AUTO, BtMode.SCO, BtMode.VOICE_RECOGNITION})
    public @interface BtMode {
        int AUTO = 0;
        int SCO = 1;
        int VOICE_RECOGNITION = 2;
    }

    /**
     * One setting. readValue stays null until a value comes from SharedPreferences or the ini, and
     * while it is null the default applies.
     */
    static class Key {
        int keyName;
        String iniFileKey;
        String defaultValue;
        String readValue;

        public Key(@KeyName int keyName, String iniFileKey, String defaultValue)
        {
            // getString trims the value without a null check, so a default is required.
            if (defaultValue == null)
                throw new IllegalArgumentException("defaultValue must not be null");

            this.keyName = keyName;
            this.iniFileKey = iniFileKey;
            this.defaultValue = defaultValue;
            readValue = null;
        }

        /**
         * Also writes the value to SharedPreferences under the ini key, so it is restored by
         * addKey the next time the keys are built.
         */
        void setReadValue(String readValue)
        {
            this.readValue = readValue;
            SettingsShared settingsShared = getInstance();
            if (settingsShared != null)
                settingsShared.saveValueToSharedPrefs(iniFileKey, readValue);
        }
    }

    private static SettingsShared mInstance;

    private SettingsShared(Context context)
    {
        mKeys  = new SparseArray<>();
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mCachedInts = new SparseIntArray();

        initKeys();
    }

    private void initKeys()
    {
        addKey(new Key(KeyName.FLURRY,                "m_bFlurry", "1"));
        addKey(new Key(KeyName.BLUETOOTH_HFP_DELAY,   "m_nBluetoothHfpDelay", "3000"));
        addKey(new Key(KeyName.BLUETOOTH_HEADSET_MODE,"m_nBluetoothHeadsetMode", "0"));
        addKey(new Key(KeyName.INTERNET,              "m_bSetInternet", "1"));
        addKey(new Key(KeyName.PLAY_OVER_BLUETOOTH,   "m_bPlayOverBluetooth", "1"));
        addKey(new Key(KeyName.STARTUP_ERROR_TIMER,   "m_nStartupErrorTimer", "0"));
        addKey(new Key(KeyName.BLUETOOTH_USE_HFP,     "m_bUseBluetoothHfp",   "0"));
    }

    public static void initInstance(Context context)
    {
        mInstance = new SettingsShared(context);
    }

    private void saveValueToSharedPrefs(String sKey, String sVal)
    {
        mPrefs.edit().putString(sKey, sVal).apply();
    }

    @Nullable
    public static SettingsShared getInstance()
    {
        return mInstance;
    }

    public static void destroy()
    {
        mInstance = null;
    }

    private void addKey(Key key)
    {
        mKeys.put(key.keyName, key);
        // Restores a value saved earlier. Such a key is then skipped by the ini reader, which only
        // fills unset keys.
        if (mPrefs.contains(key.iniFileKey))
            key.readValue = mPrefs.getString(key.iniFileKey, "");
    }

    /**
     * Removes every stored value, then rebuilds the keys. apply() updates the in-memory
     * preferences at once, so the rebuilt keys find nothing stored and return to their defaults.
     */
    public void reset()
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (int i = 0; i < mKeys.size(); i++) {
            Key key = mKeys.valueAt(i);
            editor.remove(key.iniFileKey);
        }
        editor.apply();

        mKeys.clear();
        mCachedInts.clear();
        initKeys();
    }

    public String getString(@KeyName int key)
    {
        Key myKey = mKeys.get(key);

        if (myKey == null)
            throw new IllegalStateException("key " + key + " was not intialized.");

        // The read value wins over the default, and the result is always trimmed.
        String val = (myKey.readValue == null) ? myKey.defaultValue : myKey.readValue;
        return val.trim();
    }

    public boolean getBoolean(@KeyName int key)
    {
        // A cached int decides first, where any non-zero value means true. A key already read
        // through getInt with "3000" therefore reads as true. Results parsed here are not cached.
        int nIdx = mCachedInts.indexOfKey(key);
        if (nIdx >= 0)
            return mCachedInts.valueAt(nIdx) != 0;

        String val = getString(key);
        return val.equals("1") || val.compareToIgnoreCase("true") == 0;
    }

    public int getInt(@KeyName int key)
    {
        int nIdx = mCachedInts.indexOfKey(key);
        if (nIdx >= 0)
            return mCachedInts.valueAt(nIdx);

        String val = getString(key);
        // A value that does not parse is logged and returns -1. That -1 is then cached like any
        // other value.
        int nVal = -1;
        try {
            nVal = Integer.parseInt(val);
        } catch (Exception e) {
            BrilabexApplication.logException(e);
        }
        mCachedInts.put(key, nVal);
        return nVal;
    }

    /**
     * The cache and SharedPreferences are updated, but readValue is not. getString keeps returning
     * the old text until the keys are rebuilt from storage.
     */
    public void setInt(@KeyName int key, int val)
    {
        mCachedInts.put(key, val);
        Key myKey = mKeys.get(key);
        if (myKey != null)
            saveValueToSharedPrefs(myKey.iniFileKey, String.valueOf(val));
        else
            Log.e(SettingsShared.class.getSimpleName(), "Unable to save setting: " + key);
    }

    public void setBoolean(@KeyName int key, boolean val)
    {
        setInt(key, (val) ? 1 : 0);
    }

    /**
     * Returns the live array, so changes made through it, such as setReadValue, affect this
     * instance directly.
     */
    SparseArray<Key> getKeys()
    {
        return mKeys;
    }
}
