/*
 * Wraps the Driving SDK for the app. init turns a DrivingConfig into vehicle settings,
 * configuration and user country, then posts Driving.initialize to the handler. Its listener
 * enables trip detection once the state is 1, and it may fetch statistics right away. deinit,
 * startTrip, endTrip, updateConfig and requestStatistics all check Driving.isInitialized first, so
 * they have no SDK effect until initialization succeeds. Statistics and their errors go back to
 * BrilabexMain on the handler's thread.
 */
package com.brilabex.aura.feature.driving

import android.content.Context
import android.os.Handler
import android.util.Log

import com.brilabex.aura.BrilabexMain
import com.brilabex.aura.clazz.DrivingConfig
import com.brilabex.aura.clazz.DrivingStats
import com.brilabex.driving.Configuration
import com.brilabex.driving.Driving
import com.brilabex.driving.FuelType
import com.brilabex.driving.VehicleSettings
import com.brilabex.driving.VehicleType
import com.brilabex.driving.api.UserStats

class LowDrivingFeature private constructor(private val context: Context, private val handler: Handler) {

    /**
     * Logs each missing capability and builds a bit mask from the flags: accelerometer 1,
     * gyroscope 2, pedometer 4, Play services 8. Each flag adds a distinct bit, so a device
     * lacking gyroscope and pedometer yields 2 + 4 = 6, and a device with everything yields 0.
     */
    private fun processCompatibilityResult(compatibilityResult: Driving.CompatibilityResult): Int {
        var result = 0
        if (!compatibilityResult.isCompatible()) {
            Log.e(TAG, "Driving feature is not compatible with this device. Reason: ")
        }
        if (compatibilityResult.isAccelerometerMissing()) {
            Log.e(TAG, "- accelerometer is missing")
            result += 0x00000001
        }
        if (compatibilityResult.isGyroscopeMissing()) {
            Log.e(TAG, "- gyroscope is missing")
            result += 0x00000002
        }
        if (compatibilityResult.isPedometerMissing()) {
            Log.e(TAG, "- pedometer is missing")
            result += 0x00000004
        }
        if (compatibilityResult.isGooglePlayServicesMissing()) {
            Log.e(TAG, "- GP services is missing")
            result += 0x00000008
        }
        return result
    }

    /**
     * Only the mobile-data and roaming flags come from the config; geofences are disabled whatever
     * the config holds.
     */
    private fun getConfiguration(drivingConfig: DrivingConfig): Configuration {
        return Configuration.Builder().sendOnMobileData(drivingConfig.sendDataOnMobile)
            .sendInRoaming(drivingConfig.sendDataInRoaming)
            .disableGeofences(true)
            .build()
    }

    private fun getVehicleSettings(drivingConfig: DrivingConfig): VehicleSettings {
        return VehicleSettings.Builder().vehicleType(getVehicleType(drivingConfig.vehicleType))
            .fuelType(getFuelType(drivingConfig.fuelType))
            .axles(drivingConfig.vehicleAxles)
            .hazmat(drivingConfig.vehicleHazmat)
            .lengthMm(drivingConfig.vehicleLengthMm)
            .maxSpeedKph(drivingConfig.vehicleMaxSpeedKph)
            .trailers(drivingConfig.vehicleTrailers)
            .weightKg(drivingConfig.vehicleWeightKg)
            .build()
    }

    /**
     * Matches the stored integer against each entry's value; any integer that matches no entry
     * falls back to NotSet rather than failing.
     */
    private fun getVehicleType(type: Int): VehicleType {
        return when (type) {
            VehicleType.NotSet.value -> VehicleType.NotSet
            VehicleType.Car.value -> VehicleType.Car
            VehicleType.Truck.value -> VehicleType.Truck
            VehicleType.Van.value -> VehicleType.Van
            VehicleType.Camper.value -> VehicleType.Camper
            VehicleType.RV_Bus.value -> VehicleType.RV_Bus
            else -> VehicleType.NotSet
        }
    }

    /**
     * Same lookup as getVehicleType but for fuel: integers matching no FuelType value resolve to
     * NotSet.
     */
    private fun getFuelType(type: Int): FuelType {
        return when (type) {
            FuelType.NotSet.value -> FuelType.NotSet
            FuelType.Diesel.value -> FuelType.Diesel
            FuelType.Unleaded.value -> FuelType.Unleaded
            FuelType.SuperUnleaded.value -> FuelType.SuperUnleaded
            FuelType.LPG.value -> FuelType.LPG
            FuelType.CNG.value -> FuelType.CNG
            FuelType.BioEthanol.value -> FuelType.BioEthanol
            FuelType.Electric.value -> FuelType.Electric
            else -> FuelType.NotSet
        }
    }

