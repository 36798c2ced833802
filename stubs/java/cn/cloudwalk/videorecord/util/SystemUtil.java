package cn.cloudwalk.videorecord.util;

import android.os.Build;

/**
 * Stand-in for the video recorder library's system helper: the device model.
 */
public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
