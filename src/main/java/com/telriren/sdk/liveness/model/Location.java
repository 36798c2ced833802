package com.telriren.sdk.liveness.model;

/**
 * A face box found in a frame, in the frame's pixel coordinates.
 */
public class Location {

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Location(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
