package com.brilabex.aura.feature.system;

/**
 * Dropbox sign-in data. The app key is the one in the "db-&lt;key&gt;://" URL handed to the
 * engine; this build has none, so it is empty.
 */
public class DropBoxLogin {
    public static String mStrAppKey = "";
}
