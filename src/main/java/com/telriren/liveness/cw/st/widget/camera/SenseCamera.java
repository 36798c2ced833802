/*
 * Opens a legacy camera through its Builder, sets an NV21 preview at the requested size, and turns
 * the on-screen preview to match the display rotation. Callers build it, set a frame callback,
 * start the preview on a texture, and release it when done. Release sets the camera field to null,
 * so after that the callback, start and release calls do nothing.
 */
package com.telriren.liveness.cw.st.widget.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Size;
import android.view.WindowManager;

import java.io.IOException;

/**
 * An open camera (legacy Camera API) giving NV21 preview frames of the requested size.
 */
public class SenseCamera {

    public static final Size DEFAULT_PREVIEW_SIZE = new Size(640, 480);

    private Camera camera;
    private final Size previewSize;

    private SenseCamera(Builder builder) {
        camera = Camera.open(builder.cameraId);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setPreviewSize(builder.width, builder.height);
        camera.setParameters(parameters);
        // Keeps the requested size, which SenseCameraPreview reads to map view coordinates to
        // frame coordinates.
        previewSize = new Size(builder.width, builder.height);
        // turn the preview upright for the screen's rotation (a front camera's preview is also mirrored)
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(builder.cameraId, info);
        WindowManager windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3 quarter turns, so multiplying by 90 gives degrees.
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        // Front camera with orientation 270 on a display turned 90: (270+90)%360 is 0, then
        // (360-0)%360 is 0. Back camera with orientation 90 at rotation 0: (90-0+360)%360 is 90.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360);
    }

    Size getPreviewSize() {
        return previewSize;
    }

    public void setOnPreviewFrameCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    /** Shows the preview on the texture and starts it. */
    void startPreview(SurfaceTexture texture) throws IOException {
        if (camera != null) {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        }
    }

    /** Stops the preview and frees the camera; later calls do nothing. */
    public void release() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches it during or after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Defaults to the front-facing constant as the camera id and to 640x480. build opens the
     * camera at once, so Camera.open throws there if the camera cannot be opened.
     */
    public static class Builder {

        private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        private int width = DEFAULT_PREVIEW_SIZE.getWidth();
        private int height = DEFAULT_PREVIEW_SIZE.getHeight();

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SenseCamera build() {
            return new SenseCamera(this);
        }
    }
}
