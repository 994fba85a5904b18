/*
 * Keeps an integer mode per device address in memory and persists it in private shared preferences
 * as one string. The constructor loads the string once; later reads use only the map, and each
 * setDeviceMode that changes a value rewrites the whole string with apply().
 */
package com.brilabex.aura.feature.sound.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.brilabex.aura.BrilabexApplication;

import java.util.Map;

class BluetoothHeadsetPreferences {

    private static final String TAG = "BluetoothHeadsetPreferences";
    private static final String PREFS_NAME = "BluetoothPreferences";
    private static final String KEY_DEVICE_MODES = "DeviceModes";

    private SharedPreferences prefs;
    private Map<String, Integer> mapDeviceModes;

    BluetoothHeadsetPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mapDeviceModes = getSavedDeviceModes();
    }

    private Map<String, Integer> getSavedDeviceModes() {
        Map<String, Integer> map = new ArrayMap<>();
        // Entries are stored as address~mode^, so "A~1^B~2^" loads A as 1 and B as 2. split drops
        // the trailing empty piece, and an empty stored string gives one piece that fails the
        // length check, so nothing is loaded.
        for (String item : prefs.getString(KEY_DEVICE_MODES, "").split("\\^")) {
            String[] keyValuePair = item.split("~");
            if(keyValuePair.length == 2) {
                try {
                    // A mode that is not a number is logged and only that entry is skipped.
                    map.put(keyValuePair[0], Integer.parseInt(keyValuePair[1]));
                } catch (Exception e) {
                    BrilabexApplication.logException(e);
                }
            }
        }

        return map;
    }

    private void saveDeviceModes() {
        StringBuilder builder = new StringBuilder();
        for(String key : mapDeviceModes.keySet()) {
            Integer value = mapDeviceModes.get(key);
            if(value != null) {
                // Every entry, including the last, ends with "^", which the loader's split
                // tolerates.
                builder.append(key).append("~").append(value).append("^");
            }
        }
        prefs.edit().putString(KEY_DEVICE_MODES, builder.toString()).apply();
    }

    int getDeviceMode(String address) {
        Integer mode = mapDeviceModes.get(address);
        // Addresses never saved read as mode 0.
        return mode == null ? 0 : mode;
    }

    void setDeviceMode(String address, int mode) {
        if (address != null) {
            // Unboxes the stored value; storage is rewritten only when the mode is new or differs.
            if (mapDeviceModes.get(address) == null || mapDeviceModes.get(address) != mode) {
                mapDeviceModes.put(address, mode);
                Log.d(TAG, "Setting device (" + address + ") mode to " + mode);
                saveDeviceModes();
            }
        } else {
            Log.w(TAG, "setDeviceMode with null parameter.");
        }
    }
}
