/*
 * Copies one satellite's number, signal strength, position in the sky and use in the fix, from
 * either a GnssStatusCompat report or the older GpsSatellite object.
 */
package com.brilabex.aura.clazz;

import android.location.GpsSatellite;

import androidx.core.location.GnssStatusCompat;

/**
 * One satellite of a GPS status report.
 */
public class SatelliteInfo {
    /** Pseudo-random number of the satellite, 0 for none. */
    public int nPrn;
    /** Signal to noise ratio. */
    public float fStrength;
    /**
     * Elevation and azimuth in degrees.
     */
    public float fElevation;
    public float fAzimuth;
    /** 1 when the satellite was used in the last fix. */
    public int nInUse;

    /**
     * No satellite: every field is 0.
     */
    public SatelliteInfo() {
    }

    /**
     * Satellite i of a GNSS status report.
     */
    public SatelliteInfo(GnssStatusCompat status, int i) {
        // i must lie in 0 to getSatelliteCount()-1. The svid fills nPrn, and the carrier-to-noise
        // density in dB-Hz fills fStrength.
        nPrn = status.getSvid(i);
        fStrength = status.getCn0DbHz(i);
        fElevation = status.getElevationDegrees(i);
        fAzimuth = status.getAzimuthDegrees(i);
        nInUse = status.usedInFix(i) ? 1 : 0;
    }

    public SatelliteInfo(GpsSatellite satellite) {
        nPrn = satellite.getPrn();
        fStrength = satellite.getSnr();
        fElevation = satellite.getElevation();
        fAzimuth = satellite.getAzimuth();
        nInUse = satellite.usedInFix() ? 1 : 0;
    }

    @Override
    public String toString() {
        return "SatelliteInfo{prn " + nPrn + ", snr " + fStrength + ", inUse " + nInUse + '}';
    }
}
