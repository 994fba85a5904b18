/*
 * Pairs result strings that arrive tagged with an integer id with the callback objects waiting for
 * them, whichever side arrives first. processCallback splits an incoming string at its last '?'
 * into payload and id, then either triggers and removes the listener registered under that id or
 * stores the payload in mCallbacks. add works the other way round: it delivers a stored payload at
 * once or registers the listener. Both maps are read and changed only under mDataLock.
 */
package com.brilabex.sdk.api.callback;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class CallbacksManager {

    private static CallbacksManager sInstance;

    /**
     * Listeners are held weakly, so registering here does not keep a callback object alive.
     */
    private SparseArray<WeakReference<SdkCallbackBase>> mListeners = new SparseArray<>();
    /**
     * Payloads that arrived before their listener, keyed by id; add consumes and removes them.
     */
    private SparseArray<String> mCallbacks = new SparseArray<>();
    private Object mDataLock = new Object();

    private CallbacksManager()
    {

    }

    public static synchronized CallbacksManager getInstance() {
        if (sInstance == null) {
            sInstance = new CallbacksManager();
        }

        return sInstance;
    }

    /**
     * A stored payload fires the callback synchronously on the caller's thread while the lock is
     * held, and is then removed so it is delivered once; otherwise a new registration replaces any
     * earlier listener with the same id.
     */
    public void add(int callbackId, SdkCallbackBase callback) {
        synchronized (mDataLock) {
            String data = mCallbacks.get(callbackId);

            if (data != null) {
                callback.triggerCallback(data);
                mCallbacks.remove(callbackId);
            } else {
                WeakReference<SdkCallbackBase> weakReference = new WeakReference<>(callback);
                mListeners.put(callbackId, weakReference);
            }
        }
    }

    public synchronized void processCallback(String data) {
        // The last '?' is used so the payload itself may contain '?'. Example: "{...}?7" gives id
        // 7 and payload "{...}". A string without '?', an unparsable suffix or a negative id is
        // ignored.
        int separator = data.lastIndexOf('?');

        if (separator != -1) {
            int callbackId;
            try {
                callbackId = Integer.parseInt(data.substring(separator + 1));
            }
            catch(Exception ex)
            {
                return;
            }

            if(callbackId >= 0) {
                synchronized (mDataLock) {
                    data = data.substring(0, separator);

                    WeakReference<SdkCallbackBase> reference = mListeners.get(callbackId);
                    if (reference != null) {
                        SdkCallbackBase callback = reference.get();
                        if (callback != null) {
                            callback.triggerCallback(data);
                            mListeners.remove(callbackId);
                        }
                    } else { //It's possible the data received before callback object has been created.
                        mCallbacks.put(callbackId, data);
                    }
                }
            }
        }
    }

}
