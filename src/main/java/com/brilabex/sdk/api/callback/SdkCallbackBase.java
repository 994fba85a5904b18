package com.brilabex.sdk.api.callback;

/**
 * Base of the listeners that CallbacksManager pairs with the data sent under their id.
 */
public abstract class SdkCallbackBase {
    /**
     * Called once with the payload sent for this listener's id.
     */
    abstract void triggerCallback(String data);
}
