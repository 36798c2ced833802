/*
 * Image orientation codes as ints, UP through RIGHT numbered 0 to 3.
 */
package com.telriren.sdk.liveness.constants;

/**
 * 图片方向
 */
public @interface STImageOrientation {

    int UP = 0;
    int LEFT = 1;
    int DOWN = 2;
    int RIGHT = 3;

}
