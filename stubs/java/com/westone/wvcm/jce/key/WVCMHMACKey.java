package com.westone.wvcm.jce.key;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the crypto card's HMAC key: the key bytes for the card's HMAC-SM3. The two card
 * settings the project passes (1, 1) select that one HMAC; the stand-in has no other.
 */
public class WVCMHMACKey extends SecretKeySpec {

    public WVCMHMACKey(byte[] key, long keyType, long digestType) {
        super(key, "HmacSM3");
    }
}
