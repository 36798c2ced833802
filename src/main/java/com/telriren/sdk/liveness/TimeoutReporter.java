package com.telriren.sdk.liveness;

class TimeoutReporter implements CountdownManager.FinishListener {

    final FrameTicker ticker;

    TimeoutReporter(FrameTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void onFinish() {
        ticker.starter.detector.reportError(3010);
        return;
    }

}
