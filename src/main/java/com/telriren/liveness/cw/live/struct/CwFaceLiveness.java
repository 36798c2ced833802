/*
 * Stores one liveness result as a long timestamp and seven float scores, with getters and setters
 * that neither check nor derive anything. Every field starts at 0, so an untouched instance reads
 * as timestamp 0 with all scores 0.0f.
 */
package com.telriren.liveness.cw.live.struct;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or renaming a field makes instances serialized before the change unreadable.
 */
public class CwFaceLiveness implements Serializable {
    public long timeStamp;
    public float video;
    public float paper;
    public float border;
    public float mask;
    public float card;
    public float mask3d;
    /**
     * Stored on its own: it is not computed from the six per-kind scores above, and setting those
     * leaves it unchanged.
     */
    public float liveness_confidence;

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public float getVideo() {
        return this.video;
    }

    public void setVideo(float video) {
        this.video = video;
    }

    public float getPaper() {
        return this.paper;
    }

    public void setPaper(float paper) {
        this.paper = paper;
    }

    public float getBorder() {
        return this.border;
    }

    public void setBorder(float border) {
        this.border = border;
    }

    public float getMask() {
        return this.mask;
    }

    public void setMask(float mask) {
        this.mask = mask;
    }

    public float getCard() {
        return this.card;
    }

    public void setCard(float card) {
        this.card = card;
    }

    public float getMask3d() {
        return this.mask3d;
    }

    public void setMask3d(float mask3d) {
        this.mask3d = mask3d;
    }

    public float getLiveness_confidence() {
        return this.liveness_confidence;
    }

    public void setLiveness_confidence(float liveness_confidence) {
        this.liveness_confidence = liveness_confidence;
    }

}
