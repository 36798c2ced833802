/*
 * Copies an engine face box into a read-only value with getters and an emptiness test.
 */
package com.telriren.liveness.cw.sdk.entity.live;

import com.telriren.liveness.cw.live.struct.CwFaceRect;

/**
 * 人脸框
 */
public class FaceRect {

    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * A null source leaves an empty box at 0,0.
     */
    public FaceRect(CwFaceRect cwFaceRect) {
        if (cwFaceRect != null) {
            this.x = cwFaceRect.x;
            this.y = cwFaceRect.y;
            this.width = cwFaceRect.width;
            this.height = cwFaceRect.height;
        }
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Any box with zero or negative width or height counts as empty, whatever its position, so the
     * 0x0 box left by a null source is empty.
     */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    @Override
    public String toString() {
        return "FaceRect{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
