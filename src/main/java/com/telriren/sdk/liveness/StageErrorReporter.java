/*
 * Runnable that starts countdown 2 for the configured stage timeout, keeping the stage so
 * StageErrorCallback can report the matching timeout; FrameTicker uses the same countdown id for
 * its color timeout.
 */
package com.telriren.sdk.liveness;

class StageErrorReporter implements Runnable {

    final LD detector;
    final int stage;

    StageErrorReporter(LD detector, int stage) {
        this.detector = detector;
        this.stage = stage;
    }

    @Override
    public void run() {
        CountdownManager.getInstance().startCountdown(2, detector.config.stageTimeout,
                new StageErrorCallback(this));
    }

}
