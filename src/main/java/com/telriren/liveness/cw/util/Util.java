package com.telriren.liveness.cw.util;

public class Util {

    /**
     * Returns the reference; a null one throws NullPointerException at once.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
