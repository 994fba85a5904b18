package com.brilabex.sdk.api.model;

/**
 * Application options exchanged with ApiOptions.changeApplicationOptions.
 */
public class Options {
    public Options() {
    }
}
