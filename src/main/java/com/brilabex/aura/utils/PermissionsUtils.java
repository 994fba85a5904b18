/*
 * Checks and requests runtime permissions for an activity. Each request method asks only for the
 * permissions still denied and returns 0 when none remain, or -1 once the system dialog has been
 * requested. The answer then arrives in the activity's permission-result callback under the given
 * request code. Below Android 6 nothing is requested and 0 is returned.
 */
package com.brilabex.aura.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionsUtils {
    public static final int RC_ALL = 0;
    /**
     * Startup and minimal requests share RC_STARTUP, so the result handler cannot tell them apart
     * by code.
     */
    public static final int RC_STARTUP = 1;
    public static final int RC_PHONECALL = 2;

    static final String[] ALL_PERMISSIONS = {
                                             Manifest.permission.ACCESS_FINE_LOCATION,
                                             Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                             Manifest.permission.READ_PHONE_STATE,
                                             Manifest.permission.CAMERA,
                                             Manifest.permission.CALL_PHONE
                                             };

    static final String[] MINIMAL_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionsUtils(){}

    /**
     * READ_PHONE_STATE is asked for only below Android 10; from then on, startup needs just
     * location and storage.
     */
    private static String[] getStartupPermissions() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }
        return list.toArray(new String[0]);
    }

    public static int requestAllPermissions(Activity activity) {
        return requestPermissions(ALL_PERMISSIONS, activity, RC_ALL);
    }

    public static int requestStartupPermissions(Activity activity)
    {
        return requestPermissions(getStartupPermissions(), activity, RC_STARTUP);
    }

    public static int requestMinimalPermissions(Activity activity)
    {
        return requestPermissions(MINIMAL_PERMISSIONS, activity, RC_STARTUP);
    }

    public static int requestPermissions(String[] permissionList, Activity activity, int requestCode)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return 0;

        ArrayList<String> listPermissionsAsk = new ArrayList<>();

        for (String permission : permissionList) {
            // Only denied entries are collected; for example, with location granted and storage
            // denied, just storage is requested.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED){
                listPermissionsAsk.add(permission);
            }
        }

        if(listPermissionsAsk.size() > 0)
        {
            String[] permissions = new String[listPermissionsAsk.size()];
            permissions = listPermissionsAsk.toArray(permissions);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return -1;
        }

        return 0;
    }

    /**
     * Returns -1 at the first denied startup permission, without asking for anything, and 0 when
     * all are granted; it uses the same version-dependent list as requestStartupPermissions.
     */
    public static int checkStartupPermissions(Context context)
    {
        for(String permission : getStartupPermissions())
            if(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED)
                return -1;

        return 0;
    }
}
