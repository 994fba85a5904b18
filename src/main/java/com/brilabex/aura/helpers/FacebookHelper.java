package com.brilabex.aura.helpers;

import android.app.Application;

import java.util.Map;

/**
 * Every method here is empty. App activation and purchases are accepted and discarded.
 */
public class FacebookHelper {

    public static void activateApp(Application application) {
    }

    public static void logPurchase(double price, String currency, Map<String, String> params) {
    }
}
