package com.westone.wvcm.jce.skf.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Stand-in for the crypto card's key generation parameters. The project asks for a session key
 * (the only kind the stand-in card makes) of algorithm id 1025, SM4 in ECB mode.
 */
public class WVCMGenKeySpec implements AlgorithmParameterSpec {
    private final long algId;

    public WVCMGenKeySpec(boolean sessionKey, long algId) {
        this.algId = algId;
    }

    public long getAlgId() {
        return algId;
    }
}
