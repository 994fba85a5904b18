package com.brilabex.aura.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.brilabex.aura.ProjectsConsts;

/**
 * Expansion file downloader service configured with the application's licensing key and salt.
 */
public class BrilabexDownloaderService extends DownloaderService {
    // You must use the public key belonging to your publisher account

    /**
     * Returns the key from the project configuration, falling back to the built-in key
     * when none is configured.
     */
    public String getPublicKey() {
        String key = ProjectsConsts.getString(12);
        // An empty string is treated like null, so either one falls back to BASE64_PUBLIC_KEY.
        if (key == null || key.equals(""))
            key = BASE64_PUBLIC_KEY;
        return key;
    }

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    private final byte[] SALT =
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    public byte[] getSALT() {
        // Returns the field itself rather than a copy, so every caller shares this one array.
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Taken from the class, so renaming BrilabexAlarmReceiver keeps this name in step.
        return BrilabexAlarmReceiver.class.getName();
    }
}
