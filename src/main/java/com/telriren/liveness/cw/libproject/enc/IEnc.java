package com.telriren.liveness.cw.libproject.enc;

/**
 * Pairs each encode method with a decode method that takes its string output back, and supplies
 * the marks used to join encoded pieces.
 */
@Deprecated
public interface IEnc {

    /**
     * 将照片加密成字符串
     *
     * @param data 照片字节源
     * @return 加密后的字符串
     */
    String encodeImage(byte[] data);

    /**
     * 将字符串加密成字符串
     *
     * @param msg 原字符串
     * @return 加密后的字符串
     */
    String encodeString(String msg);

    /**
     * 将照片加密后的字符串还原成字节源
     *
     * @param str 照片加密后的字符串
     * @return 照片字节源
     */
    byte[] decodeImage(String str);

    /**
     * 将字符串加密后的字符串还原成原字符串
     *
     * @param str 字符串加密后的字符串
     * @return 字符串
     */
    String decodeString(String str);

    /**
     * 各个照片切分的标志字段
     */
    String getFaceSplicingMark();

    /**
     * 各个照片信息切分的标志字段
     */
    String getFaceInfoSplicingMark();

}
