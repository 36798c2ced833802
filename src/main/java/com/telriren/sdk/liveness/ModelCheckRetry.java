/*
 * Runs when the 10-second countdown from ModelCheckTask expires and reports ONLINE_TIME_OUT both
 * through reportResult and through noosr, each with its own result object built from the
 * configured message.
 */
package com.telriren.sdk.liveness;

import com.telriren.sdk.liveness.constants.STResultCode;

class ModelCheckRetry implements CountdownManager.FinishListener {

    final ModelCheckTask task;

    ModelCheckRetry(ModelCheckTask task) {
        this.task = task;
    }

    @Override
    public void onFinish() {
        LD detector = task.detector;
        detector.reportResult(ResultCodes.create(STResultCode.ONLINE_TIME_OUT, detector.config.message));
        detector.noosr(ResultCodes.create(STResultCode.ONLINE_TIME_OUT, detector.config.message));
    }

}
