/*
 * Single-method callback; details arrive as two int codes plus exception-type and stack-trace
 * strings.
 */
package com.telriren.liveness.cw.sdk.callback;

/**
 * native层发生崩溃的回调
 */
public interface CwNativeErrorCallback {
    public void onNativeErrorCallback(int type, int code, String excType,String stackTrace);

}
