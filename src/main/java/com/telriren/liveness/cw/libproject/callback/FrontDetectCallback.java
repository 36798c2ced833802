/*
 * Receives how a liveness detection ended: a LiveInfo on success, an ErrorInfo on failure, or an
 * int type when it was cancelled.
 */
package com.telriren.liveness.cw.libproject.callback;

import com.telriren.liveness.cw.libproject.entity.ErrorInfo;
import com.telriren.liveness.cw.libproject.entity.LiveInfo;

public interface FrontDetectCallback {

    public void onLivenessSuccess(LiveInfo liveInfo);

    public void onLivenessFail(ErrorInfo errorInfo);

    public void onLivenessCancel(int type);

}
