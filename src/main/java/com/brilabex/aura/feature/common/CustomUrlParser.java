/*
 * Turns an incoming Android Intent into one internal URL string in the app's own scheme, or null
 * when nothing should be routed. process() is the entry point. It first acts on extras: login
 * tokens, opening pages, opening a browser URL and tagging the data URL. Then, for Intents that
 * carry an action, it handles either shared plain text or the data Uri. _processUri dispatches on
 * the Uri scheme to helpers for app commands, contacts, web map links, geo and navigation links,
 * all reading the same Intent and package name fields. Results are pipe-separated fields after a
 * contact, address, coordinate or search prefix.
 */
package com.brilabex.aura.feature.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.feature.system.DropBoxLogin;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomUrlParser {

    /**
     * process() may rewrite this Intent's data before _processUri and _processGoogleMapsAddress
     * read it, so the order of steps in process() matters.
     */
    private Intent mIntent;
    private String mPackageName;
    private Context mContext;

    /* These are the constants for URL scheme that we use */
    private static final String URL_SCHEME_BRILABEX = "com.brilabex.aura";
    /**
     * Each prefix ends in a pipe and callers append pipe-separated fields, e.g. coordinate prefix
     * + lon|lat|mode.
     */
    private static final String URL_SCHEME_CONTACT = URL_SCHEME_BRILABEX+"://contact|";
    private static final String URL_SCHEME_ADDRESS = URL_SCHEME_BRILABEX+"://address|";
    private static final String URL_SCHEME_COORDINATE = URL_SCHEME_BRILABEX+"://coordinate|";
    private static final String URL_SCHEME_SEARCH = URL_SCHEME_BRILABEX+"://search|";

    private static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String EXTRA_ACCESS_SECRET = "ACCESS_SECRET";
    private static final String EXTRA_UID = "UID";
    private static final String EXTRA_MY_BRILABEX = "MY_BRILABEX";
    private static final String EXTRA_MY_BRILABEX_DETAIL = "MY_BRILABEX_DETAIL";
    private static final String EXTRA_OPEN_URL = "OPEN_URL";
    private static final String EXTRA_ONLINE_TEASER = "ONLINE_TEASER";

    /**
     * The package name from context is accepted as an alternative scheme or authority, and context
     * is also used to send broadcasts.
     */
    CustomUrlParser(@NonNull Intent intent, Context context) {
        mIntent = intent;
        mPackageName = context.getPackageName();
        mContext = context;
    }

    private String _processUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        String authority = uri.getAuthority();

        String strUrl;

        if (scheme.equals(URL_SCHEME_BRILABEX) || scheme.equals(mPackageName)) {
            strUrl = URL_SCHEME_BRILABEX+"://"+authority;
            // A command handled locally yields null so nothing is routed.
            if (_processBrilabex(uri)) {
                return null;
            }
        } else {
            strUrl = mIntent.getDataString();
        }
        strUrl = decodeURL(strUrl);

        // The contacts data prefix is swapped for the contact prefix, keeping whatever followed it
        // after the pipe.
        if (scheme.equals("content")) {
            return strUrl.replaceFirst("content://com.android.contacts/data/", URL_SCHEME_CONTACT);
        } else if (scheme.equals("http") || scheme.equals("https")) {
            if (authority != null && (authority.equals(URL_SCHEME_BRILABEX) || authority.equals(mPackageName))) {
                return strUrl.replaceFirst(scheme + "://" + authority + "/", URL_SCHEME_BRILABEX+"://");
            } else if (authority != null && (authority.startsWith("maps.google") || authority.startsWith("www.google") )) {
                // Only when the map helper yields null does this fall through to returning the
                // decoded URL.
                String parsedUrl = _processGoogleMaps(uri);
                if (parsedUrl != null) {
                    return parsedUrl;
                }
            }
        } else if (scheme.equals("geo") || scheme.equals("geo_test")) {
            return _processGeo(uri, strUrl);
        } else if (scheme.equals("google.navigation") || scheme.equals("google.navigation_test")) {
            return _processGoogleNavigation(uri);
        }

        return strUrl;
    }

    private boolean _processBrilabex(Uri uri) {
        final String strUri = uri.toString();
        String[] segment;
        if (strUri.equals(URL_SCHEME_BRILABEX+"://")) {
            return false;
        } else {
            segment = strUri.substring((URL_SCHEME_BRILABEX+"://").length()).split("\\|");
            if (segment.length > 0) {
                switch (segment[0]) {
                    case "ecoDrivingTest": {
                        // Broadcasts with a fixed driveRange of 20, then reports the command as
                        // handled.
                        Intent i = new Intent("com.brilabex.intent.action.ECO_DRIVING");
                        i.putExtra("driveRange", 20);
                        mContext.sendBroadcast(i);
                    } break;
                    case "locationLog": {
                        if (segment.length >= 3) {
                            try {
                                BrilabexMain.getFeature().getGpsFeature().playLocationProviderLog(segment[1], Integer.valueOf(segment[2]));
                            } catch (NumberFormatException e) {
                                return false;
                            }
                        } else if (segment.length == 2)
                            BrilabexMain.getFeature().getGpsFeature().playLocationProviderLog(segment[1], 1);
                        else
                            return false;
                    } break;
                    default: return false;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Path segment index 1 is checked, e.g. "/maps/search" gives ["maps","search"]. Search reads
     * "query" and dir reads "destination"; if that parameter is missing this returns null without
     * trying the address fallback.
     */
    private String _processGoogleMaps(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        String query = null;
        if (pathSegments != null && pathSegments.size() >= 2) {
            String primarySegment = pathSegments.get(1);
            if (primarySegment.equals("search")) {
                query = uri.getQueryParameter("query");
                return query != null ? URL_SCHEME_SEARCH + query : null;
            } else if (primarySegment.equals("dir")) {
                query = uri.getQueryParameter("destination");
                return query != null ? URL_SCHEME_SEARCH + query : null;
            }
        }

        return _processGoogleMapsAddress(uri);
    }

    /**
     * A "daddr" destination takes priority over "hnear" and "q". Those two are read from the
     * Intent's data, which in process() is the same Uri passed in.
     */
    private String _processGoogleMapsAddress(Uri uri) {
        final String daddr = uri.getQueryParameter("daddr");
        final String dirflg = uri.getQueryParameter("dirflg");
        final Uri data = mIntent.getData();

        /* If there is specified "daddr" GET variable then get the data from it */
        /* %2B = + sign; %20 = space */
        if (daddr != null) {
            // Only the first destination before "+to:" is kept. Example: "48.1,17.1+to:x" becomes
            // "48.1,17.1", giving coordinate|17.1|48.1|drive, or walk when dirflg is "w".
            String daddr2 = daddr.contains("+to:") ? daddr.substring(0, daddr.indexOf("+to:")) : daddr;
            SimplePosition position = parsePosition(daddr2);
            String driveMode = (dirflg != null && dirflg.equals("w")) ? "walk" : "drive";
            if (position != null) {
                return URL_SCHEME_COORDINATE + position.lon + "|" + position.lat + "|" + driveMode;
            } else {
                // A destination that is not a coordinate pair is passed on as search text.
                return URL_SCHEME_SEARCH + daddr2;
            }
        }

        /* Otherwise get the data from "hnear" or "q" GET variable */
        else if (data != null)
        {
            String hnear = data.getQueryParameter("hnear");
            // Example: "loc:Main St,Town" becomes "Town".
            if(hnear != null && hnear.contains(":")) {
                // When a ':' comes before the first ',', drop everything up to that comma
                int posColon = hnear.indexOf(':');
                int posComma = hnear.indexOf(',');
                if (posColon < posComma) {
                    hnear = hnear.substring(posComma+1);
                }
            }
            // Falls back to "q" when "hnear" is absent or empty.
            if (hnear == null || hnear.equals(""))
                hnear = mIntent.getData().getQueryParameter("q");
            // Plus signs and commas become spaces, and the fixed trailing fields "| | | | |show"
            // complete the address form.
            if (hnear != null && !hnear.equals(""))
                return URL_SCHEME_ADDRESS + hnear.replace("+", " ").replace(",", " ") + "| | | | |show";
        }

        return null;
    }

    /**
     * Handles two forms. With a "q=" query, the text after "q=" up to any '?' is taken, and a
     * bracketed label is excluded only for coordinate parsing. A coordinate gives
     * coordinate|lon|lat|show; otherwise the whole text, label included, becomes a search. Without
     * "q=", the scheme prefix is stripped and "lat,lon" is swapped, so "geo:48.14,17.10" gives
     * coordinate|17.10|48.14|show.
     */
    private String _processGeo(Uri uri, String strUrl) {
        final String query = uri.getQuery();
        if (!TextUtils.isEmpty(query) && query.startsWith("q=")) {
            int paramsIdx = query.indexOf('?');
            if (paramsIdx > 0) {
                strUrl = query.substring(0, paramsIdx);
            } else {
                strUrl = query;
            }
            strUrl = strUrl.substring(2);
            // Strip the label in brackets before trying to parse coordinates
            int cityIdx = strUrl.indexOf('(');
            String city;
            // Because the check is cityIdx > 0, a label at position 0 keeps the whole string,
            // parsing fails, and the text becomes a search.
            if (cityIdx > 0) {
                city = strUrl.substring(0, cityIdx);
            } else {
                city = strUrl;
            }
            SimplePosition position = parsePosition(city);
            if (position != null) {
                strUrl = URL_SCHEME_COORDINATE+ position.lon +"|"+ position.lat +"|show";
            } else {
                strUrl = URL_SCHEME_SEARCH+strUrl;
            }
        } else if (strUrl != null) {
            // Prefixes are matched case-insensitively but cut from the original text. Each "//"
            // form is tested before its shorter form, because the shorter form also matches it.
            String strUrlLower = strUrl.toLowerCase();
            if (strUrlLower.startsWith("geo://")) {
                strUrl = strUrl.substring(6);
            } else if (strUrlLower.startsWith("geo:")) {
                strUrl = strUrl.substring(4);
            } else if (strUrlLower.startsWith("geo_test://")) {
                strUrl = strUrl.substring(11);
            } else if (strUrlLower.startsWith("geo_test:")) {
                strUrl = strUrl.substring(9);
            }
            String[] data = strUrl.split(",");
            // With fewer than two comma parts, the stripped text is returned as it is.
            if (data.length >= 2) {
                strUrl = URL_SCHEME_COORDINATE + data[1].trim() +"|"+ data[0].trim() + "|show";
            }
        }

        if (strUrl != null) {
            // Line breaks become spaces so the result stays one line.
            strUrl = strUrl.replaceAll("\\r|\\n", " ");
        }
        return strUrl;
    }

    /**
     * Parses the key=value text after the head. Example: "google.navigation:q=48.1,17.1&mode=w"
     * gives coordinate|17.1|48.1|walk. "ll" is tried before "q", and an unparsable "ll" falls
     * through to "q". A non-coordinate "q" becomes a search, and null is returned when neither key
     * is present.
     */
    private String _processGoogleNavigation(Uri uri) {
        String strUrlInput = uri.toString();
        strUrlInput = decodeURL(strUrlInput);

        String strUrlHead = null;
        if(strUrlInput.startsWith("google.navigation:"))
        {
            strUrlHead = "google.navigation:";
        } else if(strUrlInput.startsWith("google.navigation_test:"))
        {
            strUrlHead = "google.navigation_test:";
        }
        if(strUrlHead == null)
        {
            return null;
        }

        strUrlInput = strUrlInput.substring(strUrlHead.length());
        Map<String, String> params = getUriParams(strUrlInput);

        String driveMode = "drive";
        if(params.containsKey("mode") && params.get("mode").compareToIgnoreCase("w") == 0)
        {
            driveMode = "walk";
        }
        if(params.containsKey("ll")){
            SimplePosition position = parsePosition(params.get("ll"));
            if (position != null) {
                return URL_SCHEME_COORDINATE + position.lon + "|" + position.lat + "|" + driveMode;
            }
        }
        if(params.containsKey("q")){
            // lat and lon are separated by comma
            String query = params.get("q");
            SimplePosition position = parsePosition(query);
            if (position != null) {
                return URL_SCHEME_COORDINATE + position.lon + "|" + position.lat + "|" + driveMode;
            } else {
                return URL_SCHEME_SEARCH+query;
            }
        }
        return null;
    }

    /*
     * This function return the GET parameters of URI in MAP
     */
    private Map<String, String> getUriParams(String strUrl)
    {
        String[] parts;
        // Pairs without exactly one '=' are dropped, and a repeated key keeps its last value.
        Map<String, String> params = new HashMap<String, String>();
        parts = strUrl.split("\\&");
        for(String p : parts) {
            String[] value = p.split("=");
            if(value.length == 2) {
                params.put(value[0], value[1]);
            }
        }

        return params;
    }

    /**
     * Null or empty input is returned unchanged. On a decoding error the exception is logged and
     * the undecoded input is returned. URLDecoder also turns '+' into a space.
     */
    private String decodeURL(String strUrl)
    {
        if (!TextUtils.isEmpty(strUrl)) {
            try {
                return URLDecoder.decode(strUrl, "UTF-8");
            } catch (Exception e) {
                BrilabexApplication.logException(e);
            }
        }
        return strUrl;
    }

    /**
     * Accepts exactly two comma parts that both parse as doubles and keeps the trimmed text, not a
     * reformatted number. Input order is lat,lon, while the constructor takes lon first: " 48.1 ,
     * 17.1 " gives lat "48.1" and lon "17.1". "1,2,3" gives null. strPos must not be null.
     */
    private SimplePosition parsePosition(String strPos)
    {
        SimplePosition ret = null;

        String data[] = strPos.split(",");
        if(data.length == 2)
        {
            String latFormatted = data[0].trim();
            String lonFormatted = data[1].trim();
            try {
                Double.parseDouble(latFormatted);
                Double.parseDouble(lonFormatted);
                ret = new SimplePosition(lonFormatted, latFormatted);
            } catch(NumberFormatException ex)
            {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Coordinates stay as strings so the output keeps the caller's exact digits.
     */
    private class SimplePosition {
        String lon;
        String lat;

        public SimplePosition(String lon, String lat) {
            this.lon = lon;
            this.lat = lat;
        }
    }

    /**
     * Login tokens return at once, before any other step. The page-opening and browser extras act
     * as side effects and do not stop processing. Nothing is routed for an Intent without an
     * action, even if it has data.
     */
    public String process()
    {

        /* If there have not been defined any intent, then return NULL */
        if (mIntent == null) {
            return null;
        }

        if (mIntent.hasExtra(EXTRA_ACCESS_TOKEN)) {
            String strDropboxOauthToken = mIntent.getStringExtra(EXTRA_ACCESS_TOKEN);
            String strDropboxOauthSecret = mIntent.getStringExtra(EXTRA_ACCESS_SECRET);
            String strDropboxUid = mIntent.getStringExtra(EXTRA_UID);

            // Builds a login callback URL from the app key and the three token extras.
            return "db-" + DropBoxLogin.mStrAppKey + "://?oauth_token_secret="
                    + strDropboxOauthSecret + "&oauth_token=" + strDropboxOauthToken + "&uid="
                    + strDropboxUid;
        }

        if(mIntent.hasExtra(EXTRA_MY_BRILABEX)) {
            String extra = mIntent.getStringExtra(EXTRA_MY_BRILABEX);
            // Opens the page with mode 0, while the detail extra below uses mode 1.
            BrilabexMain.getInstance().OpenMyBrilabex(extra, 0);
        }

        // For a URL ending with "://mysygic", append "||push", "||online html" or
        // "||offline html" depending on the Intent extras
        if(mIntent.getDataString() != null && mIntent.getDataString().endsWith("://mysygic"))
        {
            String strMyBrilabexUrl = mIntent.getDataString();
            String strMyBrilabexEventType = mIntent.getStringExtra("notification.event_type");
            if( strMyBrilabexEventType != null && strMyBrilabexEventType.equals("Promo_notification"))
            {
                // A promo notification takes precedence over the online teaser, and otherwise
                // "offline html" is used. The tagged URL is written back into the Intent so that
                // _processUri sees it.
                strMyBrilabexUrl += "||push";
            } else if(mIntent.hasExtra(EXTRA_ONLINE_TEASER))
            {
                strMyBrilabexUrl += "||online html";
            } else {
                strMyBrilabexUrl += "||offline html";
            }
            mIntent.setData(Uri.parse(strMyBrilabexUrl));
        }

        if(mIntent.hasExtra(EXTRA_MY_BRILABEX_DETAIL)) {
            String extra = mIntent.getStringExtra(EXTRA_MY_BRILABEX_DETAIL);
            BrilabexMain.getInstance().OpenMyBrilabex(extra, 1);
        }

        if (mIntent.hasExtra(EXTRA_OPEN_URL)) {
            String extra = mIntent.getStringExtra(EXTRA_OPEN_URL);
            BrilabexMain.getFeature().getSystemFeature().browserOpenUri(extra, null);
        }

        final String action = mIntent.getAction();
        final String type = mIntent.getType();

        if (action != null) {
            // Shared plain text becomes a search, while empty text falls through to the data Uri.
            if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
                String sharedText = mIntent.getStringExtra(Intent.EXTRA_TEXT);
                if (!TextUtils.isEmpty(sharedText)) {
                    return URL_SCHEME_SEARCH + sharedText;
                }
            }

            if (mIntent != null && mIntent.getData() != null) {
                return _processUri(mIntent.getData());
            }
        }
        return null;
    }

}
