package com.westone.wvcm.jce.key;

import org.bouncycastle.asn1.gm.GMNamedCurves;

import java.security.Key;
import java.security.PublicKey;

/**
 * Stand-in for the crypto card's key factory: an SM2 public key from its point, 04||X||Y or X||Y.
 * The point is checked to lie on the SM2 curve (BouncyCastle); the key's encoding is 04||X||Y.
 */
public class KeyFactoryExt {

    public static Key generatePublicKey(byte[] point) {
        byte[] full = point;
        if (point.length == 64) {
            full = new byte[65];
            full[0] = 4;
            System.arraycopy(point, 0, full, 1, 64);
        }
        final byte[] encoded = GMNamedCurves.getByName("sm2p256v1").getCurve().decodePoint(full).getEncoded(false);
        return new PublicKey() {
            @Override
            public String getAlgorithm() {
                return "SM2";
            }

            @Override
            public String getFormat() {
                return "RAW";
            }

            @Override
            public byte[] getEncoded() {
                return encoded.clone();
            }
        };
    }
}
