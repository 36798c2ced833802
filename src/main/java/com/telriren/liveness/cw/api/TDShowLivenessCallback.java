package com.telriren.liveness.cw.api;

/**
 * The host app's callback: the server's answer on success, or an error code with its message.
 */
public interface TDShowLivenessCallback {

    void onSuccess(String response);

    void onError(String code, String message, String extra);
}
