package com.telriren.liveness.cw.live.struct;

/**
 * A yes/no read back from the engine; null while the engine gave no answer.
 */
public class CwBoolean {
    public Boolean value;

    public void setValue(boolean value) {
        this.value = value;
    }
}
