package com.brilabex.aura.clazz;

import android.location.GpsSatellite;

/**
 * One satellite of a GPS status report.
 */
public class SatelliteInfo {
    /** Pseudo-random number of the satellite, 0 for none. */
    public int nPrn;
    /** Signal to noise ratio. */
    public float fStrength;
    public float fElevation;
    public float fAzimuth;
    /** 1 when the satellite was used in the last fix. */
    public int nInUse;

    /**
     * No satellite: every field is 0.
     */
    public SatelliteInfo() {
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
