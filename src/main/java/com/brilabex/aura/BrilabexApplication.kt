/*
 * Android application entry point that builds an uncaught-exception handler and initializes the
 * shared traffic counter at startup, and offers a static way to report a throwable.
 */
package com.brilabex.aura

import androidx.multidex.MultiDexApplication

import com.brilabex.aura.errorhandling.BrilabexUncaughtExceptionHandler
import com.brilabex.aura.feature.http.TrafficCounter

class BrilabexApplication : MultiDexApplication() {
    var mExcHandler: BrilabexUncaughtExceptionHandler? = null

    companion object {
        @JvmStatic
        fun logException(throwable: Throwable) {
            throwable.printStackTrace()

            // If getFeature() or its systemFeature is null, forwarding is skipped, but the stack
            // trace above is still printed.
            BrilabexMain.getFeature()?.systemFeature?.apply {
                logException(throwable)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mExcHandler = BrilabexUncaughtExceptionHandler(applicationContext)
        TrafficCounter.getInstance().init()
    }
}
