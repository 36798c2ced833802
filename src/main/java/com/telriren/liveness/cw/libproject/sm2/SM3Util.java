/*
 * Computes the SM3 hash of a whole byte array with Bouncy Castle's SM3Digest, using a fresh digest
 * each call.
 */
package com.telriren.liveness.cw.libproject.sm2;

import org.bouncycastle.crypto.digests.SM3Digest;

public class SM3Util {

    /**
     * @return the 32-byte SM3 digest of data
     */
    public static byte[] hash(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);
        return result;
    }
}
