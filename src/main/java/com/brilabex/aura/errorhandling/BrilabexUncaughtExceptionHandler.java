/*
 * Created once at startup, it puts crash logging in front of whatever default handler existed
 * before.
 */
package com.brilabex.aura.errorhandling;

import android.content.Context;

import com.brilabex.aura.BrilabexApplication;

/**
 * Installs itself as the default handler for uncaught exceptions: each is logged through
 * BrilabexApplication.logException and then handed to the handler that was installed before.
 */
public class BrilabexUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    public BrilabexUncaughtExceptionHandler(Context context) {
        // Read before replacing, so the chain keeps the old handler; a second instance would wrap
        // the first and log each crash twice.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The previous handler is called even when logging fails.
        try {
            BrilabexApplication.logException(throwable);
        } catch (Throwable ignored) {
        }
        // With no earlier handler, the exception ends here after logging.
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }
}
