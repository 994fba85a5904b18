package com.brilabex.sdk.api;

import com.brilabex.sdk.api.exception.GeneralException;

/**
 * Static entry point for driving menus from code. All constants below are plain ints, so nothing
 * at compile time stops a command from one group being sent with another group's menu ID.
 */
public class ApiMenu {

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand() for the Extras menu.
     */
    public static class IdMenuExtras {
        /**
         * Extras command values are written in decimal while most other groups use hex: 117 is
         * 0x75, 121 is 0x79, 123 is 0x7B and 124 is 0x7C.
         */
        public static final int ON_EXTRA_WORLD_CLOCK = 117;
        public static final int ON_EXTRA_COUNTRY_INFO = 121;
        public static final int ON_EXTRA_CALC = 123;
        public static final int ON_EXTRA_CONV_MAIN = 124;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand() for the context menu.
     */
    public static class IdMenuContext {
        /**
         * Command values are only unique within their own group, so the same integer can name
         * different commands under different menu IDs. Always pair a command with the matching ID
         * constant.
         */
        public static final int ON_CONTEXT_IMPORTANT_PLACES = 0x19A;
        public static final int ON_CONTEXT_AVOID_NEXT = 0x19B;
        public static final int ON_CONTEXT_MEMORIZE = 0x19C;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand()
     */
    public static class IdMenuMainAlternative {
        public static final int ON_ALTERNATIVE = 0x168;
        public static final int ON_AVOID_NEXT = 0x169;
        public static final int ON_TRAVEL_VIA = 0x16B;
        public static final int ON_ORIGINAL = 0x16D;
        public static final int ON_AVOID_NEXT_500M = 0x186;
        public static final int ON_AVOID_NEXT_1KM = 0x187;
        public static final int ON_AVOID_NEXT_5KM = 0x188;
        /**
         * 0x189 is skipped; the 10 km value is 0x18A, not the next number after the 5 km value.
         */
        public static final int ON_AVOID_NEXT_10KM = 0x18A;
        public static final int ON_AVOID_NEXT_15KM = 0x18B;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand() to configure the Settings GPS menu behavior.
     */
    public static class IdMenuSettingsGps {
        /**
         * Same value as IdMenuBrowseMap.ON_SHOW_MENU; only the menuId passed alongside tells the
         * two apart.
         */
        public static final int ON_SHOW_MENU = 1;
        public static final int ON_COM_PORT = 0xde;
        public static final int ON_BAUD_RATE = 0xdf;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand()
     */
    public static class IdMenuBrowseMap {
        public static final int ON_SHOW_MENU = 1;
        public static final int ON_MENU_FIND = 50;
        public static final int ON_MENU_SHOW_CURRENT_POSITION = 51;
        public static final int ON_MENU_SHOW_ROUTE = 52;
        public static final int ON_MENU_DISPLAY_POIS = 53;
        public static final int ON_MENU_SHOW_CITY = 54;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand()
     */
    public static class IdMenuNavigateTo {
        public static final int ON_ADDRESS = 0xc9;
        public static final int ON_FAVORITE = 0xca;
        public static final int ON_HISTORY = 0xcb;
        public static final int ON_POI = 0xcc;
        public static final int ON_ZIP_CODE = 0xcd;
        public static final int ON_HOME = 0xce;
        public static final int ON_POINT_MAP = 0xcf;
        public static final int ON_CITY_CENTRE = 0xd0;
        public static final int ON_CURRENT_GPS = 0xd1;
        public static final int ON_LAST_VALID_POSITION = 0xd2;
        public static final int ON_ENTER_POSITION = 0xd4;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand()
     */
    public static class IdMenuTraffic {
        public static final int ON_TRAFFIC_SHOW_ALL = 0x172;
        public static final int ON_TRAFFIC_SHOW_ROUTE = 0x173;
        public static final int ON_TRAFFIC_DISABLE = 0x174;
        public static final int ON_TRAFFIC_ENABLE = 0x175;
        public static final int ON_TRAFFIC_OPTIMIZE = 0x176;
        public static final int ON_TRAFFIC_UPDATE = 0x177;
        public static final int ON_TRAFFIC_OPTIONS = 0x178;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand()
     */
    public static class IdMenuSettings {
        public static final int ON_SETTINGS_BACKLIGHT = 0x12d;
        public static final int ON_SETTINGS_DAYLIGHT = 0x12f;
        public static final int ON_SETTINGS_NIGHT = 0x130;
        public static final int ON_SETTINGS_DISABLE_SOUNDS = 0x131;
        public static final int ON_SETTINGS_ENABLE_SOUNDS = 0x132;
        public static final int ON_SETTINGS_AUTOSKIN = 0x133;
        public static final int ON_SETTINGS_HOME_LOCATION = 0x134;
        public static final int ON_SETTINGS_LANGUAGE = 0x135;
        public static final int ON_SETTINGS_LEFT = 0x136;
        public static final int ON_SETTINGS_RIGHT = 0x137;
        public static final int ON_SETTINGS_LOAD_MAP = 0x138;
        public static final int ON_SETTINGS_REGIONAL = 0x13b;
        public static final int ON_SETTINGS_VERSION = 0x13c;
        public static final int ON_SETTINGS_TOLL_CHARGE = 0x13d;
        public static final int ON_SETTINGS_VOLUME = 0x13f;
        /**
         * Written in decimal: 320 is 0x140, between ON_SETTINGS_VOLUME (0x13F) and ON_SETTINGS_2D
         * (0x141). Likewise ON_SETTINGS_QUICK_GUIDE is 330, which is 0x14A.
         */
        public static final int ON_SETTINGS_3D = 320;
        public static final int ON_SETTINGS_KEYBOARD = 0x142;
        public static final int ON_SETTINGS_2D = 0x141;
        public static final int ON_MAIN_PLANNING = 0x143;
        public static final int ON_SETTINGS_VEHICLE = 0x144;
        public static final int ON_SETTINGS_ROTATE_SCREEN = 0x145;
        /**
         * Same value (0x148) as ID.ID_MENU_SETTINGS_GPS.
         */
        public static final int ON_SETTINGSH_ARDWARE_GPS = 0x148;
        public static final int ON_SETTINGS_GPS_LOGS = 0x149;
        public static final int ON_SETTINGS_QUICK_GUIDE = 330;
        public static final int ON_SETTINGS_FEATURES = 0x14b;
        public static final int ON_SETTINGS_VOICE = 0x14c;
        public static final int ON_SETTINGS_SIGNS = 0x155;
        public static final int ON_SETTINGS_2D_NORTH_UP = 0x157;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand()
     */
    public static class IdMenuDemonstrate {
        public static final int ON_DEMONSTRATE_SPEED = 400;
        public static final int ON_DEMONSTRATE_REPEAT_ON = 401;
        public static final int ON_DEMONSTRATE_REPEAT_OFF = 402;
        public static final int ON_DEMONSTRATE_STOP = 403;
        public static final int ON_DEMONSTRATE_PAUSE = 404;
        public static final int ON_DEMONSTRATE_RESUME = 405;
        public static final int ON_DEMONSTRATE_START = 406;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand()
     */
    public static class IdMenuViewRoute {
        public static final int ON_VIEWROUTE_INSTRUCTIONS = 0x15e;
        public static final int ON_VIEW_ROUTE_IMAGES = 0x15f;
        public static final int ON_VIEW_ROUTE_SHOW_ON_MAP = 0x160;
        public static final int ON_VIEW_ROUTE_DEMONSTRATION = 0x161;
        public static final int ON_VIEW_ROUTE_SUMMARY = 0x162;
        public static final int ON_VIEW_ROUTE_CANCEL = 0x163;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand()
     */
    public static class IdMenuManagePoi {
        public static final int ON_POI_ADD = 0x3c;
        public static final int ON_POI_DELETE = 0x3e;
        public static final int ON_POICATEGORY_DELETE = 0x3f;
        public static final int ON_POI_ENABLE = 0x40;
        public static final int ON_POI_WARN_WHEN_NEAR = 0x41;
        public static final int ON_POI_EDIT = 0x42;
    }

