package com.brilabex.aura;

/**
 * Senders and receivers compare against these values, so changing one breaks any side that still
 * uses the old value.
 */
public class BrilabexConsts {
	/*	result codes for activity for result	*/
	public static final int RESULT_SETTINGS = 211;
	public static final int RESULT_GALLERY = 215;
	public static final int RESULT_CAMERA = 216;
	public static final int RESULT_CALL = 220;
	public static final int RESULT_EMAIL = 221;
	public static final int RESULT_DOWNLOADER = 222;
	public static final int RESULT_FACEBOOK = 223;
	public static final int RESULT_DB_APP = 224;
	public static final int RESULT_DB_WEB = 225;
	public static final int RESULT_WEBVIEW = 226;
	public static final int RESULT_PERMISSIONS = 227;

	/*	request codes for activity for result	*/
	public static final int REQUEST_CHECK_SETTINGS = 1001;

	/*	messages received by handler	*/
	public static final int MESSAGE_GPS = 310;

	/*	folder path	*/
	public static final String RESMIN_PATH = "resmin";

	//* prefixes
	//* dropbox url prefix
	public final static String DropBoxUrlPattern = "db-";

	//* intent actions
	public static final String INTENT_ACTION_NO_SDCARD = "com.brilabex.intent.action.noSdcard";
	/**
	 * NO_DIR, NO_SDCARD and NOT_WRITABLE are broadcast by BrilabexNaviService when startup cannot
	 * find or write its directory.
	 */
	public static final String INTENT_ACTION_NO_DIR = "com.brilabex.intent.action.noDir";
	public static final String INTENT_ACTION_GPS_CLOSED = "com.brilabex.intent.action.closedGps";
	public static final String INTENT_ACTION_SERVICE_DESTROYED = "com.brilabex.intent.action.onDestroy";
	public static final String INTENT_ACTION_APP_STARTED = "com.brilabex.intent.action.app_started";
	public static final String INTENT_ACTION_MINIMIZE = "com.brilabex.intent.action.minimize_local";
	/**
	 * RemoteSdkReceiver receives this and rebroadcasts it as INTENT_ACTION_MINIMIZE.
	 */
	public static final String INTENT_ACTION_MINIMIZE_REMOTE = "com.brilabex.intent.action.minimize_remote";
	/**
	 * BrilabexNaviThread broadcasts this once the native main loop has returned.
	 */
	public static final String INTENT_ACTION_FINISH = "com.brilabex.intent.action.finish";
	public static final String INTENT_ACTION_NOT_WRITABLE = "com.brilabex.intent.action.notWritable";
	/**
	 * Broadcast from onStartCommand when the native library is not loaded.
	 */
	public static final String INTENT_ACTION_AURA_NOT_LOADED = "com.brilabex.intent.action.auraNotLoaded";
	public static final String INTENT_ACTION_ECO_DRIVING = "com.brilabex.intent.action.ECO_DRIVING";

	//* save information to common SharedPreferences
	public static final String PREF_FCM_TOKEN = "pref.fcm_token";
	/**
	 * These are keys in shared preferences, so renaming one loses the value already stored under
	 * it.
	 */
	public static final String PREF_PUSH_ROUTE_NOTIFICATION_ID = "pref.push_route_notif_id";

}
