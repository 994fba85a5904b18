/*
 * Executes one HTTP request described by an HttpRequestHelper and reports its progress through a
 * LowHttpFeature callback. run builds the URL from host, script and query variables, then opens
 * and configures an HttpURLConnection. It writes a text body, binary upload chunks pulled from the
 * callback, or both, then connects and reads the response. A phase field records how far the
 * connection got, so an I/O failure maps to a connect or receive error. cancelRequest sets a
 * volatile flag that run checks between steps and in the read loop, and the finally block reports
 * the outcome, disconnects and updates the traffic counter.
 */
package com.brilabex.aura.feature.http;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.clazz.UploadData;
import com.brilabex.aura.settings.SettingsIni;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

class HttpRequestRunnable implements Runnable {

    /**
     * Source-retention annotation used only as a namespace for int constants; mCurrentPhase holds
     * one of them so updateStateError can tell how far the connection got.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface Phase {
        int INIT = 0;
        int CONN_OPEN = 1;
        int CONNECTED = 2;
    }

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    private static final int RECEIVE_BUFF_SIZE = 2048;

    private static final char SLASH = '/';

    /**
     * Codes compared with mRequest.getMethod(); any other value is sent as GET by getRequestMethod
     * but is not treated as GET by getURL or getRequest.
     */
    private static final int METHOD_GET = 1;
    private static final int METHOD_POST = 2;
    private static final int METHOD_PUT = 3;

    private static final String LOG_TAG = HttpRequestRunnable.class.getSimpleName();

    private final HttpRequestHelper mRequest;
    private final LowHttpFeature.IHttpCallback mHttpCallback;
    private final String mParamQuery;
    private final boolean mDebug;
    /**
     * Volatile because cancelRequest is called from another thread while run is reading or
     * writing.
     */
    private volatile boolean mCanceled = false;
    private int mCurrentPhase;
    private String mResponse;

    HttpRequestRunnable(@NonNull HttpRequestHelper request, LowHttpFeature.IHttpCallback callback) {
        mRequest = request;
        mHttpCallback = callback;

        // Computed once here; getURL appends it to the URL for GET, and getRequest sends it as the
        // body prefix for other methods.
        mParamQuery = getParamQuery();
        // Placeholder returned by getResponse unless a synchronous request has read a body.
        mResponse = "XXERRORXX";
        mDebug = SettingsIni.getInstance().getAndroidDebug();
    }

    /**
     * The callback may throw RequestCancelledException; it is only logged, so a state report never
     * aborts run or its finally block.
     */
    private void updateState(int state, int detailedState) {
        try {
            mHttpCallback.updateState(mRequest.getId(), state, detailedState);
        } catch (RequestCancelledException e) {
            BrilabexApplication.logException(e);
        }
    }

    /**
     * INIT and CONN_OPEN mean no connection was made yet, so CANT_CONNECT is reported; CONNECTED
     * means the failure happened while getting the response.
     */
    private void updateStateError() {
        switch (mCurrentPhase) {
            case Phase.INIT:
            case Phase.CONN_OPEN:
                updateState(LowHttpFeature.State.CONNECTING, LowHttpFeature.Error.CANT_CONNECT);
                break;
            case Phase.CONNECTED:
                updateState(LowHttpFeature.State.RECEIVING, LowHttpFeature.Error.NO_RESPONSE);
                break;
        }
    }

    /**
     * Handles three modes: asynchronous binary forwards each chunk as it arrives, asynchronous
     * text forwards the whole body once at the end, and synchronous stores the body in mResponse.
     * Returns false if cancellation stopped the loop.
     */
    private boolean readBytes(InputStream inputStream) throws IOException,
            RequestCancelledException {
        boolean binaryReceiver = mRequest.isBinaryReceiver();
        boolean synchronous = mRequest.isSynchronous();

        int intBytesCount;
        ByteArrayOutputStream responseArray = new ByteArrayOutputStream();
        byte[] byteBuff = new byte[RECEIVE_BUFF_SIZE];

        // read runs before the flag is checked, so a chunk read just after cancellation is
        // dropped, and a blocking read is bounded only by the read timeout.
        while ((intBytesCount = inputStream.read(byteBuff)) != -1 && !mCanceled) {
            responseArray.write(byteBuff, 0, intBytesCount);
            if (binaryReceiver && !synchronous) {
                // The same byteBuff array is refilled by the next read, so the receiver has to use
                // the first intBytesCount bytes before returning.
                mHttpCallback.onReceive(mRequest.getId(), byteBuff, intBytesCount);
                responseArray.reset();
            }
        }

        if (!binaryReceiver && !synchronous) {
            byte[] buffer = responseArray.toByteArray();
            mHttpCallback.onReceive(mRequest.getId(), buffer, buffer.length);
        }

        if (synchronous) {
            byte[] buffer = responseArray.toByteArray();
            // Decoded with the platform default charset.
            mResponse = new String(buffer);
        }

        return !mCanceled;
    }

