package com.telriren.liveness.cw.live.struct;

import java.io.Serializable;

/**
 * The best face picture the engine keeps, with the face box, pose and quality of that frame.
 */
public class LivingImageFrame implements Serializable {
    public int nChannels;
    public int width;
    public int height;
    public byte[] data;
    public String encData;
    public long timestamp;
    public float pitch;
    public float roll;
    public float yaw;
    public int faceId;
    public int rect_x;
    public int rect_y;
    public int rect_width;
    public int rect_height;
    public int stage;
    public int r;
    public int g;
    public int b;
    public float alpha;
    public float keypoint_score;
    public int nkeypt;
    public CwFacePoint[] keypoints;
    public CwFaceQuality quality;
}
