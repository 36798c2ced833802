package cn.keyou.ssm.client;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in for the HSM client's digital envelope (the HSM is a device that can't be had here); the
 * crypto is BouncyCastle's. A fresh random symmetric key does the work and is itself encrypted
 * under the SM2 public key (SM2, C1C3C2):
 * - ecbEnvelopeEncrypt: SM4/ECB/PKCS7Padding ciphertext of the data, and the encrypted SM4 key;
 * - hmac: HMAC-SM3 of the data, and the encrypted HMAC key.
 * Only SM4, SM3, PKCS7Padding and 128-bit keys are served, as the project calls them.
 */
public class Envelope {
    private static final SecureRandom RANDOM = new SecureRandom();
    private byte[] ciphertext;
    private byte[] encryptedKey;
    private byte[] hmac;

    public static Envelope ecbEnvelopeEncrypt(AsymmetricKey key, String algorithm, int keyBits, String padding,
                                              byte[] data) throws InvalidCipherTextException {
        check("SM4", algorithm, keyBits, padding);
        byte[] workKey = randomKey(keyBits);
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(true, new KeyParameter(workKey));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        len += cipher.doFinal(out, len);
        Envelope envelope = new Envelope();
        envelope.ciphertext = Arrays.copyOf(out, len);
        envelope.encryptedKey = wrap(key, workKey);
        return envelope;
    }

    public static Envelope hmac(AsymmetricKey key, int keyBits, String digest, String padding, byte[] data)
            throws InvalidCipherTextException {
        check("SM3", digest, keyBits, padding);
        byte[] macKey = randomKey(keyBits);
        HMac mac = new HMac(new SM3Digest());
        mac.init(new KeyParameter(macKey));
        mac.update(data, 0, data.length);
        Envelope envelope = new Envelope();
        envelope.hmac = new byte[mac.getMacSize()];
        mac.doFinal(envelope.hmac, 0);
        envelope.encryptedKey = wrap(key, macKey);
        return envelope;
    }

    private static void check(String served, String algorithm, int keyBits, String padding) {
        if (!served.equals(algorithm) || keyBits != 128 || !"PKCS7Padding".equals(padding)) {
            throw new IllegalArgumentException("not served: " + algorithm + "/" + keyBits + "/" + padding);
        }
    }

    private static byte[] randomKey(int keyBits) {
        byte[] key = new byte[keyBits / 8];
        RANDOM.nextBytes(key);
        return key;
    }

    private static byte[] wrap(AsymmetricKey key, byte[] secret) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(key.toPublicParameters(), RANDOM));
        return engine.processBlock(secret, 0, secret.length);
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public byte[] getHmac() {
        return hmac;
    }
}
