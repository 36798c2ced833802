/*
 * Fires when a motion stage's countdown expires and reports the timeout code matching the
 * reporter's stage, with BLINK, MOUTH, YAW and NOD each mapped to their own LIVE timeout code. A
 * stage value outside these four reports nothing.
 */
package com.telriren.sdk.liveness;

import com.telriren.sdk.liveness.constants.STMotion;
import com.telriren.sdk.liveness.constants.STResultCode;

class StageErrorCallback implements CountdownManager.FinishListener {

    final StageErrorReporter reporter;

    StageErrorCallback(StageErrorReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onFinish() {

        switch (reporter.stage) {

            case STMotion.BLINK:
                reporter.detector.reportError(STResultCode.LIVE_BLINK_TIMEOUT);
                break;

            case STMotion.MOUTH:
                reporter.detector.reportError(STResultCode.LIVE_MOUTH_TIMEOUT);
                break;

            case STMotion.YAW:
                reporter.detector.reportError(STResultCode.LIVE_YAW_TIMEOUT);
                break;

            case STMotion.NOD:
                reporter.detector.reportError(STResultCode.LIVE_NOD_TIMEOUT);
                break;

        }

    }

}
