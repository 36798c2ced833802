/*
 * Holds a set of strings in static fields and maps numeric error codes to message strings, with
 * every value produced by one of two private decoders instead of written as a literal. The fields
 * are decoded once, in declaration order, while the class initializes. getMessage decodes its
 * result again on every call and caches nothing. The String overload parses its argument and
 * passes the number to the int overload.
 */
package com.telriren.liveness.cw.api.errors;

import android.util.Base64;

public class ErrorMessages {

    public static final String sentinelMessage = decodeBase64("");

    public static final String idnaServerUrl = decodeBase64("");

    public static final String defaultBaseUrl = decodeBase64("");

    public static final String serverUrl = decodeBase64("");

    public static final String testServerUrl = decodeBase64("");

    /**
     * Not final, so other code can point it elsewhere at run time. It copies defaultBaseUrl during
     * static initialization, which works only because that field is declared above it. Moving this
     * line higher would copy null, because defaultBaseUrl is not a compile-time constant.
     */
    public static String baseUrl = defaultBaseUrl;

    /**
     * This field and the path fields below are not final, so any code can reassign them after
     * loading. Every caller reads the same shared value.
     */
    public static String blankMessage = decodeBase64("");

    public static String configPathByPartner = decodeString("", 124);

    public static String configPathBySession = decodeBase64("");

    public static String verifyPathByPartner = decodeString("", 84);

    public static String verifyPathBySession = decodeString("", 73);

    public static String failurePathByPartner = decodeBase64("");

    public static String failurePathBySession = decodeString("", 114);

    public static final String trailingMessage = decodeString("", 32);

    /**
     * A null or non-numeric argument makes parseInt throw. The exception is swallowed and code
     * stays -1, so "abc" gives the default message with -1 appended.
     */
    public static String getMessage(String str) {
        int code = -1;
        try {
            code = Integer.parseInt(str);
        } catch (Throwable ignored) {
        }
        return getMessage(code);
    }

    public static String getMessage(int errorCode) {
        // Matched codes are 618, 700 to 753, and 50004, 50006, 61067 and 61068. The range 700 to
        // 753 skips 704, 730, 733, 734 and 747, so those codes reach the default branch.
        switch (errorCode) {
            case 618:
                return decodeString("", 110);
            case 700:
                return decodeString("", 51);
            case 701:
                return decodeBase64("");
            case 702:
                return decodeBase64("");
            case 703:
                return decodeString("", 60);
            case 705:
                return decodeString("", 30);
            case 706:
                return decodeString("", 14);
            case 707:
                return decodeBase64("");
            case 708:
                return decodeString("", 87);
            case 709:
                return decodeBase64("");
            case 710:
                return decodeString("", 77);
            case 711:
                return decodeBase64("");
            case 712:
                return decodeString("", 29);
            case 713:
                return decodeString("", 31);
            case 714:
                return decodeBase64("");
            case 715:
                return decodeString("", 57);
            case 716:
                return decodeString("", 34);
            case 717:
                return decodeBase64("");
            case 718:
                return decodeBase64("");
            case 719:
                return decodeString("", 64);
            case 720:
                return decodeBase64("");
            case 721:
                return decodeString("", 42);
            case 722:
                return decodeBase64("");
            case 723:
                return decodeBase64("");
            case 724:
                return decodeBase64("");
            case 725:
                return decodeBase64("");
            case 726:
                return decodeString("", 125);
            case 727:
                return decodeBase64("");
            case 728:
                return decodeString("", 47);
            case 729:
                return decodeBase64("");
            case 731:
                return decodeBase64("");
            case 732:
                return decodeString("", 123);
            case 735:
                return decodeBase64("");
            case 736:
                return decodeBase64("");
            case 737:
                return decodeBase64("");
            case 738:
                return decodeBase64("");
            case 739:
                return decodeString("", 96);
            case 740:
                return decodeString("", 109);
            case 741:
                return decodeBase64("");
            case 742:
                return decodeBase64("");
            case 743:
                return decodeBase64("");
            case 744:
                return decodeString("", 96);
            case 745:
                return decodeBase64("");
            case 746:
                return decodeBase64("");
            case 748:
                return decodeBase64("");
            case 749:
                return decodeBase64("");
            case 750:
                return decodeBase64("");
            case 751:
                return decodeBase64("");
            case 752:
                return decodeBase64("");
            case 753:
                return decodeString("", 54);
            case 50006:
                return decodeBase64("");
            case 50004:
                return decodeBase64("");
            case 61067:
                return decodeBase64("");
            case 61068:
                return decodeBase64("");
            default:
                // An unmatched code is appended as decimal text to a decoded prefix. For example,
                // 704 yields the prefix followed by "704".
                return decodeBase64("") + errorCode;
        }
    }

    // Decodes a hex-encoded string whose bytes are chained-XOR'd with the previous byte and the key.
    private static String decodeString(String input, int key) {
        // Each input character's position in this alphabet is used as a 4-bit value. The first
        // character of each pair supplies the high nibble of one output byte.
        String customBase64Chars = "";
        try {
            int length = input.length() / 2; // Since each byte is represented by two characters
            char[] hexChars = input.toCharArray();
            byte[] bytes = new byte[length];

            for (int i = 0; i < length; i++) {
                bytes[i] = (byte) ((customBase64Chars.indexOf(hexChars[i * 2]) << 4) | customBase64Chars.indexOf(hexChars[i * 2 + 1]));
            }

            // The key is folded into a single mask byte. For example, key 124 gives 124 ^ 0x7D =
            // 1, and key 84 gives 0x54 ^ 0x7D = 0x29.
            byte b = (byte) (key ^ 0x7D);
            int length2 = bytes.length;
            // The first byte has no predecessor, so it is only XOR'd with the fixed value 0x7C and
            // the key mask is not applied to it.
            bytes[0] = (byte) (bytes[0] ^ 0x7C);
            byte b2 = bytes[0];
            for (int i2 = 1; i2 < length2; i2++) {
                // The encoded byte is saved before it is overwritten. The next byte must chain on
                // this encoded value, and chaining on the decoded result would garble every byte
                // after the first.
                byte b3 = bytes[i2];
                bytes[i2] = (byte) ((bytes[i2] ^ b2) ^ b);
                b2 = b3;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as input shorter than two characters making bytes[0] out of range,
            // prints the trace and returns null. Callers of getMessage can therefore receive null.
            return null;
        }
    }

    // Decodes a Base64 string XOR'd with a repeating key.
    private static String decodeBase64(String input) {
        try {
            // Flag 0 is android.util.Base64.DEFAULT. Malformed input makes decode throw
            // IllegalArgumentException, which the catch below turns into null.
            byte[] decode = Base64.decode(input, 0);
            int length = decode.length;
            byte[] bytes = "".getBytes();
            int length2 = bytes.length;
            for (int i = 0; i < length; i++) {
                // The key bytes repeat cyclically over the decoded data through i % length2.
                decode[i] = (byte) (decode[i] ^ bytes[i % length2]);
            }
            return new String(decode, "");
        } catch (Exception e) {
            // Unlike decodeString, this method returns null without printing the exception.
            return null;
        }
    }
}
