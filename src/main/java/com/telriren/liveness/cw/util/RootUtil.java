package com.telriren.liveness.cw.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class RootUtil {

    private static final String[] BIN_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/",
            "/vendor/bin/", "/su/bin/", "/data/local/bin/", "/data/local/xbin/", "/data/local/"};

    /**
     * Rooted when the build is signed with test keys or an su binary is on the device; with
     * checkBusyBox a busybox binary counts too.
     */
    public static boolean isDeviceRooted(Context context, boolean checkBusyBox) {
        String tags = Build.TAGS;
        return (tags != null && tags.contains("test-keys")) || hasBinary("su")
                || (checkBusyBox && hasBinary("busybox"));
    }

    /**
     * 1 for a rooted device, 0 for a clean one or when the check is off.
     */
    public static float getDeviceRiskScore(Context context, boolean checkRuntimeEnvironment, boolean checkBusyBox) {
        return checkRuntimeEnvironment && isDeviceRooted(context, checkBusyBox) ? 1f : 0f;
    }

    private static boolean hasBinary(String name) {
        for (String dir : BIN_DIRS) {
            if (new File(dir + name).exists()) {
                return true;
            }
        }
        return false;
    }
}
