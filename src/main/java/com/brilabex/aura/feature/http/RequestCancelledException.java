package com.brilabex.aura.feature.http;

/**
 * Thrown by the HTTP callbacks to stop a request that was cancelled.
 */
public class RequestCancelledException extends Exception {
    public RequestCancelledException() {
    }
}
