package com.brilabex.sdk.api.util;

import java.util.ArrayList;
import java.util.Arrays;

public class Util {

    private Util() {
    }

    /**
     * Returns the items as a new ArrayList, an empty one for a null array, so callers never get
     * null.
     */
    public static <T> ArrayList<T> asArrayList(T[] items) {
        if (items == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(items));
    }
}
