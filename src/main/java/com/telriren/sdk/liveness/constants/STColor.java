/*
 * Integer color constants built with Color.rgb; NONE is zero, which Android reads as transparent.
 */
package com.telriren.sdk.liveness.constants;

import android.graphics.Color;

public @interface STColor {
    int NONE = 0;
    int BLUE = Color.rgb(85, 0, 255);
    int GREEN = Color.rgb(102, 255, 0);
    int YELLOW = Color.rgb(230, 255, 0);
    int RED = Color.rgb(255, 0, 0);
}
