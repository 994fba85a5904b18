/*
 * Builds all fourteen Low*Feature objects through their createInstance factories and hands them
 * out through getters. BrilabexMain.initInstance creates one Features object before its instance
 * and drops it in clean(), so each new instance gets a fresh set. Creation runs one factory after
 * another in the constructor. If any factory throws, the constructor fails and no BrilabexMain
 * instance is made. The fields are final, so a getter always returns the same object for a given
 * Features.
 */
package com.brilabex.aura.feature;

import android.content.Context;
import android.os.Handler;

import com.brilabex.aura.feature.common.LowCommonFeature;
import com.brilabex.aura.feature.device.LowDeviceFeature;
import com.brilabex.aura.feature.driving.LowDrivingFeature;
import com.brilabex.aura.feature.gl.LowGlFeature;
import com.brilabex.aura.feature.gps.LowGpsFeature;
import com.brilabex.aura.feature.http.LowHttpFeature;
import com.brilabex.aura.feature.hud.LowHudFeature;
import com.brilabex.aura.feature.keyboard.LowKeyboardFeature;
import com.brilabex.aura.feature.phone.LowPhoneFeature;
import com.brilabex.aura.feature.sound.LowSoundFeature;
import com.brilabex.aura.feature.store.LowStoreFeature;
import com.brilabex.aura.feature.system.LowSystemFeature;
import com.brilabex.aura.feature.time.LowTimeFeature;
import com.brilabex.aura.feature.tts.LowTtsFeature;

/**
 * Every feature the engine and the app use, each created once here and kept for the life of this
 * object (one per BrilabexMain instance).
 */
public class Features {

    private final LowGlFeature mGlFeature;
    private final LowGpsFeature mGpsFeature;
    private final LowHttpFeature mHttpFeature;
    private final LowHudFeature mHudFeature;
    private final LowKeyboardFeature mKeyboardFeature;
    private final LowTimeFeature mTimeFeature;
    private final LowDeviceFeature mDeviceFeature;
    private final LowDrivingFeature mDrivingFeature;
    private final LowSystemFeature mSystemFeature;
    private final LowCommonFeature mCommonFeature;
    private final LowPhoneFeature mPhoneFeature;
    private final LowSoundFeature mSoundFeature;
    private final LowTtsFeature mTtsFeature;
    private final LowStoreFeature mStoreFeature;

    /**
     * @param context the activity the features work for
     * @param handler handler of the main thread, for the features that post to it
     */
    public Features(Context context, Handler handler) {
        // Factories get the context when they take one. Only the keyboard and driving features
        // also get the main-thread handler; the time, sound, TTS and store factories take no
        // arguments.
        mGlFeature = LowGlFeature.createInstance(context);
        mGpsFeature = LowGpsFeature.createInstance(context);
        mHttpFeature = LowHttpFeature.createInstance(context);
        mHudFeature = LowHudFeature.createInstance(context);
        mKeyboardFeature = LowKeyboardFeature.createInstance(context, handler);
        mTimeFeature = LowTimeFeature.createInstance();
        mDeviceFeature = LowDeviceFeature.createInstance(context);
        mDrivingFeature = LowDrivingFeature.createInstance(context, handler);
        mSystemFeature = LowSystemFeature.createInstance(context);
        mCommonFeature = LowCommonFeature.createInstance(context);
        mPhoneFeature = LowPhoneFeature.createInstance(context);
        mSoundFeature = LowSoundFeature.createInstance();
        mTtsFeature = LowTtsFeature.createInstance();
        // Created last; if this factory fails, the features made before it are discarded with the
        // unfinished object.
        mStoreFeature = LowStoreFeature.createInstance();
    }

    /**
     * BrilabexMain.setSurface gives the surface to this feature.
     */
    public LowGlFeature getGlFeature() {
        return mGlFeature;
    }

    /**
     * Reached through BrilabexMain.getFeature(), which answers null before initInstance and after
     * clean().
     */
    public LowGpsFeature getGpsFeature() {
        return mGpsFeature;
    }

    public LowHttpFeature getHttpFeature() {
        return mHttpFeature;
    }

    public LowHudFeature getHudFeature() {
        return mHudFeature;
    }

    public LowKeyboardFeature getKeyboardFeature() {
        return mKeyboardFeature;
    }

    public LowTimeFeature getTimeFeature() {
        return mTimeFeature;
    }

    public LowDeviceFeature getDeviceFeature() {
        return mDeviceFeature;
    }

    public LowDrivingFeature getDrivingFeature() {
        return mDrivingFeature;
    }

    public LowSystemFeature getSystemFeature() {
        return mSystemFeature;
    }

    public LowCommonFeature getCommonFeature() {
        return mCommonFeature;
    }

    public LowPhoneFeature getPhoneFeature() {
        return mPhoneFeature;
    }

    public LowSoundFeature getSoundFeature() {
        return mSoundFeature;
    }

    public LowTtsFeature getTtsFeature() {
        return mTtsFeature;
    }

    public LowStoreFeature getStoreFeature() {
        return mStoreFeature;
    }
}
