/*
 * Callback receiving one frame's detection output: three ints, a FaceInfo array and a
 * FaceDetectFrame.
 */
package com.telriren.liveness.cw.sdk.callback;

import com.telriren.liveness.cw.sdk.entity.live.FaceDetectFrame;
import com.telriren.liveness.cw.sdk.entity.live.FaceInfo;

public interface CwFaceDetectCallback {
    void onFaceDetect(int detectFrame, int rgb, int ret, FaceInfo[] face ,FaceDetectFrame frame);
}
