/*
 * Holds the outcome of a liveness check: the best face in raw, clipped, watermarked and encoded
 * forms, and maps of faces keyed by integer. It also holds an optional screen capture, video,
 * voice recording and recorded actions, plus the server signature and key material. The full
 * constructor fills the face, signature and key fields, and the rest are set afterwards. Several
 * of those setters return this so calls can be chained. successCode starts at CwLiveCode.SUCCESS
 * and nothing in the class changes it.
 */
package com.telriren.liveness.cw.libproject.entity;

import com.telriren.liveness.cw.libproject.code.CwLiveCode;
import com.telriren.liveness.cw.sdk.entity.live.FaceDetectFrame;

import java.util.HashMap;

/**
 * 活体检测的结果
 */
public class LiveInfo {
    // 服务器返回的签名
    private String hackParams;
    // 加密后的服务器返回的签名
    private String hackParamsEnc;
    // 最佳人脸数据
    private byte[] bestFace;
    // 加密后的最佳人脸字符串
    private String encBestFace;
    // 裁剪后的最佳人脸数据
    private byte[] clipedBestFace;
    // 加水印后的最佳人脸数据
    private byte[] watermaskBestface;
    // 全部的人脸数据
    private HashMap<Integer, byte[]> liveDataMap;
    // 开始检测时的人脸检测结果
    private HashMap<Integer, FaceDetectFrame> liveStartDataMap;
    // 结束检测时的人脸检测结果
    private HashMap<Integer, FaceDetectFrame> liveEndDataMap;
    // 屏幕截屏数据
    private byte[] screenCaptureData;
    // 录制的采图视频
    private byte[] videoData;
    /**
     * Starts empty and is set only by the full constructor. It is read through gethMac.
     */
    private String hMac = "";
    // 构造时与加密的工作秘钥取相同值
    private String encryptPublicKey = "";
    // 加密的工作秘钥
    private String encryptWorkKey = "";
    // 加密的工作秘钥的摘要值
    private String summary = "";
    // 服务提供的公钥索引
    private String publicKeyIndex = "";

    // 录制的声音
    private VoiceprintResult voiceprintResult;

    /**
     * Groups a voice recording's quality score, raw bytes and verify text. All three can be
     * replaced through setters after construction.
     */
    public static class VoiceprintResult {
        private int quality;
        private byte[] data;
        private String verifyText;

        public VoiceprintResult(int quality, byte[] data, String verifyText) {
            this.quality = quality;
            this.data = data;
            this.verifyText = verifyText;
        }

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public String getVerifyText() {
            return verifyText;
        }

        public void setVerifyText(String verifyText) {
            this.verifyText = verifyText;
        }

        /**
         * Prints only the byte length of data, or the marker 空 when data is null, rather than the
         * bytes themselves.
         */
        @Override
        public String toString() {
            return "VoiceprintResult{" +
                    "quality=" + quality + "verifyText=" + verifyText +
                    ", data=" + (data == null ? "空" : "" + data.length) +
                    '}';
        }
    }

    // 保存录制的动作
    private String actions;
    // 默认成功
    private int successCode = CwLiveCode.SUCCESS;


    /**
     * Leaves every field at its declared default: empty strings for the four key fields, SUCCESS
     * for successCode, and null elsewhere.
     */
    public LiveInfo() {

    }

