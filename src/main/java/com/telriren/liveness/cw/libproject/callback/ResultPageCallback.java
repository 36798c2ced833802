package com.telriren.liveness.cw.libproject.callback;

/**
 * Called when the result page closes, with the button pressed (720–722) and the result code.
 */
public interface ResultPageCallback {
    public void onResultPageFinish(int pageAction, int resultCode);

}
