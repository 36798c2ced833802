/*
 * Defines string configuration keys as constants of an interface, which makes them implicitly
 * public, static and final. CWLivenessConfigParam_ keys cover brightness, face size and margins,
 * head-pose thresholds, attack and quality thresholds, and occlusion, mask, sunglass and stability
 * settings. CWActionConfigParam_ keys cover anti-hijacking, face count per image, quality
 * operators, image saving, compression, detection mode and light adaptation. Each value equals the
 * constant's name with its prefix removed, and no two constants share a value.
 */
package com.telriren.liveness.cw.sdk.entity.live;

public interface FaceParam {

     /**
      * This is the first CWLivenessConfigParam_ key; that group runs through stable, and the
      * CWActionConfigParam_ keys follow, starting with anti_hijacking.
      */
     String CWLivenessConfigParam_spooflevel = "spooflevel";
     String CWLivenessConfigParam_min_brightness = "min_brightness";
     /**
      * Brightness keys come as a min/max pair, like the face-size keys that follow.
      */
     String CWLivenessConfigParam_max_brightness = "max_brightness";
     /** 最小人脸尺寸 */
     String CWLivenessConfigParam_min_face = "min_face";
     /**最大人脸尺寸 */
     String CWLivenessConfigParam_max_face = "max_face";
     /**左侧边界 */
     String CWLivenessConfigParam_left_margin = "left_margin";
     /**右侧边界*/
     String CWLivenessConfigParam_right_margin = "right_margin";
     /**上侧边界 */
     String CWLivenessConfigParam_top_margin = "top_margin";
     /**下侧边界*/
     String CWLivenessConfigParam_bottom_margin = "bottom_margin";
     /**yaw方向阈值 */
     String CWLivenessConfigParam_yaw_thres = "yaw_thres";
     /** pitch方向阈值*/
     String CWLivenessConfigParam_pitch_thres = "pitch_thres";
     /**roll方向阈值 */
     String CWLivenessConfigParam_roll_thres = "roll_thres";
     String CWLivenessConfigParam_flow_thres = "flow_thres";
     /**边框攻击的置信度阈值 */
     String CWLivenessConfigParam_border_thres = "border_thres";
     /**普通面具攻击的置信度阈值 */
     String CWLivenessConfigParam_mask_attack_thres = "mask_attack_thres";
     /**纹理反欺诈阈值 */
     String CWLivenessConfigParam_texture_thres = "texture_thres";
     /**3D纹理反欺诈阈值 */
     String CWLivenessConfigParam_texture3d_thres = "texture3d_thres";
     /**纸张攻击置信度阈值 */
     String CWLivenessConfigParam_paper_thres = "paper_thres";
     /**3D立体面具攻击置信度阈值*/
     String CWLivenessConfigParam_mask3d_thres = "mask3d_thres";
     /**卡片攻击置信度*/
     String CWLivenessConfigParam_card_thres = "card_thres";
     /**遮挡阈值 */
     String CWLivenessConfigParam_occ_thres = "occ_thres";
     /**模糊阈值 */
     String CWLivenessConfigParam_clarity_thres = "clarity_thres";
     /** 有无口罩的阈值 */
     String CWLivenessConfigParam_mask_thres = "mask_thres";
     /**头部偏航角最大阈值 */
     String CWLivenessConfigParam_headyaw_max_thres = "headyaw_max_thres";
     /**遮挡情况*/
     String CWLivenessConfigParam_occlusion = "occlusion";

     /** 是否佩戴面具*/
     String CWLivenessConfigParam_mask = "mask";
     /**是否佩戴墨镜 */
     String CWLivenessConfigParam_sunglass = "sunglass";
     String CWLivenessConfigParam_attack_op = "attack_op";
     /**动作活体指令的配置 */
     String CWLivenessConfigParam_strict_action = "strict_action";
     String CWLivenessConfigParam_zero_action = "zero_action";
     /**人脸是否稳定 */
     String CWLivenessConfigParam_stable = "stable";

     /**是否开启防劫持功能 */
     String CWActionConfigParam_anti_hijacking = "anti_hijacking";
     /**每帧中用于算法跟踪和计算的人脸数目*/
     String CWActionConfigParam_maxFaceNumPerImg = "maxFaceNumPerImg";
    /** native层perfmon的等级配置 */
     String CWActionConfigParam_perfmonLevel = "perfmonLevel";
     /**当触发liveness算子时，liveness是否进行质量检测*/
     String CWActionConfigParam_liveness_quality_op = "liveness_quality_op";
     /** 当触发质量检测算子时的检测方式*/
     String CWActionConfigParam_quality_detection_quality_op = "quality_detection_quality_op";
     /**算法发送一张带人脸框的高清图给服务器保存 */
     String CWActionConfigParam_save_picture_for_back_end = "save_picture_for_back_end";
     /** 在一个动作阶段中(比如摇头阶段或者眨眼阶段)，可以缺失人脸的最大帧数*/
     String CWActionConfigParam_face_missing_interval = "face_missing_interval";
     /** 图片压缩等级 */
     String CWActionConfigParam_compress_level = "compress_level";

     /** 检测模式 */
     String CWActionConfigParam_detection_global_mode = "detection_global_mode";
     /** 光照自适应参数 */
     String CWActionConfigParam_light_width_ratio = "light_width_ratio";
    /**
     * Action key values mix camelCase (maxFaceNumPerImg, perfmonLevel) and snake_case. The key is
     * the value text, not the constant name, so each value must keep its exact spelling and case.
     */
    String CWActionConfigParam_maximum_message_size = "maximum_message_size";
    String CWActionConfigParam_impl_config = "impl_config";



}
