/*
 * An Android bound service whose onBind hands each client a new LocalBinder built from this
 * instance; as written, its other methods take no action, isConnected reports false and the
 * accessory property map is null.
 */
package com.brilabex.aura.feature.connectivity.sdl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brilabex.aura.LocalBinder;
import com.brilabex.aura.data.DirectionStatus;

import java.util.HashMap;
import java.util.Map;

public class SmartDeviceLinkService extends Service {

    public void destroy() {
    }

    public IBinder onBind(Intent intent) {
        return new LocalBinder<>(this);
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * Callers get null here, so they must check before reading any property.
     */
    public HashMap<String, String> getAccessoryPropertiesMap() { return null; }

    public void showKeyboard() {
    }

    public void resetKeyboard() {
    }

    public void onDirectionChange(DirectionStatus status) {
    }

    public void writeAudio(byte[] buf, int offset, int len, boolean leftChannel) {
    }

    public void addFuelInfo(Map<String, Object> params) {
    }

    public void carSpeak(String text){
    }

    public String getTextInHeadUnitLanguage(String key) {
        return "";
    }
}
