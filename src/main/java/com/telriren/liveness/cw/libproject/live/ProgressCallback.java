package com.telriren.liveness.cw.libproject.live;

/**
 * 检测时的进度提示
 */
public interface ProgressCallback {
    /**
     * 检测进度的回调事件
     */
    void onProgress(int l, int progress, int totalProgress);
}
