/*
 * Abstract HTTP API whose factory always returns LowHttpFeatureBase. Requests report progress
 * through IHttpCallback, and a callback throwing RequestCancelledException tells the request to
 * stop. State and Error are int constants.
 */
package com.brilabex.aura.feature.http;

import android.content.Context;
import androidx.annotation.IntDef;

import com.brilabex.aura.clazz.UploadData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class LowHttpFeature {

    public static LowHttpFeature createInstance(Context context) {
        return new LowHttpFeatureBase(context);
    }

    LowHttpFeature(){
    }

    /**
     * The context is ignored here.
     */
    public LowHttpFeature(Context context) {
    }

    /**
     * Source retention means only lint checks these values. At runtime any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({State.NONE, State.CONNECTING, State.SENDING, State.RECEIVING, State.DISCONNECTING,
            State.FINISHED, State.CANCELED, State.DATA})
    public @interface State {
        int NONE = 0;
        int CONNECTING = 1;
        int SENDING = 2;
        int RECEIVING = 3;
        int DISCONNECTING = 4;
        int FINISHED = 5;
        int CANCELED = 6;
        int DATA = 7;
    }

    public abstract String sendRequest(HttpRequestHelper requestHelper);
    public abstract void cancelRequest(int requestId);
    public abstract void cancelAllRequests();
    public abstract void shutdown();

    /**
     * In LowHttpFeatureBase these throw after shutdown or once BrilabexMain no longer exists, so a
     * request must treat the exception as a stop.
     */
    interface IHttpCallback {
        void onRequestFinished(int requestId);
        void updateState(int requestId, @State int state, int total) throws RequestCancelledException;
        void onReceive(int requestId, byte[] data, int dataSize) throws RequestCancelledException;

        void setResultCode(int requestId, int resultCode) throws RequestCancelledException;
        boolean getUploadData(int requestId, UploadData uploadData) throws RequestCancelledException;
    }

    /**
     * The codes are not contiguous (0, 1, 5, 6, 7, 10), so do not use them as array indexes or
     * loop over a range.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Error.NO_ERROR, Error.CANT_CONNECT, Error.NO_RESPONSE, Error.WRONG_RESPONSE, Error.FILE_ERROR, Error.CERTIFICATE})
    public @interface Error {
        int NO_ERROR = 0;
        int CANT_CONNECT = 1;
        int NO_RESPONSE = 5;
        int WRONG_RESPONSE = 6;
        int FILE_ERROR = 7;
        int CERTIFICATE = 10;
    }
}
