/*
 * WindowImpl that ImmersiveHelper picks for API 19–20, and for API 21–22 when the properties key
 * is present. Its one constant is decoded at class load by Base64-decoding and XORing with a
 * repeating key, and becomes null on any failure.
 */
package com.telriren.liveness.cw.st.widget.window;

import android.util.Base64;

class KitKatWindowHelper implements WindowImpl {
    private static final String KEY_VALUE = decodeBase64Xor("");

    // Decodes a Base64 string XORed with a repeating key
    private static String decodeBase64Xor(String str) {
        try {
            byte[] b = Base64.decode(str, Base64.DEFAULT);
            int l = b.length;
            byte[] key = "".getBytes();
            int lk = key.length;
            for (int i = 0; i < l; i++) {
                b[i] ^= key[(i % lk)];
            }
            return new String(b, "");
        } catch (Exception e) {
            return null;
        }
    }
}