    /**
     * Takes encBestFace as the third argument and bestFace as the fourth, which does not match the
     * field order, so callers must watch the positions. liveDataMap, screen capture, video, voice
     * and actions are not taken here.
     */
    public LiveInfo(String hackParams, String hackParamsEnc, String encBestFace, byte[] bestFace,
                    byte[] clipedBestFace,
                    byte[] watermaskBestface, HashMap<Integer, FaceDetectFrame> liveStartDataMap,
                    HashMap<Integer, FaceDetectFrame> liveEndDataMap, String hMac,
                    String encryptWorkKey, String publicKeyIndex, String summary) {
        this.encBestFace = encBestFace;
        this.hackParams = hackParams;
        this.hackParamsEnc = hackParamsEnc;
        this.bestFace = bestFace;
        this.clipedBestFace = clipedBestFace;
        this.watermaskBestface = watermaskBestface;
        this.liveStartDataMap = liveStartDataMap;
        this.liveEndDataMap = liveEndDataMap;
        this.hMac = hMac;
        this.encryptWorkKey = encryptWorkKey;
        this.encryptPublicKey = encryptWorkKey;
        this.publicKeyIndex = publicKeyIndex;
        this.summary = summary;
    }

    public HashMap<Integer, byte[]> getLiveDataMap() {
        return liveDataMap;
    }

    /**
     * Returns this so calls such as setLiveDataMap(map).setBestFace(bytes) can be chained. The map
     * is stored as given.
     */
    public LiveInfo setLiveDataMap(HashMap<Integer, byte[]> liveDataMap) {
        this.liveDataMap = liveDataMap;
        return this;
    }

    public String getHackParams() {
        return hackParams;
    }

    public LiveInfo setHackParams(String hackParams) {
        this.hackParams = hackParams;
        return this;
    }

    public String getHackParamsEnc() {
        return hackParamsEnc;
    }

    public LiveInfo setHackParamsEnc(String hackParamsEnc) {
        this.hackParamsEnc = hackParamsEnc;
        return this;
    }

    public byte[] getBestFace() {
        return bestFace;
    }

    public LiveInfo setBestFace(byte[] bestFace) {
        this.bestFace = bestFace;
        return this;
    }

    public String getEncBestFace() {
        return encBestFace;
    }

    public LiveInfo setEncBestFace(String encBestFace) {
        this.encBestFace = encBestFace;
        return this;
    }

    public byte[] getClipedBestFace() {
        return clipedBestFace;
    }

    public LiveInfo setClipedBestFace(byte[] clipedBestFace) {
        this.clipedBestFace = clipedBestFace;
        return this;
    }

    public byte[] getWatermaskBestface() {
        return watermaskBestface;
    }

    public LiveInfo setWatermaskBestface(byte[] watermaskBestface) {
        this.watermaskBestface = watermaskBestface;
        return this;
    }

    public byte[] getScreenCaptureData() {
        return screenCaptureData;
    }

    /**
     * Unlike the setters above, this one returns void, so it cannot continue a chain.
     */
    public void setScreenCaptureData(byte[] screenCaptureData) {
        this.screenCaptureData = screenCaptureData;
    }

    public byte[] getVideoData() {
        return videoData;
    }

    public void setVideoData(byte[] videoData) {
        this.videoData = videoData;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    /**
     * There is no setter for either frame map. They come only from the full constructor and are
     * null after the no-argument one.
     */
    public HashMap<Integer, FaceDetectFrame> getLiveStartDataMap() {
        return liveStartDataMap;
    }

    public HashMap<Integer, FaceDetectFrame> getLiveEndDataMap() {
        return liveEndDataMap;
    }

    public VoiceprintResult getVoiceprintResult() {
        return voiceprintResult;
    }

    public void setVoiceprintResult(VoiceprintResult voiceprintResult) {
        this.voiceprintResult = voiceprintResult;
    }

    public String gethMac() {
        return hMac;
    }

    /**
     * Equals getEncryptWorkKey after the full constructor. After the no-argument one, both are
     * empty strings.
     */
    public String getEncryptPublicKey() {
        return encryptPublicKey;
    }

    public String getPublicKeyIndex() {
        return publicKeyIndex;
    }

    public String getSummary() {
        return summary;
    }

    public String getEncryptWorkKey() {
        return encryptWorkKey;
    }

    /**
     * Always CwLiveCode.SUCCESS, since no method or constructor in this class assigns it.
     */
    public int getSuccessCode() {
        return successCode;
    }
}
