/*
 * Defines integer status codes for face operations and a small serializable holder for one such
 * code. Success is 0, and the error codes run consecutively from a base of 20000, so
 * CW_FACE_FRAME_ERR is 20000 and CW_FACE_TRACK_ERR is 20020.
 */
package com.telriren.liveness.cw.live.define;

import java.io.Serializable;

public class CwFaceErrcode implements Serializable {

    public static final int CW_FACE_OK                                  =   0;
    /**
     * Every error constant below is this base plus an offset. Changing the base shifts all of them
     * together, so any comparison against raw numbers would need the same change.
     */
    private static  final int errorBase                                 = 20000;
    public static  final int CW_FACE_FRAME_ERR                          = errorBase +   0;
    public static  final int CW_FACE_FORMAT_ERR                         = errorBase +   1;
    public static  final int CW_FACE_NO_FACE                            = errorBase +   2;
    public static  final int CW_FACE_ROI_ERR                            = errorBase +   3;
    public static  final int CW_FACE_MINMAX_ERR                         = errorBase +   4;
    public static  final int CW_FACE_RANGE_ERR                          = errorBase +   5;
    public static  final int CW_FACE_OP_RANGE_ERR                       = errorBase +   6;
    public static  final int CW_FACE_METHOD_UNAVAILABLE                 = errorBase +   7;
    public static  final int CW_FACE_UNAUTHORIZED_ERR                   = errorBase +   8;
    public static  final int CW_FACE_UNINITIALIZED_ERR                  = errorBase +   9;
    public static  final int CW_FACE_DETECT_MODEL_ERR                   = errorBase +  10;
    public static  final int CW_FACE_KEYPT_MODEL_ERR                    = errorBase +  11;
    public static  final int CW_FACE_QUALITY_MODEL_ERR                  = errorBase +  12;
    public static  final int CW_FACE_LIVENESS_MODEL_ERR                 = errorBase +  13;
    public static  final int CW_FACE_TRACK_MODEL_ERR                    = errorBase +  14;
    public static  final int CW_FACE_DET_ERR                            = errorBase +  15;
    public static  final int CW_FACE_KEYPT_ERR                          = errorBase +  16;
    public static  final int CW_FACE_ALIGN_ERR                          = errorBase +  17;
    public static  final int CW_FACE_QUALITY_ERR                        = errorBase +  18;
    public static  final int CW_FACE_LIVENESS_ERR                       = errorBase +  19;
    public static  final int CW_FACE_TRACK_ERR                          = errorBase +  20;

    /**
     * -1 matches none of the constants above. A holder built with the no-argument constructor and
     * never set can therefore be told apart from success and from every listed error.
     */
    private int value = -1;

    public CwFaceErrcode(){}
    public CwFaceErrcode(int val)
    {
        this.value = val;
    }

    @Override
    public String toString(){
        // Gives only the decimal number, for example "20002" for CW_FACE_NO_FACE, not the
        // constant's name.
        return value + "";
    }

    public int getValue(){
        return value;
    }

    public void setValue(int val){
        value = val;
    }
}
