package com.telriren.sdk.liveness;

import com.telriren.sdk.liveness.constants.STResultCode;

class TimeoutReporter implements CountdownManager.FinishListener {

    final ColorTicker ticker;

    TimeoutReporter(ColorTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void onFinish() {
        ticker.starter.detector.reportError(STResultCode.LIVE_COLOR_TIME_OUT);
    }

}
