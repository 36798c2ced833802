/*
 * Keeps one device key pair in the Android Keystore and offers signing, decryption and AES
 * encryption through one of two backends that share a single interface. The constructor picks the
 * EC backend on releases newer than S, except on one excluded device model, and the RSA backend
 * otherwise or when building the EC one throws. The chosen backend sits in a mutable field, and
 * every public method delegates to it. The key-based operations find a key only after generateKey
 * has stored one under the backend's fixed alias, possibly in an earlier run, because keystore
 * entries persist. If EC generation throws, generateKey switches this object to the RSA backend
 * for good.
 */
package com.telriren.sdk.liveness;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeyManager {

    /**
     * Catching Throwable means any failure while building the EC backend falls back to RSA,
     * including the RuntimeException its constructor throws when the keystore cannot load; a
     * failure of the RSA constructor inside the catch is not caught and reaches the caller.
     */
    public KeyManager(Context context) {
        this.context = context;
        try {
            // EC keys above Android 12 (except Pixel 3a), RSA keys otherwise
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S && !"Pixel 3a".equalsIgnoreCase(android.os.Build.MODEL)) {
                backend = new EcKeyStore(context);
            } else {
                backend = new RsaKeyStore(context);
            }
        } catch (Throwable e) {
            backend = new RsaKeyStore(context);
        }
    }

    /**
     * Kept so that generateKey can build a replacement RSA backend after an EC failure.
     */
    private final Context context;

    /**
     * Both backends turn the checked exceptions they catch in the byte-array methods into an empty
     * array instead of throwing. generateKey returns 1 for an RSA key and 2 for an EC key; RSA
     * reports failure as 0, while EC throws.
     */
    public interface KeyStoreBackend {
        int generateKey();

        PublicKey getPublicKey();

        byte[] decrypt(byte[] data);

        byte[] sign(byte[] data);

        /**
         * The backends read these arrays differently: RSA uses key and iv directly as the AES key
         * and IV, while EC treats the first array as an encoded peer public key and derives the
         * key and IV through ECDH.
         */
        byte[] decryptAes(byte[] key, byte[] iv, byte[] data);

        byte[] encryptAes(byte[] key, byte[] iv, byte[] data);
    }

    /**
     * RSA-2048 backend under a fixed alias; its key serves signing and PKCS#1 decryption, while
     * its AES methods use only key material the caller supplies.
     */
    public static class RsaKeyStore implements KeyStoreBackend {
        private final KeyStore keyStore;
        private final Context context;
        private static final String ALIAS = "com.sensetime.liveness.rsa";
        private static final String CERTIFICATE_SUBJECT = "CN=" + ALIAS;
        private static final BigInteger SERIAL_NUMBER = BigInteger.ONE;

        public RsaKeyStore(Context context) {
            this.context = context;
            try {
                // load(null) must run before any AndroidKeyStore lookup; wrapping failures in an
                // unchecked exception means construction either yields a loaded store or throws.
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
                throw new RuntimeException("Failed to initialize KeyStore", e);
            }
        }

        @Override
        public int generateKey() {
            try {
                // Deleting the old entry first makes each call replace the pair, so data encrypted
                // to the previous public key can no longer be decrypted through this alias.
                if (keyStore.containsAlias(ALIAS)) {
                    keyStore.deleteEntry(ALIAS);
                }

                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                // API 23 and later use KeyGenParameterSpec; older releases use the legacy
                // KeyPairGeneratorSpec builder, which needs a Context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Calendar notAfter = Calendar.getInstance();
                    notAfter.add(Calendar.YEAR, 10);

                    // All four purposes are granted to one key, so the same pair backs both
                    // decrypt and sign. The digest and padding lists must include whatever decrypt
                    // and sign request later, or their init calls fail.
                    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY | KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setKeySize(2048)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                            .setCertificateSubject(new X500Principal(CERTIFICATE_SUBJECT))
                            .setCertificateSerialNumber(SERIAL_NUMBER)
                            .setCertificateNotBefore(Calendar.getInstance().getTime())
                            .setCertificateNotAfter(notAfter.getTime())
                            .build();

                    keyPairGenerator.initialize(spec);
                } else {
                    Calendar notBefore = Calendar.getInstance();
                    Calendar notAfter = Calendar.getInstance();
                    notAfter.add(Calendar.YEAR, 10);

                    // This legacy builder is the reason the backend stores a Context.
                    KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(this.context)
                            .setAlias(ALIAS)
                            .setKeySize(2048)
                            .setSubject(new X500Principal(CERTIFICATE_SUBJECT))
                            .setSerialNumber(SERIAL_NUMBER)
                            .setStartDate(notBefore.getTime())
                            .setEndDate(notAfter.getTime());

                    keyPairGenerator.initialize(builder.build());
                }

                // The returned pair is not kept because the keystore holds it under ALIAS, and
                // every later call fetches it from there.
                keyPairGenerator.generateKeyPair();
                return 1;
            } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | KeyStoreException e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * A missing certificate means no key exists under the alias, so callers get null instead
         * of an exception.
         */
        @Override
        public PublicKey getPublicKey() {
            try {
                if (keyStore.getCertificate(ALIAS) != null) {
                    return keyStore.getCertificate(ALIAS).getPublicKey();
                }
                return null;
            } catch (KeyStoreException e) {
                e.printStackTrace();
                return null;
            }
        }

        public PrivateKey getPrivateKey() {
            try {
                // AndroidKeyStore takes a null password; the key returned is a handle whose
                // material stays in the keystore, so it works only through Cipher, Signature or
                // KeyAgreement.
                return (PrivateKey) keyStore.getKey(ALIAS, null);
            } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public byte[] decrypt(byte[] data) {
            PrivateKey privateKey = getPrivateKey();
            if (privateKey == null) {
                return new byte[0];
            }
            try {
                // With a 2048-bit key the ciphertext is one 256-byte block; input of any other
                // size fails in doFinal and yields an empty array.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                return cipher.doFinal(data);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
                e.printStackTrace();
                return new byte[0];
            }
        }

        @Override
        public byte[] sign(byte[] data) {
            PrivateKey privateKey = getPrivateKey();
            if (privateKey == null) {
                return new byte[0];
            }
            try {
                // SHA256withRSA hashes the data itself, so callers pass the raw message; SHA-256
                // is one of the digests allowed at generation.
                Signature sig = Signature.getInstance("SHA256withRSA");
                sig.initSign(privateKey);
                sig.update(data);
                return sig.sign();
            } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
                e.printStackTrace();
                return new byte[0];
            }
        }

        @Override
        public byte[] decryptAes(byte[] key, byte[] iv, byte[] data) {
            try {
                // The key length selects AES-128, -192 or -256 (16, 24 or 32 bytes); any other
                // length raises InvalidKeyException, and an IV that is not 16 bytes raises
                // InvalidAlgorithmParameterException, both ending in an empty array.
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

                return cipher.doFinal(data);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                e.printStackTrace();
                return new byte[0];
            }
        }

        @Override
        public byte[] encryptAes(byte[] key, byte[] iv, byte[] data) {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                // PKCS5 padding always adds at least one byte, so 20 bytes of data encrypt to 32,
                // and exactly 16 bytes also encrypt to 32.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

                return cipher.doFinal(data);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                e.printStackTrace();
                return new byte[0];
            }
        }
    }

    /**
     * P-256 backend under its own alias; its key signs with ECDSA and runs ECDH with a public key
     * the caller supplies, and the shared secret yields the AES key and IV.
     */
    public static class EcKeyStore implements KeyStoreBackend {
        private final KeyStore keyStore;
        private final Context context;
        private static final String ALIAS = "com.sensetime.liveness.echd";

        public EcKeyStore(Context context) {
            this.context = context;
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
                throw new RuntimeException("Failed to initialize KeyStore", e);
            }
        }

        @Override
        public int generateKey() {
            // Below API 31 this throws, and KeyManager.generateKey relies on these
            // RuntimeExceptions to fall back to RSA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    if (keyStore.containsAlias(ALIAS)) {
                        keyStore.deleteEntry(ALIAS);
                    }
                    // StrongBox is tried first when the device reports the feature. Any failure
                    // there silently drops to a key outside StrongBox, so a return value of 2 does
                    // not say which kind was made.
                    boolean hasSystemFeature = this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
                    if (hasSystemFeature) {
                        try {
                            generateEcKeyPair(true);
                            return 2;
                        } catch (Exception e) {
                            // fallback to a key without StrongBox
                        }
                    }
                    try {
                        generateEcKeyPair(false);
                        return 2;
                    } catch (Exception e) {
                        throw new RuntimeException("EC KeyPair generation failed");
                    }
                } catch (Exception e) {
                    throw new RuntimeException("EC KeyPair generation failed", e);
                }
            } else {
                throw new RuntimeException("EC VERSION failed");
            }
        }

        /**
         * Wraps every generation error in a RuntimeException so that generateKey handles the
         * StrongBox attempt and the plain attempt alike; the pair is stored under ALIAS as a side
         * effect.
         */
        private void generateEcKeyPair(boolean useStrongBox) {
            try {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
                // PURPOSE_AGREE_KEY lets the private key take part in the ECDH step of decryptAes
                // and encryptAes; it exists only from API 31, which matches the S check in
                // generateKey.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_AGREE_KEY | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setUserAuthenticationRequired(false)
                        .setIsStrongBoxBacked(useStrongBox)
                        .build();

                kpg.initialize(spec);
                kpg.generateKeyPair();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Follows the same rule as the RSA backend: null when no certificate is stored under the
         * alias.
         */
        @Override
        public PublicKey getPublicKey() {
            try {
                if (keyStore.getCertificate(ALIAS) != null) {
                    return keyStore.getCertificate(ALIAS).getPublicKey();
                }
                return null;
            } catch (KeyStoreException e) {
                e.printStackTrace();
                return null;
            }
        }

        public PrivateKey getPrivateKey() {
            try {
                return (PrivateKey) keyStore.getKey(ALIAS, null);
            } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Like the RSA version, it reports a missing key or any caught cipher error as an empty
         * array.
         */
        @Override
        public byte[] decrypt(byte[] data) {
            PrivateKey privateKey = getPrivateKey();
            if (privateKey == null) {
                return new byte[0];
            }
            try {
                Cipher cipher = Cipher.getInstance("ECIES");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                return cipher.doFinal(data);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
                e.printStackTrace();
                return new byte[0];
            }
        }

        /**
         * The data is first hashed to a 32-byte SHA-256 digest, and SHA256withECDSA then hashes
         * that digest again, so a verifier must feed the digest, not the raw data, into its
         * SHA256withECDSA check.
         */
        @Override
        public byte[] sign(byte[] data) {
            try {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                byte[] hash = sha256.digest(data);

                PrivateKey privateKey = getPrivateKey();
                if (privateKey == null) {
                    return new byte[0];
                }
                Signature sig = Signature.getInstance("SHA256withECDSA");
                sig.initSign(privateKey);
                sig.update(hash);
                return sig.sign();
            } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
                e.printStackTrace();
                return new byte[0];
            }
        }

        /**
         * dek is parsed as an X.509-encoded EC public key, and ECDH between it and the stored
         * private key produces the secret from which the AES key and IV are cut.
         */
        @Override
        public byte[] decryptAes(byte[] dek, byte[] aad, byte[] ciphertext) {
            PrivateKey privateKey = getPrivateKey();
            if (privateKey == null) {
                return new byte[0];
            }
            try {
                KeyFactory kf = KeyFactory.getInstance("EC");
                PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(dek));

                KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
                keyAgreement.init(privateKey);
                // Passing lastPhase true completes the two-party agreement in a single step.
                keyAgreement.doPhase(publicKey, true);
                byte[] sharedSecret = keyAgreement.generateSecret();

                // A P-256 shared secret is the 32-byte x coordinate, so this check passes and the
                // split uses the whole secret, giving AES-128 with a 16-byte IV.
                if (sharedSecret.length < 32) {
                    return new byte[0];
                }

                // first 16 bytes of the shared secret are the AES key, the next 16 the IV
                byte[] encryptionKey = Arrays.copyOfRange(sharedSecret, 0, 16);
                byte[] iv = Arrays.copyOfRange(sharedSecret, 16, 32);

                // The shared secret is zeroed once both halves are copied out; copyOfRange gave
                // encryptionKey and iv their own arrays, so they stay intact.
                Arrays.fill(sharedSecret, (byte) 0);

                Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec secretKey = new SecretKeySpec(encryptionKey, "AES");
                aesCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

                // Decryption succeeds only when the other side derived the same key and IV, which
                // ECDH gives when it combined its own private key with this device's public key
                // from getPublicKey.
                return aesCipher.doFinal(ciphertext);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return new byte[0];
            }
        }

        /**
         * Uses the same derivation as decryptAes, so one peer public key yields the same AES key
         * and IV on every call until generateKey replaces the stored pair.
         */
        @Override
        public byte[] encryptAes(byte[] dek, byte[] aad, byte[] plaintext) {
            PrivateKey privateKey = getPrivateKey();
            if (privateKey == null) {
                return new byte[0];
            }
            try {
                KeyFactory kf = KeyFactory.getInstance("EC");
                PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(dek));

                KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
                keyAgreement.init(privateKey);
                keyAgreement.doPhase(publicKey, true);
                byte[] sharedSecret = keyAgreement.generateSecret();

                if (sharedSecret.length < 32) {
                    return new byte[0];
                }

                // first 16 bytes of the shared secret are the AES key, the next 16 the IV
                byte[] encryptionKey = Arrays.copyOfRange(sharedSecret, 0, 16);
                byte[] iv = Arrays.copyOfRange(sharedSecret, 16, 32);

                Arrays.fill(sharedSecret, (byte) 0);

                SecretKeySpec aesKey = new SecretKeySpec(encryptionKey, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);

                return cipher.doFinal(plaintext);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return new byte[0];
            }
        }
    }

    /**
     * Not final because generateKey may replace an EC backend with RSA; each delegating method
     * reads it at call time.
     */
    private KeyStoreBackend backend;

    public PublicKey getPublicKey() {
        return backend.getPublicKey();
    }

    /**
     * Only an EC failure gets a second attempt, with a fresh RSA backend that then stays in place,
     * so afterwards getPublicKey and the other methods use the RSA key. RSA's checked failures
     * come back as 0, and anything RSA throws also ends as 0.
     */
    public int generateKey() {
        try {
            return backend.generateKey();
        } catch (Throwable e) {
            if (backend instanceof EcKeyStore) {
                backend = new RsaKeyStore(context);
                try {
                    return backend.generateKey();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    return 0;
                }
            } else return 0;
        }
    }

    public byte[] decrypt(byte[] data) {
        return backend.decrypt(data);
    }

    public byte[] sign(byte[] data) {
        return backend.sign(data);
    }

    public byte[] decryptAes(byte[] key, byte[] iv, byte[] data) {
        return backend.decryptAes(key, iv, data);
    }

    public byte[] encryptAes(byte[] key, byte[] iv, byte[] data) {
        return backend.encryptAes(key, iv, data);
    }
}
