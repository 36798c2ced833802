/*
 * Wraps Android's Base64 so that encoded text defaults to NO_WRAP and so carries no line breaks;
 * encode returns null for null input, while decode passes its input straight to the platform
 * decoder.
 */
package com.telriren.liveness.cw.util;

import android.util.Base64;

public class Base64Util {
    private Base64Util() {
    }


    public static String encode(byte[] bytes) {
        return encode(bytes, Base64.NO_WRAP);
    }

    public static String encode(byte[] bytes, int flags) {
        return bytes == null ? null : Base64.encodeToString(bytes, flags);
    }

    public static byte[] decode(String base64Str) {
        return decode(base64Str, Base64.NO_WRAP);
    }

    public static byte[] decode(String base64Str, int flags) {
        return Base64.decode(base64Str, flags);
    }

}
