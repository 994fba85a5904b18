/*
 * Base for per-device queries such as locale, SIM country, maker, model, vibration and an FCM
 * token. The Context constructor caches the context and the vibrator and telephony system services
 * in protected fields for subclasses, and createInstance always yields a LowDeviceFeatureBase.
 */
package com.brilabex.aura.feature.device;

import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

public abstract class LowDeviceFeature {

    /**
     * Ids to pass as nFeatureId to getFeature.
     */
    public static final int FEATURE_WEBVIEW = 100;
    public static final int FEATURE_KEYBOARD = 101;

    protected Context mContext;
    protected Vibrator mVibrator;
    protected TelephonyManager mTelephonyManager;

    /**
     * Leaves all three fields null, so a subclass using it must set them itself before use.
     */
    protected LowDeviceFeature() {
    }

    protected LowDeviceFeature(Context context) {
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static LowDeviceFeature createInstance(Context context) {
        return new LowDeviceFeatureBase(context);
    }

    public abstract String getId(String appName);

    public abstract boolean getFeature(boolean bHighRes, int nFeatureId);

    public abstract String getLocale();

    public abstract String getSimCountryIso();

    public abstract String getManufacturer();

    public abstract String getModel();

    public abstract void vibrate(long miliseconds);

    public abstract String getFcmToken();
}
