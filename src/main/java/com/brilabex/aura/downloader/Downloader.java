/*
 * Two checks on the expansion file: whether this build uses one, and whether the main file for the
 * current version code is still missing.
 */
package com.brilabex.aura.downloader;

import android.content.Context;

import com.brilabex.aura.BuildConfig;

import java.io.File;

/**
 * Decides whether the resources must first come as an APK expansion file.
 */
public class Downloader {

    /**
     * Only builds that set APK_EXPANSION ship their resources as expansion files.
     */
    public static boolean isDownloaderNeeded() {
        return BuildConfig.APK_EXPANSION;
    }

    /**
     * True while the main expansion file of this version is not in the app's OBB folder.
     */
    public static boolean shouldUpdateResources(Context context) {
        // Version code 42 in package com.brilabex.aura gives main.42.com.brilabex.aura.obb; a file
        // left from another version code does not count.
        String name = "main." + BuildConfig.VERSION_CODE + "." + context.getPackageName() + ".obb";
        return !new File(context.getObbDir(), name).exists();
    }
}
