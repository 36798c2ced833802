package com.telriren.liveness.cw.libproject.camera;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telriren.liveness.cw.libproject.Constants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera preview: a GL preview ({@link CwGLSurfaceCamera}) where OpenGL ES 2 is there, else a
 * plain {@link CwSurfaceCamera}. It hands the camera's events to every added {@link Callback}.
 * Subclasses get each preview frame through onPreviewFrame and processPreviewFrame.
 */
public class CwCameraView extends FrameLayout {

    protected ICameraView preview;
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private ImageView maskView;

    public CwCameraView(Context context) {
        this(context, null);
    }

    public CwCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CwCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = supportsGlEs2(context) ? new CwGLSurfaceCamera(context) : new CwSurfaceCamera(context);
        preview.setCallbackBridge(new CallbackBridge());
        addView((View) preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static boolean supportsGlEs2(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = manager == null ? null : manager.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    public ICameraView getImpl() {
        return preview;
    }

    /**
     * Opens the camera and starts the preview, turned for the screen's current rotation.
     */
    public void start() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        preview.setDisplayOrientation(windowManager.getDefaultDisplay().getRotation() * 90);
        preview.start();
    }

    public void stop() {
        preview.stop();
    }

    public void addCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Stops the frames; the camera stays open.
     */
    public void pausePreview() {
        if (preview instanceof CwGLSurfaceCamera) {
            ((CwGLSurfaceCamera) preview).stopCameraPreview();
        } else {
            ((CwSurfaceCamera) preview).stopCameraPreview();
        }
    }

    public void resumePreview() {
        if (preview instanceof CwGLSurfaceCamera) {
            ((CwGLSurfaceCamera) preview).resumeCameraPreview();
        } else {
            ((CwSurfaceCamera) preview).startCameraPreview();
        }
    }

    /**
     * Asks for a copy of the next frame drawn, given to {@link Callback#onCameraCapture}. Only the GL
     * preview draws frames itself; the plain one gives none.
     */
    public void requestCapture() {
        if (preview instanceof CwGLSurfaceCamera) {
            ((CwGLSurfaceCamera) preview).requestCapture();
        }
    }

    public int getFacing() {
        return preview.getFacing();
    }

    public void setFacing(int facing) {
        preview.setFacing(facing);
    }

    public int getDisplayOrientation() {
        return preview.getDisplayOrientation();
    }

    /**
     * The preview size, 640x480 until the camera has given its own.
     */
    public Size getResolutionSize() {
        Size size = preview.getResolutionSize();
        return size == null ? Constants.DEFAULT_PREVIEW_RESOLUTION_SIZE : size;
    }

    public int getPreviewAngle() {
        return preview.getPreviewAngle();
    }

    public int getPreviewMirror() {
        return preview.getPreviewMirror();
    }

    /**
     * Shows the preview as a circle on the colour colorResId: clipped to its outline from Android
     * 5, under the mask drawable (maskDrawable, else maskResId) before that.
     */
    public void roundPreview(int maskResId, int colorResId, Drawable maskDrawable) {
        setBackgroundResource(colorResId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            setClipToOutline(true);
        } else if (maskDrawable != null) {
            getMaskView().setImageDrawable(maskDrawable);
        } else {
            getMaskView().setImageResource(maskResId);
        }
    }

    /**
     * Before Android 5, where the mask drawable makes the preview round, shows the mask drawn in
     * the current flash colour.
     */
    public void setLowAndroidVersionMask(int maskResId, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getMaskView().setImageResource(maskResId);
            setBackgroundColor(color);
        }
    }

    private ImageView getMaskView() {
        if (maskView == null) {
            maskView = new ImageView(getContext());
            maskView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return maskView;
    }

    /**
     * Each preview frame, before the callbacks get it. format is 5 (NV21) or -1 (YV12); angle and
     * mirror are the codes 0 to 3.
     */
    protected void onPreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror) {
        for (Callback callback : callbacks) {
            callback.onPreviewFrame(this, data, width, height, format, angle, mirror);
        }
        processPreviewFrame(data, width, height, angle, mirror, format);
    }

    /**
     * Each preview frame, after the callbacks got it, for subclasses that detect on it.
     */
    protected void processPreviewFrame(byte[] data, int width, int height, int angle, int mirror, int format) {
    }

    /**
     * Receives the events of the camera view inside.
     */
    public class CallbackBridge {

        public void onCameraOpened() {
            for (Callback callback : callbacks) {
                callback.onCameraOpened(CwCameraView.this);
            }
        }

        public void onCameraClosed() {
            for (Callback callback : callbacks) {
                callback.onCameraClosed(CwCameraView.this);
            }
        }

        public void onPictureTaken(byte[] data) {
            for (Callback callback : callbacks) {
                callback.onPictureTaken(CwCameraView.this, data);
            }
        }

        public void onPreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror) {
            CwCameraView.this.onPreviewFrame(data, width, height, format, angle, mirror);
        }

        /**
         * @param bgr    the drawn frame, 3 bytes a pixel in B, G, R order, top row first
         * @param pixels the same frame as read from GL, bottom row first
         */
        public void onCameraCapture(byte[] bgr, int[] pixels, int width, int height) {
            for (Callback callback : callbacks) {
                callback.onCameraCapture(bgr, pixels, width, height);
            }
        }
    }

    /**
     * Camera events; override the ones wanted.
     */
    public abstract static class Callback {

        public void onCameraOpened(CwCameraView cameraView) {
        }

        public void onCameraClosed(CwCameraView cameraView) {
        }

        public void onPictureTaken(CwCameraView cameraView, byte[] data) {
        }

        public void onCameraCapture(byte[] bgr, int[] pixels, int width, int height) {
        }

        public void onPreviewFrame(CwCameraView cameraView, byte[] data, int width, int height, int format, int angle, int mirror) {
        }
    }
}
