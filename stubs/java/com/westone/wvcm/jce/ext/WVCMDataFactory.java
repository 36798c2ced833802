package com.westone.wvcm.jce.ext;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;

/**
 * Stand-in for the crypto card's data factory: turns a raw SM2 ciphertext C1C3C2
 * (04||X||Y, the 32-byte SM3 hash, the cipher bytes), as the stand-in provider's wrap makes it, into
 * the DER structure SM2Cipher of GM/T 0009: SEQUENCE { INTEGER x, INTEGER y, OCTET STRING hash,
 * OCTET STRING cipher }.
 */
public class WVCMDataFactory {
    private static final int COORDINATE = 32;
    private static final int HASH = 32;

    public static WVCMDataFactory getInstance(String name, Provider provider) throws NoSuchAlgorithmException {
        if (!"WVCMDataFactory".equals(name) || provider == null) {
            throw new NoSuchAlgorithmException(name);
        }
        return new WVCMDataFactory();
    }

    /** @return the DER bytes, or null when the input is no raw SM2 ciphertext */
    public byte[] generateSM2Cipher(byte[] raw) throws IOException {
        int cipherStart = 1 + 2 * COORDINATE + HASH;
        if (raw == null || raw.length <= cipherStart || raw[0] != 4) {
            return null;
        }
        ASN1EncodableVector fields = new ASN1EncodableVector();
        fields.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(raw, 1, 1 + COORDINATE))));
        fields.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(raw, 1 + COORDINATE, 1 + 2 * COORDINATE))));
        fields.add(new DEROctetString(Arrays.copyOfRange(raw, 1 + 2 * COORDINATE, cipherStart)));
        fields.add(new DEROctetString(Arrays.copyOfRange(raw, cipherStart, raw.length)));
        return new DERSequence(fields).getEncoded(ASN1Encoding.DER);
    }
}
