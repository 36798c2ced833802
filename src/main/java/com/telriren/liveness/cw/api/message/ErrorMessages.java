package com.telriren.liveness.cw.api.message;

import android.util.Base64;

/**
 * error message
 */

public class ErrorMessages {

    public static final String firstMessage = decodeBase64Xor("");

    public static final String secondMessage = decodeBase64Xor("");

    public static final String defaultBaseUrl = decodeHexXor("", 44);

    public static final String fourthMessage = decodeBase64Xor("");

    public static String baseUrl = ErrorMessages.defaultBaseUrl;

    public static String sessionInitPath = decodeBase64Xor("");

    public static String resultUploadPath = decodeHexXor("", 36);

    public static String eventPath = decodeHexXor("", 66);

    public static final String eighthMessage = decodeBase64Xor("");

    public static String getMessage(String code) {
        int c = -1;
        try {
            c = Integer.parseInt(code);
        } catch (Throwable ignore) {
        }
        return getMessage(c);
    }
    public static String getMessage(int code) {
        switch (code) {
            case 618:
                return decodeBase64Xor("");
            case 700:
                return decodeBase64Xor("");
            case 701:
                return decodeHexXor("", 4);
            case 702:
                return decodeHexXor("", 72);
            case 703:
                return decodeBase64Xor("");
            case 705:
                return decodeHexXor("", 117);
            case 706:
                return decodeBase64Xor("");
            case 707:
                return decodeHexXor("", 18);
            case 708:
                return decodeBase64Xor("");
            case 709:
                return decodeBase64Xor("");
            case 710:
                return decodeBase64Xor("");
            case 711:
                return decodeBase64Xor("");
            case 712:
                return decodeBase64Xor("");
            case 713:
                return decodeBase64Xor("");
            case 714:
                return decodeHexXor("", 59);
            case 715:
                return decodeBase64Xor("");
            case 716:
                return decodeHexXor("", 96);
            case 717:
                return decodeBase64Xor("");
            case 718:
                return decodeBase64Xor("");
            case 719:
                return decodeHexXor("", 21);
            case 720:
                return decodeHexXor("", 87);
            case 721:
                return decodeBase64Xor("");
            case 722:
                return decodeBase64Xor("");
            case 723:
                return decodeHexXor("", 126);
            case 724:
                return decodeBase64Xor("");
            case 725:
                return decodeBase64Xor("");
            case 726:
                return decodeBase64Xor("");
            case 727:
                return decodeBase64Xor("");
            case 728:
                return decodeHexXor("", 35);
            case 729:
                return decodeBase64Xor("");
            case 731:
                return decodeBase64Xor("");
            case 732:
                return decodeBase64Xor("");
            case 735:
                return decodeHexXor("", 13);
            case 736:
                return decodeBase64Xor("");
            case 737:
                return decodeHexXor("", 80);
            case 738:
                return decodeHexXor("", 127);
            case 739:
                return decodeBase64Xor("");
            case 740:
                return decodeHexXor("", 39);
            case 741:
                return decodeHexXor("", 71);
            case 742:
                return decodeHexXor("", 80);
            case 743:
                return decodeBase64Xor("");
            case 744:
                return decodeBase64Xor("");
            case 745:
                return decodeBase64Xor("");
            case 746:
                return decodeBase64Xor("");
            case 748:
                return decodeBase64Xor("");
            case 749:
                return decodeBase64Xor("");
            case 750:
                return decodeBase64Xor("");
            case 751:
                return decodeHexXor("", 64);
            case 752:
                return decodeBase64Xor("");
            case 753:
                return decodeHexXor("", 6);
            case 50004:
                return decodeBase64Xor("");
            case 50006:
                return decodeBase64Xor("");
            case 61067:
                return decodeBase64Xor("");
            case 61068:
                return decodeBase64Xor("");
            default:
                return decodeHexXor("", 46) + code;
        }
    }

    // Hex-decodes the input, then undoes a chained XOR with the given key.
    private static String decodeHexXor(String enc, int key) {
        try {
            byte[] bytes = new byte[enc.length() / 2];
            for (int j = 0; j < bytes.length; j++) {
                bytes[j] = (byte) ((("").indexOf(enc.charAt(2 * j)) << 4) | ("").indexOf(enc.charAt(2 * j + 1)));
            }
            byte keyByte = (byte) (key ^ 0x3f);
            int length = bytes.length;
            byte prev = bytes[0] ^= (byte) 0;
            for (int i = 1; i < length; i++) {
                final byte tmp = bytes[i];
                bytes[i] = (byte) (bytes[i] ^ prev ^ keyByte);
                prev = tmp;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Base64-decodes the input, then XORs it with a repeating key.
    private static String decodeBase64Xor(String enc) {
        try {
            byte[] bytes = Base64.decode(enc, Base64.DEFAULT);
            final int length = bytes.length;
            final byte[] keyBytes = "".getBytes();
            final int keyLength = keyBytes.length;
            for (int i = 0; i < length; ++i) {
                bytes[i] ^= keyBytes[i % keyLength];
            }
            return new String(bytes, "");
        } catch (Exception e) {
            return null;
        }
    }
}
