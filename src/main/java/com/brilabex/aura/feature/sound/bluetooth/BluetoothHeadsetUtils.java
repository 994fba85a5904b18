/*
 * Routes headset audio over Bluetooth by one of two methods and reports progress through four
 * abstract callbacks a subclass implements. The SCO method (startBluetooth) puts the audio manager
 * in call mode and calls startBluetoothSco once a second from mCountDownRun until the SCO state
 * broadcast reports a link. The voice-recognition method (startBluetooth11) opens a headset
 * profile proxy whose listener drives mCountDownRun11 with startVoiceRecognition. An ACL receiver
 * registered in the constructor tracks the connected device and loads its saved mode, start()
 * picks the method from that mode and the settings, stop() undoes the chosen path, and release()
 * ends tracking.
 */
package com.brilabex.aura.feature.sound.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.brilabex.aura.settings.SettingsShared;

import java.util.List;

public abstract class BluetoothHeadsetUtils
{
    private final static String TAG = "BluetoothHeadsetUtils";

    /**
     * onHeadsetConnected can fire twice in one SCO start, once from the handsfree ACL branch and
     * again when SCO first connects.
     */
    public abstract void onHeadsetConnected();
    public abstract void onScoAudioConnected();
    public abstract void onScoAudioDisconnected();
    public abstract void onHeadsetDisconnected();

    private AudioManager mAudioManager;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;

    // SCO HF audio method variables
    private boolean mIsCountDownOn;
    /**
     * True from startBluetooth until the first SCO connected event; while set, a SCO drop counts
     * as a failed attempt of the retry loop rather than lost audio.
     */
    private boolean mIsStarting;

    private Handler mHandler;

    /**
     * Reference time for the 400 ms drop check; startBluetooth sets it only when it is 0, and
     * every ACL event resets it to 0, so the window runs from the first start after the last
     * connect or disconnect.
     */
    private long mScoErrorCheckTime = 0;
    /**
     * Attempts left, shared by both retry runnables; each countdown start sets it to 10.
     */
    private int mCountDownCount;
    private boolean mUseVoiceRec = false;
    /**
     * Headset method from settings, read once in the constructor.
     */
    private int mSettingsBtMode;

    private BluetoothDevice mConnectedHeadset;
    /**
     * Saved mode of the tracked device, or 0 when none is known; start() reads it to choose the
     * method.
     */
    private int mCurrentMode;
    private BluetoothHeadsetPreferences mPreferences;

    private boolean mIsDeviceConnected = false;
    private BluetoothHeadset mBluetoothHeadset;

    /**
     * Lets stopBluetooth11 unregister mHeadsetBroadcastReceiver only after it was registered,
     * since unregistering an unregistered receiver throws.
     */
    private boolean mHeadsetReceiverOn = false;
    private boolean mIsStarted;

