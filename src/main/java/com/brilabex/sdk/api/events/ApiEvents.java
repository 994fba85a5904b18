package com.brilabex.sdk.api.events;

/**
 * Event codes, grouped by range: 1010 startup, 1100–1110 application and route, 1150–1161 menu and
 * settings, 1170–1173 warnings, 1180–1182 vehicle and system, 1190–1194 user actions. Codes are
 * plain ints, so each value must stay distinct.
 */
public class ApiEvents {

    public static final int EVENT_APP_STARTED = 1010;				// Runtime is ready for usage of the public API
    // Application events
    public static final int EVENT_APP_EXIT = 1100;					// External call to exit application has been called
    public static final int EVENT_ROUTE_USERCANCEL = 1101;			// Route canceled by user
    public static final int EVENT_WAIPOINT_VISITED = 1102;			// Waypoint has been visited
    public static final int EVENT_ROUTE_FINISH = 1103;				// Route finished
    public static final int EVENT_ROUTE_COMPUTED = 1105; 		        // Route computed
    public static final int EVENT_OFF_ROUTE = 1106; 			    // Position is off the route
    public static final int EVENT_OPTIMIZATION_FINISHED = 1107;     // Waypoints optimization finished
    public static final int EVENT_NEXT_INSTRUCTION = 1110;          // Info about next navigation instruction
    // Menu and settings
    public static final int EVENT_MAIN_MENU = 1150;				// Main menu button has been pressed
    public static final int EVENT_CONTEXT_MENU = 1151;				// Context menu requested
    public static final int EVENT_EXIT_MENU = 1152;				// User requested exit menu
    public static final int EVENT_CUSTOM_MENU = 1153;				// User requested selected custom menu
    public static final int EVENT_CHANGE_LANGUAGE = 1160;			// GUI language changed
    public static final int EVENT_CHANGE_ORIENTATION = 1161;		// GUI orientation changed

    // Warnings
    public static final int EVENT_RADAR_WARNING = 1170;				// Speed radar warning
    public static final int EVENT_POI_WARNING = 1171;				// POI warning
    public static final int EVENT_GEOFENCE = 1172;					// Geofence event
    public static final int EVENT_RESTRICTED_ROAD = 1173;			// Current road is restricted

    // Vehicle and system info
    public static final int EVENT_BORDER_CROSSING = 1180;			// Entered/left country or region
    public static final int EVENT_SPEED_EXCEEDING = 1181;			// Speed limit exceeded
    public static final int EVENT_SPEED_LIMIT_CHANGED = 1182;		// Current road speed limit changed

    // User events
    public static final int EVENT_BITMAP_CLICK = 1190;				// Bitmap on map clicked
    public static final int EVENT_POI_CLICK = 1191;					// POI clicked
    public static final int EVENT_WAYPOINT_CLICKED = 1192;			// Waypoint clicked
    public static final int EVENT_SHARE_POSITION = 1193;			// Share position pressed
    public static final int EVENT_BROWSE_MAP_EXIT = 1194;			// User exited Browse Map


    // SDK callbacks
    public static final int EVENT_CALLBACK = 2000;
}
