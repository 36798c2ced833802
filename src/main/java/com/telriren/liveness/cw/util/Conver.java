/*
 * Rotates a YV12 frame by a quarter turn, a half turn or three quarter turns. The layout is a full
 * Y plane of width*height bytes, then a V plane of width*height/4 bytes and then a U plane of the
 * same size. Each helper fills a new array of the same length, handling Y first and then the two
 * chroma planes in a single pass. Width and height should be even, because chroma is read in steps
 * of 2.
 */
package com.telriren.liveness.cw.util;

public class Conver {
    public static final int ROTATE_0 = 0;
    public static final int ROTATE_90 = 1;
    public static final int ROTATE_180 = 2;
    public static final int ROTATE_270 = 3;

    public static final int MIRROR_NONE = 0;
    public static final int MIRROR_HOR = 1;
    public static final int MIRROR_VER = 2;
    public static final int MIRROR_HORVER = 3;


    /**
     * 预览顺时针逆时针旋转
     */
    public static byte[] yv12(byte[] data, int imageWidth, int imageHeight, int rotate, int mirror) {
        byte[] yuv = data;
        // ROTATE_0 and any unknown code skip every case, so the caller gets back the same array it
        // passed in, not a copy.
        switch (rotate) {
            case ROTATE_90:
                yuv = rotate90(yuv, imageWidth, imageHeight);
                break;
            case ROTATE_180:
                yuv = rotate180(yuv, imageWidth, imageHeight);
                break;
            case ROTATE_270:
                yuv = rotate270(yuv, imageWidth, imageHeight);
                break;
        }
        return yuv;
    }

    /**
     * Turns the frame clockwise, so the output is imageHeight wide and imageWidth tall; callers
     * must swap the dimensions they pass on.
     */
    private static byte[] rotate90(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[data.length];
        int i = 0;
        int count = 0;

        for (i = 0; i < imageWidth; i++) {
            // Each output row is one input column, read from the bottom row upward. For a 4x2
            // frame, column 0 starts at 4*1+0=4, so the output begins with Y bytes 4, 0, then 5,
            // 1, and so on.
            int nPos = imageWidth * (imageHeight - 1) + i;
            int off = 0;
            for (int j = 0; j < imageHeight; j++) {
                yuv[count++] = data[nPos - off];
                off += imageWidth;
            }
        }

        int vHeight = imageHeight;
        int vWidth = imageWidth;
        int uvHalfWidth = vWidth / 2;

        int uvStart = vHeight * vWidth;
        int vStart = uvStart * 5 / 4;
        int uStart = uvStart * 3 / 2;

        // vStart - width/2 is the start of the last row of the V plane, since that plane has
        // height/2 rows of width/2 bytes; uIndex is the same position in the U plane.
        int vIndex = vStart - uvHalfWidth;
        int uIndex = uStart - uvHalfWidth;
        // the two chroma planes are written separately, each into its own plane
        int vCount = uvStart;
        int uCount = vStart;

        // Steps of 2 visit width/2 chroma columns and height/2 chroma rows, and each step moves up
        // one chroma row of uvHalfWidth bytes.
        for (i = 0; i < vWidth; i += 2) {
            int vPos = vIndex + i / 2;
            int uPos = uIndex + i / 2;

            int off = 0;
            for (int j = 0; j < vHeight; j += 2) {
                yuv[vCount++] = data[vPos - off];
                yuv[uCount++] = data[uPos - off];
                off += uvHalfWidth;
            }
        }

        return yuv;
    }

    private static byte[] rotate180(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[data.length];
        int i = 0;
        // Reading the Y plane backwards from its last byte gives a half turn, and the width and
        // height stay the same.
        int count = imageHeight * imageWidth - 1;
        int yIndex = 0;
        for (int row = imageHeight - 1; row >= 0; row--) {
            for (i = imageWidth - 1; i >= 0; i--) {
                yuv[yIndex++] = data[count];
                count--;
            }
        }

        int vHeight = imageHeight;
        int vWidth = imageWidth;

        int uvStart = vWidth * vHeight;
        int vStart = uvStart * 5 / 4;
        int uStart = uvStart * 3 / 2;

        // Each chroma plane is also copied in reverse, from its last byte; the two loops together
        // run (width/2)*(height/2) times, which is exactly one plane.
        int vIndex = vStart - 1;
        int uIndex = uStart - 1;
        int vCount = uvStart;
        int uCount = vStart;
        for (int row = vHeight - 1; row >= 0; row -= 2) {
            for (i = vWidth - 1; i >= 0; i -= 2) {
                yuv[vCount++] = data[vIndex--];
                yuv[uCount++] = data[uIndex--];
            }
        }

        return yuv;
    }

    /**
     * Turns the frame counter-clockwise: output rows are input columns taken right to left and
     * read top to bottom. For a 4x2 frame, Y comes out as 3, 7, 2, 6, 1, 5, 0, 4.
     */
    private static byte[] rotate270(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[data.length];
        int i = 0;
        int count = 0;

        for (i = imageWidth; i > 0; i--) {
            int nPos = i - 1;
            int off = 0;
            for (int j = 0; j < imageHeight; j++) {
                yuv[count++] = data[nPos + off];
                off += imageWidth;
            }
        }

        int vHeight = imageHeight;
        int vWidth = imageWidth;
        int uvHalfWidth = vWidth / 2;

        int uvStart = vHeight * vWidth;
        int vStart = uvStart * 5 / 4;

        // Both chroma indices start one past the right end of their plane's first row and are
        // decremented before each column, so the first column read is uvHalfWidth-1.
        int vIndex = uvStart + uvHalfWidth;
        int uIndex = vStart + uvHalfWidth;
        int vCount = uvStart;
        int uCount = vStart;

        for (i = 0; i < vWidth; i += 2) {
            vIndex -= 1;
            uIndex -= 1;

            int off = 0;
            for (int j = 0; j < vHeight; j += 2) {
                yuv[vCount++] = data[vIndex + off];
                yuv[uCount++] = data[uIndex + off];
                off += uvHalfWidth;
            }
        }

        return yuv;
    }
}
