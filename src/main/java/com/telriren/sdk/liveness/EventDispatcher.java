/*
 * Forwards detector events to an OnLivenessListener on the Android main thread. Each dispatch
 * method checks the listener before posting a Runnable to a main-looper Handler, then checks it
 * again when the Runnable runs, because detach() may clear it in between. attach() links this
 * dispatcher and an LD both ways, setListener() supplies the receiver, and detach() drops the
 * listener and every pending post.
 */
package com.telriren.sdk.liveness;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telriren.sdk.liveness.constants.STLivenessStage;
import com.telriren.sdk.liveness.constants.STMotion;
import com.telriren.sdk.liveness.model.Location;
import com.telriren.sdk.liveness.model.STResult;

public class EventDispatcher {

    /**
     * Bound to the main looper, so every listener callback runs on the main thread whichever
     * thread called the dispatch method.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * volatile because it is written by setListener and detach and read both on the calling thread
     * and inside posted Runnables on the main thread.
     */
    private volatile OnLivenessListener listener;
    private LD detector;

    public EventDispatcher() {
    }

    /**
     * The context is unused; the detector is given this dispatcher so it can report events back
     * through it, and a null detector is stored but not registered.
     */
    public void attach(Context ctx, LD detector) {
        this.detector = detector;
        if (this.detector != null) {
            this.detector.setEventDispatcher(this);
        }
    }

    public void dispatchFaceRect(final Location[] faceRects) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && detector != null) {
                        // Rectangles are delivered only while detector.isStopped() returns true
                        // and the array is non-null; otherwise the post ends without a callback.
                        if (detector.isStopped() && faceRects != null) {
                            listener.onUpdateFaceRect(faceRects);
                        }
                    }
                }
            });
        }
    }

    public void dispatchFaceCount(final int count) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUpdateFaceCount(count);
                    }
                }
            });
        }
    }

    public void dispatchQualityStatus(final int status) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUpdateQualityStatus(status);
                    }
                }
            });
        }
    }

    /**
     * Maps the motion constant in stage to the matching STLivenessStage subclass; a value matching
     * none of BLINK, MOUTH, NOD or YAW is silently dropped.
     */
    public void dispatchStage(final int stage, final int[] motions) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        switch (stage) {
                            case STMotion.BLINK:
                                listener.onUpdateStage(new STLivenessStage.BLINK(stage, motions));
                                break;
                            case STMotion.MOUTH:
                                listener.onUpdateStage(new STLivenessStage.MOUTH(stage, motions));
                                break;
                            case STMotion.NOD:
                                listener.onUpdateStage(new STLivenessStage.NOD(stage, motions));
                                break;
                            case STMotion.YAW:
                                listener.onUpdateStage(new STLivenessStage.YAW(stage, motions));
                                break;

                        }
                    }
                }
            });
        }
    }

    /**
     * stageColor is passed through unchanged; FrameTicker has already forced its alpha bits to
     * opaque.
     */
    public void dispatchColorStage(final int stageColor, final int index, final int[] colors) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUpdateStage(new STLivenessStage.COLOR(stageColor, index, colors));
                    }
                }
            });
        }
    }

    public void dispatchResult(final STResult result) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    public void dispatchOptionalResult(final STResult resultOptional) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onOptionalServerResult(resultOptional);
                    }
                }
            });
        }
    }

    public void setListener(OnLivenessListener listener) {
        this.listener = listener;
    }

    /**
     * The raw code is wrapped by ResultCodes.createInitError before onInit is called.
     */
    public void dispatchInitError(final int code) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInit(ResultCodes.createInitError(code));
                    }
                }
            });
        }
    }

    /**
     * Hands the listener the detector's onlineCallback along with the data; if the detector is
     * null when the Runnable runs, nothing is delivered.
     */
    public void dispatchUpload(final int requestCode, final byte[] data) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && detector != null) {
                        listener.uploadData(requestCode, data, detector.onlineCallback);
                    }
                }
            });
        }
    }

    /**
     * Clearing the listener stops new posts and removing all callbacks cancels queued ones; any
     * Runnable that still runs finds the listener null.
     */
    public void detach() {
        listener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
    }

}
