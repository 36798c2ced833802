/*
 * Copies an engine aligned-face result into private fields, and its toString reports the byte
 * count instead of the pixels.
 */
package com.telriren.liveness.cw.sdk.entity.live;

import com.telriren.liveness.cw.live.struct.CwFaceAligned;

/**
 * 对齐后的人脸图片
 */
public class FaceAligned {

    private int nChannels;
    private int width;
    private int height;
    private byte[] data;

    /**
     * A null source leaves every field at 0 or null.
     */
    public FaceAligned(CwFaceAligned cwFaceAligned) {
        if (cwFaceAligned != null) {
            this.nChannels = cwFaceAligned.nChannels;
            this.width = cwFaceAligned.width;
            this.height = cwFaceAligned.height;
            // The array reference is shared with the source, so later changes to either array show
            // in both.
            this.data = cwFaceAligned.data;
        }
    }

    @Override
    public String toString() {
        // A null data array prints as length 0.
        return "FaceAligned{" +
                "nChannels=" + nChannels +
                ", width=" + width +
                ", height=" + height +
                ", dataLength=" + (data == null ? 0 : data.length) +
                '}';
    }
}
