package com.brilabex.sdk.api.model;

/**
 * A POI category returned by ApiPoi.
 */
public class PoiCategory {
}
