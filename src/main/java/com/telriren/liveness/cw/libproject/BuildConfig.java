package com.telriren.liveness.cw.libproject;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean SUPPORT_ALBUM_OCR = false;
    public static final boolean SUPPORT_BEAUTY = false;
    public static final boolean SUPPORT_WATERMARK = false;
    public static final boolean SUPPORT_VERIFY_PACKAGE_NAME = false;
    public static final boolean SUPPORT_MULTI_LANGUAGE = false;//是否支持多语言切换
    public static final boolean SUPPORT_VIDEO_RECORD = false;//是否采集视频
    public static final boolean SUPPORT_MACAO_IDCARD_OCR = false;//是否支持澳门身份证
    public static final boolean SUPPORT_SHAKE_DOWN = true;
    public static final boolean UNION_PAY = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.telriren.liveness.cw.libproject";
    public static final String BUILD_TYPE = "release";
    public static final boolean PLATFORM_VERSION = true;
    public static final String VERSION_NAME = "CWS-northwind-liveness-SU-Android-M1.7.7.20240227-platform";
    public static final int VERSION_CODE = 3;

    public static final int LIVE_TYPE_FLIVENESS=0;
    public static final int LIVE_TYPE_FANTIFRAUD=1;
    public static final int LIVE_TYPE_HUA_XIA=2;
    public static final int LIVE_TYPE_SHAN_DONG=4;
    public static final int LIVE_TYPE_W_PROJECT=3;
    public static final int LIVE_TYPE=LIVE_TYPE_FANTIFRAUD;
    public static final boolean LIBRARY_SHARED = true;
    //-------------------ocr设置------------------
    public static final int OCR_TYPE_NONE=0;//没有
    public static final int OCR_TYPE_ON_LINE=1;
    public static final int OCR_TYPE_OFF_LINE=2;
    public static final int OCR_TYPE_ONLY_OFF_LINE=3;
    public static final int OCR_TYPE_ONLY_ON_LINE=4;
    public static final int OCR_TYPE_ONLY_OFF_LINE_HUAXI=6;
    public static final int OCR_TYPE_BANK_OFF_LINE=5;
    public static final int OCR_TYPE_TEMPORARYID_OFF_LINE=7;
    public static final int OCR_TYPE=OCR_TYPE_NONE;


}
