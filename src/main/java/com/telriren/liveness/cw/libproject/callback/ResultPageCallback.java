package com.telriren.liveness.cw.libproject.callback;

/**
 * Called when the result page closes, with a result code and a prompt resource id.
 */
public interface ResultPageCallback {
    public void onResultPageFinish(int r, int viewResource);

}
