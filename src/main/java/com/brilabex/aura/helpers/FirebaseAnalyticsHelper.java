package com.brilabex.aura.helpers;

import android.content.Context;

/**
 * Every method here is empty. Purchases are accepted and discarded.
 */
public class FirebaseAnalyticsHelper {

    public static void init(Context context) {
    }

    public static void logPurchase(double price, String currency) {
    }
}
