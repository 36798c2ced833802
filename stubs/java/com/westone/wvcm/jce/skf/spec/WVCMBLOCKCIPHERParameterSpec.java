package com.westone.wvcm.jce.skf.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Stand-in for the crypto card's block cipher parameters. The project passes no IV (ECB) and the
 * session key's handle; the stand-in cipher keys itself from the key it is given, so it keeps only
 * the IV.
 */
public class WVCMBLOCKCIPHERParameterSpec implements AlgorithmParameterSpec {
    private final byte[] iv;

    public WVCMBLOCKCIPHERParameterSpec(byte[] iv, int ivLen, int paddingType, int feedBitLen, boolean encrypt,
                                        long keyHandle, byte[] extra, long flags) {
        this.iv = iv;
    }

    public byte[] getIv() {
        return iv;
    }
}
