/*
 * Keeps a list of remote SDK callbacks and passes each engine event, sound state change and TTS
 * text to all of them. Every notifier wraps its single call in a CallbackCall and hands it to
 * broadcast, which walks the list once between beginBroadcast and finishBroadcast. Registration
 * and broadcasting share mCallbacks, which does its own locking.
 */
package com.brilabex.aura;

import android.os.Binder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.brilabex.aura.feature.sound.OnSoundEventListener;
import com.brilabex.aura.feature.tts.OnTtsListener;

/**
 * The binder BrilabexService hands to bound clients in its own process. Registered SDK callbacks
 * receive engine events and the sound and TTS notifications.
 */
public class BrilabexSdkService extends Binder implements OnSoundEventListener, OnTtsListener {

    /**
     * The SDK callback here is com.brilabex.sdk.aidl.IRemoteServiceCallback, not the one of this package.
     */
    private final RemoteCallbackList<com.brilabex.sdk.aidl.IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<>();

    public BrilabexSdkService(BrilabexService service) {
        super();
    }

    /**
     * RemoteCallbackList keys entries by the callback's binder and drops a callback whose process
     * dies, without a call to unregisterCallback.
     */
    public void registerCallback(com.brilabex.sdk.aidl.IRemoteServiceCallback cb) {
        mCallbacks.register(cb);
    }

    public void unregisterCallback(com.brilabex.sdk.aidl.IRemoteServiceCallback cb) {
        mCallbacks.unregister(cb);
    }

    /**
     * The parameters are final so the anonymous CallbackCall can capture them; every registered
     * callback receives the same event and data.
     */
    public void broadcastEvent(final int event, final String data) {
        broadcast(new CallbackCall() {
            @Override
            public void call(com.brilabex.sdk.aidl.IRemoteServiceCallback cb) throws RemoteException {
                cb.sendEvent(event, data);
            }
        });
    }

    @Override
    public void onSoundEvent(final boolean playing) {
        broadcast(new CallbackCall() {
            @Override
            public void call(com.brilabex.sdk.aidl.IRemoteServiceCallback cb) throws RemoteException {
                cb.soundMutex(playing);
            }
        });
    }

    @Override
    public void onTts(final String text) {
        broadcast(new CallbackCall() {
            @Override
            public void call(com.brilabex.sdk.aidl.IRemoteServiceCallback cb) throws RemoteException {
                cb.ttsData(text);
            }
        });
    }

    /**
     * One call on one callback, so the loop and its error handling in broadcast are written only
     * once.
     */
    private interface CallbackCall {
        void call(com.brilabex.sdk.aidl.IRemoteServiceCallback cb) throws RemoteException;
    }

    /**
     * Synchronized because a RemoteCallbackList allows one broadcast at a time, and engine, sound
     * and TTS events come from different threads. A failing callback is logged and the others
     * are still called.
     */
    private synchronized void broadcast(CallbackCall call) {
        int count = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    call.call(mCallbacks.getBroadcastItem(i));
                } catch (RemoteException e) {
                    BrilabexApplication.logException(e);
                }
            }
        } finally {
            // In finally because a broadcast left open makes the next beginBroadcast throw.
            mCallbacks.finishBroadcast();
        }
    }
}
