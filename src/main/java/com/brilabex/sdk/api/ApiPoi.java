package com.brilabex.sdk.api;

import com.brilabex.sdk.api.exception.GeneralException;
import com.brilabex.sdk.api.exception.InvalidLocationException;
import com.brilabex.sdk.api.model.Poi;
import com.brilabex.sdk.api.model.PoiCategory;
import com.brilabex.sdk.api.model.PoiOnRoute;
import com.brilabex.sdk.api.model.Position;
import com.brilabex.sdk.api.util.Util;

import java.util.ArrayList;

/**
 * Helpful with managing the POIs.
 */
public class ApiPoi {

    /**
     * Values of this field indicate POI category.
     */
    public static final int RENT_A_CAR_FACILITY=0x00000001;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int TOURIST_INFORMATION_OFFICE=0x00000002;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int MUSEUM=0x00000003;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int THEATRE=0x00000004;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CULTURAL_CENTRE=0x00000005;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int SPORTS_CENTRE=0x00000006;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int HOSPITAL_POYCLINIC=0x00000007;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int POLICE_STATION=0x00000008;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CITY_HALL=0x00000009;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int POST_OFFICE=0x0000000A;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int FIRST_AID_POST=0x0000000B;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int PHARMACY=0x0000000C;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int DEPARTEMENT_STORE=0x0000000D;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int BANK=0x0000000E;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int TRAVEL_AGENCY=0x0000000F;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int PUBLIC_PHONE=0x00000010;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int WAREHOUSE=0x00000011;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int SKI_LIFT_STATION=0x00000012;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int ZOO=0x00000013;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int SCENIC_PANORAMIC_VIEW=0x00000014;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int TRANSPORT_COMPANY=0x00000015;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CASINO=0x00000016;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CINEMA=0x00000017;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int WINERY=0x00000018;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CARGO_CENTRE=0x00000019;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CAR_SHIPPING_TERMINAL=0x0000001A;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CAMPING_GROUND=0x0000001C;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CARAVAN_SITE=0x0000001D;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int COACH_AND_LORRY_PARKING=0x0000001E;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int COMMUNITY_CENTRE=0x0000001F;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int EMBASSY=0x00000021;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int FRONTIER_CROSSING=0x00000022;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int MOTORING_ORGANIZATION_OFFICE=0x00000023;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int RECREATION_FACILITY=0x00000024;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int ROAD_SIDE_DINER=0x00000025;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int SCHOOL=0x00000026;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int SHOPPING_CENTRE=0x00000027;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int STADIUM=0x00000028;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int TOLL=0x00000029;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int COLLEGE_UNIVERSITY=0x0000002A;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int BUSINESS_FACILITY=0x0000002B;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int AIRPORT=0x0000002C;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int BUS_STATION=0x0000002D;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int EXHIBITION_CENTRE=0x0000002E;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int KINDERGARTEN=0x0000002F;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int EMERGENCY_CALL_STATION=0x00000030;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int EMERGENCY_MEDICAL_SERVICE=0x00000031;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int FIRE_BRIGADE=0x00000032;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int FREEPORT=0x00000033;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int COMPANY=0x00000034;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int ATM=0x00000035;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int HIPPODROME=0x00000036;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int BEACH=0x00000037;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int RESTAURANT_AREA=0x00000038;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int ICE_SKATING_RINK=0x00000039;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int COURTHOUSE=0x0000003A;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int MOUNTAIN_PEAK=0x0000003B;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int OPERA=0x0000003C;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CONCERT_HALL=0x0000003D;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int BOVAG_GARAGE=0x0000003E;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int TENNIS_COURT=0x0000003F;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int SKATING_RINK=0x00000040;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int WATER_SPORT=0x00000041;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int MUSIC_CENTRE=0x00000042;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int DOCTOR=0x00000043;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int DENTIST=0x00000044;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int VETERINARIAN=0x00000045;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CAFE_PUB=0x00000046;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CONVENTION_CENTRE=0x00000047;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int LEISURE_CENTRE=0x00000048;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int NIGHTLIFE=0x00000049;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int YACHT_BASIN=0x0000004A;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CONDOMINIUM=0x0000004B;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int COMMERCIAL_BUILDING=0x0000004C;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int INDUSTRIAL_BUILDING=0x0000004D;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int NATIVES_RESERVATION=0x0000004E;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CEMETERY=0x0000004F;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int BREAKDOWN_SERVICE=0x00000051;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int VEHICLE_EQUIPMENT_PROVIDER=0x00000052;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int ENTERTAINMENT=0x00000053;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int ABBEY=0x00000054;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int AMUSEMENT_PARK=0x00000055;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int ARTS_CENTRE=0x00000056;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int BUILDING_FOOTPRINT=0x00000057;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CASTLE=0x00000058;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CHURCH=0x00000059;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int FACTORY_GROUND_PHILIPS=0x0000005A;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int FORTRESS=0x0000005B;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int GOLF_COURSE=0x0000005C;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int HOLIDAY_AREA=0x0000005D;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int LIBRARY=0x0000005E;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int LIGHTHOUSE=0x0000005F;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int MILITARY_CEMETERY=0x00000060;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int MONASTERY=0x00000061;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int MONUMENT=0x00000062;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int NATURAL_RESERVE=0x00000063;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int PRISON=0x00000064;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int ROCKS=0x00000065;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int SPORTS_HALL=0x00000066;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int STATE_POLICE_OFFICE=0x00000067;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int WALKING_AREA=0x00000068;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int WATER_MILL=0x00000069;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int WINDMILL=0x0000006A;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int RENT_A_CAR_PARKING=0x0000006B;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CAR_RACETRACK=0x0000006C;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int MOUNTAIN_PASS=0x0000006D;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int SWIMMING_POOL=0x0000006E;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int GOVERNMENT_OFFICE=0x0000006F;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int PARKING_GARAGE=0x00000096;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int PLACE_OF_WORSHIP=0x00000097;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int FERRY_TERMINAL=0x00000098;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int AIRLINE_ACCESS=0x00000099;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int OPEN_PARKING_AREA=0x0000009A;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int IMPORTANT_TOURIST_ATTRACTION=0x0000009B;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int RAILWAY_STATION=0x0000009C;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int REST_AREA=0x0000009D;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int SHOP=0x0000009E;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int PARK_AND_RECREATION_AREA=0x0000009F;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int FOREST_AREA=0x000000A0;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int MILITARY_INSTALLATION=0x000000A1;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int PUBLIC_TRANSPORT_STOP=0x000000A2;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CAR_REPAIR_FACILITY=0x000000C8;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int PETROL_STATION= 0x000000C9;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int HOTEL_OR_MOTEL = 0x000000CA;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int RESTAURANT = 0x000000CB;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CASH_DISPENSER = 0x000000CC;
    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int CAR_DEALER = 0x000000CD;

