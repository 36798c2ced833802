package cn.com.westone.wcspsdk.impl.jni;

import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in for the crypto card SDK's hex helper: real hex, handed to BouncyCastle's encoder.
 */
public class Utils {

    public static String bytesTohex(byte[] data) {
        return Hex.toHexString(data);
    }

    public static byte[] hexTobytes(String hex) {
        return Hex.decode(hex);
    }
}
