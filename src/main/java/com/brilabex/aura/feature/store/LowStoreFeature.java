package com.brilabex.aura.feature.store;

/**
 * In-app purchases. This build has no billing service: nothing is connected, nothing answers and
 * purchases stay unpaid. createInstance returns a new instance on each call.
 */
public class LowStoreFeature {

    LowStoreFeature() {
    }

    public static LowStoreFeature createInstance() {
        return new LowStoreFeature();
    }

    /**
     * Ends the billing connection; with no billing service there is none to end.
     */
    public void stopService() {
    }
}
