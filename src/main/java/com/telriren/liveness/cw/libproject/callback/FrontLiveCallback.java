/*
 * A deprecated callback that delivers a finished front liveness run as video, best image and
 * template bytes, with their names and a success flag.
 */
package com.telriren.liveness.cw.libproject.callback;

@Deprecated
public interface FrontLiveCallback {

    @Deprecated
    public void onFrontLivessFinished(byte[] video, String videoName, byte[] bestImage,
                                      String imageName, byte[] imageTemplate, boolean success);

}
