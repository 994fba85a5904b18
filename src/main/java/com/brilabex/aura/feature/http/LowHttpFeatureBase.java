package com.brilabex.aura.feature.http;

import android.content.Context;
import android.util.SparseArray;

import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.clazz.UploadData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests on a fixed pool of four threads and forwards their progress to BrilabexMain.
 */
class LowHttpFeatureBase extends LowHttpFeature implements LowHttpFeature.IHttpCallback {

    private static final int THREADS_COUNT = 4;

    private final ExecutorService mThreadExecutor;
    /**
     * Changed from the caller's and the pool's threads, so every access holds this object's lock.
     */
    private SparseArray<HttpRequestRunnable> mRunnables;
    /**
     * Nothing sets this back to true. After shutdown, every callback of every request on this
     * instance throws.
     */
    private boolean bReceiving = true;


    LowHttpFeatureBase(Context context) {
        mThreadExecutor = Executors.newFixedThreadPool(THREADS_COUNT);
        mRunnables = new SparseArray<>();

    }

    @Override
    public String sendRequest(HttpRequestHelper requestHelper) {
        HttpRequestRunnable httpRequest = new HttpRequestRunnable(requestHelper, this);
        synchronized (this) {
            mRunnables.put(requestHelper.getId(), httpRequest);
        }

        // A synchronous request blocks the caller until it completes.
        if (requestHelper.isSynchronous()) {
            httpRequest.run();
            return httpRequest.getResponse();
        } else {
            mThreadExecutor.execute(httpRequest);
            return "";
        }
    }

    @Override
    public synchronized void cancelRequest(int requestId) {
        HttpRequestRunnable runnable = mRunnables.get(requestId);
        if (runnable != null) {
            runnable.cancelRequest();
        }
    }

    @Override
    public synchronized void cancelAllRequests() {
        // Running and queued requests are not interrupted. Each one stops at its next check and
        // reports itself cancelled, as after cancelRequest; later requests run as usual.
        for (int i = 0; i < mRunnables.size(); i++) {
            mRunnables.valueAt(i).cancelRequest();
        }
    }

    @Override
    public synchronized void onRequestFinished(int requestId) {
        mRunnables.delete(requestId);
    }

    @Override
    public synchronized void updateState(int requestId, @LowHttpFeature.State int state, int total) throws RequestCancelledException {
        // The callbacks are synchronized, so calls into BrilabexMain from the pool threads are
        // serialized. If BrilabexMain no longer exists, the request is treated as cancelled.
        if (bReceiving && BrilabexMain.exists()) {
            BrilabexMain.getInstance().UpdateHttpRequestState(requestId, state, total);
        } else {
            throw new RequestCancelledException();
        }
    }

    @Override
    public synchronized void onReceive(int requestId, byte[] data, int dataSize) throws RequestCancelledException {
        if (bReceiving && BrilabexMain.exists()) {
            BrilabexMain.getInstance().HttpOnReceive(requestId, data, dataSize);
        } else {
            throw new RequestCancelledException();
        }
    }

    @Override
    public synchronized void setResultCode(int requestId, int resultCode) throws RequestCancelledException {
        if (bReceiving && BrilabexMain.exists()) {
            BrilabexMain.getInstance().SetHttpResultCode(requestId, resultCode);
        } else {
            throw new RequestCancelledException();
        }
    }

    @Override
    public synchronized boolean getUploadData(int requestId, UploadData uploadData) throws RequestCancelledException {
        if (bReceiving && BrilabexMain.exists()) {
            return BrilabexMain.getInstance().GetUploadData(requestId, uploadData);
        } else {
            throw new RequestCancelledException();
        }
    }

    @Override
    public void shutdown() {
        synchronized (this) {
            bReceiving = false;
        }
        cancelAllRequests();

        // Requests already queued may still start, but they fail at their first callback because
        // receiving ended first.
        mThreadExecutor.shutdown();

        boolean bDone = false;

        try {
            // Waits at most 500 ms. On interrupt, bDone stays false and shutdownNow interrupts the
            // workers.
            bDone = mThreadExecutor.awaitTermination(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            BrilabexApplication.logException(e);
        }

        if (!bDone) {
            mThreadExecutor.shutdownNow();
        }
    }
}
