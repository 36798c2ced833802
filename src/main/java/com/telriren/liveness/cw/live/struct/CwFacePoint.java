/*
 * Holds one serializable face point as float x and y coordinates.
 */
package com.telriren.liveness.cw.live.struct;

import java.io.Serializable;

public class CwFacePoint implements Serializable {
    public float x;
    public float y;

    public CwFacePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
