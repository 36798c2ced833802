/*
 * Pixel format codes as ints, numbered 0 to 5 from GRAY8 to BGR888.
 */
package com.telriren.sdk.liveness.constants;

/**
 * 像素格式
 */
public @interface STPixelFormat {

    int GRAY8 = 0;
    int YUV420P = 1;
    int NV12 = 2;
    int NV21 = 3;
    int BGRA8888 = 4;
    int BGR888 = 5;

}
