/*
 * Opens an android.hardware.Camera, streams its preview into an OES texture through a
 * SurfaceTexture, and draws that texture in this GLSurfaceView with OesFilter and a 4x4 matrix
 * picked from angle and mirror codes and the device model. start opens the camera and fills
 * sizeMap, then startCameraPreview binds surfaceTexture, applies the chosen size, and works out
 * previewAngle, previewMirror and coordMatrix. On the GL thread, onSurfaceCreated makes the
 * texture, onSurfaceChanged restarts the preview on it, and onDrawFrame draws each new frame. NV21
 * preview bytes, JPEG pictures and RGB readbacks of the drawn surface go to callbackBridge, which
 * must be set before start.
 */
package com.telriren.liveness.cw.libproject.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.telriren.liveness.cw.libproject.camera.gl.OesFilter;
import com.telriren.liveness.cw.live.define.CwImageFormat;
import com.telriren.liveness.cw.util.DeviceUtil;
import com.telriren.liveness.cw.util.LoggerUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CwGLSurfaceCamera extends GLSurfaceView implements Camera.PreviewCallback, GLSurfaceView.Renderer,ICameraView {

    /**
     * Each table is a 4x4 matrix handed to OesFilter.setCoordMatrix by reference. These arrays are
     * static and shared by every instance.
     */
    static float[] IDENTITY_COORDS = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    static float[] FLIP_X_COORDS = new float[]{
            -1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    static float[] FLIP_XY_COORDS = new float[]{
            -1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    static float[] ROTATE_90_COORDS = new float[]{
            0, -1, 0, 0,
            1, 0, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    static float[] ROTATE_90_FLIP_XY_COORDS = new float[]{
            0, -1, 0, 0,
            -1, 0, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    static float[] ROTATE_90_FLIP_X_COORDS = new float[]{
            0, 1, 0, 0,
            1, 0, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    static float[] ROTATE_180_COORDS = new float[]{
            -1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    static float[] ROTATE_180_FLIP_X_COORDS = new float[]{
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    /**
     * Its entries equal those of ROTATE_180_FLIP_X_COORDS, so at angle code 2 mirror modes 1 and 2
     * select the same values.
     */
    static float[] ROTATE_180_FLIP_XY_COORDS = new float[]{
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    static float[] ROTATE_270_COORDS = new float[]{
            0, 1, 0, 0,
            -1, 0, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    static float[] ROTATE_270_FLIP_X_COORDS = new float[]{
            0, 1, 0, 0,
            1, 0, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    static float[] ROTATE_270_FLIP_XY_COORDS = new float[]{
            0, -1, 0, 0,
            -1, 0, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    /**
     * A single static worker thread shared by all instances, so captured frames are converted one
     * at a time in the order they were requested.
     */
    private final static ScheduledExecutorService captureExecutor = new ScheduledThreadPoolExecutor(1);
    private final OesFilter oesFilter;
    /**
     * Written by updateCoordMatrix inside the synchronized startCameraPreview, and read by
     * onDrawFrame on the GL thread.
     */
    private float[] coordMatrix = IDENTITY_COORDS;
    private SurfaceTexture surfaceTexture;
    private AspectRatio aspectRatio;
    private final SizeMap sizeMap = new SizeMap();
    private Camera camera;
    private CameraConfigurationManager configManager;
    /**
     * Requested camera direction; chooseCamera overwrites it with camera 0's facing when no camera
     * matches.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private final AtomicBoolean takingPicture = new AtomicBoolean(false);
    private final AtomicBoolean captureRequested = new AtomicBoolean(false);
    private CwCameraView.CallbackBridge callbackBridge;
    /**
     * Set at the start of startCameraPreview and cleared by stopCameraPreview; start uses it to
     * choose between requestLayout and starting the preview.
     */
    private boolean previewing;
    private int displayOrientation;
    private boolean autoFocus;
    private final AtomicBoolean focusing = new AtomicBoolean(false);
    /**
     * Code 0 to 3 from updatePreviewAngle or a device override; it is reported with every preview
     * frame.
     */
    protected int previewAngle;
    /**
     * 0 means no flip, 1 is read as preFlipX and 2 as preFlipY by updateCoordMatrix.
     */
    protected int previewMirror;
    /**
     * Before a preview it is the requested size; startCameraPreview then replaces it with the
     * camera's actual preview size, which onPreviewFrame reports.
     */
    protected Size resolutionSize;
    /**
     * Null until the first startCameraPreview. The focus and flash helpers edit this cached copy
     * and push it with setParameters.
     */
    private Camera.Parameters parameters;
    /**
     * Size of the last GL surface; 0 forces the next onSurfaceChanged to restart the preview.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    public CwGLSurfaceCamera(Context context) {
        this(context, null);
    }

    public CwGLSurfaceCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The GLES 2 context version has to be set before setRenderer, which starts the render
        // thread.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // setRenderMode has to follow setRenderer. In this mode drawing happens only on
        // requestRender, which onFrameAvailable calls for each camera frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        oesFilter = new OesFilter();

    }

    /**
     * Changes only the cached parameters; the caller must push them with setParameters. When no
     * camera or parameters exist, it clears autoFocus and returns false. An empty mode list
     * returns false and leaves autoFocus as it was.
     */
    private boolean applyFocusMode(boolean autofocus) {
        if (!isCameraOpened() || parameters == null) {
            autoFocus = false;
            return false;
        }
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes.isEmpty()) {
            return false;
        } else if (autofocus && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (autofocus && modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        } else if (autofocus && modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
        } else {
            // Reached when autofocus is false, or when none of the three preferred modes is
            // supported; the camera's first listed mode is used.
            parameters.setFocusMode(modes.get(0));
        }
        // Records the request even when the fixed or infinity mode was chosen, so focus() still
        // calls camera.autoFocus.
        autoFocus = autofocus;
        return true;
    }

    /**
     * Returns -1 when the device reports no cameras, and start passes that value unchanged to
     * Camera.open.
     */
    private int chooseCamera(int facing) {
        if (Camera.getNumberOfCameras() == 0) {
            LoggerUtil.e("CwGLSurfaceCamear.chooseCamera: 未找到可用相机");
            return -1;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            try {
                // A failed query leaves cameraInfo holding the values from the last successful
                // one, or its defaults, and the facing test below then uses those.
                Camera.getCameraInfo(i, cameraInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cameraInfo.facing == facing) {
                LoggerUtil.i("CwGLSurfaceCamear.chooseCamera: 找到指定相机:" + cameraInfo.facing);
                // The result is the camera index, which goes straight to Camera.open.
                return i;
            }
        }
        // When no camera has the requested facing, this returns camera 0, whose facing becomes
        // the field facing.
        try {
            Camera.getCameraInfo(0, cameraInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoggerUtil.e("CwGLSurfaceCamear.chooseCamera: 未找到指定相机，使用第一个相机：" + cameraInfo.facing);
        this.facing = cameraInfo.facing;
        return 0;
    }

    /**
     * Turns the degrees returned by the configuration manager into a code, for example 90 gives 3
     * and 270 gives 1. Any other value, 0 included, gives 0.
     */
    private void updatePreviewAngle(int angle) {
        switch (angle) {
            case 90:
                previewAngle = 3;
                break;
            case 180:
                previewAngle = 2;
                break;
            case 270:
                previewAngle = 1;
                break;
            default:
                previewAngle = 0;
                break;
        }

    }

    /**
     * 根据设备型号和相机朝向设置预览角度与镜像方式
     */
    private void configureDeviceRotation(int displayOrientation) {
        // Back-camera model overrides set both codes and return first. The mtb818 override then
        // applies to either facing. Single-camera ATH models change only the mirror and keep the
        // angle. In every other case the angle from updatePreviewAngle stays, and only the mirror
        // is chosen here.
        if (getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (DeviceUtil.isHuaWeiM5()) {
                previewAngle = 3;
                previewMirror = 0;
                return;
            }
            if (DeviceUtil.isHuaWeiM6()) {
                previewAngle = 0;
                previewMirror = 1;
                return;
            }
            if (DeviceUtil.isLenovoTAB2A10701C() || DeviceUtil.isY7301()) {
                previewAngle = 1;
                previewMirror = 0;
                return;
            }
            if (DeviceUtil.isA5101()) {
                previewAngle = 2;
                previewMirror = 0;
                return;
            }
        }
        if (DeviceUtil.isMtb818()) {
            previewAngle = 0;
            previewMirror = 1;
            return;
        }
        // Together with the matching test in updateCoordMatrix, this makes those models draw with
        // angle code 1 and no mirror.
        if (Camera.getNumberOfCameras() == 1 &&
                ("ATH-AL00".equals(DeviceUtil.getSystemModel()) || "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
            previewMirror = 0;
            return;
        }
        if (getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            previewMirror = 1;
        } else {
            if (displayOrientation == 0) {
                previewMirror = 2;
            } else {
                previewMirror = 1;
            }
        }
    }

    /**
     * The previewAngle parameter hides the field and is reassigned only locally. The drawing can
     * therefore use a different angle than the one onPreviewFrame reports.
     */
    private void updateCoordMatrix(int previewAngle, int previewMirror) {
        int currentDisplayOrientation = getDisplayOrientation();
        boolean preFlipX = previewMirror == 1;
        boolean preFlipY = previewMirror == 2;
        if (Camera.getNumberOfCameras() == 1 &&
                ("ATH-AL00".equals(DeviceUtil.getSystemModel()) || "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
            previewAngle = 1;
        } else if (getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK && !DeviceUtil.isY7301() && !DeviceUtil.isLenovoTAB2A10701C()
                && !DeviceUtil.isA5101() && !DeviceUtil.isMtb818()) {
            // Back cameras, apart from the four excluded models, draw from the display orientation
            // alone with no flip. For example, orientation 0 gives code 1 and ROTATE_90_COORDS.
            // The Huawei M5 and M6 are not excluded, so their overrides reach the callbacks but
            // not the drawing.
            if (currentDisplayOrientation == 0) {
                previewAngle = 1;
            } else {
                previewAngle = 0;
            }
            preFlipX = false;
            preFlipY = false;
        }
        // Outside 0 to 3, coordMatrix would keep its previous value. The codes computed above
        // always fall in that range.
        switch (previewAngle) {
            case 0:
                if (preFlipX) {
                    coordMatrix = FLIP_X_COORDS;
                } else if (preFlipY) {
                    coordMatrix = FLIP_XY_COORDS;
                } else {
                    coordMatrix = IDENTITY_COORDS;
                }
                break;
            case 1:
                if (preFlipX) {
                    coordMatrix = ROTATE_90_FLIP_XY_COORDS;
                } else if (preFlipY) {
                    coordMatrix = ROTATE_90_FLIP_X_COORDS;
                } else {
                    coordMatrix = ROTATE_90_COORDS;
                }
                break;
            case 2:
                if (preFlipX) {
                    coordMatrix = ROTATE_180_FLIP_X_COORDS;
                } else if (preFlipY) {
                    coordMatrix = ROTATE_180_FLIP_XY_COORDS;
                } else {
                    coordMatrix = ROTATE_180_COORDS;
                }
                break;
            case 3:
                if (preFlipX) {
                    coordMatrix = ROTATE_270_FLIP_X_COORDS;
                } else if (preFlipY) {
                    coordMatrix = ROTATE_270_FLIP_XY_COORDS;
                } else {
                    coordMatrix = ROTATE_270_COORDS;
                }
                break;
        }
    }

    /**
     * Precedence is this: no aspect ratio means resolutionSize, or 640x480 when that is unset. An
     * exact ratio means the last size in its sorted set. Otherwise the nearest ratio is used.
     */
    private Size chooseBestSize() {
        if (aspectRatio == null) {
            // After the first preview, resolutionSize holds the camera's real size, so later
            // restarts request that same size again.
            return resolutionSize == null ? new Size(640, 480) : resolutionSize;
        }
        SortedSet<Size> supportedSizes = sizeMap.getSizes(aspectRatio);
        if (supportedSizes != null) {
            // SortedSet.last is the greatest size by Size's ordering.
            return supportedSizes.last();
        }
        // sizeMap must hold at least one ratio here, because ratioList.get(0) is read without a
        // check; start fills it from the supported preview sizes.
        Set<AspectRatio> ratios = sizeMap.getSupportedRatios();
        ArrayList<AspectRatio> ratioList = new ArrayList<>(ratios);
        float ratio;
        int minIndex = 0;
        // A candidate replaces the best only when it is strictly closer, so ties keep the earlier
        // one. For example, against 16:9 (1.778), 4:3 (1.333, gap 0.444) beats 11:9 (1.222, gap
        // 0.556).
        for (int i = 1; i < ratioList.size(); i++) {
            ratio = aspectRatio.toFloat();
            minIndex = Float.compare(Math.abs(ratioList.get(minIndex).toFloat() - ratio),
                    Math.abs(ratioList.get(i).toFloat() - ratio)) == 1 ? i : minIndex;
        }
        AspectRatio finalRatio = ratioList.get(minIndex);
        return sizeMap.getSizes(finalRatio).last();
    }

    private int createOesTexture() {
        // Must run on the GL thread with a current context, which is why onSurfaceCreated calls
        // it. SurfaceTexture requires an external OES texture, not a plain 2D one.
        int[] oesTex = new int[1];
        //创建
        GLES20.glGenTextures(1, oesTex, 0);
        //绑定 GL_TEXTURE_EXTERNAL_OES 纹理，供 SurfaceTexture 使用
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTex[0]);
        //线性过滤
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        //设置边缘环绕方式
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        return oesTex[0];
    }

    /**
     * Runs on the GL thread just after a draw. Only glReadPixels has to happen there; the
     * conversion is moved to captureExecutor.
     */
    private void captureFrame(final int width, final int height, GL10 gl) {
        // 4 bytes per pixel for RGBA, for example 1280x720 gives 3,686,400 bytes.
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        pixels.order(ByteOrder.nativeOrder());
        pixels.position(0);
        // GL returns rows starting at the bottom-left, so row 0 of this buffer is the bottom of
        // the screen.
        GLES20.glReadPixels(0, 0, width, height,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        final int pixelCount = width * height;
        // The Runnable captures pixels, width and height and reads callbackBridge on the executor
        // thread.
        captureExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int pixelsRGBBuffer[] = new int[pixelCount];
                IntBuffer intBuffer = pixels.asIntBuffer();
                byte[] displayData = new byte[width * height * 3];
                intBuffer.get(pixelsRGBBuffer);
                // 垂直翻转并转换为 RGB 字节
                for (int i = 0; i < pixelCount; i++) {
                    // The buffer's native order applies to asIntBuffer. On a little-endian device
                    // each int is A<<24|B<<16|G<<8|R, so the bytes below come out as B, G, R.
                    int row = i / width;
                    int col = i % width;
                    // This is the destination pixel index (height-1-row)*width+col. For example,
                    // with width 4 and height 3, pixel i=1 (row 0, col 1) goes to 9, which is row
                    // 2, col 1.
                    int fixedRow = (height - 1) * width - row * width + col;
                    int srcIndex = row * width + col;
                    displayData[3 * fixedRow + 0] = (byte) (pixelsRGBBuffer[srcIndex] >> 16);
                    displayData[3 * fixedRow + 1] = (byte) (pixelsRGBBuffer[srcIndex] >> 8);
                    displayData[3 * fixedRow + 2] = (byte) pixelsRGBBuffer[srcIndex];
                }
                // The int array is handed on unflipped, in GL row order, next to the flipped byte
                // array.
                if (callbackBridge != null) {
                    callbackBridge.onCameraCapture(displayData, pixelsRGBBuffer, width, height);
                }
            }
        });

    }

    @Override
    public void setCallbackBridge(CwCameraView.CallbackBridge callback) {
        callbackBridge = callback;
    }

    /**
     * Synchronized with stop and the preview methods, so opening cannot interleave with the GL
     * thread's restart. It returns false when a camera is already open.
     */
    @Override
    public synchronized boolean start() {
        if (camera != null) {
            LoggerUtil.e("CwGLSurfaceCamear.start: mCamear 不为空");
            return false;
        }
        try {
            // A failure here, including from index -1, lands in the catch below, which releases
            // any opened camera.
            camera = Camera.open(chooseCamera(facing));
            configManager = new CameraConfigurationManager(getContext());
            getHolder().addCallback(this);

            // sizeMap must be filled before startCameraPreview, because chooseBestSize reads it.
            List<Camera.Size> cameraSizes = camera.getParameters().getSupportedPreviewSizes();
            for (Camera.Size size : cameraSizes) {
                sizeMap.add(new Size(size.width, size.height));
            }
            // If the GL surface does not exist yet, surfaceTexture is still null at this point;
            // onSurfaceChanged later restarts the preview on the real texture.
            if (previewing) {
                LoggerUtil.i("CwGLSurfaceCamear.requestLayout");
                requestLayout();
            } else {
                LoggerUtil.i("CwGLSurfaceCamear.startCameraPreview");
                startCameraPreview();
            }
            // A null callbackBridge throws here, so the catch releases the camera and start
            // returns false.
            callbackBridge.onCameraOpened();
            return true;
        } catch (Exception e) {
            LoggerUtil.e("CwGLSurfaceCamear.start: " + e.getMessage());
            // Afterwards isCameraOpened is false again, and a later start can retry.
            if (camera != null) {
                stopCameraPreview();
                camera.release();
                camera = null;
            }
            return false;
        }
    }

    /**
     * The preview is stopped before release so that no frame callback reaches a released camera.
     */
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
        if (!isCameraOpened()) {
            return;
        }
        if (!getAutoFocus()) {
            return;
        }
        // The focusing flag stops a new autoFocus call while one is pending. It is cleared in the
        // callback, on a failed call, by the cancel in stopCameraPreview, and when the focus of
        // takePicture (which cancels this one) ends.
        if (!focusing.getAndSet(true)) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusing.set(false);
                        CwGLSurfaceCamera.this.camera.cancelAutoFocus();
                    }
                });
            } catch (Exception e) {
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
        // The new facing is stored even while the camera is closed and takes effect at the next
        // start.
        if (this.facing == facing) {
            return;
        }
        // A running camera is reopened through chooseCamera, which may replace this value when no
        // camera has that facing.
        this.facing = facing;
        if (camera == null) {
            return;
        }
        if (isCameraOpened()) {
            stop();
            start();
        }
    }

    /**
     * A null ratio is refused. An equal ratio keeps the current camera; a new one restarts an open
     * camera so chooseBestSize can apply it.
     */
    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        if (ratio == null) {
            return false;
        }
        if (aspectRatio != null && aspectRatio.equals(ratio)) {
            return true;
        }
        aspectRatio = ratio;
        if (isCameraOpened()) {
            stop();
            start();
        }
        return true;
    }

    @Override
    public boolean setResolutionSize(Size size) {
        // The first call only stores the size and never restarts, even if a camera is open.
        if (resolutionSize == null) {
            resolutionSize = size;
            return true;
        }
        // Equality goes by Size.compareTo returning 0.
        if (resolutionSize.compareTo(size) == 0) {
            return true;
        }
        resolutionSize = size;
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
        // Compared with the stored flag, which applyFocusMode may have cleared.
        if (this.autoFocus == autoFocus) {
            return;
        }
        // Before a preview has fetched parameters, this returns false and clears autoFocus, so the
        // request is dropped.
        if (applyFocusMode(autoFocus)) {
            camera.setParameters(parameters);
        }
    }

    /**
     * Exceptions from takePictureNow reached through the focus callback happen after this method
     * has returned, so the catch here does not cover them.
     */
    @Override
    public void takePicture() {
        if (!isCameraOpened()) {
            return;
        }
        try {
            // Any pending focus is cancelled first, and a fresh focus then triggers the shot from
            // its callback.
            if (getAutoFocus()) {
                camera.cancelAutoFocus();
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusing.set(false);
                        takePictureNow();

                    }
                });
            } else {
                takePictureNow();
            }
        } catch (Exception e) {
            LoggerUtil.e("CwGLSurfaceCamear.takePicture: " + e.getMessage());
        }
    }

    void takePictureNow() {
        // takingPicture stops overlapping takePicture calls until the JPEG callback arrives, or
        // until takePicture fails.
        if (!takingPicture.getAndSet(true)) {
            try {
                // Only the JPEG callback is given; shutter, raw and postview are null.
                camera.takePicture(null, null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        takingPicture.set(false);
                        callbackBridge.onPictureTaken(data);
                        // Taking a picture stops the Camera preview, so the preview callback is
                        // registered again and the preview restarted.
                        camera.cancelAutoFocus();
                        CwGLSurfaceCamera.this.camera.setPreviewCallback(CwGLSurfaceCamera.this);
                        camera.startPreview();

                    }
                });
            } catch (RuntimeException e) {
                takingPicture.set(false);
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
        // Only stores the value. coordMatrix and previewMirror use it at the next
        // startCameraPreview, for example after a surface size change or a restart.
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
     * The order matters. The texture is bound, the size chosen and applied, the angle and mirror
     * codes worked out, then parameters fetched so that focus edits build on what the
     * configuration manager set.
     */
    public synchronized void startCameraPreview() {
        if (camera == null) {
            return;
        }
        try {
            // Set before any step that can fail, so it stays true even if the preview does not
            // start.
            previewing = true;
            camera.setPreviewTexture(surfaceTexture);
            resolutionSize = chooseBestSize();
            // Returns the rotation in degrees, which updatePreviewAngle converts to a code.
            int angle = configManager.setCameraParametersForPreviewCallBack(camera, facing, resolutionSize.getWidth(), resolutionSize.getHeight(), getPreviewFormat());

            updatePreviewAngle(angle);
            configureDeviceRotation(displayOrientation);
            updateCoordMatrix(previewAngle, previewMirror);
            parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            if (applyFocusMode(autoFocus)) {
                camera.setParameters(parameters);
            }
            // Overwrites the requested size with the size the camera actually uses, so
            // onPreviewFrame reports dimensions that match its buffers.
            resolutionSize = new Size(size.width, size.height);

            camera.startPreview();
            // The preview callback is registered after startPreview.
            camera.setPreviewCallback(this);
        } catch (IOException e) {
            // Only IOException is caught here; runtime failures reach the caller, either start's
            // catch or onSurfaceChanged's catch.
            e.printStackTrace();
        }
    }

    /**
     * Leaves the camera open and keeps the cached parameters, so resumeCameraPreview or
     * startCameraPreview can follow.
     */
    public synchronized void stopCameraPreview() {
        if (camera == null) {
            return;
        }
        previewing = false;
        // Errors from cancelAutoFocus are ignored so the preview is still stopped.
        try {
            camera.cancelAutoFocus();
        } catch (Exception e) {

        }
        focusing.set(false);

        // The callback is removed before stopPreview, so no frame arrives after this point.
        camera.setPreviewCallback(null);
        camera.stopPreview();


    }

    /**
     * Restarts without reconfiguring, using the size and codes from the last startCameraPreview.
     * It does nothing while previewing is already true.
     */
    public synchronized void resumeCameraPreview() {
        if (camera == null) {
            return;
        }
        if (previewing) {
            return;
        }
        previewing = true;
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    /**
     * Passed to the configuration manager and mapped in onPreviewFrame: NV21 is reported as
     * CW_IMG_NV21, and any other value as YV12.
     */
    protected int getPreviewFormat() {
        return ImageFormat.NV21;
    }

    /**
     * Reports the field previewAngle, not the angle updateCoordMatrix may have used for drawing.
     * callbackBridge must be non-null.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        callbackBridge.onPreviewFrame(data, resolutionSize.getWidth(), resolutionSize.getHeight(),
                getPreviewFormat() == ImageFormat.NV21 ? CwImageFormat.CW_IMG_NV21 : CwImageFormat.CW_IMG_YV_12, previewAngle, previewMirror);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread; the texture belongs to the newly created EGL context.
        int oesTextureId = createOesTexture();
        // Each new GL surface creates a new SurfaceTexture, so the camera must be rebound to it.
        // Clearing the stored size makes the onSurfaceChanged that follows do that at any size.
        surfaceWidth = 0;
        surfaceHeight = 0;
        // The old SurfaceTexture is released before it is replaced.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(oesTextureId);
        oesFilter.create();
        oesFilter.setTextureId(oesTextureId);
        // The listener can fire on another thread. requestRender can be called from any thread,
        // and onDrawFrame then latches the frame on the GL thread.
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                requestRender();
            }
        });

    }

    /**
     * Runs on the GL thread and takes this object's lock through the synchronized preview methods.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        try {
            // An unchanged size skips the restart; onSurfaceCreated resets both values, so a new
            // surface always restarts.
            if (surfaceWidth != width || surfaceHeight != height) {
                surfaceWidth = width;
                surfaceHeight = height;
                GLES20.glViewport(0, 0, width, height);
                // A new surface or a size change rebinds the camera to the current surfaceTexture
                // and recomputes orientation and size.
                stopCameraPreview();
                startCameraPreview();
            }
        } catch (Exception e) {
            LoggerUtil.e("CwGLSurfaceCamear.start: " + e.getMessage());

        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture != null) {
            // Latches the newest camera frame into the OES texture; it must run on the GL thread.
            surfaceTexture.updateTexImage();
            oesFilter.setCoordMatrix(coordMatrix);
            oesFilter.draw();
        }
        // The flag is consumed after drawing, so the readback sees the frame that was just drawn.
        if (captureRequested.getAndSet(false)) {
            captureFrame(surfaceWidth, surfaceHeight, gl);
        }

    }

    /**
     * Can be called from any thread. It does not request a render, so the capture waits for the
     * next draw, which happens when a camera frame arrives.
     */
    public void requestCapture() {
        captureRequested.set(true);
    }

    @Override
    public String getFlashMode() {
        try {
            if (!isCameraOpened()) {
                return null;
            }
            // Reads the cached parameters, not the camera's live ones.
            if (parameters == null) {
                return null;
            }
            return parameters.getFlashMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean setFlashOpen(boolean open) {
        try {
            if (!isCameraOpened()) {
                return false;
            }
            if (parameters == null) {
                return false;
            }
            if (open) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            }
            // When setParameters throws, for example on an unsupported mode, this returns false,
            // but the cached parameters keep the new mode and getFlashMode then reports it.
            camera.setParameters(parameters);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