    private URL getURL() throws MalformedURLException {
        StringBuilder urlBuilder = new StringBuilder();

        String urlHost = mRequest.getHost();
        if (!urlHost.startsWith(HTTP_PREFIX) && !urlHost.startsWith(HTTPS_PREFIX)) {
            urlBuilder.append(HTTPS_PREFIX);
        }

        urlBuilder.append(urlHost);

        String script = mRequest.getScript();
        if (!TextUtils.isEmpty(script)) {
            // The branches leave exactly one slash between host and script whether each side has a
            // slash or not.
            char urlHostLastChar = urlBuilder.charAt(urlBuilder.length() - 1);
            if (urlHostLastChar != SLASH) {
                if (script.charAt(0) != SLASH) {
                    urlBuilder.append(SLASH).append(script);
                } else {
                    urlBuilder.append(script);
                }
            } else {
                if (script.charAt(0) == SLASH) {
                    urlBuilder.deleteCharAt(urlBuilder.length() -1);
                }
                urlBuilder.append(script);
            }
        }

        // Only GET carries the query in the URL; other methods send it in the body through
        // getRequest.
        if (!TextUtils.isEmpty(mParamQuery) && mRequest.getMethod() == METHOD_GET) {
            urlBuilder.append('?').append(mParamQuery);
        }

        return new URL(urlBuilder.toString());
    }

    private String getRequestMethod() {
        String requestMethod;

        switch (mRequest.getMethod()) {
            case METHOD_GET:
            default:
                requestMethod = "GET";
                break;
            case METHOD_POST:
                requestMethod = "POST";
                break;
            case METHOD_PUT:
                requestMethod = "PUT";
                break;
        }

        return requestMethod;
    }


    /**
     * For POST and PUT, the query and body are joined with no separator, so query "a=1" and body
     * "x" give "a=1x". An empty result means nothing is written.
     */
    private String getRequest() {
        if (mRequest.getMethod() == METHOD_GET) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(mParamQuery);

        String body = mRequest.getBody();
        if (!TextUtils.isEmpty(body)) {
            builder.append(body);
        }

        return builder.toString();
    }

    /**
     * Names and values are appended as given, without URL encoding. Variables (a,1),(b,2) give
     * "a=1&b=2", and an empty list gives "".
     */
    private String getParamQuery() {
        List<HttpRequestHelper.Variable> variables = mRequest.getVariables();
        // Create query parameters
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (HttpRequestHelper.Variable var : variables) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(var.name).append("=").append(var.value);
        }

