package com.brilabex.sdk.api;

import com.brilabex.sdk.api.exception.GeneralException;
import com.brilabex.sdk.api.exception.InvalidLocationException;
import com.brilabex.sdk.api.model.Options;
import com.brilabex.sdk.api.model.Poi;
import com.brilabex.sdk.api.model.PoiCategory;
import com.brilabex.sdk.api.model.PoiOnRoute;
import com.brilabex.sdk.api.model.Position;

/**
 * Native entry points of libApplicationAPI, which BrilabexService loads before the first call.
 * The Api* classes wrap the package-private methods; BrilabexService reaches the three private
 * hooks by reflection.
 */
public class Api {

    private Api() {
    }

    /**
     * Asks the engine to end the navigation application.
     *
     * @param code Exit code handed to the engine
     *
     * @throws GeneralException common SDK exception
     */
    public static void endApplication(int code) throws GeneralException {
        nEndApplication(code);
    }

    private static native void nInitJavaObjects(ApiCallback callback);

    private static native int nInitApi(String libDir, boolean flag);

    private static native void nCloseApi();

    private static native void nEndApplication(int code) throws GeneralException;

    static native void nOnMenuCommand(int menuId, int command, boolean b, int flags) throws GeneralException;

    static native String nGetApplicationOptions(int option) throws GeneralException;

    static native void nSetApplicationOptions(String json, int option) throws GeneralException;

    static native Options nChangeApplicationOptions(Options options, int option) throws GeneralException;

    static native void nSetDefaultValues(int option) throws GeneralException;

    static native String nAddPoi(Poi poi, int formatFlag) throws InvalidLocationException;

    static native void nAddPoiCategory(String language, String category, String iconName, int flags) throws GeneralException;

    static native void nDeletePoiCategory(String language, String category, int flags) throws GeneralException;

    static native String nDeletePoi(Poi poi, int formatFlag) throws InvalidLocationException;

    static native void nMakeUserPoiVisible(int category, String language, boolean isVisible, int flags) throws GeneralException;

    static native Poi[] nGetPoiList(String language, boolean visible, int flags) throws GeneralException;

    static native PoiOnRoute[] nGetPoiOnRoute(int category, int option, int routeID, int destinationIndex, int maxPOICount) throws GeneralException;

    static native Poi nFindNearbyPoi(int category, String expectedName, int latitude, int longitude, int radius) throws GeneralException;

    static native Poi[] nFindNearbyPoi2(int category, String expectedName, int latitude, int longitude, int radius, int poiCount) throws GeneralException;

    static native PoiCategory[] nGetPoiCategoryList(int type) throws GeneralException;

    static native PoiCategory nSetPoiWarning(PoiCategory category, int warningMode) throws GeneralException;

    static native void nHighlightPoi(String expectedName, String language, String category, Position position, int timeout) throws GeneralException;

    static native String nUpdatePois(String jsonPoiPack, int format, int flags) throws GeneralException;

    static native void nTripStart(String description, int options, int flags) throws GeneralException;

    static native void nTripAddUserEvent(String description, int options, int flags) throws GeneralException;

    static native void nTripEnd(int flags) throws GeneralException;
}
