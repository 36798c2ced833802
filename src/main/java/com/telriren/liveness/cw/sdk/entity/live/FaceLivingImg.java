/*
 * Holds one captured image from a native living-image frame: image bytes, an encData string, size,
 * timestamp, head angles, key points, face id, face rectangle, action stage and quality. The
 * constructor copies the struct's fields and builds a FaceKeyPoint and a FaceQuality from them.
 * getKeyPointStr joins the key-point text with the head angles. getClipFaceData decodes the bytes,
 * clips the face rectangle and re-encodes the result as JPEG. Apart from setData and the
 * package-visible keyPoint and quality fields, nothing changes after construction.
 */
package com.telriren.liveness.cw.sdk.entity.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telriren.liveness.cw.live.struct.CwFacePoint;
import com.telriren.liveness.cw.live.struct.CwFaceQuality;
import com.telriren.liveness.cw.live.struct.LivingImageFrame;
import com.telriren.liveness.cw.util.ImgUtil;

import java.util.Locale;

public class FaceLivingImg {
    /**
     * jpg图片数据
     */
    private byte[] data;
    /**
     * 图片数据
     */
    private String encData;
    /**
     * 图片宽
     */
    private int width;
    /**
     * 图片高
     */
    private int height;
    /**
     * 色彩通道数量
     */
    private int nChannels;
    /**
     * 时间戳
     */
    private long timestamp;
    /**
     * 仰角
     */
    private float pitch;
    /**
     * 偏航角
     */
    private float yaw;
    /**
     * 旋转角
     */
    private float roll;
    /**
     * 当前截取图片包含的人脸关键点数量
     */
    private int nkeypt;
    /**
     * 当前截取图片的关键点评分
     */
    private float keypoint_score;
    /**
     * 当前截取人脸的ID
     */
    private int faceId;
    /**
     * 人脸位置
     */
    private int rect_x;

    /**
     * Together with rect_x, these give the rectangle handed to ImgUtil.cwClipBitmap in
     * getClipFaceData.
     */
    private int rect_y;

    private int rect_width;

    private int rect_height;
    /**
     * 当前截取图片的关键点坐标信息
     */
    private CwFacePoint[] cwKeypoints;
    /**
     * 当前截取图片的动作阶段信息
     */
    private int stage;
    /**
     * 当前截取图片的人脸质量评分
     */
    private CwFaceQuality cwQuality;
    /**
     * Unlike the other fields, these are package-visible, so classes in this package can read or
     * replace them directly.
     */
    FaceKeyPoint keyPoint;
    FaceQuality quality;

    /**
     * A null frame leaves every field at its default, so keyPoint and quality stay null.
     * getKeyPointStr handles that case, but getKeyPoint and getQuality then return null.
     */
    public FaceLivingImg(LivingImageFrame livingImageFrame) {
        if (livingImageFrame != null){
            this.data = livingImageFrame.data;
            this.encData = livingImageFrame.encData;
            this.width = livingImageFrame.width;
            this.height = livingImageFrame.height;
            this.nChannels = livingImageFrame.nChannels;
            this.cwKeypoints = livingImageFrame.keypoints;
            this.timestamp = livingImageFrame.timestamp;
            this.pitch = livingImageFrame.pitch;
            this.yaw = livingImageFrame.yaw;
            this.roll = livingImageFrame.roll;
            this.nkeypt = livingImageFrame.nkeypt;
            this.keypoint_score = livingImageFrame.keypoint_score;
            this.faceId = livingImageFrame.faceId;
            this.rect_x = livingImageFrame.rect_x;
            this.rect_y = livingImageFrame.rect_y;
            this.rect_width = livingImageFrame.rect_width;
            this.rect_height = livingImageFrame.rect_height;
            this.stage = livingImageFrame.stage;
            this.cwQuality = livingImageFrame.quality;
            //赋值
            this.keyPoint = new FaceKeyPoint(cwKeypoints,nkeypt,keypoint_score);
            // Like keyPoint just above, this is built only after the field copies it reads:
            // cwQuality here, and cwKeypoints, nkeypt and keypoint_score for keyPoint.
            this.quality = new FaceQuality(cwQuality);
        }

    }

    public byte[] getJpgData(int quality) {
        return data;
    }

    /**
     * Appends ",pitch,yaw,roll" to the key point string. With no points (or a null frame) the
     * result starts with the comma.
     */
    public String getKeyPointStr(){
        return String.format(Locale.CHINA,"%s,%f,%f,%f",keyPoint == null ? "" : keyPoint.getKeyPointStr(),pitch,yaw,roll);
    }


    /**
     * compress is passed as the JPEG quality to ImgUtil.bitmapToByte. Any exception while
     * decoding, clipping or encoding yields null, the same result as having no data.
     */
    public byte[] getClipFaceData(int compress) {

        try {
            if (data == null){
                return null;
            }
            // data must hold an encoded image that BitmapFactory can read; setData changes what
            // gets decoded here.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
            Bitmap clipBit = ImgUtil.cwClipBitmap(bitmap, rect_x, rect_y, rect_width, rect_height, 1.5f,1.8f,null);
            byte[] d = ImgUtil.bitmapToByte(clipBit,Bitmap.CompressFormat.JPEG,compress);
            // Both bitmaps are recycled only after the bytes are produced, because encoding needs
            // clipBit's pixels.
            bitmap.recycle();
            clipBit.recycle();
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the stored array itself, so changes to it affect getClipFaceData.
     */
    public byte[] getData() {
        return data;
    }

    public String getEncData() {
        return encData;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getnChannels() {
        return nChannels;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }

    public int getNkeypt() {
        return nkeypt;
    }

    public float getKeypoint_score() {
        return keypoint_score;
    }

    public int getFaceId() {
        return faceId;
    }

    public int getRect_x() {
        return rect_x;
    }

    public int getRect_y() {
        return rect_y;
    }

    public int getRect_width() {
        return rect_width;
    }

    public int getRect_height() {
        return rect_height;
    }

    public int getStage() {
        return stage;
    }

    public FaceKeyPoint getKeyPoint() {
        return keyPoint;
    }

    public FaceQuality getQuality() {
        return quality;
    }
}