    private BroadcastReceiver mScoBroadcastReceiver = new BroadcastReceiver()
    {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (mConnectedHeadset != null) {
                    // Records the SCO method for this device. A quick SCO drop below can still
                    // switch it to voice recognition.
                    mPreferences.setDeviceMode(mConnectedHeadset.getAddress(), SettingsShared.BtMode.SCO);
                    BluetoothClass btClass = mConnectedHeadset.getBluetoothClass();
                    if (btClass != null) {
                        int deviceClass = btClass.getDeviceClass();
                        // Only handsfree and wearable headset classes enter call mode and start
                        // the SCO retry loop; other devices just get their mode recorded.
                        if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                            mIsCountDownOn = true;
                            startCountDown();
                            onHeadsetConnected();
                        }
                    }
                    Log.d(TAG, mConnectedHeadset.getName() + " connected");
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Log.d(TAG, "Headset disconnected");
                if (mIsCountDownOn) {
                    mIsCountDownOn = false;
                    stopCountDown();
                }
                // Any ACL disconnect, for whichever device, leaves call mode and reports the
                // headset gone.
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                onHeadsetDisconnected();
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)) {
                // The -1 default makes a missing extra match neither branch.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    // For the SCO method the first SCO link after start() is what confirms the
                    // headset.
                    if (mIsStarting) {
                        mIsStarting = false;
                        onHeadsetConnected();
                    }
                    if (mIsCountDownOn) {
                        mIsCountDownOn = false;
                        stopCountDown();
                    }
                    onScoAudioConnected();
                    Log.d(TAG, "Sco connected");
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && !isInitialStickyBroadcast()) {
                    // The sticky state handed over on registration is no drop of this start.
                    Log.d(TAG, "Sco disconnected");

                    if (SystemClock.elapsedRealtime() - mScoErrorCheckTime < 400) { // if bt disconnection delay < 400ms, switch to voice recognition method for HF audio
                        Log.d(TAG, "Switching handsfree method to voice recognition");
                        // This mode makes the next start() use voice recognition unless settings
                        // force SCO.
                        mCurrentMode = SettingsShared.BtMode.VOICE_RECOGNITION;
                        // The saved mode lets the ACL receiver restore voice recognition for this
                        // address on its next connect.
                        if (mConnectedHeadset != null) mPreferences.setDeviceMode(mConnectedHeadset.getAddress(), SettingsShared.BtMode.VOICE_RECOGNITION);
                    }

                    // During start the drop is one failed attempt and the retry loop keeps going;
                    // after that it ends SCO and reports the audio lost.
                    if (!mIsStarting) {
                        mAudioManager.stopBluetoothSco();
                        onScoAudioDisconnected();
                    }
                }
            }
        }
    };

    /**
     * SCO retry loop: the test passes for counts 10 down to 1, so startBluetoothSco is tried 10
     * times, at once and then every 1000 ms, and the 11th run gives up and restores normal mode.
     */
    private Runnable mCountDownRun = new Runnable() {
        @Override
        public void run() {
            if (mCountDownCount-- > 0 && mIsCountDownOn) {
                mAudioManager.startBluetoothSco();
                Log.d(TAG, "\n" + "onTick start bluetooth Sco");
                mHandler.postDelayed(this, 1000);
            } else {
                // A loop ended by stopCountDown never reaches this branch, because its pending
                // callback is removed.
                mIsCountDownOn = false;
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                Log.d(TAG, "\n" + "onFinish fail to connect to headset audio");
            }
        }
    };

    /**
     * Null below API 11, which makes startBluetooth11 report failure.
     */
    private BluetoothProfile.ServiceListener mHeadsetProfileListener =
            getBluetoothProfileServiceListener();

    private BroadcastReceiver mHeadsetBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Connection changes start or cancel the voice recognition retry loop; the only other
            // action registered here is the audio state change.
            if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                Log.d(TAG, "\nAction = " + action + "\nState = " + state);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    mIsCountDownOn = true;
                    startCountDown11();
                    onHeadsetConnected();
                    Log.d(TAG, "Start count down");
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    if (mIsCountDownOn) {
                        mIsCountDownOn = false;
                        stopCountDown11();
                    }

                    mConnectedHeadset = null;
                    onHeadsetDisconnected();
                    Log.d(TAG, "Headset disconnected");
                }
            } else {
                // With the audio-disconnected default, a missing extra is handled as a lost audio
                // link.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                Log.d(TAG, "\nAction = " + action + "\nState = " + state);
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    Log.d(TAG, "\n" + "Headset audio connected");
                    if (mIsCountDownOn) {
                        mIsCountDownOn = false;
                        stopCountDown11();
                    }
                    onScoAudioConnected();
                } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    // Ends recognition on the tracked device before reporting the audio lost.
                    mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
                    onScoAudioDisconnected();
                    Log.d(TAG, "Headset audio disconnected");
                }
            }
        }
    };

    /**
     * Voice recognition retry loop on the same 10-attempt, 1000 ms schedule as mCountDownRun, but
     * it leaves the audio mode untouched when it gives up.
     */
    private Runnable mCountDownRun11 = new Runnable() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void run() {
            if (mCountDownCount-- > 0 && mIsCountDownOn) {
                mBluetoothHeadset.startVoiceRecognition(mConnectedHeadset);
                Log.d(TAG, "onTick startVoiceRecognition");
                mHandler.postDelayed(this, 1000);
            } else {
                mIsCountDownOn = false;
                Log.d(TAG, "\n" + "onFinish fail to connect to headset audio");
            }
        }
    };

    /**
     * Registered from construction until release(), independent of start and stop, so a device's
     * saved mode is known before start() chooses a method.
     */
    private BroadcastReceiver mAclBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Log.d(TAG, "BluetoothDevice.ACTION_ACL_CONNECTED");
                mIsDeviceConnected = true;
                mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (mConnectedHeadset != null) {
                    mCurrentMode = mPreferences.getDeviceMode(mConnectedHeadset.getAddress());
                    Log.d(TAG, mConnectedHeadset.getName() + " connected. Mode is " + mCurrentMode);
                }
            }
            else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Log.d(TAG, "BluetoothDevice.ACTION_ACL_DISCONNECTED");
                // Mode 0 leaves the choice in start() to the settings alone.
                mCurrentMode = 0;
                mIsDeviceConnected = false;
            }
            // Each ACL event restarts the drop check, so the next startBluetooth takes a fresh
            // reference time.
            mScoErrorCheckTime = 0;
        }
    };

    public BluetoothHeadsetUtils(Context context, Handler handler)
    {
        mContext = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mHandler = handler;
        // Preliminary value; start() recomputes it.
        mUseVoiceRec = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        mPreferences = new BluetoothHeadsetPreferences(context);
        SettingsShared shared =  SettingsShared.getInstance();
        // Settings mode AUTO (also used when settings are unavailable) follows the per-device mode.
        // SCO and VOICE_RECOGNITION force their method.
        mSettingsBtMode = shared == null ? SettingsShared.BtMode.AUTO : shared.getInt(SettingsShared.KeyName.BLUETOOTH_HEADSET_MODE);
        // Both ACL filters go on one receiver, and the single unregister in release() removes
        // both.
        mContext.registerReceiver(mAclBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        mContext.registerReceiver(mAclBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        // Set before discovery, whose proxy callback arrives later and may overwrite it.
        mCurrentMode = 0;
        tryDiscoverConnectedHeadset();
    }

    /**
     * One-shot lookup for a headset connected before the ACL receiver existed: the proxy callback
     * copies the first connected device and its saved mode, then closes the proxy.
     */
    private void tryDiscoverConnectedHeadset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mBluetoothAdapter != null) {
                BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onServiceDisconnected(int profile) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        mBluetoothHeadset = (BluetoothHeadset) proxy;
                        List<BluetoothDevice> result = mBluetoothHeadset.getConnectedDevices();
                        if (result.size() > 0) {
                            mIsDeviceConnected = true;
                            mConnectedHeadset = result.get(0);
                            if (mConnectedHeadset != null) {
                                mCurrentMode = mPreferences.getDeviceMode(mConnectedHeadset.getAddress());
                                Log.d(TAG, mConnectedHeadset.getName() + " connected. Headset mode is " + mCurrentMode);
                            }
                        }
                        // Closing here and clearing the shared field leaves no profile proxy open
                        // from this lookup.
                        mBluetoothAdapter.closeProfileProxy(profile, proxy);
                        mBluetoothHeadset = null;
                    }
                };
                mBluetoothAdapter.getProfileProxy(mContext, serviceListener, BluetoothProfile.HEADSET);
            }
        }
    }

    /**
     * Registers three filters on the SCO receiver, enters call mode and starts the retry loop;
     * returns false only when there is no adapter.
     */
    private boolean startBluetooth() {
        Log.d(TAG, "startBluetooth");
        if (mBluetoothAdapter != null) {
            mContext.registerReceiver(mScoBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
            mContext.registerReceiver(mScoBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            // This action is sticky, so registering delivers the current SCO state at once; the
            // receiver ignores that initial disconnected state.
            mContext.registerReceiver(mScoBroadcastReceiver,  new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            mIsCountDownOn = true;
            startCountDown();
            mIsStarting = true;
            // Keeps an earlier reference time: a start at 5000 ms with a drop at 5300 ms gives 300
            // < 400 and switches the device to voice recognition.
            if (mScoErrorCheckTime == 0) mScoErrorCheckTime = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

    /**
     * Only requests the headset proxy; true means the request was accepted, and the receivers and
     * retry loop start later in mHeadsetProfileListener.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean startBluetooth11() {
        Log.d(TAG, "startBluetooth11");
        if (mBluetoothAdapter != null && mHeadsetProfileListener != null) {
            return mBluetoothAdapter.getProfileProxy(mContext,
                mHeadsetProfileListener,
                BluetoothProfile.HEADSET);
        }
        return false;
    }

    /**
     * Called only after a successful startBluetooth, so the receiver is registered; the one
     * unregister removes all three of its filters.
     */
    private void stopBluetooth() {
        Log.d(TAG, "stopBluetooth");
        if (mIsCountDownOn) {
            mIsCountDownOn = false;
            stopCountDown();
        }
        mContext.unregisterReceiver(mScoBroadcastReceiver);
        // Also cancels a request of the retry loop whose link is not up yet.
        mAudioManager.stopBluetoothSco();
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Resets the attempt count and posts the first attempt right away.
     */
    private void startCountDown()
    {
        mIsCountDownOn = true;
        mCountDownCount = 10;
        mHandler.post(mCountDownRun);
    }

    /**
     * Removing the callback also cancels a pending delayed attempt.
     */
    private void stopCountDown()
    {
        mIsCountDownOn = false;
        mHandler.removeCallbacks(mCountDownRun);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private BluetoothProfile.ServiceListener getBluetoothProfileServiceListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null;
        }

        // On connect, a headset already linked starts the retry loop at once; the receivers
        // registered afterwards follow later connection and audio changes.
        return new BluetoothProfile.ServiceListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                Log.d(TAG, "Profile listener onServiceConnected");
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                List<BluetoothDevice> result = mBluetoothHeadset.getConnectedDevices();
                if (result.size() > 0) {
                    // Note: We are only handling one headset at a time.
                    mConnectedHeadset = result.get(0);
                    Log.d(TAG, "Connected device: " + mConnectedHeadset.getAddress());
                    onHeadsetConnected();
                    mIsCountDownOn = true;
                    startCountDown11();
                    Log.d(TAG, "Start count down");
                }
                mContext.registerReceiver(mHeadsetBroadcastReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
                mContext.registerReceiver(mHeadsetBroadcastReceiver, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
                mHeadsetReceiverOn = true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onServiceDisconnected(int profile) {
                Log.d(TAG, "Profile listener onServiceDisconnected");
                // Losing the profile service runs the voice recognition teardown.
                stopBluetooth11();
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startCountDown11() {
        mIsCountDownOn = true;
        mCountDownCount = 10;
        mHandler.post(mCountDownRun11);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void stopCountDown11() {
        mIsCountDownOn = false;
        mHandler.removeCallbacks(mCountDownRun11);
    }

    /**
     * Does nothing while already started; mIsStarted takes the outcome, so a failed start can be
     * retried.
     */
    public boolean start() {
        if (!mIsStarted) {
            mIsStarted = true;
            // Depending on device we should use voice recognition method instead of SCO method by default.
            mUseVoiceRec = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    && (mSettingsBtMode == SettingsShared.BtMode.VOICE_RECOGNITION || mCurrentMode == SettingsShared.BtMode.VOICE_RECOGNITION)
                    && mSettingsBtMode != SettingsShared.BtMode.SCO; // but method not forced by settings

            if (!mUseVoiceRec) {
                mIsStarted = startBluetooth();
            }
            else {
                mIsStarted = startBluetooth11();
            }
        }
        return mIsStarted;
    }

    /**
     * Uses the mUseVoiceRec set by the last start(), so the same path that was started is torn
     * down.
     */
    public void stop() {
        if (mIsStarted) {
            mIsStarted = false;

            if (!mUseVoiceRec) {
                stopBluetooth();
            }
            else {
                stopBluetooth11();
            }
        }
    }

    /**
     * Stops and unregisters the headset tracking receiver; call once this helper is no longer used.
     */
    public void release() {
        stop();
        mContext.unregisterReceiver(mAclBroadcastReceiver);
    }

    public boolean isDeviceConnected() {
        return mIsDeviceConnected;
    }

    /**
     * True when the SCO method is in use; before any start() it reflects the constructor's
     * API-level value.
     */
    public boolean shouldWaitForHfp() {
        return !mUseVoiceRec;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void stopBluetooth11() {
        Log.d(TAG, "stopBluetooth11");
        if (mIsCountDownOn) {
            mIsCountDownOn = false;
            stopCountDown11();
        }
        if (mBluetoothHeadset != null) {
            mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
            if (mHeadsetReceiverOn) {
                mContext.unregisterReceiver(mHeadsetBroadcastReceiver);
                mHeadsetReceiverOn = false;
            }
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
                    mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
    }
}
