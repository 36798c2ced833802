package com.telriren.liveness.cw.live.struct;

/**
 * A float passed in to, or read back from, the engine.
 */
public class CwFloat {
    private float value;

    public CwFloat() {
    }

    public CwFloat(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
