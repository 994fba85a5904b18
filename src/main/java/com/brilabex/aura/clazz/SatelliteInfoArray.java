/*
 * Wraps an ArrayList of SatelliteInfo behind add, indexed getAt and size, with a second
 * constructor that starts the list holding one satellite.
 */
package com.brilabex.aura.clazz;

import java.util.ArrayList;

public class SatelliteInfoArray {
    private ArrayList<SatelliteInfo> arr = null;

    public SatelliteInfoArray() {
        arr = new ArrayList<SatelliteInfo>();
    }

    public SatelliteInfoArray(SatelliteInfo satellite) {
        arr = new ArrayList<SatelliteInfo>();

        arr.add(satellite);
    }

    public void add(SatelliteInfo satellite) {
        arr.add(satellite);
    }

    public SatelliteInfo getAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
        return arr.get(index);
    }

    public int size() {
        return arr.size();
    }


    @Override
    public String toString() {
        return "SatelliteInfoArray{" +
                "arr=" + arr +
                '}';
    }
}