    fun init(
        drivingConfig: DrivingConfig,
        userId: String,
        clientId: String,
        downloadStats: Boolean
    ) {
        val listener = object : Driving.InitListener {
            override fun onInitStateChanged(state: Int) {
                // 1 = initialized, 2 = invalid license, 3 = hardware not compatible
                if (state == 1) {
                    Log.d(TAG, "Driving initialized successfully")

                    // Trip detection is switched on here, not in init, because Driving.getInstance
                    // is only used once this callback reports success.
                    Driving.getInstance().enableTripDetection()

                    // downloadStats is captured from init's arguments, so each init call fetches
                    // statistics at most once, right after success.
                    if(downloadStats) {
                        requestStatistics()
                    }
                } else {
                    val errorType: String = when (state) {
                        3 -> "Hardware not compatible"
                        2 -> "Invalid license"
                        else -> "Other error ($state)"
                    }

                    Log.d(TAG, "Driving initialization failed: $errorType")
                }
            }
        }
        // Shadows the field so the builder receives the application context instead of the
        // Activity or Service context this object was created with.
        val context = this.context.applicationContext

        val initializer = Driving.Initializer.Builder(context, clientId, userId, listener)
            .vehicleSettings(getVehicleSettings(drivingConfig))
            .configuration(getConfiguration(drivingConfig))
            .userCountry(drivingConfig.countryIso)
            .build()
        // Initialization runs later on the handler's thread. init returns before it starts, so
        // callers must wait for the listener rather than assume Driving.isInitialized is already
        // true.
        handler.post(Runnable {
            Driving.initialize(initializer)
        })
    }

    /**
     * Returns the SDK's own verdict; the missing-sensor details only reach the log.
     */
    fun checkCompatibility(): Boolean {
        val compatibilityResult = Driving.checkCompatibility(context)
        processCompatibilityResult(compatibilityResult)

        return compatibilityResult.isCompatible()
    }

    fun deinit() {
        if(Driving.isInitialized()) {
            Driving.getInstance().disableTripDetection()
        }
    }

    /**
     * Manual trip control is silently ignored while Driving is not initialized, for example before
     * the posted initialize has run.
     */
    fun startTrip() {
        if(Driving.isInitialized()) {
            Driving.getInstance().startTrip()
        }
    }

    fun endTrip() {
        if(Driving.isInitialized()) {
            Driving.getInstance().endTrip()
        }
    }

    /**
     * Pushes a changed config to a running SDK. Before initialization the change is dropped; init
     * builds its settings from its own argument instead.
     */
    fun updateConfig(drivingConfig: DrivingConfig) {
        if(Driving.isInitialized()) {
            val driving = Driving.getInstance()
            driving.setConfiguration(getConfiguration(drivingConfig))
            driving.setVehicleSettings(getVehicleSettings(drivingConfig))
        }
    }

    /**
     * The outcome always reaches BrilabexMain on handler's thread, and only if BrilabexMain still
     * exists. Failures pass the server code; -1 means Driving was not initialized.
     */
    fun requestStatistics() {
        if (Driving.isInitialized()) {
            Driving.getInstance().getServerApi().liveStats()
                .callback(object : com.brilabex.driving.api.Callback<Array<UserStats>> {
                    override fun onResult(
                        success: Boolean,
                        code: Int,
                        result: Array<UserStats>?
                    ) {
                        handler.post {
                            if (BrilabexMain.exists()) {
                                // A successful call that returns a null array still counts as an
                                // error and passes the SDK's code.
                                if (success && result != null) {
                                    BrilabexMain.getInstance()
                                        .OnDrivingStatsReceived(DrivingStats(result))
                                } else {
                                    BrilabexMain.getInstance().OnDrivingStatsError(code)
                                }
                            }
                        }
                    }
                })
                .send()
        } else {
            // Even the not-initialized failure is posted, so callers never receive the error
            // synchronously inside requestStatistics.
            handler.post {
                if (BrilabexMain.exists()) {
                    // code = -1 -> not initialized
                    BrilabexMain.getInstance().OnDrivingStatsError(-1)
                }
            }
        }
    }

    companion object {
        const val TAG = "LowDrivingFeature"
        /**
         * JvmStatic lets Java call LowDrivingFeature.createInstance directly; with the private
         * constructor, this is the only way to get an instance.
         */
        @JvmStatic fun createInstance(context: Context, handler: Handler): LowDrivingFeature {
            return LowDrivingFeature(context, handler)
        }
    }
}
