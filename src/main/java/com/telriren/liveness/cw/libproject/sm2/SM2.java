/*
 * Wraps the Bouncy Castle parameters for the named curve "sm2p256v1" in one shared instance, built
 * lazily, that turns raw bytes into key objects. The constructor builds the domain parameters once
 * and seeds a key-pair generator with a SecureRandom; every key object made here shares those
 * domain parameters. Byte arrays are read as unsigned big-endian numbers, and coordinates are
 * padded or cut to the curve length before they are encoded.
 */
package com.telriren.liveness.cw.libproject.sm2;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

public class SM2{
    private final ECCurve         curve;
    private final ECDomainParameters domainParameters;
    private final ECPoint         basePoint;
    private final ECKeyPairGenerator keyPairGenerator;

    /**
     * The JVM initialises Holder on the first Instance() call, so the curve setup runs once, and
     * class initialisation makes it thread-safe.
     */
    private static final class Holder {
        private static final SM2 instance = new SM2();
    }

    public static SM2 Instance()
    {
        return Holder.instance;
    }

    private SM2()
    {
        X9ECParameters parameters = ECNamedCurveTable.getByName("sm2p256v1");
        curve = parameters.getCurve();
        basePoint = parameters.getG();
        // Domain parameters hold the curve, base point G, order n, cofactor h and seed.
        domainParameters = new ECDomainParameters(parameters.getCurve(), parameters.getG(), parameters.getN(), parameters.getH(), parameters.getSeed());
        ECKeyGenerationParameters  keyGenerationParameters = new ECKeyGenerationParameters(domainParameters, new SecureRandom());
        keyPairGenerator = new ECKeyPairGenerator();
        keyPairGenerator.init(keyGenerationParameters);
    }

    /**
     * Byte length of a field element, rounded up: a 256-bit field gives (256 + 7) / 8 = 32.
     */
    public static int getCurveLength(ECDomainParameters domainParameters)
    {
        return (domainParameters.getCurve().getFieldSize() + 7) / 8;
    }

    /**
     * Keeps the low-order bytes: a 33-byte input loses its first byte, and a 31-byte input gets
     * one leading zero. An input of the right length is returned as the same array.
     */
    public static byte[] fixToCurveLengthBytes(int curveLength, byte[] src)
    {
        if (src.length == curveLength){
            return src;
        }

        byte[] result = new byte[curveLength];
        if (src.length > curveLength){
            System.arraycopy(src, src.length - result.length, result, 0, result.length);
        }else{
            System.arraycopy(src, 0, result, result.length - src.length, src.length);
        }

        return result;
    }

    /**
     * Builds the uncompressed encoding 0x04 || X || Y, which is 65 bytes for 32-byte coordinates,
     * and decodes it into a curve point.
     */
    public ECPublicKeyParameters getPublicKeyParameters(byte[] xBytes, byte[] yBytes)
    {
        int curveLength = getCurveLength(domainParameters);
        xBytes = fixToCurveLengthBytes(curveLength, xBytes);
        yBytes = fixToCurveLengthBytes(curveLength, yBytes);
        byte[] encodedPubKey = new byte[1 + xBytes.length + yBytes.length];
        encodedPubKey[0] = 0x04;
        System.arraycopy(xBytes, 0, encodedPubKey, 1, xBytes.length);
        System.arraycopy(yBytes, 0, encodedPubKey, xBytes.length + 1, yBytes.length);
        return new ECPublicKeyParameters(curve.decodePoint(encodedPubKey), domainParameters);
    }

    /**
     * Does not check the range; isValidPrivateKey does that separately.
     */
    ECPrivateKeyParameters createPrivateKeyParameters(byte[] privateKey)
    {
        BigInteger dBig = new BigInteger(1, privateKey);
        return new ECPrivateKeyParameters(dBig, domainParameters);
    }

    AsymmetricCipherKeyPair generateKeyPair()
    {
        return keyPairGenerator.generateKeyPair();
    }

    byte[] computePublicKey(byte[] privateKey)
    {
        BigInteger dBig = new BigInteger(1, privateKey);
        // Computes the public point d·G with a comb multiplier over the fixed base point.
        ECPoint p = new FixedPointCombMultiplier().multiply(basePoint, dBig);
        byte[] encodedPubKey = p.getEncoded(false);
        int encodedLength = encodedPubKey.length;
        // Drops the leading 0x04 of a 65-byte encoding, leaving 64 bytes of X || Y; any other
        // length is returned unchanged.
        if (encodedLength == 65){
            encodedPubKey = ByteUtils.subArray(encodedPubKey, 1, encodedLength);
        }
        return encodedPubKey;
    }

    boolean isValidPrivateKey(byte[] privateKey)
    {
        BigInteger priKey = new BigInteger(1, privateKey);
        BigInteger n = domainParameters.getN();
        // Valid private keys satisfy 1 <= d < n, so zero and any value at or above the order are
        // rejected.
        return priKey.compareTo(BigInteger.ONE) >= 0 && priKey.compareTo(n) < 0;
    }
}
