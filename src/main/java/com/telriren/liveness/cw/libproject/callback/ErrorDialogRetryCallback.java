/*
 * A callback given the ErrorInfo of the error when the user chooses retry on an error dialog.
 */
package com.telriren.liveness.cw.libproject.callback;

import com.telriren.liveness.cw.libproject.entity.ErrorInfo;

public interface ErrorDialogRetryCallback {
    /**
     * 点击提示框重试
     */
    public void onClickRetry(ErrorInfo errorInfo);
}
