/*
 * Reports LIVE_COLOR_TIME_OUT when the countdown that FrameTicker starts after the last color
 * expires.
 */
package com.telriren.sdk.liveness;

import com.telriren.sdk.liveness.constants.STResultCode;

class TimeoutReporter implements CountdownManager.FinishListener {

    final FrameTicker ticker;

    TimeoutReporter(FrameTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void onFinish() {
        ticker.starter.detector.reportError(STResultCode.LIVE_COLOR_TIME_OUT);
    }

}
