/*
 * Worker-thread task that calls nr, then passes the encoded key to ngc. A result of 0 starts
 * countdown 4 for 10 seconds, whose expiry ModelCheckRetry reports as an online timeout; any other
 * value is reported at once as the result code.
 */
package com.telriren.sdk.liveness;

class ModelCheckTask implements StageWorker.WorkerTask {

    final LD detector;

    ModelCheckTask(LD detector) {
        this.detector = detector;
    }

    @Override
    public void execute(LD owner) {

        owner.nr();

        // If the key provider has no key or its encoding is null, the task ends with nothing
        // reported.
        byte[] key = null;
        if (detector.keyProvider.getKey() != null) {
            key = detector.keyProvider.getKey().getEncoded();
        }
        if (key == null) {
            return;
        }

        int result = owner.ngc(key);
        if (result == 0) {
            CountdownManager.getInstance().startCountdown(4,
                    10000L, new ModelCheckRetry(this));
            return;
        }
        owner.reportResult(ResultCodes.create(result,
                detector.config.message));

    }

}
