/*
 * Shared constants: the broadcast actions Builder sends on, default camera sizes, cancel states,
 * and the keys used for language selection.
 */
package com.telriren.liveness.cw.libproject;

import com.telriren.liveness.cw.libproject.camera.Size;

import java.util.Locale;

/**
 * app常量
 * <p>
 */
public interface Constants{
    String ACTION_BROADCAST_LIVE = "action.broadcast.live";
    String ACTION_BROADCAST_LIVE_ANTI = "action.broadcast.live.anti";

    // 预览尺寸
    Size DEFAULT_PREVIEW_RESOLUTION_SIZE = new Size(640, 480);
    // 采集尺寸
    Size DEFAULT_PICTURE_RESOLUTION_SIZE = new Size(1920, 1080);

    int ACTIVITY_VIRTUAL_BOTTOM_BAR_MIN_HEIGHT = 5;

    /* 取消判断条件 */
    int LIVE_START_CANCEL = 0; // 活体还未开始取消
    int LIVE_CANCEL = 1;       // 活体已开始取消
    //语言相关的常量
     String LANGUAGE_ENGLISH=Locale.ENGLISH.getLanguage()+"english";

     /**
      * Locale.SIMPLIFIED_CHINESE and TRADITIONAL_CHINESE both report the language "zh", so the
      * suffix keeps the keys apart: "zhjianti" versus "zhfanti"; English gives "enenglish".
      */
     String LANGUAGE_SIMPLIFIED_CHINESE=Locale.SIMPLIFIED_CHINESE.getLanguage()+"jianti";
     String LANGUAGE_TRADITIONAL_CHINESE=Locale.TRADITIONAL_CHINESE.getLanguage()+"fanti";
     String KEY_LANGUAGE_CHOSEN="language_choosed";
}
