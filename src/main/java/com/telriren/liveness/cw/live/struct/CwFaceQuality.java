/*
 * Holds nineteen float quality measures for one face. Each has a public field and a getter and
 * setter that store and return the value unchanged. Nothing is validated, clamped or computed from
 * another field, so each range is whatever the writer puts in.
 */
package com.telriren.liveness.cw.live.struct;

import java.io.Serializable;

public class CwFaceQuality implements Serializable {
    /**
     * All fields default to 0.0f. A fresh instance therefore cannot tell a measure that was never
     * filled from one that scored exactly zero, and callers needing that difference must track it
     * themselves.
     */
    public float confidence;
    public float clarity;
    public float brightness;
    /**
     * These three angles live here separately from CwFace.headPose. Setting them changes only this
     * object, and CwFace does not copy between the two.
     */
    public float yaw;
    public float pitch;
    public float roll;
    public float mouthOpening;
    /**
     * Left and right eye values are kept apart with no combined field. A caller that needs a
     * single eye value must derive it from both.
     */
    public float leftEyeOpening;
    public float rightEyeOpening;
    public float blackframeglassProb;
    public float sunglassProb;
    public float skinScore;
    public float proceduremask;
    /**
     * The overall occlusion value is independent of the five region values that follow. None is
     * derived from the others, so updating one leaves the rest as they were.
     */
    public float occlusion;
    public float occlusion_face;
    public float occlusion_nose;
    public float occlusion_lefteye;
    public float occlusion_righteye;
    public float occlusion_mouth;


    public float getConfidence() {
        return this.confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public float getClarity() {
        return this.clarity;
    }

    public void setClarity(float clarity) {
        this.clarity = clarity;
    }

    public float getBrightness() {
        return this.brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getYaw() {
        return this.yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return this.pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return this.roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public float getMouthOpening() {
        return this.mouthOpening;
    }

    public void setMouthOpening(float mouthOpening) {
        this.mouthOpening = mouthOpening;
    }

    public float getLeftEyeOpening() {
        return this.leftEyeOpening;
    }

    public void setLeftEyeOpening(float leftEyeOpening) {
        this.leftEyeOpening = leftEyeOpening;
    }

    public float getRightEyeOpening() {
        return this.rightEyeOpening;
    }

    public void setRightEyeOpening(float rightEyeOpening) {
        this.rightEyeOpening = rightEyeOpening;
    }

    public float getBlackframeglassProb() {
        return this.blackframeglassProb;
    }

    public void setBlackframeglassProb(float blackframeglassProb) {
        this.blackframeglassProb = blackframeglassProb;
    }

    public float getSunglassProb() {
        return this.sunglassProb;
    }

    public void setSunglassProb(float sunglassProb) {
        this.sunglassProb = sunglassProb;
    }

    public float getSkinScore() {
        return this.skinScore;
    }

    public void setSkinScore(float skinScore) {
        this.skinScore = skinScore;
    }

    public float getProceduremask() {
        return this.proceduremask;
    }

    public void setProceduremask(float proceduremask) {
        this.proceduremask = proceduremask;
    }

    /**
     * The occlusion accessors carry the same underscored names as their fields. Tools that map
     * getters to property names will therefore see occlusion_face, occlusion_nose and so on, and
     * renaming a field or accessor changes the name they see.
     */
    public float getOcclusion() {
        return occlusion;
    }

    public void setOcclusion(float occlusion) {
        this.occlusion = occlusion;
    }

    public float getOcclusion_face() {
        return occlusion_face;
    }

    public void setOcclusion_face(float occlusion_face) {
        this.occlusion_face = occlusion_face;
    }

    public float getOcclusion_nose() {
        return occlusion_nose;
    }

    public void setOcclusion_nose(float occlusion_nose) {
        this.occlusion_nose = occlusion_nose;
    }

    public float getOcclusion_lefteye() {
        return occlusion_lefteye;
    }

    public void setOcclusion_lefteye(float occlusion_lefteye) {
        this.occlusion_lefteye = occlusion_lefteye;
    }

    public float getOcclusion_righteye() {
        return occlusion_righteye;
    }

    public void setOcclusion_righteye(float occlusion_righteye) {
        this.occlusion_righteye = occlusion_righteye;
    }

    public float getOcclusion_mouth() {
        return occlusion_mouth;
    }

    public void setOcclusion_mouth(float occlusion_mouth) {
        this.occlusion_mouth = occlusion_mouth;
    }
}
