package cn.cloudwalk.sdk.gldisplay;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the vendor's GL frame surface (the view the GL display renders into). Here a plain
 * View: CWGLDisplay redraws it when a frame is rendered; it draws nothing itself.
 */
public class GLFrameSurface extends View {

    public GLFrameSurface(Context context) {
        super(context);
    }
}
