/*
 * Keeps location providers plus the orientation and accelerometer sensors feeding one
 * LocationProvidersListener while the service runs. onCreate builds the handler and listener and
 * optionally starts file logging. It then asks LocationProvidersManager for the fused provider,
 * also starts the standard one, and registers the sensors; onDestroy releases these. The companion
 * remembers the start intent, so repeated startService calls launch the service once and
 * stopService acts only after a start.
 */
package com.brilabex.aura.feature.gps

import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.Handler
import android.os.IBinder

import com.brilabex.aura.BrilabexMain
import com.brilabex.aura.settings.SettingsIni
import com.brilabex.aura.utils.Utils

class LocationService : Service() {

    private val locationManager by lazy{ getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    private var locationListener: LocationProvidersListener? = null
    private var locationProvidersManager: LocationProvidersManager? = null
    private var handler: Handler? = null

    private fun startStandardLocationProvider() {
        locationProvidersManager?.startStandardLocationProvider()
        // When the GPS provider is off, a closedGps broadcast lets other components react.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            sendBroadcast(Intent("com.brilabex.intent.action.closedGps"))
    }

    private fun startLogging() {
        // Logging needs the settings flag, an external sandbox directory and a listener; if any is
        // missing, logging is skipped silently.
        if (SettingsIni.getInstance().getLocationProviderLogging()) {
            val storageDir = Utils.getExternalSandboxDir(this)
            val listener = locationListener
            if (storageDir != null && listener != null)
                listener.startLogging(storageDir.absolutePath + "/locationLogs")
        }
    }

    override fun onCreate() {
        // Bound to the thread running onCreate, which for a service is the main thread.
        handler = Handler()
        locationListener = LocationProvidersListener(locationManager, handler)

        startLogging()

        locationProvidersManager = LocationProvidersManager(this, locationListener).apply {
            startFusedLocationProvider(BrilabexMain.getActivity(),
                object : LocationProvidersManager.IResultListener {
                    override fun onResult(success: Boolean) {
                        if (!success)
                            // The label selects the service's own method, which adds the GPS-off
                            // broadcast when the fused provider fails.
                            this@LocationService.startStandardLocationProvider()
                    }
                })
            // Inside apply this resolves to the manager's method, so the standard provider starts
            // alongside the fused one without the GPS check.
            startStandardLocationProvider()
        }

        sensorManager.apply {
            registerListener(locationListener, getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL)
            registerListener(locationListener, getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again.
        return START_STICKY
    }

    override fun onDestroy() {
        locationListener?.stopLogging()
        locationProvidersManager?.stopLocationProvider()

        sensorManager.unregisterListener(locationListener)

        locationProvidersManager = null
        locationListener = null
        // Drops every pending message and callback so nothing posted by the listener runs after
        // teardown.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        var intent: Intent? = null

        @JvmStatic
        fun startService(context: Context) {
            // A non-null intent marks a start already requested. A null result from startService
            // means the service was not found, so the marker is cleared to allow another attempt.
            if (intent == null) {
                intent = Intent(context, LocationService::class.java)
                if(context.startService(intent) == null) {
                    intent = null
                }
            }
        }

        @JvmStatic
        fun stopService(context: Context) {
            if(intent != null) {
                context.stopService(intent)
                intent = null
            }
        }
    }
}
