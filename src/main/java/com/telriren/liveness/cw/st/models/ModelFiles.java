package com.telriren.liveness.cw.st.models;

/**
 * Asset names of the detector's models, copied to the cache folder and handed to ModelsConfig.
 */
public abstract class ModelFiles {

    public static final String HUNTER_MODEL = "st_hunter.model";
    public static final String ALIGN_MODEL = "st_align.model";
    public static final String EYE_STATE_MODEL = "st_eye_state.model";
    public static final String HEAD_POSE_MODEL = "st_head_pose.model";
    public static final String PAGEANT_MODEL = "st_pageant.model";
}
