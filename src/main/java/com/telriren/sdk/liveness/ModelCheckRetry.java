package com.telriren.sdk.liveness;

class ModelCheckRetry implements CountdownManager.FinishListener {

    final ModelCheckTask task;

    ModelCheckRetry(ModelCheckTask task) {
        this.task = task;
    }

    @Override
    public void onFinish() {
        LD detector = task.detector;
        detector.reportResult(ResultCodes.create(3000, detector.config.message));
        detector.noosr(ResultCodes.create(3000, detector.config.message));
    }

}
