package com.brilabex.aura;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.brilabex.aura";
    @Deprecated
    public static final String APPLICATION_ID = "com.brilabex.aura";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "embedded";
    public static final int VERSION_CODE = 140;
    public static final String VERSION_NAME = "13.7.6";
    public static final String ABI = "[armeabi-v7a]";
    public static final boolean APK_EXPANSION = false;
    public static final String BILLING_SERVICE_INTENT = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_SERVICE_PACKAGE = "com.android.vending";
    public static final boolean DOWNLOADER = true;
    public static final boolean IS_LIBRARY = true;
}
