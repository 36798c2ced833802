/*
 * Runnable that starts the color-flash sequence by resetting the detector to its first configured
 * color, then starting countdown 8, whose ticks are handled by FrameTicker to step through the
 * colors.
 */
package com.telriren.sdk.liveness;

class DetectionStarter implements Runnable {

    final LD detector;

    DetectionStarter(LD detector) {
        this.detector = detector;
    }

    @Override
    public void run() {

        // Does nothing once the detector has no dispatcher.
        if (detector.eventDispatcher == null) {
            return;
        }

        CountdownManager.getInstance().cancelAll();

        detector.colorIndex = 0;
        detector.currentColor = detector.config.colors[detector.colorIndex];
        detector.nstc();

        detector.eventDispatcher.release();

        // One 500 ms tick per color, so 4 colors give a 2000 ms countdown.
        CountdownManager.getInstance().startCountdownWithInterval(
                8,
                detector.config.colors.length * 500L,
                500L, new FrameTicker(this));
    }

}
