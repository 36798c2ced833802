package com.telriren.liveness.cw.st.widget.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.TextureView;

import java.io.IOException;

/**
 * Shows a SenseCamera's preview, scaled to fill the view.
 */
public class SenseCameraPreview extends TextureView implements TextureView.SurfaceTextureListener {

    private SenseCamera camera;

    public SenseCameraPreview(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /** Starts the camera's preview here, at once or when the view's surface is ready. */
    public void start(SenseCamera camera) throws IOException {
        this.camera = camera;
        if (isAvailable()) {
            camera.startPreview(getSurfaceTexture());
        }
    }

    /** The preview as shown; autoScale keeps the view's size, else the size of the camera frames. */
    public Bitmap getCameraDrawingCache(boolean autoScale) {
        Size shown = shownFrameSize();
        return autoScale || shown == null ? getBitmap() : getBitmap(shown.getWidth(), shown.getHeight());
    }

    /**
     * Maps a rectangle of this view to the camera frame. A portrait view shows the landscape frame
     * turned upright and mirrored (the front camera), which swaps the frame's x and y.
     */
    public Rect convertViewRectToCameraPreview(Rect viewRect) {
        Size shown = shownFrameSize();
        if (viewRect == null || shown == null || getWidth() == 0 || getHeight() == 0) {
            return viewRect;
        }
        float scaleX = shown.getWidth() / (float) getWidth();
        float scaleY = shown.getHeight() / (float) getHeight();
        Rect rect = new Rect((int) (viewRect.left * scaleX), (int) (viewRect.top * scaleY),
                (int) (viewRect.right * scaleX), (int) (viewRect.bottom * scaleY));
        return isPortrait() ? new Rect(rect.top, rect.left, rect.bottom, rect.right) : rect;
    }

    private boolean isPortrait() {
        return getHeight() > getWidth();
    }

    private Size shownFrameSize() {
        if (camera == null) {
            return null;
        }
        Size size = camera.getPreviewSize();
        return isPortrait() ? new Size(size.getHeight(), size.getWidth()) : size;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            try {
                camera.startPreview(surface);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
