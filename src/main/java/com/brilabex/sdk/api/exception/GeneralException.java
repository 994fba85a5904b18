package com.brilabex.sdk.api.exception;

/**
 * Common SDK exception, thrown by the native calls.
 */
public class GeneralException extends Exception {
    public GeneralException(String message) {
        super(message);
    }
}
