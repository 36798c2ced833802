/*
 * A deprecated callback for one liveness result: success and retry flags, error text, score, an
 * int recommendation, best image, face template and motion images keyed by int.
 */
package com.telriren.liveness.cw.libproject.callback;

import java.util.HashMap;

@Deprecated
public interface ResultCallBack {

    @Deprecated
    void result(boolean isSuccess, boolean needRetry, String error, double score, int recommand, byte[] bestImage, byte[] faceTemplate, HashMap<Integer, byte[]> motionImages);
}
