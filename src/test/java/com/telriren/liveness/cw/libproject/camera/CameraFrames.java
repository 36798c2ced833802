package com.telriren.liveness.cw.libproject.camera;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test frames as a camera gives them (NV21): a dark background and, when there is one, a face
 * of skin with eyes and mouth, which the screen's flash colour may light.
 */
public final class CameraFrames {
    private static final int BACKGROUND = 0x1e1e1e, FEATURE = 0x5a5a5a;
    /** A grey skin; a face may have any other. */
    public static final int SKIN = 0xaaaaaa;

    private CameraFrames() {
    }

    /** A back and a front camera. */
    public static void addCameras() {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Gives the frame to the preview callback of the camera that the view has opened. */
    public static void show(CwCameraView view, byte[] frame) throws Exception {
        Object impl = view.getImpl();
        Field field = impl.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(impl);
        if (camera != null) {
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    public static byte[] noFace(int w, int h) {
        int[] rgb = new int[w * h];
        Arrays.fill(rgb, BACKGROUND);
        return nv21(rgb, w, h);
    }

    /**
     * A face half the frame's short side wide, dx pixels right of the centre.
     *
     * @param light the screen's colour lighting the face, -1 for none
     */
    public static byte[] face(int w, int h, int skin, int dx, boolean eyesOpen, boolean mouthOpen, int light) {
        int[] rgb = new int[w * h];
        Arrays.fill(rgb, BACKGROUND);
        int side = Math.min(w, h) / 2, x = (w - side) / 2 + dx, y = (h - side) / 2;
        fill(rgb, w, x, y, side, side, lit(skin, light));
        fill(rgb, w, x + side / 8, y + side / 5, side * 3 / 4, side / 6, lit(eyesOpen ? FEATURE : skin, light));
        fill(rgb, w, x + side / 4, y + side * 2 / 3, side / 2, side / 6, lit(mouthOpen ? FEATURE : skin, light));
        return nv21(rgb, w, h);
    }

    private static void fill(int[] rgb, int w, int x, int y, int width, int height, int color) {
        for (int row = y; row < y + height; row++) {
            Arrays.fill(rgb, row * w + x, row * w + x + width, color);
        }
    }

    /** Each channel of the colour as the light reflects it: 60 % of it in the dark, all of it in white. */
    private static int lit(int color, int light) {
        if (light == -1) return color;
        int out = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            out |= (((color >> shift) & 0xff) * (6 * 255 + 4 * ((light >> shift) & 0xff)) / 2550) << shift;
        }
        return out;
    }

    private static byte[] nv21(int[] rgb, int w, int h) {
        byte[] out = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int r = (rgb[i] >> 16) & 0xff, g = (rgb[i] >> 8) & 0xff, b = rgb[i] & 0xff;
            out[i] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
            if ((i / w) % 2 == 0 && (i % w) % 2 == 0) {
                int vu = w * h + (i / w / 2) * w + (i % w);
                out[vu] = (byte) Math.max(0, Math.min(255, Math.round(0.5 * r - 0.419 * g - 0.081 * b + 128)));
                out[vu + 1] = (byte) Math.max(0, Math.min(255, Math.round(-0.169 * r - 0.331 * g + 0.5 * b + 128)));
            }
        }
        return out;
    }
}
