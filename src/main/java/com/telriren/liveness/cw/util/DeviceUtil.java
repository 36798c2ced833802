/*
 * Reads the device model once and caches it, then checks it against exact model strings to
 * identify particular devices.
 */
package com.telriren.liveness.cw.util;

import android.os.Build;
import android.text.TextUtils;

public class DeviceUtil {
    static private String systemModel = "";

    public static String getSystemModel() {
        // An empty cache, or a Build.MODEL that is itself empty, makes the value be read again on
        // the next call.
        if (TextUtils.isEmpty(systemModel)) {
            systemModel = Build.MODEL;
        }
        return systemModel;
    }


    public static String getDeviceId() {
        // Returns the build display label, not a per-device hardware identifier.
        return Build.DISPLAY;
    }

    public static boolean isA5101() {
        // The comparison is exact and case-sensitive.
        return "A5101".equals(getSystemModel());
    }

    public static boolean isHuaWeiM5() {
        return "CMR-AL09".equals(getSystemModel());
    }

    public static boolean isHuaWeiM6() {
        return "SCM-AL09".equals(getSystemModel());
    }

    public static boolean isHuaWeiJDN2W09() {
        return "JDN2-W09".equals(getSystemModel());
    }


    public static boolean isLenovoTAB2A10701C() {
        return "Lenovo TAB 2 A10-70LC".equals(getSystemModel());
    }


    public static boolean isY7301() {
        return "Y7301".equals(getSystemModel());
    }


    public static boolean isMtb818() {
        return "rk3288_mtb818".equals(getSystemModel());
    }
}
