/*
 * Copies the nineteen float quality measures of a native CwFaceQuality struct into a plain Java
 * object, with one getter and one setter per measure. The constructor is the only place values are
 * copied in. After that the object keeps no reference to the struct, so setters change only this
 * object and later changes to the struct are not seen. A null struct leaves every measure at the
 * Java float default of 0.0f. toString prints all nineteen measures in declaration order for
 * logging.
 */
package com.telriren.liveness.cw.sdk.entity.live;

import com.telriren.liveness.cw.live.struct.CwFaceQuality;

/**
 * A mutable value holder with no validation. Any float, including NaN or a negative value, is
 * stored exactly as the struct or a setter gives it.
 */
public class FaceQuality {
    /// 置信度
    private float confidence;
    /// 清晰度
    private float clarity;
    /// 亮度
    private float brightness;
    /// Yaw
    private float yaw;
    /// Pitch
    private float pitch;
    /// Roll
    private float roll;
    /// 嘴巴张合的结果
    private float mouthOpening;
    /// 眨眼结果（左眼）
    private float leftEyeOpening;
    /// 眨眼结果（右眼）
    private float rightEyeOpening;
    /// 黑框眼镜的概率
    private float blackFrameGlassProb;
    /// 反光太阳镜概率
    private float sunglassProb;
    /// Quality的skin score
    private float skinScore;
    /// procedure-mask 口罩检测结果
    private float procedureMask;
    /// 遮挡概率
    private float occlusion;
    /// 人脸区域遮挡概率
    private float occlusionFace;
    /// 鼻子区域遮挡概率
    private float occlusionNose;
    /// 左眼区域遮挡概率
    private float occlusionLeftEye;
    /// 右眼区域遮挡概率
    private float occlusionRightEye;
    /// 嘴巴区域遮挡概率
    private float occlusionMouth;

    /**
     * Each field is read once from the matching public struct field. Adding a measure means adding
     * the field, this copy line, a getter and setter pair, and an entry in toString.
     */
    public FaceQuality(CwFaceQuality cwFaceQuality) {
        // A null argument still builds the object instead of failing. Every getter then returns
        // 0.0f, which a caller cannot tell apart from a measured zero.
        if (cwFaceQuality != null) {
            this.confidence = cwFaceQuality.confidence;
            this.clarity = cwFaceQuality.clarity;
            this.brightness = cwFaceQuality.brightness;
            this.yaw = cwFaceQuality.yaw;
            this.pitch = cwFaceQuality.pitch;
            this.roll = cwFaceQuality.roll;
            this.mouthOpening = cwFaceQuality.mouthOpening;
            this.leftEyeOpening = cwFaceQuality.leftEyeOpening;
            this.rightEyeOpening = cwFaceQuality.rightEyeOpening;
            // Several struct field names are spelled differently from the Java names:
            // blackframeglassProb, proceduremask and the underscore occlusion fields. A rename on
            // either side must keep these pairs matched by hand.
            this.blackFrameGlassProb = cwFaceQuality.blackframeglassProb;
            this.sunglassProb = cwFaceQuality.sunglassProb;
            this.skinScore = cwFaceQuality.skinScore;
            this.procedureMask = cwFaceQuality.proceduremask;
            // The overall occlusion value is copied separately from the five per-region values
            // below. No relation between them is derived here; each is taken as the struct gives
            // it.
            this.occlusion = cwFaceQuality.occlusion;
            this.occlusionFace = cwFaceQuality.occlusion_face;
            this.occlusionNose = cwFaceQuality.occlusion_nose;
            this.occlusionLeftEye = cwFaceQuality.occlusion_lefteye;
            this.occlusionRightEye = cwFaceQuality.occlusion_righteye;
            this.occlusionMouth = cwFaceQuality.occlusion_mouth;
        }
    }

    public float getConfidence() {
        return confidence;
    }

    /**
     * Setters only overwrite the copy held in this object, so a caller can adjust a value without
     * any effect on native state.
     */
    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public float getClarity() {
        return clarity;
    }

    public void setClarity(float clarity) {
        this.clarity = clarity;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public float getMouthOpening() {
        return mouthOpening;
    }

    public void setMouthOpening(float mouthOpening) {
        this.mouthOpening = mouthOpening;
    }

    public float getLeftEyeOpening() {
        return leftEyeOpening;
    }

    public void setLeftEyeOpening(float leftEyeOpening) {
        this.leftEyeOpening = leftEyeOpening;
    }

    public float getRightEyeOpening() {
        return rightEyeOpening;
    }

    public void setRightEyeOpening(float rightEyeOpening) {
        this.rightEyeOpening = rightEyeOpening;
    }

    public float getBlackFrameGlassProb() {
        return blackFrameGlassProb;
    }

    public void setBlackFrameGlassProb(float blackFrameGlassProb) {
        this.blackFrameGlassProb = blackFrameGlassProb;
    }

    public float getSunglassProb() {
        return sunglassProb;
    }

    public void setSunglassProb(float sunglassProb) {
        this.sunglassProb = sunglassProb;
    }

    public float getSkinScore() {
        return skinScore;
    }

    public void setSkinScore(float skinScore) {
        this.skinScore = skinScore;
    }

    public float getProcedureMask() {
        return procedureMask;
    }

    public void setProcedureMask(float procedureMask) {
        this.procedureMask = procedureMask;
    }

    public float getOcclusion() {
        return occlusion;
    }

    public void setOcclusion(float occlusion) {
        this.occlusion = occlusion;
    }

    public float getOcclusionFace() {
        return occlusionFace;
    }

    public void setOcclusionFace(float occlusionFace) {
        this.occlusionFace = occlusionFace;
    }

    public float getOcclusionNose() {
        return occlusionNose;
    }

    public void setOcclusionNose(float occlusionNose) {
        this.occlusionNose = occlusionNose;
    }

    public float getOcclusionLeftEye() {
        return occlusionLeftEye;
    }

    public void setOcclusionLeftEye(float occlusionLeftEye) {
        this.occlusionLeftEye = occlusionLeftEye;
    }

    public float getOcclusionRightEye() {
        return occlusionRightEye;
    }

    public void setOcclusionRightEye(float occlusionRightEye) {
        this.occlusionRightEye = occlusionRightEye;
    }

    public float getOcclusionMouth() {
        return occlusionMouth;
    }

    public void setOcclusionMouth(float occlusionMouth) {
        this.occlusionMouth = occlusionMouth;
    }

    @Override
    public String toString() {
        // Entries appear in field declaration order. A new field must be added here as well, or it
        // will be missing from logged output.
        return "FaceQuality{" +
                "confidence=" + confidence +
                ", clarity=" + clarity +
                ", brightness=" + brightness +
                ", yaw=" + yaw +
                ", pitch=" + pitch +
                ", roll=" + roll +
                ", mouthOpening=" + mouthOpening +
                ", leftEyeOpening=" + leftEyeOpening +
                ", rightEyeOpening=" + rightEyeOpening +
                ", blackFrameGlassProb=" + blackFrameGlassProb +
                ", sunglassProb=" + sunglassProb +
                ", skinScore=" + skinScore +
                ", procedureMask=" + procedureMask +
                ", occlusion=" + occlusion +
                ", occlusionFace=" + occlusionFace +
                ", occlusionNose=" + occlusionNose +
                ", occlusionLeftEye=" + occlusionLeftEye +
                ", occlusionRightEye=" + occlusionRightEye +
                ", occlusionMouth=" + occlusionMouth +
                '}';
    }
}
