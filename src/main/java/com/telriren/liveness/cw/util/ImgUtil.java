package com.telriren.liveness.cw.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class ImgUtil {

    /**
     * NV21 or YUY2 data to a Bitmap, through a JPEG of the given quality. Null when it cannot be
     * decoded.
     */
    public static Bitmap yuv2Img(byte[] data, int imageFormat, int width, int height, int quality) {
        try {
            YuvImage image = new YuvImage(data, imageFormat, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), quality, out);
            byte[] jpeg = out.toByteArray();
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (Exception e) {
            LoggerUtil.e("ImgUtil", "yuv2Img: " + e.getMessage());
            return null;
        }
    }

    /**
     * Cuts the face box x, y, width, height out of src, widened scaleWidth times and heightened
     * scaleHeight times about its centre, kept inside src. Null when nothing is left. The area cut
     * is written into clipRect when one is given.
     */
    public static Bitmap cwClipBitmap(Bitmap src, int x, int y, int width, int height, float scaleWidth, float scaleHeight, Rect clipRect) {
        if (src == null) {
            return null;
        }
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        int left = Math.max(0, (int) (centerX - width * scaleWidth / 2));
        int top = Math.max(0, (int) (centerY - height * scaleHeight / 2));
        int right = Math.min(src.getWidth(), (int) (centerX + width * scaleWidth / 2));
        int bottom = Math.min(src.getHeight(), (int) (centerY + height * scaleHeight / 2));
        if (right <= left || bottom <= top) {
            return null;
        }
        if (clipRect != null) {
            clipRect.set(left, top, right, bottom);
        }
        return Bitmap.createBitmap(src, left, top, right - left, bottom - top);
    }

    public static byte[] bitmapToByte(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * YV12 (Y, then V and U planes) to NV21 (Y, then V and U interleaved), w*h*3/2 bytes.
     */
    public static byte[] YV12toNV21(byte[] yv12, int width, int height) {
        int ySize = width * height;
        int chromaSize = ySize / 4;
        byte[] nv21 = new byte[ySize + chromaSize * 2];
        System.arraycopy(yv12, 0, nv21, 0, ySize);
        for (int i = 0; i < chromaSize; i++) {
            nv21[ySize + i * 2] = yv12[ySize + i];
            nv21[ySize + i * 2 + 1] = yv12[ySize + chromaSize + i];
        }
        return nv21;
    }

    public static Bitmap bgrToBitmap(byte[] bgr, int width, int height) {
        return CwUtils.BGRToBitmap(bgr, width, height);
    }

    public static byte[] bgrToBinary(byte[] bgr, int width, int height, Bitmap.CompressFormat format, int quality) {
        return bitmapToByte(bgrToBitmap(bgr, width, height), format, quality);
    }
}
