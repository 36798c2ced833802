/*
 * Defines the face-detection phase status codes as int constants numbered 0 to 19 without gaps.
 * The annotation is kept in class files only and can mark methods, parameters, fields and local
 * variables that hold one of these values.
 */
package com.telriren.sdk.liveness.constants;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface STFaceStatus {

    /**
     * 人脸检测状态
     */
    int ST_PHASE_STATUS_DETECTING = 0;
    int ST_PHASE_STATUS_NOT_FOUND = 1;
    // Values 2 to 6 are the occlusion statuses, one per facial area.
    int ST_PHASE_STATUS_OCCLUSION_BROW = 2;
    int ST_PHASE_STATUS_OCCLUSION_EYE = 3;
    int ST_PHASE_STATUS_OCCLUSION_NOSE = 4;
    int ST_PHASE_STATUS_OCCLUSION_MOUTH = 5;
    int ST_PHASE_STATUS_OCCLUSION_CHEEK = 6;
    // Values 7 to 12 are the position statuses, one per direction.
    int ST_PHASE_STATUS_POSITION_BACKWARD = 7;
    int ST_PHASE_STATUS_POSITION_FORWARD = 8;
    int ST_PHASE_STATUS_POSITION_UP = 9;
    int ST_PHASE_STATUS_POSITION_DOWN = 10;
    int ST_PHASE_STATUS_POSITION_LEFT = 11;
    int ST_PHASE_STATUS_POSITION_RIGHT = 12;
    int ST_PHASE_STATUS_HEADPOSE_ANGLE_FAIL = 13;
    int ST_PHASE_STATUS_OVER_DARK = 14;
    int ST_PHASE_STATUS_OVER_GLARE = 15;
    int ST_PHASE_STATUS_TOO_BLUR = 16;
    int ST_PHASE_STATUS_EYE_CLOSE = 17;
    int ST_PHASE_STATUS_MOUTH_OPEN = 18;
    int ST_PHASE_STATUS_MULTIPLE_FACE = 19;

}
