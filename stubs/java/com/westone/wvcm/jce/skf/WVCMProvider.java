/*
 * Registers one key generator, two cipher names and one MAC under the provider name WVCM, each
 * mapped to a nested SPI class that the JCE creates by name. Generated session keys take their
 * bytes from the shared SecureRandom and their handles from the shared counter, so handles rise by
 * one across all generators in the process, starting at 1. Each cipher init clears both the SM4
 * cipher and the SM2 wrap key before setting one of them, so the last init decides what the cipher
 * does. Update and final calls run on the SM4 cipher set by an encrypt or decrypt init, while wrap
 * needs a WRAP_MODE init under an SM2 public key. In the cipher, a parameter spec counts only to
 * refuse an IV, and the key brings all key material.
 */
package com.westone.wvcm.jce.skf;

import com.westone.wvcm.jce.key.WVCMSessionKey;
import com.westone.wvcm.jce.skf.spec.WVCMBLOCKCIPHERParameterSpec;
import com.westone.wvcm.jce.skf.spec.WVCMGenKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.MacSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Stand-in for the crypto card's JCE provider (a soft crypto card in a native library, a device
 * that can't be had here). The native library path, log level and card settings are accepted and
 * not used; the crypto is BouncyCastle's:
 * - KeyGenerator "WVCMKeyGenerator": a random 128-bit SM4 session key (WVCMGenKeySpec, SM4 ids);
 * - Cipher "SM4/ECB/PKCS5PADDING" and "SM4": SM4/ECB with PKCS#7 padding; in WRAP_MODE under an SM2
 *   public key (KeyFactoryExt) the key is encrypted with SM2, C1C3C2, which WVCMDataFactory encodes;
 * - Mac "WVCMHMacDevice": HMAC-SM3.
 */
public class WVCMProvider extends Provider {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final long SGD_SM4 = 0x400L;

    @SuppressWarnings("deprecation")
    public WVCMProvider(String libPath, long logLevel, String conf) {
        super("WVCM", 1.0, "crypto card stand-in");
        put("KeyGenerator.WVCMKeyGenerator", SessionKeyGenerator.class.getName());
        put("Cipher.SM4", Sm4Cipher.class.getName());
        put("Cipher.SM4/ECB/PKCS5PADDING", Sm4Cipher.class.getName());
        put("Mac.WVCMHMacDevice", HmacSm3.class.getName());
    }

    public static class SessionKeyGenerator extends KeyGeneratorSpi {
        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof WVCMGenKeySpec) || (((WVCMGenKeySpec) params).getAlgId() & ~0xFFL) != SGD_SM4) {
                throw new InvalidAlgorithmParameterException("SM4 session keys only");
            }
        }

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            if (keySize != 128) {
                throw new IllegalArgumentException("SM4 keys are 128 bits");
            }
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] key = new byte[16];
            RANDOM.nextBytes(key);
            return new WVCMSessionKey(HANDLES.incrementAndGet(), key);
        }
    }

    public static class Sm4Cipher extends CipherSpi {
        private BufferedBlockCipher cipher;
        private ECPublicKeyParameters wrapKey;

        @Override
        protected void engineSetMode(String mode) {
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!padding.toUpperCase().matches("PKCS[57]PADDING")) {
                throw new NoSuchPaddingException(padding);
            }
        }

        @Override
        protected int engineGetBlockSize() {
            return 16;
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return cipher == null ? inputLen + 16 : cipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return null;
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return null;
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            cipher = null;
            wrapKey = null;
            if (opmode == javax.crypto.Cipher.WRAP_MODE && key instanceof PublicKey && "SM2".equals(key.getAlgorithm())) {
                X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
                wrapKey = new ECPublicKeyParameters(x9.getCurve().decodePoint(key.getEncoded()),
                        new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH()));
            } else if ((opmode == javax.crypto.Cipher.ENCRYPT_MODE || opmode == javax.crypto.Cipher.DECRYPT_MODE)
                    && key != null && key.getEncoded() != null && key.getEncoded().length == 16) {
                cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
                cipher.init(opmode == javax.crypto.Cipher.ENCRYPT_MODE, new KeyParameter(key.getEncoded()));
            } else {
                throw new InvalidKeyException("SM4 key, or SM2 public key to wrap with, expected");
            }
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (params instanceof WVCMBLOCKCIPHERParameterSpec && ((WVCMBLOCKCIPHERParameterSpec) params).getIv() != null) {
                throw new InvalidAlgorithmParameterException("ECB takes no IV");
            }
            engineInit(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException {
            engineInit(opmode, key, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            byte[] out = new byte[cipher.getUpdateOutputSize(len)];
            int written = cipher.processBytes(input, offset, len, out, 0);
            return Arrays.copyOf(out, written);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) {
            return cipher.processBytes(input, offset, len, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len) throws BadPaddingException {
            byte[] head = engineUpdate(input == null ? new byte[0] : input, offset, len);
            byte[] tail = new byte[cipher.getOutputSize(0)];
            try {
                int written = cipher.doFinal(tail, 0);
                byte[] out = Arrays.copyOf(head, head.length + written);
                System.arraycopy(tail, 0, out, head.length, written);
                return out;
            } catch (InvalidCipherTextException e) {
                throw new BadPaddingException(e.getMessage());
            }
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws BadPaddingException {
            byte[] out = engineDoFinal(input, offset, len);
            System.arraycopy(out, 0, output, outputOffset, out.length);
            return out.length;
        }

        @Override
        protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
            if (wrapKey == null) {
                throw new IllegalStateException("not in WRAP_MODE under an SM2 public key");
            }
            byte[] secret = key.getEncoded();
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(wrapKey, RANDOM));
            try {
                return engine.processBlock(secret, 0, secret.length);
            } catch (InvalidCipherTextException e) {
                throw new InvalidKeyException(e);
            }
        }
    }

    public static class HmacSm3 extends MacSpi {
        private final HMac mac = new HMac(new SM3Digest());

        @Override
        protected int engineGetMacLength() {
            return mac.getMacSize();
        }

        @Override
        protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
            if (key == null || key.getEncoded() == null) {
                throw new InvalidKeyException("HMAC key bytes expected");
            }
            mac.init(new KeyParameter(key.getEncoded()));
        }

        @Override
        protected void engineUpdate(byte input) {
            mac.update(input);
        }

        @Override
        protected void engineUpdate(byte[] input, int offset, int len) {
            mac.update(input, offset, len);
        }

        @Override
        protected byte[] engineDoFinal() {
            byte[] out = new byte[mac.getMacSize()];
            mac.doFinal(out, 0);
            return out;
        }

        @Override
        protected void engineReset() {
            mac.reset();
        }
    }
}
