/*
 * Offers lenient number parsing from any object's toString, falling back to a default, and turns
 * packed BGR bytes into an opaque ARGB_8888 Bitmap.
 */
package com.telriren.liveness.cw.util;

import android.graphics.Bitmap;

public class CwUtils {

    public static int getIntVal(Object object, int defaultVal) {
        if (object == null) {
            return defaultVal;
        } else {
            try {
                // Integer 5 and the string "5" both give 5, but "5.0" or " 5" throw
                // NumberFormatException, which is printed and replaced by defaultVal.
                return Integer.valueOf(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultVal;
    }

    public static long getLongVal(Object object, long defaultVal) {
        if (object == null) {
            return defaultVal;
        } else {
            try {
                return Long.valueOf(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultVal;
    }

    public static float getFloatVal(Object object, float defaultVal) {
        if (object == null) {
            return defaultVal;
        } else {
            try {
                return Float.valueOf(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultVal;
    }

    public static Bitmap BGRToBitmap(byte[] bgr, int width, int height) {
        try {
            int[] rgba = new int[width * height];
            for (int i = 0; i < width * height; i++) {
                // Byte 0 of each pixel goes into bits 0-7, which are blue in an ARGB int, and byte
                // 2 goes into the red bits. The bytes (10, 20, 30) become 0xFF1E140A, that is red
                // 30, green 20, blue 10.
                int r = Math.max(0, Math.min(255, bgr[i * 3 + 0] & 0xff));
                int g = Math.max(0, Math.min(255, bgr[i * 3 + 1] & 0xff));
                int b = Math.max(0, Math.min(255, bgr[i * 3 + 2] & 0xff));
                rgba[i] = 0xff000000 | r | (g << 8) | (b << 16);
            }

            return Bitmap.createBitmap(rgba, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
