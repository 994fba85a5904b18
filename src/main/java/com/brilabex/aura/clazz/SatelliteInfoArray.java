package com.brilabex.aura.clazz;

import java.util.ArrayList;

/**
 * Wrapper around a growable list of satellite entries that keeps them in the order they were
 * added.
 */
public class SatelliteInfoArray {
    private ArrayList<SatelliteInfo> arr = null;

    public SatelliteInfoArray() {
        arr = new ArrayList<SatelliteInfo>();
    }

    public SatelliteInfoArray(SatelliteInfo _r) {
        arr = new ArrayList<SatelliteInfo>();

        arr.add(_r);
    }

    public void add(SatelliteInfo _r) {
        arr.add(_r);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
     */
    public SatelliteInfo getAt(int _i) {
        return arr.get(_i);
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
