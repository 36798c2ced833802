/*
 * Answers build-variant questions for the rest of the library. A few checks probe the classpath
 * with Class.forName and return true only when the named class loads. The rest are fixed
 * constants, and of these only isFantifraudVersion returns true.
 */
package com.telriren.liveness.cw.libproject;

/**
 * 动态获取版本工具类
 */
public class VersionUtil {

    private VersionUtil() {}

    public static boolean isBOCSVersion(){
        // Class.forName also runs the class's static initializer. Only ClassNotFoundException is
        // caught, so a class that is present but fails to link or initialize throws instead of
        // returning false.
        try {
            Class.forName("cn.keyou.ssm.client.Asymmetric");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isBOXALVersion(){
        // Constant answer; branches guarded by it never run in this build.
        return false;
    }

    /**
     * 判定当前是否包含声纹录音组件
     */
    public static boolean isDYTVoiceprintVersion() {
        try {
            // Same probe as isBOCSVersion, so the answer depends only on whether that class is
            // packaged.
            Class.forName("com.dear.audiotools.AudioRecorder");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    public static boolean hasHutool(){
        try {
            Class.forName("cn.hutool.crypto.asymmetric.SM2");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    public static boolean isBODLLVersion(){
        return false;
    }

    public static boolean isBODGLVersion(){
        return false;
    }

    public static boolean isCEBGVLVersion(){
        return false;
    }

    public static boolean isZhengZhouVersion() {
        return false;
    }


    public static boolean isBeiJingZhongDunVersion(){
        try {
            Class.forName("cn.wh.live.a.LiveSDKA");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否为Fantifraud版本
     */
    public static boolean isFantifraudVersion(){
        // The only constant that returns true, so code guarded by it always runs.
        return true;
    }
    public static boolean isFlivenessVersion(){
        return false;
    }

    public static boolean isBOSZLVersion(){
        return false;
    }

    public static boolean isSZTWCXLVersion(){
        return false;
    }

    public static boolean isGZFORCCL(){
        return false;
    }

    /**
     * 判定当前添加的是否为视频版
     */
    public static boolean isVideoVersion() {
        return false;
    }

    public static boolean isShanDongVersion(){
        return false;
    }

    public static boolean isBOCVersion(){
        return false;
    }

    public static boolean isLRCULVersion(){
        return false;
    }

    public static boolean isHuaXiaVersion(){
        return false;
    }

    /**
     * 判定当前添加的是否支持多语言
     */
    public static boolean isSupportMultilanguage(){
        return false;
    }
    public static boolean isChengDuVersion(){
        return false;
    }
    public static boolean isBOJiLinVersion(){
        return false;
    }

}
