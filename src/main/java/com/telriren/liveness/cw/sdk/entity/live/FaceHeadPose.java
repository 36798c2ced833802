/*
 * Copies a native head-pose struct's pitch, yaw and roll into an object with getters only, plus
 * two text forms.
 */
package com.telriren.liveness.cw.sdk.entity.live;

import com.telriren.liveness.cw.live.struct.CwFaceHeadPose;

import java.util.Locale;

/**
 * 脸部三个方向的角度
 */
public class FaceHeadPose {

    /** 仰角 */
    private float pitch;
    /** 偏航角 */
    private float yaw;
    /** 旋转角 */
    private float roll;

    /**
     * A null struct leaves all three angles at 0.
     */
    public FaceHeadPose(CwFaceHeadPose cwFaceHeadPose) {
        if (cwFaceHeadPose != null){
            this.pitch = cwFaceHeadPose.pitch;
            this.roll = cwFaceHeadPose.roll;
            this.yaw = cwFaceHeadPose.yaw;
        }
    }


    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }

    @Override
    public String toString() {
        return "FaceHeadPose{" +
                "pitch=" + pitch +
                ", yaw=" + yaw +
                ", roll=" + roll +
                '}';
    }

    /**
     * Joins the angles in pitch, yaw, roll order using each float's default text; 1.5, -2.0 and
     * 0.25 give "1.5,-2.0,0.25".
     */
    public String getHeadPoseStr(){
        return String.format(Locale.CHINA,"%s,%s,%s",pitch,yaw,roll);
    }
}
