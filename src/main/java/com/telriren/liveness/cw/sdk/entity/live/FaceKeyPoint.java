/*
 * Converts native key points into parallel x and y float arrays, keeping a point count and a
 * score, and renders them as one comma-separated string.
 */
package com.telriren.liveness.cw.sdk.entity.live;

import com.telriren.liveness.cw.live.struct.CwFacePoint;

import java.util.Locale;

public class FaceKeyPoint {
    /**
     * 关键点数量
     */
    private final int count;
    /**
     * 关键点score
     */
    private final float score;
    /** 选取的关键点X坐标位置集合 */
    private float[] x;
    /** 选取的关键点Y坐标位置集合 */
    private float[] y;

    public FaceKeyPoint(CwFacePoint[] cwFacePoints, int count, float keyptScore) {
        this.count = count;
        this.score = keyptScore;
        // count and score are kept even on this early return, leaving x and y null, so callers
        // must null-check the arrays.
        if (cwFacePoints == null || count <= 0){
            return;
        }
        // The arrays take the input array's length, not count: count 5 with 106 points gives
        // 106-entry arrays. Every element must be non-null.
        this.x = new float[cwFacePoints.length];
        this.y = new float[cwFacePoints.length];
        for (int i = 0; i < cwFacePoints.length; i++) {
            x[i] = cwFacePoints[i].x;
            y[i] = cwFacePoints[i].y;
        }
    }

    public int getCount() {
        return count;
    }

    public float getScore() {
        return score;
    }

    public float[] getX() {
        return x;
    }

    public float[] getY() {
        return y;
    }

    @Override
    public String toString() {
        return "FaceKeyPoint{" +
                "count=" + count +
                ", score=" + score +
                ", faceKeyPtXs=" + (x == null ? "空" : x.length)  +
                ", faceKeyPtYs=" + (y == null ? "空" : y.length)  +
                '}';
    }

    public String getKeyPointStr() {
        if (x == null || y == null) {
            return "";
        }
        StringBuilder sbX = new StringBuilder();
        StringBuilder sbY = new StringBuilder();
        // Appends all x values, then all y values, each followed by a comma, then the score with
        // six decimals; x {1,2}, y {3,4} and score 0.9 give "1.0,2.0,3.0,4.0,0.900000".
        for (int i = 0; i < x.length; i++) {
            sbX.append(x[i]).append(",");
            sbY.append(y[i]).append(",");
        }
        return String.format(Locale.CHINA,"%s%s%f",sbX.toString(),sbY.toString(),score);
    }
}
