package com.telriren.sdk.liveness;

class StageErrorCallback implements CountdownManager.FinishListener {

    final StageErrorReporter reporter;

    StageErrorCallback(StageErrorReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onFinish() {

        switch (reporter.stage) {

            case 1:
                reporter.detector.reportError(3022);
                break;

            case 2:
                reporter.detector.reportError(3020);
                break;

            case 8:
                reporter.detector.reportError(3023);
                break;

            case 4:
                reporter.detector.reportError(3021);
                break;

        }

    }

}
