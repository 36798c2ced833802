/*
 * STAND-IN for the liveness engine of the native library llvmliveness (the vendor's engine, which
 * can't be had here). stubs/native/llvmliveness.c implements the natives of LD, E, STResult and
 * STException and hands their work to this class. It does the work from its input: it checks that
 * the model files exist, finds faces in the frames, gives their quality status, sees the asked
 * motion, records the colour stage, makes the online challenge from the key bytes and checks the
 * server's answers. It can verify no licence: it refuses every licence with the engine's licence
 * init code 6005 (load licence failed), so no session is ever opened by it.
 */
package llvmliveness;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.telriren.sdk.liveness.model.STResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LivenessEngine {

    private static final int INVALID_INPUT_DATA = 1040;
    private static final int SAMPLE_COLOR_FAILED = 1050;
    private static final int OTHER_ERROR = 1100;
    private static final int LOAD_LICENSE_FAILED = 6005;
    private static final int BLINK = 1, MOUTH = 2, NOD = 4, YAW = 8;

    private static final Map<Long, Session> sessions = new HashMap<>();

    private LivenessEngine() {
    }

    /** The last release of the engine (E.ndi) frees every session. */
    public static synchronized void stop() {
        sessions.clear();
    }

    /** Detector creation: the models must exist; then the licence, which is always refused. */
    public static int create(Parcelable detectorConfig) {
        Parcel parcel = Parcel.obtain();
        Parcel models = Parcel.obtain();
        try {
            detectorConfig.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            parcel.readString();
            Parcelable modelsConfig = parcel.readParcelable(detectorConfig.getClass().getClassLoader());
            modelsConfig.writeToParcel(models, 0);
            models.setDataPosition(0);
            for (int i = 0; i < 5; i++) {
                String path = models.readString();
                if (path == null || !new File(path).isFile()) {
                    return OTHER_ERROR;
                }
            }
            return LOAD_LICENSE_FAILED;
        } finally {
            parcel.recycle();
            models.recycle();
        }
    }

    private static Session session(long handle) {
        Session session = sessions.get(handle);
        if (session == null) {
            session = new Session();
            sessions.put(handle, session);
        }
        return session;
    }

    public static synchronized void reset(long handle) {
        sessions.put(handle, new Session());
    }

    public static synchronized void close(long handle) {
        sessions.remove(handle);
    }

    /** The challenge: 16 random bytes, then the SHA-256 of the key. */
    public static synchronized byte[] challenge(long handle, byte[] key) {
        byte[] challenge = new byte[48];
        new SecureRandom().nextBytes(challenge);
        System.arraycopy(sha256(key), 0, challenge, 16, 32);
        session(handle).challenge = challenge;
        return challenge;
    }

    /** An answer is the SHA-256 of the challenge followed by the session's settings (JSON). */
    public static synchronized String scene(long handle, byte[] answer) {
        byte[] challenge = session(handle).challenge;
        if (challenge == null || answer == null || answer.length <= 32
                || !Arrays.equals(sha256(challenge), Arrays.copyOf(answer, 32))) {
            return null;
        }
        return new String(answer, 32, answer.length - 32, StandardCharsets.UTF_8);
    }

    public static synchronized void target(long handle, int left, int top, int right, int bottom) {
        session(handle).target = new int[]{left, top, right, bottom};
    }

    /** nstc starts the colour stage with its first colour, nswc(c) shows the next, nswc(0) ends it. */
    public static synchronized void color(long handle, int color, boolean first) {
        Session session = session(handle);
        if (first) {
            session.colors.clear();
        }
        if (color != 0) {
            session.colors.put(color, null);
        }
        session.color = color;
        session.colorEnded = !first && color == 0;
    }

    /**
     * Looks for faces in a frame: pixels whose luma differs from the frame border's, grouped by
     * runs of columns. Gives {status, event, face count, left, top, right, bottom per face}, or null
     * when the data does not hold the frame. Event 1: the asked motion was seen; 2: the ended colour
     * stage has a sample of every colour; else an error code.
     */
    public static synchronized int[] frame(long handle, byte[] data, int format, int width, int height,
                                           int orientation, int motion) {
        int pixelBytes = format == 4 ? 4 : format == 5 ? 3 : 1;
        int size = format == 0 || format > 3 ? width * height * pixelBytes : width * height * 3 / 2;
        if (data == null || format < 0 || format > 5 || width < 3 || height < 3 || data.length < size) {
            return null;
        }
        Frame frame = new Frame(data, pixelBytes, width, height);
        Session session = session(handle);
        session.frames++;
        int[] target = session.target != null ? session.target : new int[]{0, 0, width, height};
        int[] boxes = frame.faces();
        int count = boxes.length / 4;
        int status = count == 0 ? 1 : count > 1 ? 19 : frame.status(boxes, target);
        int event = 0;
        if (status == 0 && motion != 0) {
            event = session.motion(motion, frame.measures(boxes, orientation)) ? 1 : 0;
        }
        if (session.color != 0 && status == 0) {
            session.colors.put(session.color, (int) frame.mean(boxes[0], boxes[1], boxes[2], boxes[3]));
        }
        if (session.colorEnded) {
            session.colorEnded = false;
            event = session.colors.containsValue(null) ? SAMPLE_COLOR_FAILED : 2;
        }
        int[] found = new int[3 + boxes.length];
        found[0] = status;
        found[1] = event;
        found[2] = count;
        System.arraycopy(boxes, 0, found, 3, boxes.length);
        return found;
    }

    /** The record of the session that goes to the server as the second upload. */
    public static synchronized byte[] record(long handle) {
        Session session = session(handle);
        try {
            JSONObject colors = new JSONObject();
            for (Map.Entry<Integer, Integer> sample : session.colors.entrySet()) {
                colors.put(Integer.toHexString(sample.getKey()), sample.getValue());
            }
            JSONObject record = new JSONObject()
                    .put("challenge", Base64.encodeToString(session.challenge, Base64.NO_WRAP))
                    .put("frames", session.frames)
                    .put("motions", new JSONArray(session.passed))
                    .put("colors", colors);
            session.record = record.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            session.record = new byte[0];
        }
        return session.record;
    }

    /** The server's answer to the record is its SHA-256: 0, else invalid input data. */
    public static synchronized int verdict(long handle, byte[] answer) {
        byte[] record = session(handle).record;
        return record != null && Arrays.equals(sha256(record), answer) ? 0 : INVALID_INPUT_DATA;
    }

    // STResult and STException

    public static String describe(STResult result) {
        return "STResult{code=" + result.code + ", message=" + result.message + ", businessId=" + result.businessId + "}";
    }

    public static void write(STResult result, Parcel parcel) {
        parcel.writeInt(result.code);
        parcel.writeString(result.message);
    }

    public static void read(STResult result, Parcel parcel) {
        result.code = parcel.readInt();
        result.message = parcel.readString();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Session {
        byte[] challenge;
        byte[] record;
        int[] target;
        int frames;
        int color;
        boolean colorEnded;
        final Map<Integer, Integer> colors = new LinkedHashMap<>();
        final List<Integer> passed = new ArrayList<>();
        int askedMotion;
        double[] baseline;

        /** The first good frame of a motion is its baseline; a later one that differs enough passes it. */
        boolean motion(int motion, double[] measures) {
            if (askedMotion != motion) {
                askedMotion = motion;
                baseline = measures;
                return false;
            }
            // measures: eye half luma, mouth half luma, centre along the face, across it, face size
            boolean seen = motion == BLINK ? Math.abs(measures[0] - baseline[0]) > 25
                    : motion == MOUTH ? Math.abs(measures[1] - baseline[1]) > 25
                    : motion == NOD ? Math.abs(measures[2] - baseline[2]) > 0.15 * baseline[4]
                    : motion == YAW && Math.abs(measures[3] - baseline[3]) > 0.15 * baseline[4];
            if (seen) {
                passed.add(motion);
                askedMotion = 0;
            }
            return seen;
        }
    }

    private static final class Frame {
        final byte[] data;
        final int pixelBytes;
        final int width;
        final int height;
        final int background;

        Frame(byte[] data, int pixelBytes, int width, int height) {
            this.data = data;
            this.pixelBytes = pixelBytes;
            this.width = width;
            this.height = height;
            long sum = 0;
            for (int x = 0; x < width; x++) {
                sum += luma(x, 0) + luma(x, height - 1);
            }
            for (int y = 0; y < height; y++) {
                sum += luma(0, y) + luma(width - 1, y);
            }
            background = (int) (sum / (2 * (width + height)));
        }

        /** GRAY8 and the YUV formats start with the luma plane; BGR(A) pixels are weighed. */
        int luma(int x, int y) {
            int i = (y * width + x) * pixelBytes;
            if (pixelBytes == 1) {
                return data[i] & 255;
            }
            return ((data[i] & 255) + 2 * (data[i + 1] & 255) + (data[i + 2] & 255)) / 4;
        }

        boolean isFace(int x, int y) {
            return Math.abs(luma(x, y) - background) > 40;
        }

        /** Boxes (left, top, right, bottom) of the runs of columns holding face pixels, 3 px or more. */
        int[] faces() {
            int[] boxes = new int[0];
            int start = -1, top = height, bottom = -1;
            for (int x = 0; x <= width; x++) {
                int columnTop = -1, columnBottom = -1;
                for (int y = 0; x < width && y < height; y++) {
                    if (isFace(x, y)) {
                        columnTop = columnTop < 0 ? y : columnTop;
                        columnBottom = y;
                    }
                }
                if (columnTop >= 0) {
                    start = start < 0 ? x : start;
                    top = Math.min(top, columnTop);
                    bottom = Math.max(bottom, columnBottom);
                } else if (start >= 0) {
                    if (x - start >= 3 && bottom - top >= 2) {
                        boxes = Arrays.copyOf(boxes, boxes.length + 4);
                        System.arraycopy(new int[]{start, top, x, bottom + 1}, 0, boxes, boxes.length - 4, 4);
                    }
                    start = -1;
                    top = height;
                    bottom = -1;
                }
            }
            return boxes;
        }

        double mean(int left, int top, int right, int bottom) {
            long sum = 0;
            for (int y = top; y < bottom; y++) {
                for (int x = left; x < right; x++) {
                    sum += luma(x, y);
                }
            }
            return sum / (double) Math.max(1, (right - left) * (bottom - top));
        }

        /** Quality of one face against the target: position, distance, light (STFaceStatus). */
        int status(int[] box, int[] target) {
            int centerX = (box[0] + box[2]) / 2, centerY = (box[1] + box[3]) / 2;
            int faceWidth = box[2] - box[0], targetWidth = target[2] - target[0];
            double light = mean(box[0], box[1], box[2], box[3]);
            return centerY < target[1] ? 9 : centerY > target[3] ? 10
                    : centerX < target[0] ? 11 : centerX > target[2] ? 12
                    : faceWidth < targetWidth * 0.4 ? 7 : faceWidth > targetWidth ? 8
                    : light < 40 ? 14 : light > 220 ? 15 : 0;
        }

        /** The orientation (STImageOrientation) is the side of the frame that the top of the face points to. */
        double[] measures(int[] box, int orientation) {
            int l = box[0], t = box[1], r = box[2], b = box[3], midX = (l + r) / 2, midY = (t + b) / 2;
            double[] halves = {mean(l, t, r, midY), mean(l, t, midX, b), mean(l, midY, r, b), mean(midX, t, r, b)};
            boolean upright = orientation % 2 == 0;
            return new double[]{halves[orientation & 3], halves[(orientation + 2) & 3],
                    upright ? midY : midX, upright ? midX : midY, upright ? b - t : r - l};
        }
    }
}
