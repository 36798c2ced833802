/*
 * Copies one native liveness result into a Java object: a timestamp, six scores for different
 * attack types and an overall confidence score. The values are copied once in the constructor, and
 * only the getters and toString expose them.
 */
package com.telriren.liveness.cw.sdk.entity.live;

import com.telriren.liveness.cw.live.struct.CwFaceLiveness;

/**
 * 活体分数
 */
public class FaceLiveness {
    /**
     * 时间戳
     */
    private long timeStamp;
    /**
     * 屏幕攻击分数
     */
    private float videoAttackScore;
    /**
     * 纸张攻击分数
     */
    private float paperAttackScore;
    /**
     * 边框攻击分数
     */
    private float borderAttackScore;
    /**
     * 普遍面具攻击分数
     */
    private float maskAttackScore;
    /**
     * 卡片攻击分数
     */
    private float cardAttackScore;
    /**
     * 3D立体面具攻击分数
     */
    private float mask3dAttackScore;
    /**
     * 活体置信度分数
     */
    private float confidenceScore;

    /**
     * The names differ from the struct's: video, paper, border, mask, card and mask3d map to the
     * matching *AttackScore fields, and liveness_confidence maps to confidenceScore. A null struct
     * leaves every value at 0, which cannot be told apart from a real all-zero result.
     */
    public FaceLiveness(CwFaceLiveness cwFaceLiveness) {
        if (cwFaceLiveness != null){
            this.timeStamp = cwFaceLiveness.timeStamp;
            this.videoAttackScore = cwFaceLiveness.video;
            this.paperAttackScore = cwFaceLiveness.paper;
            this.borderAttackScore = cwFaceLiveness.border;
            this.maskAttackScore = cwFaceLiveness.mask;
            this.cardAttackScore = cwFaceLiveness.card;
            this.mask3dAttackScore = cwFaceLiveness.mask3d;
            this.confidenceScore = cwFaceLiveness.liveness_confidence;
        }
    }

    /**
     * Copied unchanged from the struct's timeStamp, in whatever unit the native layer supplies.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public float getVideoAttackScore() {
        return videoAttackScore;
    }

    public float getPaperAttackScore() {
        return paperAttackScore;
    }

    public float getBorderAttackScore() {
        return borderAttackScore;
    }

    public float getMaskAttackScore() {
        return maskAttackScore;
    }

    public float getCardAttackScore() {
        return cardAttackScore;
    }

    public float getMask3dAttackScore() {
        return mask3dAttackScore;
    }

    public float getConfidenceScore() {
        return confidenceScore;
    }

    @Override
    public String toString() {
        // Prints every field, timestamp first, then the scores in declaration order.
        return "FaceLiveness{" +
                ", timeStamp=" + timeStamp +
                ", videoAttackScore=" + videoAttackScore +
                ", paperAttackScore=" + paperAttackScore +
                ", borderAttackScore=" + borderAttackScore +
                ", maskAttackScore=" + maskAttackScore +
                ", cardAttackScore=" + cardAttackScore +
                ", mask3dAttackScore=" + mask3dAttackScore +
                ", confidenceScore=" + confidenceScore +
                '}';
    }
}
