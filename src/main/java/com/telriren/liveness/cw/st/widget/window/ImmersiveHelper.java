/*
 * Selects a WindowImpl once, in the static block, by SDK level. The choice is API 23+, then API
 * 21–22 unless hasBuildPropKey() finds its key, then API 19+, and otherwise an empty anonymous
 * implementation. setImmersiveMode does not go through impl. It checks for a null window and
 * forwards to WindowStyleHelper.
 */
package com.telriren.liveness.cw.st.widget.window;

import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ImmersiveHelper {

    static WindowImpl impl;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new MarshmallowWindowHelper();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !hasBuildPropKey()) {
            impl = new LollipopWindowHelper();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new KitKatWindowHelper();
        } else {
            impl = new WindowImpl() {

            };
        }
    }

    // Checks whether a properties file under the system root contains a given key
    private static boolean hasBuildPropKey() {
        // The file lives under Environment.getRootDirectory(). If it is absent, the method returns
        // false without reading anything.
        File file = new File(Environment.getRootDirectory(), decodeString("", 16));
        if(file.exists()) {
            Properties properties = new Properties();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                properties.load(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return properties.containsKey(decodeBase64Xor(""));
        }
        return false;
    }

    public static void setImmersiveMode(Window window, boolean immersive) {
        // A null window returns silently, so WindowStyleHelper always receives a non-null window
        // from here.
        if(window == null) {
            return;
        }

        WindowStyleHelper.setImmersiveMode(window, immersive);
    }

    // Decodes a hex-encoded, chained-XOR obfuscated string
    private static String decodeString(String str, int b) {
        try {
            final int key = 0x6b;
            int len = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                int s = i * 2;
                data[i] = (byte) (("".indexOf(chars[s]) << 4) | ("".indexOf(chars[s + 1])));
            }
            // The mask here is 0x6b ^ 16 = 123, with 0x4f as the first-byte constant.
            byte k = (byte) (key ^ b);
            byte p;
            byte t = k;
            int n = data.length;
            byte c = (byte) 0x4f;
            data[0] = (byte) (data[0] ^ c);
            c = data[0];
            for (int i = 1; i < n; i++) {
                p = data[i];
                data[i] = (byte) (data[i] ^ c ^ t);
                c = p;
            }
            return new String(data, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string XORed with a repeating key
    private static String decodeBase64Xor(String str) {
        try {
            // The bytes are Base64-decoded and then XORed with a key that repeats by index mod key
            // length. Any exception returns null.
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
