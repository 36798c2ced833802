/*
 * Turns a native face struct into Java value objects: detection flag, id, rectangle, key points,
 * head pose, aligned face, quality and liveness scores. The constructor does all of the conversion
 * once, passing each sub-struct to its wrapper's constructor. Only getters follow, so no field is
 * reassigned after construction.
 */
package com.telriren.liveness.cw.sdk.entity.live;

import com.telriren.liveness.cw.live.struct.CwFace;
import com.telriren.liveness.cw.live.struct.CwFaceKeypt;

/**
 * 人脸对象
 */
public class FaceInfo {

    // 是否有人脸
    private int detected;
    // 人脸ID
    private int faceId;
    // 人脸框
    private FaceRect rect;
    // 关键点
    private FaceKeyPoint keyPoint;
    // 头部姿态
    private FaceHeadPose headPose;
    // 质量检测
    private FaceQuality quality;
    // 活体检测分数
    private FaceLiveness liveness;
    //人脸图片
    private FaceAligned aligned;

    /**
     * With a null struct, every field stays 0 or null. Otherwise rect, headPose, aligned, quality
     * and liveness are always created, even when the matching struct field is null; FaceHeadPose
     * and FaceLiveness then hold zeros.
     */
    public FaceInfo(CwFace face) {
        if (face != null){
            this.detected = face.detected;
            this.faceId = face.faceId;
            this.rect = new FaceRect(face.faceRect);
            CwFaceKeypt keypt = face.keypt;
            // Key points are the one optional part: getKeyPoint returns null whenever the struct
            // has no keypt.
            if (keypt != null) {
                this.keyPoint = new FaceKeyPoint(keypt.points, keypt.nkeypt, keypt.keyptScore);
            }
            this.headPose = new FaceHeadPose(face.headPose);
            this.aligned = new FaceAligned(face.faceAligned);
            this.quality = new FaceQuality(face.quality);
            this.liveness = new FaceLiveness(face.liveness);
        }
    }


    public int getDetected() {
        return detected;
    }

    public int getFaceId() {
        return faceId;
    }

    public FaceRect getRect() {
        return rect;
    }

    public FaceKeyPoint getKeyPoint() {
        return keyPoint;
    }

    public FaceHeadPose getHeadPose() {
        return headPose;
    }

    public FaceQuality getQuality() {
        return quality;
    }

    public FaceLiveness getLiveness() {
        return liveness;
    }

    public FaceAligned getAligned() {
        return aligned;
    }

    @Override
    public String toString() {
        return "FaceInfo{" +
                "detected=" + detected +
                ", faceId=" + faceId +
                ", rect=" + rect +
                ", keyPoint=" + keyPoint +
                ", headPose=" + headPose +
                ", quality=" + quality +
                ", liveness=" + liveness +
                ", aligned=" + aligned +
                '}';
    }
}
