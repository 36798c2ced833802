/*
 * Declares the JNI entry points that CwApiLive calls; each method is implemented in the native
 * libraries loaded by CwApiLive's constructor, so the class works only after that loading. Most
 * calls take the long detector handle returned by cwCreateDetector. Several results are untyped
 * Objects that CwApiLive casts to String-keyed maps, and some calls report their status only
 * through getLastErrorCode.
 */
package com.telriren.liveness.cw.live.api;

class CwNativeLive {
    public native void enableLogger(boolean enable);

    /**
     * Holds the status of the latest native call; CwApiLive reads it right after the calls that
     * return a handle, a value or a map rather than a code.
     */
    public native int getLastErrorCode();

    public native void clearLastErrorCode();

    public native String getDescErrorMsg(int nErrorCode);

    public native long cwCreateDetector(int type, String key,
                                        String strDetPath, String strTrkPath1, String strTrkPath2,
                                        String strAntiPath1, String strAntiPath2,
                                        String strQualityPath, String strPoseQualityPath, String strBackgroundPath, String failParamPath);

    public native void cwReleaseDetector(long recognizer);

    public native String cwGetVersionInfo(long recognizer);

    public native void setLogAndSaveImage(long recognizer, boolean needSaveLog, String strLogPath, boolean needSaveImg);

    public native float cwGetParam(long recognizer, String key);

    public native int cwSetParam(long recognizer, String key, float input);

    public native int checkPlatformAuth(long recognizer, String appId, String cloudKey, String cloudSecret, String url);

    public native void resetLivenessTarget(long recognizer);

    public native Object cwVerifyBestImg(long recognizer);

    /**
     * The image arguments mirror the CwImage fields; the result is a map that
     * CwApiLive.cwFaceDetectTrack unpacks face by face.
     */
    public native Object cwFaceDetectTrack(long recognizer,
                                           byte[] data, int width, int height, int format,
                                           int angle, int mirror, int coord, int flag,
                                           long timestamp, int r, int g, int b, float alpha,
                                           int max_face_num, int system_time);

    public native Object cwGetLivingImageSample(long recognizer,
                                                int type,
                                                int frameLen,
                                                int flaglen);

    /**
     * images is the index-keyed HashMap built by CwApiLive.cwScreenCheck, passed as a plain
     * Object.
     */
    public native Object cwScreenCheck(long recognizer, Object images);

    public native String cwInfoToTheBackend(long recognizer,
                                            int image_count, float verify_score,
                                            String extra, int reserved, int code);


    public native String cwSm4Enc(String org, String key);

    public native int cwCheckFrame(long recognizer,
                                   byte[] data, int width, int height, int format,
                                   int angle, int mirror, int coordMap, int stageflag, long timestamp,
                                   int r, int g, int b, float alpha);
}
