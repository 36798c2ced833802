/*
 * Gathers string constants in two groups, one prefixed CWLivenessConfigParam_ and one prefixed
 * CWActionConfigParam_. As interface fields they are implicitly public, static and final, so they
 * serve as compile-time constants without any instance.
 */
package com.telriren.liveness.cw.live.define;

public interface CwLivenessConfigParam {
	/**
	 * Each value repeats the part of the constant's name after its prefix; for example,
	 * CWLivenessConfigParam_min_face is "min_face". Keeping that match lets a string seen at
	 * runtime be traced back to its constant, and renaming only one side breaks the match.
	 */
	String CWLivenessConfigParam_attack_op = "attack_op";
	String CWLivenessConfigParam_strict_action = "strict_action";
	String CWLivenessConfigParam_zero_action = "zero_action";
    String CWLivenessConfigParam_spooflevel = "spooflevel";
	String CWLivenessConfigParam_min_brightness = "min_brightness";
	String CWLivenessConfigParam_max_brightness = "max_brightness";
    String CWLivenessConfigParam_min_face = "min_face";
    String CWLivenessConfigParam_max_face = "max_face";
    String CWLivenessConfigParam_left_margin = "left_margin";
    String CWLivenessConfigParam_right_margin = "right_margin";
    String CWLivenessConfigParam_top_margin = "top_margin";
    String CWLivenessConfigParam_bottom_margin = "bottom_margin";
    String CWLivenessConfigParam_yaw_thres = "yaw_thres";
    String CWLivenessConfigParam_pitch_thres = "pitch_thres";
    String CWLivenessConfigParam_roll_thres = "roll_thres";
    String CWLivenessConfigParam_flow_thres = "flow_thres";
    String CWLivenessConfigParam_border_thres = "border_thres";
    String CWLivenessConfigParam_mask_attack_thres = "mask_attack_thres";
    String CWLivenessConfigParam_texture_thres = "texture_thres";
    String CWLivenessConfigParam_texture3d_thres = "texture3d_thres";
    String CWLivenessConfigParam_paper_thres = "paper_thres";
    String CWLivenessConfigParam_mask3d_thres = "mask3d_thres";
    String CWLivenessConfigParam_card_thres = "card_thres";
    String CWLivenessConfigParam_occlusion = "occlusion";
    String CWLivenessConfigParam_stable = "stable";
    String CWLivenessConfigParam_mask = "mask";
    String CWLivenessConfigParam_sunglass = "sunglass";
    String CWLivenessConfigParam_occ_thres = "occ_thres";
    String CWLivenessConfigParam_clarity_thres = "clarity_thres";
    String CWLivenessConfigParam_mask_thres = "mask_thres";
    String CWLivenessConfigParam_headyaw_max_thres = "headyaw_max_thres";

    /**
     * This group follows the same naming rule but keeps mixed case in some values, such as
     * "maxFaceNumPerImg" and "perfmonLevel". Under ordinary String equality these do not match
     * lower-case spellings.
     */
    String CWActionConfigParam_anti_hijacking = "anti_hijacking";
    String CWActionConfigParam_maxFaceNumPerImg = "maxFaceNumPerImg";
    String CWActionConfigParam_perfmonLevel = "perfmonLevel";
    String CWActionConfigParam_liveness_quality_op  = "liveness_quality_op";
    String CWActionConfigParam_quality_detection_quality_op = "quality_detection_quality_op";
    String CWActionConfigParam_save_picture_for_back_end = "save_picture_for_back_end";
    String CWActionConfigParam_face_missing_interval = "face_missing_interval";
    String CWActionConfigParam_compress_level = "compress_level";
    String CWActionConfigParam_detection_global_mode = "detection_global_mode";
}
