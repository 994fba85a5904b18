/*
 * Mutable holder for vehicle and data-sending settings; fields start as empty strings, zero or
 * false.
 */
package com.brilabex.aura.clazz

class DrivingConfig {
    var token = ""
    var vehicleType = 0
    var fuelType = 0
    var vehicleWeightKg = 0
    var vehicleLengthMm = 0
    var vehicleTrailers = 0
    var vehicleAxles = 0
    var vehicleMaxSpeedKph = 0
    var vehicleHazmat = false
    var sendDataOnMobile = false
    var sendDataInRoaming = false
    var countryIso = ""
    var organization = ""
}
