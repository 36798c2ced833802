/*
 * Holds a face's key points with a separate count and score, as public fields with plain getters
 * and setters.
 */
package com.telriren.liveness.cw.live.struct;

import java.io.Serializable;

public class CwFaceKeypt implements Serializable {
    public static final  int CW_MAX_FACE_KEYPT_NUM = 68;
    /**
     * Starts null and is not allocated here. The array length, nkeypt and CW_MAX_FACE_KEYPT_NUM
     * are never checked against one another.
     */
    public CwFacePoint[] points;
    public int nkeypt;
    public float keyptScore;

    public CwFacePoint[] getPoints() {
        return this.points;
    }

    public void setPoints(CwFacePoint[] points) {
        this.points = points;
    }

    public int getNkeypt() {
        return this.nkeypt;
    }

    public void setNkeypt(int nkeypt) {
        this.nkeypt = nkeypt;
    }

    public float getKeyptScore() {
        return this.keyptScore;
    }

    public void setKeyptScore(float keyptScore) {
        this.keyptScore = keyptScore;
    }
}
