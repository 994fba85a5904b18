package com.brilabex.sdk.api.exception;

/**
 * Thrown when a POI has an invalid location.
 */
public class InvalidLocationException extends Exception {
    public InvalidLocationException(String message) {
        super(message);
    }
}
