/*
 * Declares one callback, which receives the int code of a finished action.
 */
package com.telriren.liveness.cw.libproject.live;

public interface CwLiveCallback {
    // 动作完成后的回调
    void onActionFinished(int action);
}
