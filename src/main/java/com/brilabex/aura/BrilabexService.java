/*
 * Runs a bound, sticky foreground service that loads the ApplicationAPI native library and
 * initializes the SDK Api through private static methods reached by reflection. It relays each Api
 * event to in-process callbacks, to the bound remote connection and as broadcasts. Events enter
 * through the ApiCallback built in initSdk, and sendSdkEvent fans them out. Binding sets mRemote
 * and the static mIsBound flag, which gate the remote path, and attaches the sound and TTS
 * listeners to mRemote. onDestroy tears down in order: listeners, Api, library, then receiver.
 */
package com.brilabex.aura;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.brilabex.sdk.api.Api;
import com.brilabex.sdk.api.ApiCallback;
import com.brilabex.sdk.api.events.ApiEvents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BrilabexService extends HelperService {
    private static final String LOG_TAG = BrilabexService.class.getCanonicalName();
    /**
     * Static, so isBound reports the binding state without a service instance; it is set on bind
     * or rebind and cleared on unbind.
     */
    private static boolean mIsBound = false;
    /**
     * Held statically so sendEventAppExit can raise an exit event without an instance; it is null
     * before initSdk and after closeApi, and then that method does nothing.
     */
    private static ApiCallback sApiCallback = null;
    /**
     * The single binder object handed to clients; mRemote points to it only while a client is
     * bound.
     */
    private final BrilabexSdkService mRemoteConn = new BrilabexSdkService(this);
    private ArrayList<ApiCallback> mCallbackList;
    private BrilabexSdkService mRemote;
    public static boolean sAppExitCalled = false;
    private RemoteSdkReceiver mRemoteSdkReceiver = null;

    private void registerRemoteSdkReceiver() {
        // The null check means repeat calls from onCreate and onStartCommand register the receiver
        // only once.
        if (mRemoteSdkReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.brilabex.intent.action.minimize_remote");
            mRemoteSdkReceiver =  new RemoteSdkReceiver();
            registerReceiver(mRemoteSdkReceiver, intentFilter);
        }
    }

    /**
     * Called from both onCreate and onStartCommand, so each start command builds a new callback
     * and runs the Api init again.
     */
    private void initSdk() {
        sApiCallback = new ApiCallback() {
            @Override
            public void onEvent(int nEvent, String data) {
                // EVENT_APP_STARTED also broadcasts app_started, and EVENT_APP_EXIT marks exit so
                // sendEventAppExit will not send it again; every event is still forwarded below.
                if (nEvent == ApiEvents.EVENT_APP_STARTED) {
                    sendEvent("com.brilabex.intent.action.app_started");
                } else if (nEvent == ApiEvents.EVENT_APP_EXIT) {
                    sAppExitCalled = true;
                }

                sendSdkEvent(nEvent, data);
            }
        };

        setApiCallback(sApiCallback);

        // Init the Api on another thread and wait for it only up to a timeout
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The task only logs whether initApi reported success; its null result is never used.
        Future<Object> future = executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                Log.d(LOG_TAG, "Init Api " + (initApi() ? "successful" : "failed"));
                return null;
            }
        });
        // The thread ends once the init has run.
        executor.shutdown();
        try {
            // Blocks the calling thread for at most 1500 ms. A timeout or an exception thrown by
            // the init lands in the catch and is logged, and a timed-out init keeps running on the
            // executor thread.
            future.get(1500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            BrilabexApplication.logException(e);
        }
    }

    private void setApiCallback(ApiCallback apiCallback) {
        try {
            // Hands the callback to the static nInitJavaObjects, which is why invoke gets null as
            // its receiver; reflection failures are only logged.
            Method m = Api.class.getDeclaredMethod("nInitJavaObjects", new Class[]{ApiCallback.class});
            m.setAccessible(true);
            m.invoke(null, apiCallback);
        } catch (NoSuchMethodException e) {
            BrilabexApplication.logException(e);
        } catch (InvocationTargetException e) {
            BrilabexApplication.logException(e);
        } catch (IllegalAccessException e) {
            BrilabexApplication.logException(e);
        }
    }

    private boolean initApi() {
        try {
            Method m = Api.class.getDeclaredMethod("nInitApi", new Class[]{String.class, boolean.class});
            m.setAccessible(true);
            // Passes the app's lib directory under /data/data and false; a positive result counts
            // as success, so 1 gives true while 0 or -1 give false.
            int nRes = ((Integer) m.invoke(null, "/data/data/" + getPackageName() + "/lib", false)).intValue();

            return nRes > 0;
        } catch (NoSuchMethodException e) {
            BrilabexApplication.logException(e);
        } catch (InvocationTargetException e) {
            BrilabexApplication.logException(e);
        } catch (IllegalAccessException e) {
            BrilabexApplication.logException(e);
        }

        // Reached only when reflection throws, so any reflection failure reads as a failed init.
        return false;
    }

    private void closeApi() {
        try {
            Method m = Api.class.getDeclaredMethod("nCloseApi");
            m.setAccessible(true);
            m.invoke(null);
        } catch (NoSuchMethodException e) {
            BrilabexApplication.logException(e);
        } catch (InvocationTargetException e) {
            BrilabexApplication.logException(e);
        } catch (IllegalAccessException e) {
            BrilabexApplication.logException(e);
        }

        // Cleared even if the close call threw, so sendEventAppExit stops firing after teardown.
        sApiCallback = null;
    }

    private void sendEvent(String intentAction) {
        sendBroadcast(new Intent(intentAction));
    }

    private void sendSdkEvent(int nEvent, String strParam) {
        // Local callbacks get every event first, in registration order, whether or not a client is
        // bound.
        for (ApiCallback c : mCallbackList) {
            if(!mCallbackList.isEmpty()) {
                c.onEvent(nEvent,strParam);
            }
        }

        // Read once: the client may unbind on another thread meanwhile.
        BrilabexSdkService remote = mRemote;
        if (mIsBound && remote != null) {
            // A "minimize" parameter also broadcasts minimize_local, the same request
            // bringApplicationToBackground sends.
            if (strParam != null && strParam.equals("minimize")) {
                Intent sdkMinimizeIntent = new Intent("com.brilabex.intent.action.minimize_local");
                sendBroadcast(sdkMinimizeIntent);
            }

            remote.broadcastEvent(nEvent, strParam);
        }
    }

    public static boolean isBound() {
        return mIsBound;
    }

    public static void sendEventAppExit() {
        // Sends exit at most once. It is skipped if native code already reported it or the Api
        // was closed.
        if (!sAppExitCalled && sApiCallback != null) {
            sApiCallback.onEvent(ApiEvents.EVENT_APP_EXIT, null);
            sAppExitCalled = true;
        }
    }

    private void registerSoundListeners() {
        // Reads mRemote at call time, so the deferred registration in onBind picks up whatever
        // connection is set when BrilabexMain appears.
        BrilabexMain.getFeature().getSoundFeature().setOnSoundEventListener(mRemote);
        BrilabexMain.getFeature().getTtsFeature().setOnTtsListener(mRemote);
    }

    private void unregisterSoundListeners() {
        // Skipped when BrilabexMain does not exist, because both features are reached through it.
        if (BrilabexMain.exists()) {
            BrilabexMain.getFeature().getSoundFeature().setOnSoundEventListener(null);
            BrilabexMain.getFeature().getTtsFeature().setOnTtsListener(null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Reuses the single mRemoteConn binder; a second bind while already bound keeps the
        // existing reference.
        if (mRemote == null) {
            mRemote = mRemoteConn;
            mIsBound = true;
        }
        // The sound and TTS listeners need BrilabexMain. If it does not exist yet, registration is
        // deferred until it is created.
        if (BrilabexMain.exists()) {
            registerSoundListeners();
        } else {
            BrilabexMain.addBrilabexMainCreatedListener(new BrilabexMain.OnBrilabexMainCreatedListener() {
                @Override
                public void onBrilabexMainCreated() {
                    registerSoundListeners();
                }
            });
        }

        return mRemote;
    }

    @Override
    public void onRebind(Intent i) {
        // Android calls this only because onUnbind returns true; it restores the same binder and
        // bound flag that onUnbind cleared.
        if (mRemote == null) {
            mRemote = mRemoteConn;
            mIsBound = true;
        }
        super.onRebind(i);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mIsBound = false;
        mRemote = null;
        return true;
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "BrilabexService created");

        super.onCreate();

        // The library is loaded before initSdk, whose reflective calls go into Api.
        BrilabexMain.loadNativeLib(this, "ApplicationAPI");

        mCallbackList = new ArrayList<>();
        initSdk();
        registerRemoteSdkReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        initSdk();
        registerRemoteSdkReceiver();
        startForegroundDefault();

        // START_STICKY makes the system recreate the service after it is killed, which runs
        // onStartCommand and so initSdk again.
        return START_STICKY;
    }

    void bringApplicationToBackground() {
        Intent sdkMinimizeIntent = new Intent("com.brilabex.intent.action.minimize_local");
        sendBroadcast(sdkMinimizeIntent);
    }

    public void registerCallback(ApiCallback apiCallback) {
        // contains compares with equals, so registering the same callback twice keeps one entry;
        // unregisterCallback ignores a callback that is not in the list.
        if (!mCallbackList.contains(apiCallback)) {
            mCallbackList.add(apiCallback);
        }
    }

    public void unregisterCallback(ApiCallback apiCallback) {
        mCallbackList.remove(apiCallback);
    }

    public void broadcastEvent(int event, String data) {
        // Forwards straight to mRemote without the bound check that sendSdkEvent makes.
        mRemote.broadcastEvent(event, data);
    }

    @Override
    public void onDestroy() {
        unregisterSoundListeners();
        sendEvent("com.brilabex.intent.action.onDestroy");
        // The Api is closed before ApplicationAPI is unloaded, and the sound listeners are
        // detached before either step.
        closeApi();
        BrilabexMain.unloadNativeLib("ApplicationAPI");
        if (mRemoteSdkReceiver != null)
        {
            unregisterReceiver(mRemoteSdkReceiver);
            mRemoteSdkReceiver = null;
        }

        Log.d(LOG_TAG, "BrilabexService destroyed");

        super.onDestroy();
    }
}
