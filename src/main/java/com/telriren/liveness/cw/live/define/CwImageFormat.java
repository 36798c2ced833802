/*
 * Lists integer identifiers for pixel layouts, from -1 for CW_IMG_YV_12 through 6 for
 * CW_IMG_BINARY. It wraps one such identifier in an immutable serializable object whose toString
 * prints only the number.
 */
package com.telriren.liveness.cw.live.define;

import java.io.Serializable;

public class CwImageFormat implements Serializable {
    public static final int CW_IMG_YV_12            = -1;
    public static final int CW_IMG_GRAY8            = 0;
    public static final int CW_IMG_BGR888           = 1;
    public static final int CW_IMG_BGRA8888         = 2;
    public static final int CW_IMG_YUV420P          = 3;
    public static final int CW_IMG_NV12             = 4;
    public static final int CW_IMG_NV21             = 5;
    public static final int CW_IMG_BINARY           = 6;
    public final int value;

    public CwImageFormat(int val){
        value = val;
    }

    @Override
    public String toString(){
        return value + "";
    }

    public int getValue(){
        return value;
    }
}
