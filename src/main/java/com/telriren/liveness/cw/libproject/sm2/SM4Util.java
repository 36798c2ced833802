package com.telriren.liveness.cw.libproject.sm2;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

public class SM4Util {

    /**
     * Callers pass no IV, so CBC starts from a fixed one: sixteen zero bytes.
     */
    static final byte[] IV = new byte[16];

    /**
     * SM4/CBC/PKCS7 of the UTF-8 text.
     *
     * @param keyHex the 16-byte key as 32 hex characters
     * @return the ciphertext as hex
     */
    public static String encryptCbc7PaddingHex(String keyHex, String text) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()), new PKCS7Padding());
        cipher.init(true, new ParametersWithIV(new KeyParameter(Hex.decode(keyHex)), IV));
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        length += cipher.doFinal(out, length);
        return Hex.toHexString(out, 0, length);
    }
}
