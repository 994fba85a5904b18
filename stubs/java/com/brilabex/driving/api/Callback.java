// Plain stand-in for the unavailable driving SDK.
package com.brilabex.driving.api;

/**
 * Result of a server request; result is null when success is false.
 */
public interface Callback<T> {
    void onResult(boolean success, int code, T result);
}
