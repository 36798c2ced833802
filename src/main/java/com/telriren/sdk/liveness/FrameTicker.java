/*
 * Tick and finish handler for the color countdown started by DetectionStarter. Each tick shows the
 * color at colorIndex and advances the index. When the countdown ends it passes 0 to nswc and
 * starts countdown 2 with the configured color timeout, whose expiry TimeoutReporter reports as an
 * error.
 */
package com.telriren.sdk.liveness;

class FrameTicker implements CountdownManager.TickListener {

    final DetectionStarter starter;

    FrameTicker(DetectionStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // The bounds check keeps surplus ticks from reading past the color array, and a stopped
        // detector takes no more colors.
        if (starter.detector.colorIndex < starter.detector.config.colors.length
                && !starter.detector.isStopped()) {

            starter.detector.currentColor = starter.detector.config.colors[starter.detector.colorIndex];
            // Index 0 was already applied by DetectionStarter through nstc, so nswc runs only from
            // the second color on.
            if (starter.detector.colorIndex != 0) {
                starter.detector.nswc(starter.detector.currentColor);
            }
            if (starter.detector.eventDispatcher != null) {
                // ORing with 0xff000000 sets the alpha byte, so 0x00ff00 reaches the listener as
                // 0xff00ff00.
                starter.detector.eventDispatcher.dispatchColorStage(
                        starter.detector.currentColor | 0xff000000, starter.detector.colorIndex, starter.detector.config.colors);
            }

            starter.detector.colorIndex++;
        }

    }

    @Override
    public void onFinish() {

        if (!starter.detector.isStopped()) {
            starter.detector.nswc(0);
            CountdownManager.getInstance().startCountdown(2,
                    starter.detector.config.colorTimeout, new TimeoutReporter(this));
        }

    }

}
