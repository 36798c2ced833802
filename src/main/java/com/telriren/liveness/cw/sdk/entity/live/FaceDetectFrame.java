/*
 * Holds one camera preview frame as raw bytes, together with its size, mirror and rotation codes,
 * detection stage and options, an optional face rectangle and per-frame RGB values. Each
 * constructor stamps the frame with a time derived from the timestamp field it inherits.
 * getPreviewBitmap converts the bytes to a bitmap, rotates it by angle and then flips it by
 * mirror. getFaceBitmap hands that oriented bitmap and faceRect's bounds to ImgUtil.cwClipBitmap,
 * so setFaceRect must be called first, with coordinates in the oriented image. The remaining
 * members are plain accessors and toString.
 */
package com.telriren.liveness.cw.sdk.entity.live;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;

import com.telriren.liveness.cw.sdk.entity.CwFrame;
import com.telriren.liveness.cw.util.ImgUtil;

/**
 * 封装anroid摄像头采集的录像以及参数
 */
public class FaceDetectFrame extends CwFrame {

    /**
     * yuv帧对象
     */
    private byte[] data;
    /**
     * data 有效数据
     */
    private int dataLength;
    /**
     * data 的宽
     */
    private int width;
    /**
     * data 的高
     */
    private int height;
    /**
     * mirror 1 : 水平翻转, 2垂直翻转, 3水平垂直翻转
     */
    private int mirror;
    /**
     * 录像格式
     */
    private int format;
    /**
     * 录像顺时针旋转角度 0/1/2/3 对应 0 90 180 270
     */
    private int angle;
    private int ops;
    /**
     * 检测阶段
     */
    private int stage;
    /**
     * 最大人脸数
     */
    private int maxFaceNum;
    /**
     * 人脸框
     */
    private FaceRect faceRect;
    /**
     * 单帧RGB值
     */
    private int r, g, b;

    /**
     * Leaves r, g and b at 0. The array is stored by reference, so later writes to it show through
     * getData and both bitmap methods.
     */
    public FaceDetectFrame(byte[] data, int dataLength, int width, int height, int mirror, int format, int angle, int ops, int stage, int maxFaceNum) {
        this.data = data;
        // Stamp = (now minus the inherited timestamp) mod 1000000, plus 1. For a non-negative
        // difference it lies in 1..1000000; a difference of 2500000 gives 500001.
        setTimestamp((System.currentTimeMillis() - timestamp) % 1000000L + 1L);
        this.dataLength = dataLength;
        this.width = width;
        this.height = height;
        this.mirror = mirror;
        this.format = format;
        this.angle = angle;
        this.ops = ops;
        this.stage = stage;
        this.maxFaceNum = maxFaceNum;
    }

    public FaceDetectFrame(byte[] data, int dataLength, int width, int height, int mirror, int format, int angle, int ops, int stage, int maxFaceNum, int r, int g, int b) {
        this.data = data;
        setTimestamp((System.currentTimeMillis() - timestamp) % 1000000L + 1L);
        this.dataLength = dataLength;
        this.width = width;
        this.height = height;
        this.mirror = mirror;
        this.format = format;
        this.angle = angle;
        this.ops = ops;
        this.stage = stage;
        this.maxFaceNum = maxFaceNum;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMirror() {
        return mirror;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getOps() {
        return ops;
    }

    public void setOps(int ops) {
        this.ops = ops;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getMaxFaceNum() {
        return maxFaceNum;
    }

    public void setMaxFaceNum(int maxFaceNum) {
        this.maxFaceNum = maxFaceNum;
    }

    public FaceRect getFaceRect() {
        return faceRect;
    }

    /**
     * Returns this, so the rectangle can be set inline, e.g. new
     * FaceDetectFrame(...).setFaceRect(rect).
     */
    public FaceDetectFrame setFaceRect(FaceRect faceRect) {
        this.faceRect = faceRect;
        return this;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    /**
     * 获取bitmap预览图
     */
    public Bitmap getPreviewBitmap() {
        // The conversion always uses NV21 with the stored width and height; neither format nor
        // dataLength is consulted here.
        Bitmap bitmap = ImgUtil.yuv2Img(this.data, ImageFormat.NV21, this.width, this.height, 100);
        //旋转
        Matrix matrix = new Matrix();
        // A code outside 0–3 matches no case and leaves the matrix unrotated; angle 2, for
        // example, sets a 180° rotation.
        switch (this.angle) {
            case 0:
                matrix.setRotate(0);
                break;
            case 1:
                matrix.setRotate(90);
                break;
            case 2:
                matrix.setRotate(180);
                break;
            case 3:
                matrix.setRotate(270);
                break;
        }

        // postScale applies the flip after the rotation, so the mirror axis refers to the
        // already-rotated image; codes other than 1–3 add no flip.
        switch (this.mirror) {
            case 0:
                break;
            case 1:
                matrix.postScale(-1, 1);
                break;
            case 2:
                matrix.postScale(1, -1);
                break;
            case 3:
                matrix.postScale(-1, -1);
                break;
        }
        // Filtering is on, and the new bitmap takes the bounds of the transformed image, so for a
        // 90° or 270° turn its width and height are swapped relative to the frame.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * 获取人脸Bitmap
     */
    public Bitmap getFaceBitmap() {

        // A missing or empty rectangle returns null before any image conversion is done.
        if (faceRect == null || faceRect.isEmpty()) {
            return null;
        }
        Bitmap bitmap = getPreviewBitmap();
        if (bitmap == null) {
            return null;
        }
        // The rectangle is applied to the rotated and mirrored preview, not to the raw frame; the
        // 1.5f and 1.8f arguments match those in FaceLivingImg.getClipFaceData.
        bitmap = ImgUtil.cwClipBitmap(bitmap, faceRect.getX(), faceRect.getY(), faceRect.getWidth(), faceRect.getHeight(), 1.5f, 1.8f, null);
        return bitmap;

    }

    @Override
    public String toString() {
        // Lists every field declared here except the data array.
        return "FaceDetectFrame{" +
                ", dataLength=" + dataLength +
                ", width=" + width +
                ", height=" + height +
                ", mirror=" + mirror +
                ", format=" + format +
                ", angle=" + angle +
                ", ops=" + ops +
                ", stage=" + stage +
                ", maxFaceNum=" + maxFaceNum +
                ", faceRect=" + faceRect +
                ", r=" + r +
                ", g=" + g +
                ", b=" + b +
                '}';
    }
}
