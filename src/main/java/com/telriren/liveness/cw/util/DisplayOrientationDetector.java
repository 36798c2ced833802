package com.telriren.liveness.cw.util;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Monitors the value returned from {@link Display#getRotation()}.
 */
public abstract class DisplayOrientationDetector {

    /**
     * Mapping from Surface.Rotation_n to degrees.
     */
    static final SparseIntArray orientationMap = new SparseIntArray();
    static {
        // Unmapped rotation values read back as 0 from SparseIntArray.get.
        orientationMap.put(Surface.ROTATION_0, 0);
        orientationMap.put(Surface.ROTATION_90, 90);
        orientationMap.put(Surface.ROTATION_180, 180);
        orientationMap.put(Surface.ROTATION_270, 270);
    }

    /**
     * Default orientation is portrait
     */
    private int lastOrientation = 0;

    private final OrientationEventListener orientationListener;

    Display display;

    public DisplayOrientationDetector(Context context) {
        orientationListener = new OrientationEventListener(context) {

            // Starts at -1 so the first valid sensor event always dispatches.
            private int lastRotation = -1;   // 用于记录上一次转向的位置

            @Override
            public void onOrientationChanged(int orientationangle) {
                // Read once so the null check and getRotation use the same reference even if
                // disable() clears the field meanwhile.
                Display currentDisplay = display;
                if (orientationangle == ORIENTATION_UNKNOWN || currentDisplay == null) {
                    return;
                }
                final int rotation = currentDisplay.getRotation();
                // The sensor fires continuously; only a change of display rotation, not of the raw
                // angle, is reported.
                if (lastRotation != rotation) {
                    lastRotation = rotation;
                    dispatchOrientation(orientationMap.get(rotation));   // 转向角度
                }
            }
        };
    }

    /**
     * Enables detection of display orientation.
     *
     * @param display Display
     */
    public void enable(Display display) {
        if (display == null) {
            return;
        }
        this.display = display;
        orientationListener.enable();
        // Reports the current rotation at once. The listener's lastRotation is not updated here,
        // so the next sensor event can report the same angle again.
        dispatchOrientation(orientationMap.get(display.getRotation()));
    }

    /**
     * Disables detection of display orientation.
     */
    public void disable() {
        orientationListener.disable();
        display = null;
    }

    /**
     * Returns last detected display orientation.
     *
     * @return The last detected display orientation.
     */
    public int getLastKnownDisplayOrientation() {
        return lastOrientation;
    }


    void dispatchOrientation(int orientation) {
        lastOrientation = orientation;
        onDisplayOrientationChanged(lastOrientation);
    }

    /**
     * Called when display orientation is changed.
     *
     * @param displayOrientation One of 0, 90, 180, and 270.
     */
    public abstract void onDisplayOrientationChanged(int displayOrientation);

}
