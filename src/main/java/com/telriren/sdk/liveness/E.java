/*
 * Counts acquire and release calls so the native init runs when the count rises from zero or
 * below, and the native teardown runs whenever a release leaves it at zero or below.
 */
package com.telriren.sdk.liveness;

// Reference-counted initialization and release of the native side.
public abstract class E {

    private static int refCount = 0;

    synchronized static void acquire() {
        if (refCount <= 0) ni();
        ++refCount;
    }

    synchronized static void release() {
        // Unpaired releases push the count negative, and each one calls ndi again.
        --refCount;
        if (refCount <= 0) ndi();
    }

    private native static void ni();

    private native static void ndi();

}
