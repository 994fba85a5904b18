/*
 * Converts a platform Location into flat public fields for the engine: position, motion, accuracy,
 * the UTC date split into parts, satellite count, fix kind and epoch seconds. The no-argument
 * constructor gives an all-zero record. The Location constructor fills what the platform offers
 * and leaves the rest at 0.
 */
package com.brilabex.aura.clazz;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One position fix as the engine takes it. The field order is the column order of the location
 * log (Logger, LocationLogPlayer).
 */
public class LocationInfo {
    public double dLng;
    public double dLat;
    /** Speed in metres per second. */
    public double dSpd;
    /** Bearing in degrees. */
    public double dCourse;
    /** Altitude in metres. */
    public double dAlt;
    /**
     * Accuracies in metres; dAccur holds the same value as dHorizAccur.
     */
    public double dHorizAccur;
    public double dVertAccur;
    public double dAccur;
    public double dHdop;
    public double dVdop;
    public double dPdop;
    /** Date and time of the fix in UTC; nMonth runs from 1 to 12. */
    public int nYear;
    public int nMonth;
    public int nDay;
    public int nHour;
    public int nMinute;
    public int nSecond;
    public int nSatNum;
    /** 0 no fix, 2 a fix without altitude, 3 with altitude. */
    public int nFix;
    /** Time of the fix in seconds since 1970-01-01 UTC. */
    public long lTime;

    /**
     * No fix: every field is 0.
     */
    public LocationInfo() {
    }

    /**
     * Takes the fix of a platform location; the satellite count comes from its "satellites" extra
     * when present.
     */
    public LocationInfo(Location location) {
        dLng = location.getLongitude();
        dLat = location.getLatitude();
        dSpd = location.getSpeed();
        dCourse = location.getBearing();
        dAlt = location.getAltitude();
        dHorizAccur = location.getAccuracy();
        // Vertical accuracy exists from API 26 on; on older systems, or when the fix has none,
        // dVertAccur stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()) {
            dVertAccur = location.getVerticalAccuracyMeters();
        }
        dAccur = location.getAccuracy();

        // A UTC calendar keeps the parts in step with lTime whatever the device's zone. Calendar
        // months start at 0, hence the +1, so a time of 0 gives 1970, month 1, day 1, 00:00:00.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(location.getTime());
        nYear = calendar.get(Calendar.YEAR);
        nMonth = calendar.get(Calendar.MONTH) + 1;
        nDay = calendar.get(Calendar.DAY_OF_MONTH);
        nHour = calendar.get(Calendar.HOUR_OF_DAY);
        nMinute = calendar.get(Calendar.MINUTE);
        nSecond = calendar.get(Calendar.SECOND);

        Bundle extras = location.getExtras();
        if (extras != null) {
            // Without extras or without that key, nSatNum stays 0.
            nSatNum = extras.getInt("satellites", 0);
        }
        nFix = location.hasAltitude() ? 3 : 2;
        // Integer division drops the milliseconds, so 1999 ms becomes 1 s.
        lTime = location.getTime() / 1000;
    }

    @Override
    public String toString() {
        return "LocationInfo{" + dLat + ", " + dLng + ", spd " + dSpd + ", course " + dCourse
                + ", alt " + dAlt + ", accur " + dAccur + ", sats " + nSatNum + ", fix " + nFix
                + ", time " + lTime + '}';
    }
}
