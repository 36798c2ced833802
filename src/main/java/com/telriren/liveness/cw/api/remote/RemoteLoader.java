/*
 * Looks up a class and a static method by names built at runtime from encoded strings, then calls
 * that method through reflection. If the first attempt throws anything, it tries a second class
 * and method pair. queryRemoteInfo returns the string that the invoked method gives back.
 * preloadRemoteModule invokes a two-argument method, passing the context and null. Two private
 * helpers turn the stored strings into names: one reads character pairs and undoes a chained XOR,
 * the other Base64-decodes and XORs with a repeating key.
 */
package com.telriren.liveness.cw.api.remote;

import android.content.Context;
import android.util.Base64;

import java.lang.reflect.Method;

public class RemoteLoader {
    public static String queryRemoteInfo(Context context) {
        String result = "";
        try {
            // Any Throwable here drops to the fallback pair, including a missing class, a missing
            // method or a null name from a failed decode; if the fallback also fails, the result
            // stays empty.
            Class<?> clazz = Class.forName(decodeString("", 78));
            Method method = clazz.getDeclaredMethod(decodeBase64String(""), Context.class);
            result = (String) method.invoke(null, context);
        } catch (Throwable throwable) {
            try {
                Class<?> clazz = Class.forName(decodeBase64String(""));
                Method method = clazz.getDeclaredMethod(decodeBase64String(""), Context.class);
                result = (String) method.invoke(null, context);
            } catch (Throwable t) {
                // do nothing
            }
        }
        return result;
    }

    public static void preloadRemoteModule(Context context) {
        try {
            Class<?> clazz = Class.forName(decodeBase64String(""));
            Class<?> aClass = Class.forName(decodeString("", 53));
            Method method = clazz.getDeclaredMethod(decodeString("", 48), Context.class, aClass);
            method.invoke(null, context, null);
        } catch (Throwable throwable) {
            try {
                Class<?> clazz = Class.forName(decodeString("", 122));
                Class<?> aClass = Class.forName(decodeString("", 78));
                Method method = clazz.getDeclaredMethod(decodeString("", 16), Context.class, aClass);
                method.invoke(null, context, null);
            } catch (Throwable t) {
                // do nothing
            }
        }
    }

    private static String decodeString(String str, int key) {
        try {
            int len = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] result = new byte[len];
            int firstIndex;
            int secondIndex;
            for (int i = 0; i < len; i++) {
                firstIndex = "".indexOf(chars[i * 2]);
                secondIndex = "".indexOf(chars[i * 2 + 1]);
                // Each pair of characters becomes one byte: the first character's position in the
                // lookup string supplies the high four bits, the second character's position the
                // low four.
                result[i] = (byte) (firstIndex << 4 | secondIndex);
            }
            byte mask = (byte) (key ^ 0x4A);
            int count = result.length;
            result[0] = (byte) (result[0] ^ 0x38);
            byte n;
            byte prev = result[0];
            for (int j = 1; j < count; ++j) {
                n = result[j];
                // XORs with the previous encoded byte, not the decoded one, and with the mask.
                // Example: key 78 gives mask 0x04, so encoded bytes 0x50,0x61 decode to 0x50^0x38
                // = 0x68 and 0x61^0x50^0x04 = 0x35.
                result[j] = (byte) (result[j] ^ prev ^ mask);
                prev = n;
            }
            return new String(result, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decodeBase64String(String s) {
        try {
            byte[] utfBytes = Base64.decode(s, 0);
            int h = utfBytes.length;

            byte[] keyBytes = "".getBytes();
            int z = keyBytes.length;
            for (int i = 0; i < h; i++) {
                // The key repeats, so byte i is XORed with key byte i % z.
                utfBytes[i] ^= keyBytes[i % z];
            }
            return new String(utfBytes, "");
        } catch (Exception ex) {
        }
        return null;
    }
}
