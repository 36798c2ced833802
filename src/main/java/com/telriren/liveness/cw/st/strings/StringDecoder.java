/*
 * Builds five string constants once, at class load, by running encoded literals through one of two
 * private decoders. Four go through Base64 followed by a repeating-key XOR, and one goes through a
 * hex-pair, chained-XOR decoder. Both decoders return null on any exception, so any constant can
 * end up null.
 */
package com.telriren.liveness.cw.st.strings;

import android.util.Base64;

public class StringDecoder {

    public static final String decodedString1;
    public static final String decodedString2;
    public static final String decodedString3;
    public static final String decodedString4;
    public static final String decodedString5;

    static {

        decodedString1 = decodeBase64String("");
        decodedString2 = decodeBase64String("");
        decodedString3 = decodeBase64String("");
        decodedString4 = decodeXorString("", 124);
        decodedString5 = decodeBase64String("");
    }

    private static String decodeXorString(String input, int x) {
        try {
            String multiByteC = "";
            int len = input.length() / 2;
            char w[] = input.toCharArray();
            byte[] w2 = new byte[len];
            for(int i = 0; i < len; i++){
                // Each pair of characters becomes one byte: the first character's position in the
                // alphabet string gives the high nibble and the second's gives the low nibble.
                w2[i] = (byte) ((multiByteC.indexOf(w[2*i]) << 4) | multiByteC.indexOf(w[2*i+1]));
            }
            // With x = 124 as passed in the static block, this key byte is 124 ^ 115 = 15.
            byte xor = (byte) (x ^ 115);
            byte key = w2[0];
            int max = w2.length;
            key = (byte) (70 ^ key);
            w2[0] = key;
            byte tmp = key;
            // Each later byte is XORed with the previous still-encoded byte (kept in ot before
            // being overwritten) and with the key, so decoding must run front to back.
            for(int i = 1; i < max; i++) {
                byte ot = w2[i];
                w2[i] = (byte) (w2[i] ^ tmp ^ xor);
                tmp = ot;
            }
            return new String(w2, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeBase64String(String input) {
        try {
            byte[] w1 = Base64.decode(input, Base64.DEFAULT);
            int max = w1.length;
            byte[] w2 = "".getBytes();
            int max2 = w2.length;
            // Byte i is XORed with key byte i % max2, so the key repeats across the whole input.
            for(int i = 0; i < max; i ++) {
                byte bi = w1[i];
                byte b2 = w2[i % max2];
                w1[i] = (byte) (bi ^ b2);
            }
            return new String(w1, "");
        } catch (Exception e) {
            // Unlike the XOR decoder, failures here return null without printing a stack trace.
            return null;
        }
    }
}
