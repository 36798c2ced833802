package com.westone.wvcm.jce.key;

import javax.crypto.SecretKey;

/**
 * Stand-in for the crypto card's session key: an SM4 key that the card knows by its handle.
 * The stand-in card keeps the key bytes in the object itself.
 */
public class WVCMSessionKey implements SecretKey {
    private final long handle;
    private final byte[] key;

    public WVCMSessionKey(long handle, byte[] key) {
        this.handle = handle;
        this.key = key.clone();
    }

    public long getHandle() {
        return handle;
    }

    @Override
    public String getAlgorithm() {
        return "SM4";
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    @Override
    public byte[] getEncoded() {
        return key.clone();
    }
}
