package com.telriren.liveness.cw.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Now as digits only (for example 20240227153045123), safe in a file name.
     */
    public static String getNowString() {
        return getNowString(new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US));
    }

    public static String getNowString(DateFormat format) {
        return format.format(new Date());
    }
}