    /**
     * @see #RENT_A_CAR_FACILITY
     */
    public static final int USERDEFINE = 0x000000FF;

    /**
     * The only format constant defined here. 0 is also the default int value, so an unset format
     * variable equals it. The category constants above are not contiguous: nothing is defined for
     * 0x1B, 0x20, 0x50 or 0x70 to 0x95. The next free value therefore cannot be found by counting
     * on from a neighbour.
     */
    public static final int FORMAT_TEXT=0x00000000;

    /**
     * Private constructor: every member is static.
     */
    private ApiPoi() {
    }

    /**
     * Adds a user POI on the specified location.
     * @param poi Poi object containing required data
     * @param formatFlag POI format flag
     * @return POI creation result
     * @throws InvalidLocationException if poi has an invalid location
     */
    public static String addPoi(final Poi poi, final int formatFlag) throws InvalidLocationException {
        // Only InvalidLocationException is declared, unlike most methods here, which declare
        // GeneralException. The result string is returned exactly as the native call produces it.
        return Api.nAddPoi(poi, formatFlag);
    }

    /**
     * Adds a new category to the internal POI database.
     *
     * @param language POI category languageQString
     * @param category Category name to add
     * @param iconName Name of the icon representing category logo
     * @param flags reserved
     * @throws GeneralException just General exception
     */
    public static void addPoiCategory(final String language, final String category, final String iconName, final int flags) throws GeneralException {
        // Categories are identified here by a language string plus a name string.
        // makeUserPoiVisible takes an int category instead, and this class converts between
        // neither form.
        Api.nAddPoiCategory(language, category, iconName, flags);
    }

    /**
     * Deletes category from internal POI database.
     * @param language POI category language QString
     * @param category Category name to delete
     * @param flags reserved
     * @throws GeneralException if lower lever call something happen
     */
    public static void deletePoiCategory(final String language, final String category, final int flags) throws GeneralException {
        // Uses the same language-plus-name identification as addPoiCategory; flags is reserved.
        Api.nDeletePoiCategory(language, category, flags);
    }

    /**
     * Deletes the user POI from the POI database.
     * @param poi Poi object with required data to be deleted
     * @param formatFlag POI format flag
     * @return POI deleting result
     * @throws InvalidLocationException if POI has an invalid location
     */
    public static String deletePoi(final Poi poi, final int formatFlag) throws InvalidLocationException {
        // Takes the same Poi and format flag as addPoi and likewise declares only
        // InvalidLocationException.
        return Api.nDeletePoi(poi, formatFlag);
    }

