package com.brilabex.aura.embedded;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.brilabex.aura.BrilabexActivityCore;
import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.BrilabexSdkService;
import com.brilabex.aura.BrilabexService;
import com.brilabex.aura.BrilabexTextureView;
import com.brilabex.sdk.aidl.IRemoteServiceCallback;
import com.brilabex.sdk.api.Api;
import com.brilabex.sdk.api.callback.CallbacksManager;
import com.brilabex.sdk.api.events.ApiEvents;

/**
 * Inner wrapper implementation for {@link BrilabexFragment} and {@link BrilabexFragmentSupportV4}
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class BrilabexFragmentInner {

    /**
     * Uses the Api class name so these messages share its log tag.
     */
    private static final String LOG_TAG = Api.class.getCanonicalName();

    private Activity mAndroidActivity = null;
    private BrilabexActivityCore mActivity = null;
    private BrilabexSdkService mService = null;
    private BrilabexTextureView mSygTexView = null;
    private IApiCallback mCallback;
    private OnSoundListener mSoundListener;
    private OnTtsListener mTtsListener;
    /**
     * Set after an unexpected disconnect so that the next onResume binds again.
     */
    private boolean mReconnect = false;
    /**
     * True while no binding is held, so unbindSdk neither unbinds the same connection twice nor
     * one that was never bound.
     */
    private boolean mDisconnected = true;
    private boolean mAutoCloseNavigation = true;

    /**
     * EVENT_APP_STARTED and EVENT_APP_EXIT are logged here and still reach IApiCallback. Only
     * EVENT_CALLBACK goes to CallbacksManager instead of the callback.
     */
    private IRemoteServiceCallback mRemoteCallback = new IRemoteServiceCallback.Stub() {
        @Override
        public void sendEvent(int event, String properties) throws RemoteException {
            switch (event) {
                case ApiEvents.EVENT_APP_STARTED:
                    Log.d(LOG_TAG, "EVENT_APP_STARTED (EMBDED)");

                    break;
                case ApiEvents.EVENT_APP_EXIT:
                    Log.d(LOG_TAG, "EVENT_APP_EXIT (EMBDED)");

                    try {
                        // Failures are only logged, so the exit event still reaches the callback
                        // below.
                        unbindSdk();
                    } catch (Exception e) {
                        BrilabexApplication.logException(e);
                    }

                    break;
            }

            // EVENT_CALLBACK carries a callback payload for the callbacks manager
            if (event == ApiEvents.EVENT_CALLBACK) {
                CallbacksManager.getInstance().processCallback(properties);
            } else if (mCallback != null) {
                mCallback.onEvent(event, properties);
            }
        }

        @Override
        public void soundMutex(boolean inMute) throws RemoteException {
            // With no listener set, mute changes are dropped.
            if (mSoundListener != null) {
                mSoundListener.onSound(inMute);
            }
        }

        @Override
        public void ttsData(String inData) throws RemoteException {
            if (mTtsListener != null) {
                mTtsListener.onTts(inData);
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder inService) {

            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.
            mService = (BrilabexSdkService) inService;

            try {
                Log.d(LOG_TAG, "The service is now connected (EMBDED)!");
                // If registration throws, the flags keep their old values and onServiceConnected
                // is not reported. The exception is only logged.
                mService.registerCallback(mRemoteCallback);

                // Clearing both flags lets a later unbindSdk release this binding.
                mReconnect = false;
                mDisconnected = false;

                if (mCallback != null) {
                    mCallback.onServiceConnected();
                }

            } catch (Exception e) {
                BrilabexApplication.logException(e);
            }
        }

        public void onServiceDisconnected(ComponentName className) {

            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            try {
                Log.d(LOG_TAG, "The connection to the service got disconnected unexpectedly (EMBDED)!");
                mService.unregisterCallback(mRemoteCallback);
                mReconnect = true;

                if (mCallback != null) {
                    mCallback.onServiceDisconnected();
                }
            } catch (Exception e) {
                BrilabexApplication.logException(e);
            }

            // Cleared last. The binding itself stays held, so unbindSdk still releases it.
            mService = null;
        }
    };

    private void bindSdk() {
        // Before onCreateView there is no activity, so no binding is made.
        if (mAndroidActivity == null)
            return;

        Intent i = new Intent(mAndroidActivity, BrilabexService.class);
        mAndroidActivity.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        // The binding is held from here on, connected or not, until unbindSdk releases it.
        mDisconnected = false;
    }

    private void unbindSdk() {
        // Unbinds at most once per binding, whether or not the service is connected. It needs an
        // activity and mDisconnected still false, otherwise it does nothing.
        if (mAndroidActivity != null && !mDisconnected) {
            mAndroidActivity.unbindService(mConnection);
            mDisconnected = true;
        }
    }

    public void setAndroidActivity(Activity inAndroidActivity) {
        mAndroidActivity = inAndroidActivity;
    }

    public void onActivityCreated(Bundle inSavedInstanceState) {
        // mActivity is null until onCreateView has run.
        mActivity.onCreate(mSygTexView);
    }

    public View onCreateView() {
        // The view and core are created once and reused, so a recreated fragment view keeps the
        // same BrilabexActivityCore.
        if (mSygTexView == null) {
            mActivity = new BrilabexActivityCore(mAndroidActivity);
            mSygTexView = new BrilabexTextureView(mAndroidActivity, mActivity);
        }

        return mSygTexView;
    }

    public void onStart() {
        mActivity.onStart();
    }

    public void onStop() {
        mActivity.onStop();
    }

    public void onPause() {
        mActivity.onPause();
    }

    public void onResume() {
        mActivity.onResume();
        // Binds here only after an unexpected disconnect. The first bind comes from startNavi.
        if (mReconnect) {
            bindSdk();
        }
    }

    public void onDestroy() {

        // With auto shutdown off, destroy leaves the service bound and the core alive until
        // shutdownNavigation is called.
        if (mAutoCloseNavigation) {
            unbindSdk();
            if (mActivity != null)
                mActivity.onDestroy();
        }
    }

    public void onActivityResult(int inRequestCode, int inResultCode, Intent inData) {
        mActivity.onActivityResult(inRequestCode, inResultCode, inData);
    }

    public Dialog onCreateDialog(int id) {
        return mActivity.onCreateDialog(id);
    }

    public void onPrepareDialog(int id, Dialog dialog) {
        mActivity.onPrepareDialog(id, dialog);
    }

    public void onNewIntent(Intent inIntent) {
        mActivity.onNewIntent(inIntent);
    }

    public void startNavi() {
        mActivity.startNavi();
        // Apart from a rebind in onResume, this is the only place a binding starts.
        bindSdk();
    }

    public void endApplication(int code) {
        try {
            // Exceptions are logged and never reach the caller.
            Api.endApplication(code);
        } catch (Exception e) {
            BrilabexApplication.logException(e);
        }
    }

    public void onLowMemory() {
        mActivity.onLowMemory();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mActivity.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mActivity.onKeyUp(keyCode, event);
    }

    public void setCallback(IApiCallback callback) {
        mCallback = callback;
    }

    public void setOnSoundListener(OnSoundListener soundListener) {
        mSoundListener = soundListener;
    }

    public void setOnTtsListener(OnTtsListener ttsListener) {
        mTtsListener = ttsListener;
    }

    /**
     * Set to true if navigation should be closed when activity is destroyed.
     * If set to false {@link #shutdownNavigation()} should be called or service will stay active even
     * when application is closed.
     */
    void setAutoShutdownNavigation(boolean enable) {
        mAutoCloseNavigation = enable;
    }

    /**
     * Sets the id and notification used for the foreground navigation service.
     */
    void setServiceNotification(int foreground_id, Notification notification) {
        EmbeddedProperties.getInstance().setServiceProperties(foreground_id, notification);
    }

    /**
     * Only has an effect when {@link #setAutoShutdownNavigation(boolean)} was set to false.
     *
     * Shuts down service, should be called when application is exiting or when navigation service
     * is no more needed.
     */
    void shutdownNavigation() {
        // Acts only when auto shutdown is off, so onDestroy and this method never both tear down.
        if (!mAutoCloseNavigation) {
            unbindSdk();
            if (mActivity != null)
                mActivity.onDestroy();
        }
    }

    /**
     * Enables or disables the route notification.
     */
    void enableRouteNotification(boolean enable) {
        // Goes through the global BrilabexMain feature rather than this wrapper's core.
        BrilabexMain.getFeature().getHudFeature().enableRouteNotification(enable);
    }

    public interface OnSoundListener {
        void onSound(boolean isMuted);
    }

    public interface OnTtsListener {
        void onTts(String data);
    }

}
