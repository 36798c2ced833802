package com.telriren.liveness.cw.libproject.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.WindowManager;

/**
 * Sets up a camera for preview frames: size, format and display rotation.
 */
public class CameraConfigurationManager {

    private final Context context;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Applies the supported preview size nearest to width x height, the image format and the
     * display orientation for the screen's rotation.
     *
     * @param facing the CameraInfo.facing of the open camera
     * @return the display orientation set, in degrees (0, 90, 180 or 270)
     */
    public int setCameraParametersForPreviewCallBack(Camera camera, int facing, int width, int height, int imageFormat) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        parameters.setPreviewFormat(imageFormat);
        camera.setParameters(parameters);
        int rotation = getRotation(facing);
        camera.setDisplayOrientation(rotation);
        return rotation;
    }

    private int getRotation(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                break;
            }
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
