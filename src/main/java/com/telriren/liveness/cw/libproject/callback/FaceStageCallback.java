package com.telriren.liveness.cw.libproject.callback;

/**
 * Lets the host follow liveness progress and show the matching prompt text.
 */
public interface FaceStageCallback {
    /**
     * 活体进度状态回调
     * @param state 活体阶段
     * @param viewResource 提示语Id
     */
    public void onFaceStage(int state, int viewResource);
}
