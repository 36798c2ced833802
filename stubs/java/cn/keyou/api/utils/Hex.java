package cn.keyou.api.utils;

/**
 * Stand-in for the HSM client's hex helper: real hex, handed to BouncyCastle's encoder
 * (lower case out; either case in).
 */
public class Hex {

    public static byte[] decode(String hex) {
        return org.bouncycastle.util.encoders.Hex.decode(hex);
    }

    public static String encode(byte[] data) {
        return org.bouncycastle.util.encoders.Hex.toHexString(data);
    }
}