        return sb.toString();
    }

    /**
     * Accepts codes 200 through 206 inclusive.
     */
    private boolean isResponseOk(int responseCode) {
        return responseCode >= HttpURLConnection.HTTP_OK
                && responseCode <= HttpURLConnection.HTTP_PARTIAL;
    }

    private void debugLog(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    @Override
    public void run() {
        // Stays 0 if run fails before a response arrives, which keeps httpOk false.
        int responseCode = 0;

        mCurrentPhase = Phase.INIT;
        updateState(LowHttpFeature.State.NONE, LowHttpFeature.Error.NO_ERROR);

        TrafficCounter.getInstance().update();

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        boolean httpOk = false;

        try {
            URL url = getURL();
            // A URL without a host is rejected here so it goes through the CANT_CONNECT handler.
            if (url.getHost() == null) {
                throw new MalformedURLException(url.toString());
            }
            urlConnection = (HttpURLConnection) url.openConnection();
            mCurrentPhase = Phase.CONN_OPEN;
            // If the request was canceled already, everything below is skipped and finally reports
            // CANCELED.
            if (!mCanceled) {
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(20000 /* milliseconds */);
                urlConnection.setRequestMethod(getRequestMethod());
                urlConnection.setDoInput(true);

                for (HttpRequestHelper.Variable pair : mRequest.getHeaderVariables()) {
                    urlConnection.setRequestProperty(pair.name, pair.value);
                }
                if (mRequest.isPacked()) {
                    urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                }
                String request = getRequest();
                // Opening the connection's output stream sends the request, so headers must be set
                // before this point.
                if (!TextUtils.isEmpty(request)) {
                    //Send the request
                    urlConnection.setDoOutput(true);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
                    writer.write(request);
                    writer.flush();
                    writer.close();
                }

                // Pulls chunks into one reused UploadData until isEnd. A false return from
                // getUploadData or any exception reports FILE_ERROR and returns early, and finally
                // still reports FINISHED with 1, disconnects and notifies onRequestFinished.
                if(mRequest.isBinarySender()){
                    urlConnection.setDoOutput(true);
                    DataOutputStream out = null;
                    try {
                        out = new DataOutputStream(urlConnection.getOutputStream());
                        UploadData data = new UploadData();
                        boolean wannaMore = true;
                        while (wannaMore) {
                            if(!mHttpCallback.getUploadData(mRequest.getId(), data)){
                                updateState(LowHttpFeature.State.SENDING, LowHttpFeature.Error.FILE_ERROR);
                                return;
                            }
                            out.write(data.getData(), 0, data.getSize());
                            wannaMore = !data.isEnd();
                        }
                    } catch (Exception e) {
                        BrilabexApplication.logException(e);
                        updateState(LowHttpFeature.State.SENDING, LowHttpFeature.Error.FILE_ERROR);
                        return;
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (Exception e) {
                            BrilabexApplication.logException(e);
                        }
                    }
                }

                // Reported only after any body has been written.
                updateState(LowHttpFeature.State.CONNECTING, LowHttpFeature.Error.NO_ERROR);

                if (!mCanceled)
                    urlConnection.connect();

                if (!mCanceled) {
                    mCurrentPhase = Phase.CONNECTED;
                    updateState(LowHttpFeature.State.RECEIVING, LowHttpFeature.Error.NO_ERROR);

                    responseCode = urlConnection.getResponseCode();
                    mHttpCallback.setResultCode(mRequest.getId(), responseCode);
                    // A non-2xx code is reported with the HTTP code as detail, but the body is
                    // still read. finally later sends a second FINISHED with 1.
                    if (!isResponseOk(responseCode)) {
                        debugLog("Response code: " + responseCode);
                        updateState(LowHttpFeature.State.FINISHED, responseCode);
                    }

                    // The server's Content-Encoding header decides decompression, whether or not
                    // gzip was requested through isPacked.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        inputStream = new GZIPInputStream(urlConnection.getInputStream());
                    } else {
                        inputStream = urlConnection.getInputStream();
                    }

                    if (inputStream != null) {
                        // Success needs both an uncanceled read and a 2xx code.
                        if(readBytes(inputStream))
                            httpOk = isResponseOk(responseCode);
                    } else {
                        debugLog("Http connection stream is NULL!");
                    }
                }
            } // cancelled

        } catch (MalformedURLException e) {
            // Raised by URL construction or by the missing-host check above.
            updateState(LowHttpFeature.State.CONNECTING, LowHttpFeature.Error.CANT_CONNECT);
            BrilabexApplication.logException(e);
        } catch (SSLException e) {
            // SSLException extends IOException, so this handler must come before the IOException
            // one to report CERTIFICATE.
            updateState(LowHttpFeature.State.CONNECTING, LowHttpFeature.Error.CERTIFICATE);
            BrilabexApplication.logException(e);
        } catch (IOException e) {
            BrilabexApplication.logException(e);
            updateStateError();
        } catch (RequestCancelledException e) {
            // Thrown by callback methods such as onReceive; only logged, and finally still reports
            // the final state.
            BrilabexApplication.logException(e);
        } catch (NullPointerException e) {
            BrilabexApplication.logException(e);
            updateStateError();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    BrilabexApplication.logException(e);
                }
            }

            // Detail 0 means success and 1 means failure. After an earlier error report, the
            // callback receives this second state as well.
            if (mCanceled) {
                updateState(LowHttpFeature.State.CANCELED, LowHttpFeature.Error.NO_ERROR);
            } else {
                updateState(LowHttpFeature.State.FINISHED, httpOk ? 0 : 1);
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (mHttpCallback != null) {
                mHttpCallback.onRequestFinished(mRequest.getId());
            }

            // Counted after the request with the request's data module index; the call before
            // connecting takes no argument.
            TrafficCounter.getInstance().update(mRequest.getIxDataModule());
        }
    }

    /**
     * Holds the body only after run has finished a synchronous request; otherwise it returns the
     * placeholder.
     */
    public String getResponse() {
        return mResponse;
    }

    /**
     * Only sets the flag. run notices it before configuring, before connecting, before receiving
     * and between reads; it does not interrupt a blocking call.
     */
    void cancelRequest() {
        mCanceled = true;
    }

}
