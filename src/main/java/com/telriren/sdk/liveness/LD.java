package com.telriren.sdk.liveness;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.telriren.sdk.liveness.constants.STResultCode;
import com.telriren.sdk.liveness.model.Location;
import com.telriren.sdk.liveness.model.STResult;
import com.telriren.sdk.liveness.model.config.DetectorConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.Key;

/**
 * The liveness detector behind STLiveness. The engine (the llvmliveness library, the n... natives)
 * holds the licence, the models and the frame analysis; LD runs the session around it:
 * 1. init: the engine takes the licence and model paths and, once it accepts them, keeps its
 *    session in handle. The online challenge (ModelCheckTask) goes to the server as upload 1;
 *    the server's answer (onlineCallback) carries the session's settings, then onInit reports 0.
 * 2. start: each motion of the settings in turn (dispatchStage, StageErrorReporter timeout),
 *    passed when the engine sees it in the frames given to input.
 * 3. the colour stage (DetectionStarter, FrameTicker), with the configured colours.
 * 4. the engine's record of the session goes to the server as upload 2; the answer ends the
 *    session with its result.
 * Frames, timers and answers are handled on the main thread; the challenge runs on a StageWorker.
 */
public class LD {

    static boolean supported = STLiveness.loadLLVM();

    EventDispatcher eventDispatcher;
    Config config = new Config();
    KeyProvider keyProvider;
    int colorIndex;
    int currentColor;

    /** The engine's session; the engine sets it when it accepts the licence and the models. */
    long handle;

    final OnlineCallback onlineCallback = new OnlineCallback() {
        @Override
        public void call(final byte[] validateBytes) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAnswer(validateBytes);
                }
            });
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StageWorker worker;
    private volatile boolean stopped;
    private boolean ready;
    private boolean started;
    private boolean uploading;
    private int motionIndex = -1;

    LD(final Context context) {
        keyProvider = new KeyProvider() {
            private KeyManager keys;

            @Override
            public Key getKey() {
                if (keys == null) {
                    keys = new KeyManager(context);
                    keys.generateKey();
                }
                return keys.getPublicKey();
            }
        };
    }

    void setEventDispatcher(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    boolean isStopped() {
        return stopped;
    }

    void init(DetectorConfig detectorConfig) {
        E.acquire();
        int code = nc(detectorConfig);
        if (code != 0) {
            eventDispatcher.dispatchInitError(code);
            return;
        }
        begin();
    }

    /** Runs the online challenge of a session that the engine holds. */
    void begin() {
        worker = new StageWorker(this);
        worker.post(new ModelCheckTask(this));
    }

    void setTargetRect(Rect rect) {
        nst(rect.left, rect.top, rect.right, rect.bottom);
    }

    void start() {
        if (ready && !started && !stopped) {
            started = true;
            nextStage();
        }
    }

    void input(byte[] data, int format, int width, int height, int orientation) {
        if (!started || uploading || stopped || data == null) {
            return;
        }
        int motion = motionIndex < config.motions.length ? config.motions[motionIndex] : 0;
        // status, event, face count, then a box (left, top, right, bottom) per face
        int[] found = nf(data, format, width, height, orientation, motion);
        if (found == null) {
            reportError(STResultCode.INVALID_INPUT_DATA);
            return;
        }
        Location[] faces = new Location[found[2]];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new Location(found[3 + 4 * i], found[4 + 4 * i], found[5 + 4 * i], found[6 + 4 * i]);
        }
        eventDispatcher.dispatchQualityStatus(found[0]);
        eventDispatcher.dispatchFaceCount(faces.length);
        eventDispatcher.dispatchFaceRect(faces);
        if (found[1] == 1) {
            nextStage();
        } else if (found[1] == 2) {
            CountdownManager.getInstance().cancelAll();
            uploading = true;
            upload(2, ngp());
        } else if (found[1] != 0) {
            reportError(found[1]);
        }
    }

    // events of the engine: 1 the asked motion was seen, 2 the colour stage is recorded, else an error code

    private void nextStage() {
        motionIndex++;
        if (motionIndex < config.motions.length) {
            int motion = config.motions[motionIndex];
            eventDispatcher.dispatchStage(motion, config.motions);
            handler.post(new StageErrorReporter(this, motion));
        } else {
            handler.post(new DetectionStarter(this));
        }
    }

    /** Called by the engine, too, when it has data for the server. */
    void upload(int stage, byte[] data) {
        eventDispatcher.dispatchUpload(stage, data);
    }

    private void onAnswer(byte[] answer) {
        if (stopped) {
            return;
        }
        if (uploading) {
            reportResult(ResultCodes.create(nvr(answer), config.message));
        } else if (!ready) {
            CountdownManager.getInstance().cancelAll();
            try {
                config = new Config(new JSONObject(nvc(answer)));
            } catch (Exception e) {
                reportError(STResultCode.INVALID_INPUT_DATA);
                return;
            }
            ready = true;
            eventDispatcher.dispatchInitError(0);
        }
    }

    void reportError(int code) {
        reportResult(ResultCodes.create(code, config.message));
    }

    void reportResult(STResult result) {
        if (stopped) {
            return;
        }
        stopped = true;
        CountdownManager.getInstance().cancelAll();
        eventDispatcher.dispatchResult(result);
    }

    void noosr(STResult result) {
        eventDispatcher.dispatchOptionalResult(result);
    }

    void destroy() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        CountdownManager.getInstance().cancelAll();
        if (worker != null) {
            worker.quit();
        }
        nd();
        E.release();
    }

    /** The session's settings, as the server's answer to the challenge gives them. */
    static class Config {
        int[] motions = new int[0];
        int[] colors = new int[0];
        long stageTimeout;
        long colorTimeout;
        String message = "";

        Config() {
        }

        Config(JSONObject scene) throws JSONException {
            motions = ints(scene.getJSONArray("motions"));
            colors = ints(scene.getJSONArray("colors"));
            stageTimeout = scene.getLong("stageTimeout");
            colorTimeout = scene.getLong("colorTimeout");
            message = scene.optString("message");
        }

        private static int[] ints(JSONArray array) throws JSONException {
            int[] values = new int[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getInt(i);
            }
            return values;
        }
    }

    /** Gives the device key that the engine builds the online challenge from. */
    interface KeyProvider {
        Key getKey();
    }

    // the engine

    /** Takes the licence and the model paths; 0 when it accepts them, else the init error code. */
    private native int nc(DetectorConfig config);

    /** Forgets the session's challenge, stages and records. */
    native void nr();

    /** Makes the challenge from the key and hands it to upload(1, ...); 0, or an error code. */
    native int ngc(byte[] key);

    /** Checks the answer to the challenge; the session's settings as JSON, or null. */
    private native String nvc(byte[] answer);

    private native void nst(int left, int top, int right, int bottom);

    private native int[] nf(byte[] data, int format, int width, int height, int orientation, int motion);

    /** Starts the colour stage with currentColor. */
    native void nstc();

    /** Shows the next colour; 0 ends the colour stage. */
    native void nswc(int color);

    /** The record of the session for upload 2. */
    private native byte[] ngp();

    /** Checks the server's answer to upload 2; the result code. */
    private native int nvr(byte[] answer);

    private native void nd();

}
