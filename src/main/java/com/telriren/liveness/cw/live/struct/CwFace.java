/*
 * Groups the per-face results into one mutable, serializable record of two ints and six nested
 * objects. Each value has a public field plus a matching getter and setter. Getters hand back the
 * held reference, so changes made through a returned sub-object show up in this face.
 */
package com.telriren.liveness.cw.live.struct;

import java.io.Serializable;

public class CwFace implements Serializable {
    public int detected;
    public int faceId;
    public CwFaceRect faceRect;
    public CwFaceKeypt keypt;
    public CwFaceHeadPose headPose;
    public CwFaceAligned faceAligned;
    public CwFaceQuality quality;
    public CwFaceLiveness liveness;

    public int getDetected() {
        return this.detected;
    }

    public void setDetected(int detected) {
        this.detected = detected;
    }

    public int getFaceId() {
        return this.faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public CwFaceRect getFaceRect() {
        return this.faceRect;
    }

    public void setFaceRect(CwFaceRect faceRect) {
        this.faceRect = faceRect;
    }

    public CwFaceKeypt getKeypt() {
        return this.keypt;
    }

    public void setKeypt(CwFaceKeypt keypt) {
        this.keypt = keypt;
    }

    public CwFaceHeadPose getHeadPose() {
        return this.headPose;
    }

    public void setHeadPose(CwFaceHeadPose headPose) {
        this.headPose = headPose;
    }

    public CwFaceAligned getFaceAligned() {
        return this.faceAligned;
    }

    public void setFaceAligned(CwFaceAligned faceAligned) {
        this.faceAligned = faceAligned;
    }

    public CwFaceQuality getQuality() {
        return this.quality;
    }

    public void setQuality(CwFaceQuality quality) {
        this.quality = quality;
    }

    public CwFaceLiveness getLiveness() {
        return this.liveness;
    }

    public void setLiveness(CwFaceLiveness liveness) {
        this.liveness = liveness;
    }

    /**
     * Every nested object is allocated up front, so a new face has no null sub-objects and callers
     * can write into getQuality().confidence straight away. Only a setter called with null brings
     * a null back, and detected and faceId start at 0.
     */
    public CwFace() {
        this.faceRect = new CwFaceRect();
        this.keypt = new CwFaceKeypt();
        this.headPose = new CwFaceHeadPose();
        this.faceAligned = new CwFaceAligned();
        this.quality = new CwFaceQuality();
        this.liveness = new CwFaceLiveness();
    }
}