    /**
     * Used for making POI of defined category visible or invisible.
     * @param category POI category which is affected by this function
     * @param language POI category language QString
     * @param isVisible Visibility of specified POI: True if visible
     * @param flags reserved
     * @throws GeneralException just General exception
     */
    public static void makeUserPoiVisible(final int category, final String language, final boolean isVisible, final int flags) throws GeneralException {
        // category is an int here, unlike the String category used by addPoiCategory,
        // deletePoiCategory and highlightPoi.
        Api.nMakeUserPoiVisible(category, language, isVisible, flags);
    }

    /**
     * Retrieves the enabled POI for the specified language.
     * @param language Category names language
     * @param visible Get visible or enabled POI - True means visible
     * @param flags reserved
     * @return List of POIs
     * @throws GeneralException if lower level call something happen
     */
    public static ArrayList<Poi> getPoiList(final String language, final boolean visible, final int flags) throws GeneralException {
        // The native result goes through Util.asArrayList, so callers receive an ArrayList.
        // visible selects visible POIs when true and enabled ones when false.
        return Util.asArrayList(Api.nGetPoiList(language, visible, flags));
    }

    /**
     * Retrieves a list of POIs from POI database intended to be shown around the route.
     * @param category POI category to apply
     * @param option Additional option value
     * @param routeID ID of the route to be processed
     * @param destinationIndex Destination index
     * @param maxPOICount Limit for max list items
     *
     * @return List of POIs on the route
     * @throws GeneralException if lower level call something happen
     */
    public static ArrayList<PoiOnRoute> getPoiOnRoute(final int category, final int option, final int routeID, final int destinationIndex, final int maxPOICount) throws GeneralException {
        // routeID, destinationIndex and maxPOICount are passed through unchecked, so limits and
        // unknown route IDs are left to the native call.
        return Util.asArrayList(Api.nGetPoiOnRoute(category, option, routeID, destinationIndex, maxPOICount));
    }

    /**
     * Find the nearest POI.
     * @param category POI category to be found
     * @param expectedName Expected POI name
     * @param latitude Base position's latitude
     * @param longitude Base position's longitude
     * @param radius Approximate radius for initial search
     * @return Found POI
     * @throws GeneralException if lower level call something happen
     */
    public static Poi findNearbyPoi(final int category, final String expectedName, final int latitude, final int longitude, final int radius) throws GeneralException {
        // Latitude and longitude are ints and are passed on without conversion, so callers must
        // supply them in the integer form the native call expects. radius is only the starting
        // search radius.
        return Api.nFindNearbyPoi(category, expectedName, latitude, longitude, radius);
    }

    /**
     * Find the nearest POIs.
     * @param category POI category to be found
     * @param expectedName Expected POI name
     * @param latitude Base position's latitude
     * @param longitude Base position's longitude
     * @param radius Approximate radius for initial search
     * @param poiCount Number of POI to search
     * @return List of found POIs
     * @throws GeneralException if lower level call something happen
     */
    public static ArrayList<Poi> findNearbyPoiList(final int category, final String expectedName, final int latitude, final int longitude, final int radius, final int poiCount) throws GeneralException {
        // Same search as findNearbyPoi but through nFindNearbyPoi2 with a poiCount limit. It
        // returns a list instead of a single Poi.
        return Util.asArrayList(Api.nFindNearbyPoi2(category, expectedName, latitude, longitude, radius, poiCount));
    }

    /**
     * Gets list of POI categories
     * @param type POI category type
     * @return List of PoiCategory
     * @throws GeneralException if information cannot be retrieved
     */
    public static ArrayList<PoiCategory> getPoiCategoryList(final int type) throws GeneralException {
        return Util.asArrayList(Api.nGetPoiCategoryList(type));
    }

    /**
     * Returns the PoiCategory produced by the native call. The passed-in category is forwarded as
     * is, and warningMode is not checked here.
     */
    public static PoiCategory setPoiWarning(PoiCategory category, final int warningMode) throws GeneralException {
        return Api.nSetPoiWarning(category, warningMode);
    }

    /**
     * Highlight POI on the current map.
     * @param expectedName  Name of the POI to be highlighted. If empty, all will be.
     * @param language      Category names language
     * @param category      POI category to be highlighted.
     * @param position      Position of the POI to be highlighted
     * @param timeout       Time interval (for category highlighting in seconds).
     *
     * @throws GeneralException if information is not valid
     */
    public static void highlightPoi(final String expectedName, final String language, final String category, final Position position, final int timeout) throws GeneralException {
        // category is a String here. An empty expectedName highlights all POIs. timeout is in
        // seconds and applies to category highlighting.
        Api.nHighlightPoi(expectedName, language, category, position, timeout);
    }

    /**
     * The JSON pack, format and flags go straight to the native call. No parsing or validation
     * happens in Java, and the returned string is the native result.
     */
    public static String updatePois(final String jsonPoiPack, final int format, final int flags) throws GeneralException {
        return Api.nUpdatePois(jsonPoiPack, format, flags);
    }
}
