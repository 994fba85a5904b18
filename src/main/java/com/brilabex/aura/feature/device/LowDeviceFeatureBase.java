/*
 * Answers the engine's device questions from the platform: device id, feature checks, locale, SIM
 * country, maker and model, vibration and the stored messaging token. The telephony manager and
 * vibrator come from LowDeviceFeature and may be null. When they are, the SIM country is empty and
 * vibrate does nothing.
 */
package com.brilabex.aura.feature.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.brilabex.aura.BrilabexConsts;

import java.util.Locale;

/**
 * Each override reads platform state on every call; nothing is cached.
 */
class LowDeviceFeatureBase extends LowDeviceFeature {

    /**
     * The app's common preferences file, where the FCM token is kept.
     */
    private static final String PREFS_NAME = "BrilabexPreferences";

    LowDeviceFeatureBase(Context context) {
        super(context);
    }

    /**
     * The device's ANDROID_ID; appName is not used.
     */
    @Override
    public String getId(String appName) {
        // ANDROID_ID can change after a factory reset, and from API 26 on it differs per app
        // signing key and user.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * FEATURE_WEBVIEW: the system has a WebView. FEATURE_KEYBOARD: the device has a hardware
     * keyboard. Other ids answer false; bHighRes is not used.
     */
    @Override
    public boolean getFeature(boolean bHighRes, int nFeatureId) {
        switch (nFeatureId) {
            case FEATURE_WEBVIEW:
                // A system without WebView support answers false here.
                return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
            case FEATURE_KEYBOARD:
                // Any keyboard type other than KEYBOARD_NOKEYS counts, such as KEYBOARD_QWERTY or
                // KEYBOARD_12KEY. The value comes from the current configuration, so it can change
                // when a keyboard is attached.
                return mContext.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
            default:
                return false;
        }
    }

    /**
     * The default locale as language_COUNTRY, e.g. "en_US".
     */
    @Override
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * Empty when there is no SIM or telephony.
     */
    @Override
    public String getSimCountryIso() {
        if (mTelephonyManager == null) return "";
        String iso = mTelephonyManager.getSimCountryIso();
        // The platform may also answer an empty string; both cases reach the caller as empty.
        return iso != null ? iso : "";
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public void vibrate(long miliseconds) {
        // With no vibrator the call is skipped without notice.
        if (mVibrator != null) {
            mVibrator.vibrate(miliseconds);
        }
    }

    /**
     * The token last stored under BrilabexConsts.PREF_FCM_TOKEN, or an empty string.
     */
    @Override
    public String getFcmToken() {
        // Reads the same file BrilabexPreferences uses, so both classes see one set of values.
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(BrilabexConsts.PREF_FCM_TOKEN, "");
    }
}
