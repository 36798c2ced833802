package com.telriren.sdk.liveness;

class ModelCheckTask implements StageWorker.WorkerTask {

    final LD detector;

    ModelCheckTask(LD detector) {
        this.detector = detector;
    }

    @Override
    public void execute(LD owner) {

        owner.nr();

        byte[] model = null;
        if (detector.keyProvider.getKey() != null) {
            model = detector.keyProvider.getKey().getEncoded();
        }
        if (model == null) {
            return;
        }

        int result = owner.ngc(model);
        if (result == 0) {
            CountdownManager.getInstance().startCountdown(4,
                    10000L, new ModelCheckRetry(this));
            return;
        }
        owner.reportResult(ResultCodes.create(result,
                detector.config.message));

    }

}
