package cn.cloudwalk.sdk.gldisplay;

/**
 * Stand-in for the vendor's GL display (a renderer that draws a frame, rotated and mirrored, on a
 * GLFrameSurface). It renders nothing: it checks the frame and asks the surface to redraw.
 */
public class CWGLDisplay {
    private volatile boolean released;

    /** @return 0 when the frame was handed to the surface, -1 when it is unusable or released */
    public int render(GLFrameSurface surface, int angle, boolean mirrorHorizontal, boolean mirrorVertical,
                      byte[] data, int width, int height, int format) {
        if (released || surface == null || data == null || width <= 0 || height <= 0) {
            return -1;
        }
        surface.postInvalidate();
        return 0;
    }

    public void release() {
        released = true;
    }
}
