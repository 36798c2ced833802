/*
 * Looks up a device identifier and starts a monitor by calling static methods found at runtime
 * through reflection, with each class and method name held as an encoded string and decoded by the
 * two private helpers just before use. Each public method tries up to three class and method pairs
 * in turn, and any Throwable moves it on to the next pair, so the first pair that resolves and
 * runs wins. getDeviceId returns the string from the first successful call. initMonitor returns
 * nothing and ignores every failure. Nothing is cached, so every call repeats the lookups and
 * decoding.
 */
package com.telriren.liveness.cw.api.device;

import android.content.Context;
import android.util.Base64;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class DeviceIdReflector {

    /**
     * The first two attempts pass the Context to a one-argument method. The third looks up a
     * no-argument method and calls it without the Context. If a call returns something other than
     * a String, the cast throws ClassCastException, and that counts as a failure like any other.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            String className = decodeHexXor("", 112);
            String methodName = decodeBase64Xor("");
            Class cls = Class.forName(className);
            Method method = cls.getDeclaredMethod(methodName, Context.class);
            // setAccessible lets non-public methods be called. Invoking with a null receiver only
            // works for a static method; otherwise the resulting exception sends control to the
            // next attempt.
            method.setAccessible(true);
            deviceId = (String) method.invoke(null, new Object[]{context});
            return deviceId;
        } catch (Throwable throwable) {
            try {
                String className = decodeBase64Xor("");
                String methodName = decodeHexXor("", 81);
                Class cls = Class.forName(className);
                Method method = cls.getDeclaredMethod(methodName, Context.class);
                method.setAccessible(true);
                deviceId = (String) method.invoke(null, new Object[]{context});
                return deviceId;
            } catch (Throwable ex1) {
                try {
                    String className = decodeBase64Xor("");
                    String methodName = decodeHexXor("", 58);
                    Class cls = Class.forName(className);
                    Method method = cls.getDeclaredMethod(methodName);
                    method.setAccessible(true);
                    deviceId = (String) method.invoke(null);
                    return deviceId;
                } catch (Throwable ex0) {
                    // All three attempts failed. deviceId still holds its starting value, because
                    // each assignment only completes after both the invoke and the cast succeed.
                    return deviceId;
                }
            }
        }
    }

    /**
     * The first two attempts look up a method taking a Context and a second class that is itself
     * resolved by name, and they pass null for that second argument. The third attempt looks for a
     * method taking an InvocationHandler.
     */
    public static void initMonitor(Context context) {
        try {
            String className = decodeHexXor("", 99);
            String methodName = decodeBase64Xor("");
            String paramClassName = decodeHexXor("", 29);
            Class cls = Class.forName(className);
            Class paramCls = Class.forName(paramClassName);
            Method method = cls.getDeclaredMethod(methodName, Context.class, paramCls);
            method.setAccessible(true);
            method.invoke(null, context, null);
            return;
        } catch (Throwable throwable0) {
            try {
                String className = decodeHexXor("", 50);
                String methodName = decodeHexXor("", 75);
                String paramClassName = decodeBase64Xor("");
                Class cls = Class.forName(className);
                Class paramCls = Class.forName(paramClassName);
                Method method = cls.getDeclaredMethod(methodName, Context.class, paramCls);
                method.setAccessible(true);
                method.invoke(null, context, null);
                return;
            } catch (Throwable throwable1) {
                try {
                    String className = decodeBase64Xor("");
                    String methodName = decodeBase64Xor("");
                    Class cls = Class.forName(className);
                    Method method = cls.getDeclaredMethod(methodName, InvocationHandler.class);
                    method.setAccessible(true);
                    // Every method call routed through this handler gets null back, whatever was
                    // called.
                    InvocationHandler invocationHandler = new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            return null;
                        }
                    };
                    method.invoke(null, invocationHandler);
                } catch (Throwable ex1) {
                }
                // Reached whether or not any attempt worked; the caller cannot tell the
                // difference.
                return;
            }
        }
    }

    // Hex-decodes the input, then undoes an XOR chained with the previous cipher byte.
    private static String decodeHexXor(String hex, int key) {
        // Each pair of characters becomes one byte, built from the positions of the high and low
        // nibble characters in pass; an odd trailing character is dropped. Byte 0 is XORed with
        // 89. Byte 1 is XORed with the decoded byte 0 and acc, and each later byte with the
        // previous encoded byte and acc. For key 112, acc is 112 ^ 10 = 122, so encoded c0, c1, c2
        // decode to d0 = c0^89, d1 = c1^d0^122 and d2 = c2^c1^122. Any exception returns null,
        // which makes the caller's Class.forName or lookup throw and move on to its next attempt.
        try {
            int len = hex.length() / 2;
            char[] chars = hex.toCharArray();
            String pass = "";
            byte[] result = new byte[len];
            for (int i = 0; i < len; i++) {
                int p = i * 2;
                int x0 = pass.indexOf(chars[p]) << 4 | pass.indexOf(chars[p + 1]);
                result[i] = (byte) x0;
            }
            int acc = (key ^ 10) & 0xFF;
            int first = result[0] ^ 89;
            result[0] = (byte) first;
            byte buff = result[0];
            int idx = 1;
            int total = result.length;
            while (idx < total) {
                int curr = result[idx];
                int res = curr ^ buff ^ acc;
                result[idx] = (byte) res;
                buff = (byte) curr;
                idx++;
            }
            return new String(result, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input, then XORs it with a repeating key.
    private static String decodeBase64Xor(String data) {
        try {
            // Base64.DEFAULT decoding throws IllegalArgumentException on malformed input, which is
            // caught and returns null. Each byte i is then XORed with key byte i % keyLen.
            byte[] result = Base64.decode(data, Base64.DEFAULT);
            int dataLen = result.length;
            byte[] key = "".getBytes();
            int keyLen = key.length;
            for (int i = 0; i < dataLen; i++) {
                result[i] ^= key[i % keyLen];
            }
            return new String(result, "");
        } catch (Exception e) {
            return null;
        }
    }

}
