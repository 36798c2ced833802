/*
 * Shows a Camera preview on a SurfaceView, hands each preview frame with its size, rotation code
 * and mirror code to a CallbackBridge, and takes still pictures. start opens the camera chosen by
 * facing, collects its preview sizes into sizeMap and starts the preview; surfaceChanged restarts
 * the preview for the current surface, and stop releases the camera. startCameraPreview settles
 * the size, rotation, mirror and focus mode, and cameraParameters caches the parameters it reads
 * back for later focus and flash changes. Changing facing, aspect ratio or resolution while open
 * reopens the camera. setCallbackBridge must come before start, because start calls the bridge.
 */
package com.telriren.liveness.cw.libproject.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telriren.liveness.cw.live.define.CwImageFormat;
import com.telriren.liveness.cw.util.DeviceUtil;
import com.telriren.liveness.cw.util.LoggerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class CwSurfaceCamera extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback, ICameraView {
    /**
     * Requested lens facing; findCameraId replaces it with the first camera's facing when no
     * camera matches.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Set by startCameraPreview and cleared by stopCameraPreview; start reads it to decide whether
     * to start the preview itself.
     */
    private boolean previewing;
    /**
     * Rotation code sent with each frame, one of 0 to 3, derived from the angle that the
     * configuration manager applies.
     */
    private int previewAngle;
    /**
     * Mirror code sent with each frame, chosen by updatePreviewMirror from facing and display
     * orientation.
     */
    private int previewMirror;
    /**
     * Holds the requested size until startCameraPreview replaces it with the size the camera
     * actually previews at; onPreviewFrame reports that size.
     */
    private Size resolutionSize;
    private boolean autoFocus;
    private CwCameraView.CallbackBridge callbackBridge;
    private Camera camera;
    /**
     * Parameters read back after the preview is configured; focus and flash changes edit this copy
     * and write it back with setParameters. Null before the first preview.
     */
    private Camera.Parameters cameraParameters;
    private int displayOrientation;
    private AspectRatio aspectRatio;
    /**
     * Gains every supported preview size on each start; computePreviewSize picks from it by aspect
     * ratio.
     */
    private final SizeMap sizeMap = new SizeMap();
    private final AtomicBoolean pictureInProgress = new AtomicBoolean(false);
    private final AtomicBoolean focusing = new AtomicBoolean(false);

    private CameraConfigurationManager configManager;

    public CwSurfaceCamera(Context context) {
        super(context);
    }

    public CwSurfaceCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CwSurfaceCamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Picks a focus mode on cameraParameters without applying it; callers pass cameraParameters to
     * setParameters when it returns true. With autoFocus set, the first supported of continuous
     * picture, fixed and infinity wins; otherwise, or if none is supported, the camera's first
     * listed mode is used. Without an open camera or cached parameters the flag is cleared and
     * false returned, so getAutoFocus then reads false.
     */
    private boolean applyFocusMode(boolean autoFocus) {
        if (isCameraOpened() == false || cameraParameters == null) {
            this.autoFocus = false;
            return false;
        }
        List<String> modes = cameraParameters.getSupportedFocusModes();
        if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        } else if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
        } else {
            cameraParameters.setFocusMode(modes.get(0));
        }
        this.autoFocus = autoFocus;
        return true;
    }

    /**
     * Returns -1 when there is no camera. Otherwise it returns the index of the first camera with
     * that facing, or else 0, whose facing then becomes the field facing. start() passes the index
     * to Camera.open.
     */
    private int findCameraId(int facing) {
        if (Camera.getNumberOfCameras() == 0) {
            return -1;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int index = 0; index < cameraCount; ++index) {
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == facing) {
                return index;
            }
        }
        Camera.getCameraInfo(0, cameraInfo);
        this.facing = cameraInfo.facing;
        return 0;
    }

    /**
     * Maps the applied angle in degrees to (360 - angle) / 90 modulo 4: 90 gives 3, 180 gives 2,
     * 270 gives 1, and 0 or any other value gives 0.
     */
    private void updatePreviewAngle(int angle) {
        switch (angle) {
            case 90:
                this.previewAngle = 3;
                break;
            case 180:
                this.previewAngle = 2;
                break;
            case 270:
                this.previewAngle = 1;
                break;
            default:
            case 0:
                this.previewAngle = 0;
                break;
        }
    }

    /**
     * Two listed device models with a single camera get 0, the front camera gets 1, and a back
     * camera gets 2 at display orientation 0 and 1 at any other.
     */
    private void updatePreviewMirror(int orientation) {
        if (Camera.getNumberOfCameras() == 1 && ("ATH-AL00".equals(DeviceUtil.getSystemModel()) || "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
            this.previewMirror = 0;
            return;
        }
        if (getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.previewMirror = 1;
            return;
        }
        // 后置摄像头按显示方向决定翻转方式
        if (orientation == 0) {
            this.previewMirror = 2;
        } else {
            this.previewMirror = 1;
        }
    }

    /**
     * Without an aspect ratio, the requested resolution is used, or 640x480 if none was set. With
     * a ratio the camera supports, the last size in that ratio's sorted set is used. Otherwise the
     * supported ratio nearest by float value wins, ties keeping the earlier one: for 16:9 (1.778)
     * against 4:3 (1.333) and 2:1 (2.0), the gaps are 0.444 and 0.222, so 2:1 is chosen.
     */
    private Size computePreviewSize() {
        if (aspectRatio == null) {
            if (resolutionSize == null) {
                return new Size(640, 480);
            }
            return resolutionSize;
        }
        SortedSet<Size> sizes = sizeMap.getSizes(aspectRatio);
        if (sizes != null) {
            return sizes.last();
        }
        Set<AspectRatio> ratios = sizeMap.getSupportedRatios();
        List<AspectRatio> ratiosList = new ArrayList<>(ratios);
        int minRatioIndex = 0;
        for (int index = 1; index < ratiosList.size(); ++index) {
            AspectRatio ratio1 = ratiosList.get(minRatioIndex);
            float value1 = Math.abs(ratio1.toFloat() - aspectRatio.toFloat());
            AspectRatio ratio2 = ratiosList.get(index);
            float value2 = Math.abs(ratio2.toFloat() - aspectRatio.toFloat());
            if (Float.compare(value1, value2) == 1)
                minRatioIndex = index;
        }
        return sizeMap.getSizes(ratiosList.get(minRatioIndex)).last();
    }

    @Override
    public void setCallbackBridge(CwCameraView.CallbackBridge callbackBridge) {
        this.callbackBridge = callbackBridge;
    }

    @Override
    public synchronized boolean start() {
        if (camera != null) {
            return false;
        }
        try {
            camera = Camera.open(findCameraId(facing));

            configManager = new CameraConfigurationManager(getContext());
            // Registers for surface events so surfaceChanged can bind the preview to the surface
            // once it has a size.
            getHolder().addCallback(this);

            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            for (Camera.Size size : sizes) {
                Size cwSize = new Size(size.width, size.height);
                sizeMap.add(cwSize);
            }

            // stop and the failure path both clear previewing, so after either of them the preview
            // is started here directly.
            if (previewing) {
                requestLayout();
            } else {
                startCameraPreview();
            }

            callbackBridge.onCameraOpened();
            return true;
        } catch (Exception ex) {
            LoggerUtil.e("CwSurfaceCamera.start: " + ex.getMessage());
            if (camera != null) {
                stopCameraPreview();
                camera.release();
                camera = null;
            }
            return false;
        }
    }

    @Override
    public synchronized void stop() {
        if (camera == null) {
            return;
        }
        stopCameraPreview();
        camera.release();
        camera = null;
        callbackBridge.onCameraClosed();
    }

    @Override
    public void focus() {
        if (isCameraOpened() == false) {
            return;
        }
        if (getAutoFocus() == false) {
            return;
        }
        // getAndSet lets only one autofocus run at a time. The callback clears the flag, and so do a
        // failed call, the cancel in stopCameraPreview, and the end of takePicture's own focus.
        if (!focusing.getAndSet(true)) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusing.set(false);
                        CwSurfaceCamera.this.camera.cancelAutoFocus();
                    }
                });
            } catch (Exception ex) {
                focusing.set(false);
            }
        }
    }

    @Override
    public boolean isCameraOpened() {
        return camera != null;
    }

    @Override
    public int getFacing() {
        return facing;
    }

    @Override
    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }

        this.facing = facing;
        if (camera == null) {
            return;
        }

        stop();
        start();
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        if (ratio == null) {
            return false;
        } else if (this.aspectRatio != null && this.aspectRatio.equals(ratio)) {
            return true;
        }

        this.aspectRatio = ratio;
        if (isCameraOpened()) {
            stop();
            start();
        }
        return true;
    }

    @Override
    public boolean setResolutionSize(Size resolutionSize) {
        if (this.resolutionSize == null) {
            this.resolutionSize = resolutionSize;
            return true;
        }

        if (this.resolutionSize.compareTo(resolutionSize) == 0) {
            return true;
        }

        this.resolutionSize = resolutionSize;
        if (isCameraOpened()) {
            stop();
            start();
        }
        return true;
    }

    @Override
    public Size getResolutionSize() {
        return resolutionSize;
    }

    @Override
    public boolean getAutoFocus() {
        return autoFocus;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        if (this.autoFocus == autoFocus) {
            return;
        }
        if (applyFocusMode(autoFocus)) {
            camera.setParameters(cameraParameters);
        }
    }

    @Override
    public void takePicture() {
        if (isCameraOpened() == false) {
            return;
        }
        try {
            if (getAutoFocus() == true) {
                camera.cancelAutoFocus();
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusing.set(false);
                        capturePicture();
                    }
                });
            } else {
                capturePicture();
            }
        } catch (Exception ex) {
            LoggerUtil.e("CwSurfaceCamera.takePicture: " + ex.getMessage());
        }
    }

    void capturePicture() {
        // Ignores requests while a capture is pending, until it ends or camera.takePicture fails.
        // takePicture stops the preview, so the callback re-registers frames and restarts it.
        if (!pictureInProgress.getAndSet(true)) {
            try {
                camera.takePicture(null, null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        pictureInProgress.set(false);
                        callbackBridge.onPictureTaken(data);
                        camera.cancelAutoFocus();
                        CwSurfaceCamera.this.camera.setPreviewCallback(CwSurfaceCamera.this);
                        camera.startPreview();
                    }
                });
            } catch (RuntimeException e) {
                pictureInProgress.set(false);
                throw e;
            }
        }
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        if (this.displayOrientation == displayOrientation) {
            return;
        }
        this.displayOrientation = displayOrientation;
    }

    @Override
    public int getPreviewAngle() {
        return previewAngle;
    }

    @Override
    public int getPreviewMirror() {
        return previewMirror;
    }

    /**
     * Order matters: the surface is attached, then the size is chosen and handed to the
     * configuration manager, whose angle sets the rotation code. Parameters are read back only
     * after that, since the manager changed them, and the preview size is taken from them, so
     * frames are reported at the size the camera delivers. The frame callback is attached after
     * startPreview. Only IOException is caught; other failures reach the caller.
     */
    public synchronized void startCameraPreview() {
        if (camera == null) {
            return;
        }
        try {
            previewing = true;
            this.camera.setPreviewDisplay(getHolder());
            resolutionSize = computePreviewSize();
            int angle = configManager.setCameraParametersForPreviewCallBack(camera, facing, resolutionSize.getWidth(), resolutionSize.getHeight(), getPreviewFormat());
            updatePreviewAngle(angle);
            updatePreviewMirror(displayOrientation);
            cameraParameters = camera.getParameters();
            Camera.Size cameraSize = cameraParameters.getPreviewSize();
            if (applyFocusMode(autoFocus)) {
                camera.setParameters(cameraParameters);
            }
            resolutionSize = new Size(cameraSize.width, cameraSize.height);
            camera.startPreview();
            camera.setPreviewCallback(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears focusing along with the cancel so a later focus() can start; the frame callback is
     * removed before stopPreview.
     */
    public synchronized void stopCameraPreview() {
        if (camera == null) {
            return;
        }
        previewing = false;
        camera.cancelAutoFocus();
        focusing.set(false);
        camera.setPreviewCallback(null);
        camera.stopPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            if (holder.getSurface() == null) {
                return;
            }
            stopCameraPreview();
            startCameraPreview();
        } catch (Exception e) {
            LoggerUtil.e("CwGLSurfaceCamear.start: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCameraPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        callbackBridge.onPreviewFrame(data, resolutionSize.getWidth(), resolutionSize.getHeight(), CwImageFormat.CW_IMG_NV21, previewAngle, previewMirror);
    }

    /**
     * Format passed to the configuration manager for preview frames; subclasses may return
     * another.
     */
    protected int getPreviewFormat() {
        return ImageFormat.NV21;
    }

    @Override
    public String getFlashMode() {
        try {
            if (!isCameraOpened()) {
                return null;
            }
            if (cameraParameters == null) {
                return null;
            }

            return cameraParameters.getFlashMode();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean setFlashOpen(boolean open) {
        try {
            if (!isCameraOpened()) {
                return false;
            }
            if (cameraParameters == null) {
                return false;
            }
            if (open) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(cameraParameters);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
