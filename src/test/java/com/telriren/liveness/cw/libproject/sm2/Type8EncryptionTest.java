/*
 * Packs a result with SM4Util, SM2Util and SM3Util, then opens each part with Bouncy Castle and
 * the private key to show that the parts fit together: the SM2-wrapped work key, the SM4-CBC
 * packet and the SM3 summary. It also checks that a public key given without its 04 prefix, or as
 * separate X and Y strings, wraps the same work key.
 */
package com.telriren.liveness.cw.libproject.sm2;

import static org.junit.Assert.assertEquals;

import com.telriren.liveness.cw.util.Base64Util;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The result packaging of encryptType 8 (and the key wrap of type 7), done as LivePresenter does
 * it, opened again by the holder of the private key.
 */
@RunWith(RobolectricTestRunner.class)
public class Type8EncryptionTest {

    /**
     * A new pair for each test instance, from the project's SM2 helper.
     */
    private final AsymmetricCipherKeyPair keyPair = SM2.Instance().generateKeyPair();

    private byte[] sm2Decrypt(byte[] cipher) throws Exception {
        // Bouncy Castle decryption in C1C3C2 order, so the asserts below also show that SM2Util
        // emits that order.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, keyPair.getPrivate());
        return engine.processBlock(cipher, 0, cipher.length);
    }

    @Test
    public void packetWorkKeyAndSummaryOpenWithThePrivateKey() throws Exception {
        // Non-ASCII text checks that the packet survives the UTF-8 round trip.
        String packet = "{\"hack\":\"参数\",\"score\":0.98}";
        String workKey = "0123456789abcdef";
        byte[] point = ((ECPublicKeyParameters) keyPair.getPublic()).getQ().getEncoded(false);

        // The work key's 16 ASCII bytes, passed as hex, are the SM4 key.
        String cipherHex = SM4Util.encryptCbc7PaddingHex(Hex.toHexString(workKey.getBytes()), packet);
        String encKey = SM2Util.encryptHex(Hex.toHexString(point), workKey.getBytes());
        // Hex of a 32-byte SM3 hash over the cipher hex followed by the key text, hence 64
        // characters.
        String summary = Hex.toHexString(SM3Util.hash((cipherHex + workKey).getBytes()));

        byte[] key = sm2Decrypt(Hex.decode(encKey));
        assertEquals(workKey, new String(key, StandardCharsets.UTF_8));
        PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()));
        // The constructor without a padding argument uses PKCS7 padding, so this opens what
        // encryptCbc7PaddingHex made, with SM4Util.IV as the CBC IV.
        sm4.init(false, new ParametersWithIV(new KeyParameter(key), SM4Util.IV));
        byte[] cipher = Hex.decode(cipherHex);
        byte[] plain = new byte[sm4.getOutputSize(cipher.length)];
        int length = sm4.processBytes(cipher, 0, cipher.length, plain, 0);
        length += sm4.doFinal(plain, length);
        assertEquals(packet, new String(plain, 0, length, StandardCharsets.UTF_8));
        assertEquals(64, summary.length());
        // A fixed input with a fixed expected hash pins SM3Util's output.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(SM3Util.hash("abc".getBytes())));

        // The key without its 04 prefix, and the type-7 form with X and Y apart, wrap the same way.
        String xy = Hex.toHexString(Arrays.copyOfRange(point, 1, 65));
        assertEquals(workKey, new String(sm2Decrypt(Hex.decode(SM2Util.encryptHex(xy, workKey.getBytes())))));
        // encryptBase64 returns Base64 rather than hex, hence Base64Util.decode.
        String wrapped = SM2Util.encryptBase64(xy.substring(0, 64), xy.substring(64), workKey.getBytes());
        assertEquals(workKey, new String(sm2Decrypt(Base64Util.decode(wrapped))));
    }
}
