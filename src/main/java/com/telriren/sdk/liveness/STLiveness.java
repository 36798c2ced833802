/*
 * Public entry point that wires an LD detector to an EventDispatcher. init() validates support and
 * config, builds a new detector, attaches the dispatcher and listener, then initializes the
 * detector; input(), setTargetRect() and start() forward to it, and destroy() tears both down.
 * Before init, setTargetRect() and start() throw IllegalStateException while input() is silently
 * dropped.
 */
package com.telriren.sdk.liveness;

import android.content.Context;
import android.graphics.Rect;

import com.telriren.sdk.liveness.model.STException;
import com.telriren.sdk.liveness.model.config.DetectorConfig;

public class STLiveness {

    private EventDispatcher eventDispatcher;
    private LD detector;
    private static boolean isLoadLLVM = false;

    static {
        // The flag is cleared right after the load attempt, so the next loadLLVM() call runs
        // System.loadLibrary again instead of returning the stored outcome.
        isLoadLLVM = loadLLVM();
        isLoadLLVM = false;
    }

    public STLiveness() {
        eventDispatcher = new EventDispatcher();
    }

    public static boolean loadLLVM() {
        if (!isLoadLLVM) {
            try {
                System.loadLibrary("llvmliveness");
                isLoadLLVM = true;
            } catch (UnsatisfiedLinkError e) {

            }
        }
        return isLoadLLVM;
    }

    public void init(Context ctx, DetectorConfig config,
                     OnLivenessListener listener) {
        // Failures here reach onInit synchronously on the calling thread, not through the
        // dispatcher, and no detector is created.
        if (!LD.supported) {
            listener.onInit(ResultCodes.unsupportedArch);
            return;
        }
        try {
            config.check();
        } catch (STException e) {
            e.printStackTrace();
            listener.onInit(ResultCodes.create(e.getCode(), e.getLocalizedMessage()));
            return;
        }
        this.detector = new LD(ctx);
        // destroy() nulls the dispatcher, so it is rebuilt here to allow init after destroy.
        if (eventDispatcher == null) {
            eventDispatcher = new EventDispatcher();
        }
        // Dispatcher and listener are in place before detector.init runs.
        eventDispatcher.attach(ctx, detector);
        eventDispatcher.setListener(listener);
        this.detector.init(config);
    }

    public void input(byte[] data, int format, int width, int height, int orientation) {
        if (detector != null) {
            detector.input(data, format, width, height, orientation);
        }
    }

    public void setTargetRect(Rect rect) {
        if (detector != null) {
            detector.setTargetRect(rect);
        } else {
            throw new IllegalStateException("Please call init(...) first.");
        }
    }

    public void start() {
        if (detector != null) {
            detector.start();
        } else {
            throw new IllegalStateException("Please call init(...) first.");
        }
    }

    /**
     * The dispatcher is detached first so queued callbacks are cancelled before the detector is
     * destroyed; with both references null, start and setTargetRect throw until init runs again.
     */
    public void destroy() {
        if (eventDispatcher != null) {
            eventDispatcher.detach();
            eventDispatcher = null;
        }
        if (detector != null) {
            detector.destroy();
            this.detector = null;
        }
    }

    public static String getVersion() {
        return "";
    }

}
