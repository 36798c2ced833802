/*
 * Chooses one WindowStyler at class load and routes every setImmersiveMode call to it.
 * MiuiImpl.isMiuiRom() is checked first. When it is true, API 23+ gets a SystemUiImpl that also
 * runs the MiuiImpl reflective call, and older levels get MiuiImpl alone. Otherwise API 23+ uses
 * the light-status-bar flag, a FlymeImpl.isFlymeRom() device uses a reflective LayoutParams field,
 * and anything else gets a no-op. The reflective stylers catch and log their own exceptions, so a
 * missing method or field leaves the window unchanged.
 */
package com.telriren.liveness.cw.st.widget.window;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

class WindowStyleHelper {
    /**
     * Every branch of the static block assigns this, so it is non-null once the class is loaded.
     */
    private static WindowStyler impl;

    static {
        if (MiuiImpl.isMiuiRom()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                impl = new SystemUiImpl() {
                    private final WindowStyler miuiImpl = new MiuiImpl();
                    @Override
                    public void setImmersiveMode(Window window, boolean immersive) {
                        // super runs first, setting the decor-view flag, and then the MiuiImpl
                        // call, so both mechanisms are applied on the same window.
                        super.setImmersiveMode(window, immersive);
                        miuiImpl.setImmersiveMode(window, immersive);
                    }
                };
            } else {
                impl = new MiuiImpl();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new SystemUiImpl();
        } else if (FlymeImpl.isFlymeRom()) {
            impl = new FlymeImpl();
        } else {
            impl = new WindowStyler() {
                @Override
                public void setImmersiveMode(Window window, boolean immersive) {
                }
            };
        }
    }

    /**
     * window must be non-null. ImmersiveHelper.setImmersiveMode checks this before calling.
     */
    static void setImmersiveMode(Window window, boolean immersive) {
        impl.setImmersiveMode(window, immersive);
    }

    interface WindowStyler {
        void setImmersiveMode(Window window, boolean immersive);
    }

    /**
     * Toggles the light status bar flag on the decor view.
     */
    private static class SystemUiImpl implements WindowStyler {
        @Override
        @TargetApi(11)
        public void setImmersiveMode(Window window, boolean immersive) {
            View root = window.getDecorView();
            // Read-modify-write keeps every other visibility flag. Only the light-status-bar bit
            // is set for immersive and cleared otherwise.
            int visi = root.getSystemUiVisibility();
            if (immersive) {
                visi |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                visi &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            root.setSystemUiVisibility(visi);
        }
    }

    private static class MiuiImpl implements WindowStyler {
        private static final String PROP_KEY_ONE = decodeString("", 80);
        private static final String PROP_KEY_TWO = decodeBase64Xor("");
        private static final String PROP_KEY_THREE = decodeBase64Xor("");

        /**
         * Returns true if any one of the three keys has a value. An IOException, such as a missing
         * file, returns false.
         */
        static boolean isMiuiRom() {
            FileInputStream fis = null;
            try {
                File f = new File(Environment.getRootDirectory(), decodeBase64Xor(""));
                fis = new FileInputStream(f);
                Properties properties = new Properties();
                properties.load(fis);
                return properties.getProperty(PROP_KEY_ONE) != null || properties.getProperty(PROP_KEY_TWO) != null || properties.getProperty(PROP_KEY_THREE) != null;
            } catch (IOException e) {
                return false;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        public void setImmersiveMode(Window window, boolean immersive) {
            Class classWindow = window.getClass();
            try {
                Class clazz = Class.forName(decodeString("", 70));
                // For a static field, getInt ignores its object argument, so passing clazz only
                // reads the class constant.
                int flag = clazz.getField(decodeBase64Xor("")).getInt(clazz);
                Method method = classWindow.getMethod(decodeBase64Xor(""), int.class, int.class);
                // The second argument is always flag. The first is flag when immersive is true and
                // 0 when it is false.
                method.invoke(window, immersive ? flag : 0, flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class FlymeImpl implements WindowStyler {
        static boolean isFlymeRom() {
            // The check is a prefix match on Build.DISPLAY only. No properties file is read.
            return Build.DISPLAY.startsWith(decodeString("", 112));
        }

        @Override
        public void setImmersiveMode(Window window, boolean immersive) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            try {
                Field fieldTransBottom = WindowManager.LayoutParams.class.getDeclaredField(decodeBase64Xor(""));
                Field fieldTrans = WindowManager.LayoutParams.class.getDeclaredField(decodeString("", 57));
                fieldTransBottom.setAccessible(true);
                fieldTrans.setAccessible(true);
                // getInt(null) reads a static constant. The second field is read from this
                // window's own LayoutParams instance.
                int flag = fieldTransBottom.getInt(null);
                int bits = fieldTrans.getInt(winParams);
                if (immersive) {
                    bits |= flag;
                } else {
                    bits &= ~flag;
                }
                fieldTrans.setInt(winParams, bits);
                // Changing the LayoutParams object alone does not update the window. setAttributes
                // pushes the new bits to it.
                window.setAttributes(winParams);
                fieldTransBottom.setAccessible(false);
                fieldTrans.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Decodes a hex-encoded, chained-XOR obfuscated string
    private static String decodeString(String str, int b) {
        try {
            final int key = 10;
            int len = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                int s = i * 2;
                data[i] = (byte) (("".indexOf(chars[s]) << 4) | ("".indexOf(chars[s + 1])));
            }
            // The mask depends on the caller's b. For the values used here: 10 ^ 80 = 90, 10 ^ 70
            // = 76, 10 ^ 112 = 122 and 10 ^ 57 = 51.
            byte k = (byte) (key ^ b);
            byte p;
            byte t = k;
            int n = data.length;
            // The first byte is XORed with this constant. c then holds the decoded first byte, and
            // every later step chains on the previous encoded byte saved in p.
            byte c = (byte) 0x01;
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
            // Each Base64-decoded byte is XORed with the key byte at index i mod key length. Any
            // exception returns null, which callers use as a key or name as is.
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
