/*
 * Converts dp to pixels and reads the display size in pixels.
 */
package com.telriren.liveness.cw.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class UiUtil {

    public static int dip2px(float dpValue) {
        // Uses the system density rather than a context's. Adding 0.5 rounds to the nearest pixel,
        // so 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A new Point each call, so callers may change it.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
