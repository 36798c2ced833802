/*
 * Callback interface whose single method receives a byte array.
 */
package com.telriren.sdk.liveness;

public interface OnlineCallback {
    void call(byte[] validateBytes);
}