    /**
     * Constants to set "command" argument in ApiMenu.onMenuCommand()
     */
    public static class IdMenuMain {
        public static final int ON_MAIN_NAVIGATE_TO = 0x65;
        public static final int ON_MAIN_BROWSE_MAP = 0x66;
        public static final int ON_MAIN_TRAFFIC = 0x67;
        public static final int ON_MAIN_SETTINGS = 0x68;
        public static final int ON_MAIN_MANAGE_POI = 0x69;
        /**
         * Same value (0x6A) as ID.ID_MENU_MAIN_ALTERNATIVE.
         */
        public static final int ON_MAIN_ALTERNATIVE = 0x6a;
        public static final int ON_MAIN_ITINERARY = 0x6b;
        public static final int ON_VIEW_ROUTE = 0x6d;
        /**
         * Written in decimal: 110 is 0x6E, between ON_VIEW_ROUTE (0x6D) and ON_MAIN_EXIT (0x6F).
         */
        public static final int ON_SETTINGS_GPS = 110;
        public static final int ON_MAIN_EXIT = 0x6f;
        public static final int ON_MAIN_EXTRAS = 0x70;
        public static final int ON_MAIN_MEMORIZE = 0x74;
    }

    /**
     * Constants to set "menuId" argument in ApiMenu.onMenuCommand()
     */
    public static class ID {
        /**
         * Several menu IDs equal command values from other groups: 0x3C matches
         * IdMenuManagePoi.ON_POI_ADD, 0x6A matches IdMenuMain.ON_MAIN_ALTERNATIVE, 0x134 matches
         * IdMenuSettings.ON_SETTINGS_HOME_LOCATION and 0x148 matches ON_SETTINGSH_ARDWARE_GPS.
         */
        public static final int ID_MENU_MAIN = 0x1;
        public static final int ID_MENU_MANAGE_POI = 0x2;
        public static final int ID_MENU_VIEW_ROUTE = 0x3;
        public static final int ID_MENU_DEMONSTRATE = 0x4;
        public static final int ID_MENU_NAVIGATE_TO = 0x5;
        public static final int ID_MENU_CONTEXT = 0xa;
        public static final int ID_MENU_EXTRAS = 0xc;
        public static final int ID_MENU_BROWSE_MAP = 0x3a;
        public static final int ID_MENU_POI_ADD = 0x3c;
        public static final int ID_MENU_MAIN_ALTERNATIVE = 0x6a;
        public static final int ID_MENU_SETTINGS = 0x83;
        public static final int ID_MENU_TRAFFIC = 0x84;
        public static final int ID_MENU_SETTINGS_HOME_LOCATION = 0x134;
        public static final int ID_MENU_SETTINGS_GPS = 0x148;
    }

    /**
     * Processes different menu commands.
     * The applicative developer can invoke a command of a specific menu by its ID together with an additional command ID.
     * @param menuId Chosen menu ID. For more details, see {@link ID}
     * @param command Command ID. For more details, see {@link IdMenuMain}, {@link IdMenuManagePoi}, {@link IdMenuViewRoute},
     * {@link IdMenuDemonstrate}, {@link IdMenuNavigateTo}, {@link IdMenuContext}, {@link IdMenuExtras},
     * {@link IdMenuBrowseMap}, {@link IdMenuTraffic}, {@link IdMenuSettings}, {@link IdMenuSettingsGps}
     * @param flags Flags passed to the menu command
     */
    @Deprecated
    public static void onMenuCommand(final int menuId, final int command, final int flags) throws GeneralException {
         // The third native argument is always true here, and callers cannot set it through this
         // method. menuId, command and flags are forwarded without any range check, so an unknown
         // pair is left to the native call.
         Api.nOnMenuCommand(menuId, command, true, flags);
    }
}
