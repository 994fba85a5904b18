package com.brilabex.sdk.api.model;

/**
 * A user POI handed to and returned by ApiPoi.
 */
public class Poi {
}
