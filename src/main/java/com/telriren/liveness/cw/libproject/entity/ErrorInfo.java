/*
 * Carries a failure result: an error code, an optional child code, a message, recorded video
 * bytes, hack params, preset actions and key material. Each constructor fills a different subset
 * and leaves the rest null or zero. The three key fields start as empty strings rather than null,
 * so they read as empty until a setter changes them.
 */
package com.telriren.liveness.cw.libproject.entity;

/**
 * 错误信息
 */
public class ErrorInfo {
    /**
     * 针对录像的数据
     */
    private byte[] videoData;
    // 子错误码
    private String childErrorCode;
    // 校验签名
    private String hackParams;
    // 错误信息
    private String errorMsg;
    // 错误码
    private int errorCode;
    // 服务器返回的预设动作
    private String presetActions;
    // 加密的工作秘钥
    private String encryptWorkKey = "";
    // 加密的工作秘钥的摘要值
    private String summary = "";
    // 服务提供的公钥索引
    private String publicKeyIndex = "";

    /**
     * Leaves errorCode at 0. Every reference field is null except the three key strings, which
     * stay empty.
     */
    public ErrorInfo() {

    }

    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorInfo(int errorCode, String childErrorCode) {
        this.errorCode = errorCode;
        this.childErrorCode = childErrorCode;
    }

    /**
     * Takes the error code first, while the four-argument overload takes the video bytes first and
     * also sets hackParams.
     */
    public ErrorInfo(int errorCode, byte[] videoData, String errorMsg) {
        this.errorCode = errorCode;
        this.videoData = videoData;
        this.errorMsg = errorMsg;
    }

    public ErrorInfo(byte[] videoData, int errorCode, String errorMsg, String hackParams) {
        this.videoData = videoData;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.hackParams = hackParams;
    }

    public String getHackParams() {
        return hackParams;
    }

    public void setHackParams(String hackParams) {
        this.hackParams = hackParams;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the stored array reference, not a copy.
     */
    public byte[] getVideoData() {
        return videoData;
    }

    public void setVideoData(byte[] videoData) {
        this.videoData = videoData;
    }

    public String getChildErrorCode() {
        return childErrorCode;
    }

    public void setChildErrorCode(String childErrorCode) {
        this.childErrorCode = childErrorCode;
    }

    public String getPresetActions() {
        return presetActions;
    }

    public void setPresetActions(String presetActions) {
        this.presetActions = presetActions;
    }

    public String getEncryptWorkKey() {
        return encryptWorkKey;
    }

    public void setEncryptWorkKey(String encryptWorkKey) {
        this.encryptWorkKey = encryptWorkKey;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPublicKeyIndex() {
        return publicKeyIndex;
    }

    /**
     * Passing null here replaces the empty-string default, so readers can no longer count on a
     * non-null value.
     */
    public void setPublicKeyIndex(String publicKeyIndex) {
        this.publicKeyIndex = publicKeyIndex;
    }
}
