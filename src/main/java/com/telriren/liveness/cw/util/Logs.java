/*
 * Writes to logcat through a single static switch, adding a fixed prefix to every tag; nothing is
 * logged until setLogger enables it.
 */
package com.telriren.liveness.cw.util;

import android.util.Log;

public class Logs {
    static boolean enabled = false;
    static String tagPrefix = "";

    public static void setLogger(String tagPrefix, boolean enabled) {
        Logs.enabled = enabled;
        Logs.tagPrefix = tagPrefix;
    }

    public static void E(String tag, String msg) {
        if (enabled) {
            // With prefix "Cw-" and tag "Camera", the message is logged under the tag "Cw-Camera".
            Log.e(tagPrefix + tag, msg);
        }
    }

    public static void W(String tag, String msg) {
        if (enabled) {
            Log.w(tagPrefix + tag, msg);
        }
    }

    public static void I(String tag, String msg) {
        if (enabled) {
            Log.i(tagPrefix + tag, msg);
        }
    }

    public static void D(String tag, String msg) {
        if (enabled) {
            Log.d(tagPrefix + tag, msg);
        }
    }
}
