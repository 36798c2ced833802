package com.telriren.liveness.cw.libproject.sm2;

import com.telriren.liveness.cw.util.Base64Util;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.security.SecureRandom;

/**
 * SM2 public-key encryption on the sm2p256v1 curve of {@link SM2}. The ciphertext is
 * C1 || C3 || C2, with C1 as an uncompressed point (04 || X || Y).
 */
public class SM2Util {

    /**
     * @param publicKeyHex X || Y as 128 hex characters, or 04 || X || Y as 130
     * @return the ciphertext as hex
     */
    public static String encryptHex(String publicKeyHex, byte[] data) throws InvalidCipherTextException {
        String xy = publicKeyHex.length() == 130 ? publicKeyHex.substring(2) : publicKeyHex;
        int half = xy.length() / 2;
        return Hex.toHexString(encrypt(xy.substring(0, half), xy.substring(half), data));
    }

    /**
     * @return the ciphertext as Base64
     */
    public static String encryptBase64(String xHex, String yHex, byte[] data) throws InvalidCipherTextException {
        return Base64Util.encode(encrypt(xHex, yHex, data));
    }

    private static byte[] encrypt(String xHex, String yHex, byte[] data) throws InvalidCipherTextException {
        ECPublicKeyParameters publicKey = SM2.Instance().getPublicKeyParameters(Hex.decode(xHex), Hex.decode(yHex));
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));
        return engine.processBlock(data, 0, data.length);
    }
}
