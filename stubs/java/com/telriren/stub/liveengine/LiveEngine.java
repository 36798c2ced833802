package com.telriren.stub.liveengine;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

/**
 * Stand-in for the face liveness engine: the native library that CwApiLive loads last. Its C
 * side (stubs/native) hands every native call of CwNativeLive to the static method of the same
 * name here. It checks the model files it is given and refuses every licence at detector
 * creation; for a handle it is given it finds the face in each frame (the box of pixels that
 * differ from the frame's border), gives tips, passes a stage when the frames show its action,
 * keeps the best frame as JPEG and builds the result payload from the session it saw.
 */
public final class LiveEngine {
    static final int OK = 0, FRAME_ERR = 20000, FORMAT_ERR = 20001, NO_FACE = 20002, RANGE_ERR = 20005,
            UNAUTHORIZED = 20008, DETECT_MODEL_ERR = 20010, KEYPT_MODEL_ERR = 20011, QUALITY_MODEL_ERR = 20012,
            LIVENESS_MODEL_ERR = 20013, TRACK_MODEL_ERR = 20014;
    /** A pixel belongs to the face when its luma differs from the border's by more than this. */
    private static final int FACE_DIFF = 40;
    /** Share of the face width that a move, and of its size that a size change, must reach. */
    private static final float MOVE = 0.15f, SIZE_CHANGE = 0.15f;
    /** Brightness change of a face half (blink, mouth), frames held in prepare, a tint's strength. */
    private static final int HALF_CHANGE = 20, PREPARE_FRAMES = 3, TINT = 20, LIVENESS = 32;

    private static final ThreadLocal<Integer> lastError = new ThreadLocal<>();
    private static final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private static volatile boolean logger;
    /** The engine's own SM2 key pair for the type-7 payload, made once, and its index. */
    private static AsymmetricCipherKeyPair sm2Keys;
    private static final String SM2_KEY_INDEX = "1";

    private LiveEngine() {
    }

    private static int fail(int code) {
        lastError.set(code);
        return code;
    }

    private static Session session(long handle) {
        Session s = sessions.get(handle);
        if (s == null) {
            s = new Session();
            Session old = sessions.putIfAbsent(handle, s);
            if (old != null) s = old;
        }
        return s;
    }

    public static void enableLogger(boolean enable) {
        logger = enable;
    }

    public static int getLastErrorCode() {
        Integer code = lastError.get();
        return code == null ? OK : code;
    }

    /**
     * Opens each model file, then checks the licence. No licence can be verified here, so every
     * one is refused with the unauthorized code and no handle is made.
     */
    public static long cwCreateDetector(int type, String key, String packageName, String sdkKey, String methodKey,
                                        String appId, String detectModel, String keyptDetectModel,
                                        String keyptTrackModel, String qualityModel, String livenessModel) {
        String[] models = {detectModel, keyptDetectModel, keyptTrackModel, qualityModel, livenessModel};
        int[] errors = {DETECT_MODEL_ERR, KEYPT_MODEL_ERR, TRACK_MODEL_ERR, QUALITY_MODEL_ERR, LIVENESS_MODEL_ERR};
        for (int i = 0; i < models.length; i++) {
            try {
                if (models[i] == null || Files.readAllBytes(new File(models[i]).toPath()).length == 0) {
                    fail(errors[i]);
                    return 0;
                }
            } catch (Exception e) {
                fail(errors[i]);
                return 0;
            }
        }
        fail(UNAUTHORIZED);
        return 0;
    }

    public static void cwReleaseDetector(long handle) {
        sessions.remove(handle);
    }

    public static String cwGetVersionInfo(long handle) {
        fail(OK);
        return "liveness engine stand-in 7.9.6 (models live_models_7_9_6_20230802)";
    }

    public static void setLogAndSaveImage(long handle, boolean saveLog, String logPath, boolean saveImage) {
        Session s = session(handle);
        s.logPath = saveLog ? logPath : null;
    }

    public static float cwGetParam(long handle, String key) {
        Float value = session(handle).params.get(key);
        fail(value == null ? RANGE_ERR : OK);
        return value == null ? 0 : value;
    }

    public static int cwSetParam(long handle, String key, float value) {
        if (key == null) return fail(RANGE_ERR);
        session(handle).params.put(key, value);
        return fail(OK);
    }

    /** Stands in for the platform sign-in: a session needs every id it names. */
    public static int checkPlatformAuth(long handle, String appId, String sessionId, String flowId, String sceneId) {
        for (String id : new String[]{appId, sessionId, flowId, sceneId}) {
            if (id == null || id.trim().isEmpty()) return fail(UNAUTHORIZED);
        }
        return fail(OK);
    }

    public static void resetLivenessTarget(long handle) {
        Session s = session(handle);
        synchronized (s) {
            s.reset();
        }
    }

    public static Object cwVerifyBestImg(long handle) {
        Session s = session(handle);
        Map<String, Object> map = new HashMap<>();
        synchronized (s) {
            map.put("code", s.best == null ? NO_FACE : OK);
            map.put("score", s.best == null ? 0f : s.best.score);
        }
        return map;
    }

    public static Object cwFaceDetectTrack(long handle, byte[] data, int width, int height, int format, int angle,
                                           int mirror, int coord, int stage, long timestamp, int r, int g, int b,
                                           float alpha, int maxFaceNum, int ops) {
        Image image = Image.decode(data, width, height, format, angle, mirror);
        Map<String, Object> map = new HashMap<>();
        if (image == null) {
            map.put("errcode", fail(data == null ? FRAME_ERR : FORMAT_ERR));
            return map;
        }
        fail(OK);
        Session s = session(handle);
        synchronized (s) {
            Face face = image.findFace();
            // Without the liveness step (ops bit 32) the frame is only tracked: no stage.
            int code = s.track(image, face, (ops & LIVENESS) != 0 ? stage : 0, timestamp, r, g, b);
            int errcode = face == null && code == NO_FACE ? NO_FACE : OK;
            map.put("errcode", errcode);
            map.put("to_next_stage", code == NO_FACE ? 0 : code);
            int faces = face == null || maxFaceNum < 1 ? 0 : 1;
            map.put("nFace", faces);
            if (faces > 0) face.put(map, "cw_face_0_", s.faceId);
            s.log("stage " + stage + " faces " + faces + " code " + code);
        }
        return map;
    }

    /** The best frame of the session as JPEG (quality from frameLen, else compress_level) with its face box. */
    public static Object cwGetLivingImageSample(long handle, int type, int frameLen, int encryptType) {
        Session s = session(handle);
        synchronized (s) {
            Best best = s.best;
            if (best == null) {
                fail(NO_FACE);
                return null;
            }
            int quality = frameLen > 0 && frameLen <= 100 ? frameLen : (int) s.param("compress_level", 90);
            Map<String, Object> map = new HashMap<>();
            map.put("data", best.image.jpeg(quality));
            map.put("nChannels", 3);
            map.put("width", best.image.w);
            map.put("height", best.image.h);
            map.put("timestamp", best.timestamp);
            map.put("faceId", s.faceId);
            map.put("rect_x", best.face.x);
            map.put("rect_y", best.face.y);
            map.put("rect_width", best.face.w);
            map.put("rect_height", best.face.h);
            map.put("stage", best.stage);
            map.put("r", best.rgb[0]);
            map.put("g", best.rgb[1]);
            map.put("b", best.rgb[2]);
            best.face.putQuality(map, "_");
            fail(OK);
            return map;
        }
    }

    /** Passes only when every captured image shows a face. */
    public static Object cwScreenCheck(long handle, Object images) {
        Map<?, ?> input = (Map<?, ?>) images;
        int count = input.get("count") == null ? 0 : Integer.parseInt(input.get("count").toString());
        boolean passed = count > 0;
        for (int i = 0; i < count && passed; i++) {
            Image image = Image.decode((byte[]) input.get(i + "_data"), num(input.get(i + "_width")),
                    num(input.get(i + "_height")), num(input.get(i + "_format")), num(input.get(i + "_angle")),
                    num(input.get(i + "_mirror")));
            passed = image != null && image.findFace() != null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("errcode", fail(OK));
        map.put("check_passed", passed ? 1 : 0);
        return map;
    }

    private static int num(Object value) {
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    /**
     * The result payload: what the session saw, as Base64 text (MIME line breaks) of a JSON
     * object. code is 0 for a passed session. For encryptType 7 it is given as the fields
     * "encrypted payload,work key,public key,key index": the payload SM4-encrypted (as
     * cwSm4Enc) under a random work key (32 hex digits), the engine's SM2 public key as hex
     * (04||x||y) and that key's index.
     */
    public static String cwInfoToTheBackend(long handle, int encryptType, float riskScore, String extra, int kind,
                                            int code) {
        Session s = session(handle);
        StringBuilder json = new StringBuilder("{");
        synchronized (s) {
            json.append("\"result\":").append(code).append(",\"kind\":").append(kind)
                    .append(",\"encrypt\":").append(encryptType).append(",\"risk\":").append(riskScore)
                    .append(",\"frames\":").append(s.frames).append(",\"faces\":").append(s.faceFrames)
                    .append(",\"attacks\":").append(s.attacks).append(",\"stages\":").append(s.passed)
                    .append(",\"colors\":").append(s.colors.size());
            if (s.best != null) {
                Face f = s.best.face;
                json.append(",\"best\":{\"x\":").append(f.x).append(",\"y\":").append(f.y).append(",\"w\":")
                        .append(f.w).append(",\"h\":").append(f.h).append(",\"score\":").append(s.best.score)
                        .append('}');
            }
        }
        json.append(",\"extra\":\"").append(extra == null ? "" : extra.replace("\\", "\\\\").replace("\"", "\\\""))
                .append("\"}");
        String payload = Base64.getMimeEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
        if (encryptType == 7) {
            byte[] workKey = new byte[16];
            new SecureRandom().nextBytes(workKey);
            String key = Hex.toHexString(workKey);
            payload = cwSm4Enc(payload, key) + "," + key + "," + Hex.toHexString(
                    ((ECPublicKeyParameters) sm2Keys().getPublic()).getQ().getEncoded(false)) + "," + SM2_KEY_INDEX;
        }
        fail(OK);
        return payload;
    }

    private static synchronized AsymmetricCipherKeyPair sm2Keys() {
        if (sm2Keys == null) {
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1")),
                    new SecureRandom()));
            sm2Keys = generator.generateKeyPair();
        }
        return sm2Keys;
    }

    /**
     * SM4 (ECB, PKCS7) of org as hex. A 32-digit hex key is used as is; any other key is first
     * hashed with SM3 and its first 16 bytes used.
     */
    public static String cwSm4Enc(String org, String key) {
        try {
            byte[] k;
            if (key != null && key.matches("[0-9a-fA-F]{32}")) {
                k = Hex.decode(key);
            } else {
                SM3Digest sm3 = new SM3Digest();
                byte[] in = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
                sm3.update(in, 0, in.length);
                byte[] digest = new byte[32];
                sm3.doFinal(digest, 0);
                k = new byte[16];
                System.arraycopy(digest, 0, k, 0, 16);
            }
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
            cipher.init(true, new KeyParameter(k));
            byte[] in = (org == null ? "" : org).getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[cipher.getOutputSize(in.length)];
            int n = cipher.processBytes(in, 0, in.length, out, 0);
            n += cipher.doFinal(out, n);
            fail(OK);
            return Hex.toHexString(out, 0, n);
        } catch (Exception e) {
            fail(FORMAT_ERR);
            return null;
        }
    }

    /** Checks that a frame's data fits its format and size. */
    public static int cwCheckFrame(long handle, byte[] data, int width, int height, int format, int angle, int mirror,
                                   int coordMap, int stage, long timestamp, int r, int g, int b, float alpha) {
        if (data == null) return FRAME_ERR;
        return Image.fits(data, width, height, format == -1 ? 3 : format) ? OK : FORMAT_ERR; // YV12 is 4:2:0
    }

    /** One detector's state: parameters, the current stage and what the session has seen. */
    private static final class Session {
        final Map<String, Float> params = new ConcurrentHashMap<>();
        String logPath;
        int faceId;
        int frames, faceFrames, attacks;
        final List<Integer> passed = new ArrayList<>();
        final Set<Integer> colors = new HashSet<>();
        Best best;
        int stage = Integer.MIN_VALUE;
        Face previous;
        /** Per stage, the least and the most seen of: centre x, centre y, width, upper and lower half luma. */
        float[] min, max;
        int held;
        /** The face as last seen outside the flash stage, for its own colour. */
        Face own;
        boolean present, done, wentLeft, wentRight;
        long missingSince = -1;

        float param(String key, float fallback) {
            Float value = params.get(key);
            return value == null ? fallback : value;
        }

        void reset() {
            passed.clear();
            colors.clear();
            best = null;
            frames = faceFrames = attacks = 0;
            stage = Integer.MIN_VALUE;
            own = null;
        }

        void log(String line) {
            if (!logger || logPath == null || logPath.isEmpty()) return;
            try (FileWriter w = new FileWriter(new File(logPath, "live_engine.log"), true)) {
                w.write(line + "\n");
            } catch (Exception ignored) {
            }
        }

        /** Returns the stage result: 1 passed, 0 wait, 2..24 a tip, below 0 an attack, NO_FACE. */
        int track(Image image, Face face, int newStage, long timestamp, int r, int g, int b) {
            frames++;
            if (newStage != stage) {
                stage = newStage;
                previous = null;
                min = max = null;
                held = 0;
                done = wentLeft = wentRight = false;
                if (stage != 512) colors.clear();
            }
            if (face == null) {
                present = false;
                previous = null;
                held = 0;
                if (missingSince < 0) missingSince = timestamp;
                // In an action stage a face may vanish for face_missing_interval ms before it counts as lost.
                boolean lost = stage <= 1 || Math.abs(timestamp - missingSince) > param("face_missing_interval", 100);
                return lost ? NO_FACE : 0;
            }
            if (!present) faceId++;
            present = true;
            missingSince = -1;
            faceFrames++;
            Face last = previous;
            previous = face;
            if (stage != 512) own = face;
            int tip = tip(image, face);
            if (tip == 0) keepBest(image, face, timestamp, r, g, b);
            if (stage < 1 || done) return stage < 1 ? tip : 0;
            if (stage == 1) {
                held = tip == 0 && last != null && Math.abs(face.cx() - last.cx()) <= MOVE * last.w / 3
                        && Math.abs(face.cy() - last.cy()) <= MOVE * last.h / 3 ? held + 1 : 0;
                if (tip == 0 && last != null && held == 0) tip = 5;
                return tip != 0 ? tip : held + 1 >= PREPARE_FRAMES ? pass() : 0;
            }
            if (last != null && Math.hypot(face.cx() - last.cx(), face.cy() - last.cy()) > last.w) {
                attacks++;
                return -7; // the face jumped between two frames: another face or a replay
            }
            if (stage == 512) return flash(face, r, g, b);
            // An action shows as a move of the face from where it was earlier in the stage (turns,
            // nod, shake), a change of its size (move) or of its upper / lower half (blink, mouth).
            float[] now = {face.cx(), face.cy(), face.w, face.upper, face.lower};
            float t = MOVE * face.w;
            boolean left = min != null && now[0] <= max[0] - t, right = min != null && now[0] >= min[0] + t;
            wentLeft |= left;
            wentRight |= right;
            boolean shown;
            switch (stage) {
                case 2: shown = left; break;
                case 4: shown = right; break;
                case 32: shown = min != null && now[1] <= max[1] - t; break;
                case 64: shown = min != null && now[1] >= min[1] + t; break;
                case 256: shown = wentLeft && wentRight; break;
                case 1024: shown = min != null && (now[2] >= min[2] * (1 + SIZE_CHANGE) || now[2] <= max[2] * (1 - SIZE_CHANGE)); break;
                case 8: shown = min != null && Math.max(max[3], now[3]) - Math.min(min[3], now[3]) >= HALF_CHANGE; break;
                case 16:
                case 128: shown = min != null && Math.max(max[4], now[4]) - Math.min(min[4], now[4]) >= HALF_CHANGE; break;
                default: shown = false;
            }
            if (min == null) {
                min = now.clone();
                max = now.clone();
            }
            for (int i = 0; i < now.length; i++) {
                min[i] = Math.min(min[i], now[i]);
                max[i] = Math.max(max[i], now[i]);
            }
            return shown ? pass() : 0;
        }

        /** Size, brightness and position tips, 0 when the face is fit for a stage. */
        private int tip(Image image, Face face) {
            if (face.w < param("min_face", 0)) return 2;
            if (face.w > param("max_face", Integer.MAX_VALUE)) return 3;
            if (face.luma < 0.2f * 255) return 6;
            if (face.luma > param("max_brightness", 0.95f) * 255) return 7;
            if (Math.abs(face.cx() - image.w / 2f) > image.w / 6f) return 4;
            if (Math.abs(face.cy() - image.h / 2f) > image.h / 6f) return 8;
            return 0;
        }

        /**
         * Each flash colour passes once, when the face shows its tint (or none for white and black).
         * The tint is what the light does to the face's own colour: each channel of the face as
         * seen, divided by the same channel of its own colour, scaled so that the largest is 255.
         */
        private int flash(Face face, int r, int g, int b) {
            int color = (r << 16) | (g << 8) | b;
            float[] lit = {face.red, face.green, face.blue};
            if (own != null) {
                float[] base = {own.red, own.green, own.blue};
                for (int i = 0; i < 3; i++) lit[i] /= Math.max(1, base[i]);
                float top = Math.max(lit[0], Math.max(lit[1], lit[2]));
                for (int i = 0; i < 3; i++) lit[i] = top == 0 ? 0 : lit[i] * 255 / top;
            }
            float[] light = chroma(r, g, b), seen = chroma(lit[0], lit[1], lit[2]);
            float lightLen = length(light), seenLen = length(seen);
            float cos = lightLen == 0 || seenLen == 0 ? 0
                    : (light[0] * seen[0] + light[1] * seen[1] + light[2] * seen[2]) / (lightLen * seenLen);
            boolean shown = lightLen < TINT ? seenLen < TINT : seenLen >= TINT / 2f && cos > 0.8f;
            if (!shown && seenLen >= TINT && (lightLen < TINT || cos < 0)) {
                attacks++;
                return -20; // the face is lit by another colour than the screen's
            }
            if (!shown || colors.contains(color)) return 0;
            colors.add(color);
            return pass();
        }

        private int pass() {
            passed.add(stage);
            log("passed " + stage);
            held = 0;
            done = stage != 512; // the flash stage passes once per colour
            return 1;
        }

        private void keepBest(Image image, Face face, long timestamp, int r, int g, int b) {
            float score = face.confidence * face.clarity * (1 - face.occlusion)
                    * (1 - Math.abs(face.cx() - image.w / 2f) / image.w - Math.abs(face.cy() - image.h / 2f) / image.h);
            if (best == null || score > best.score) best = new Best(image, face, score, stage, timestamp, r, g, b);
        }
    }

    private static float[] chroma(float r, float g, float b) {
        float mean = (r + g + b) / 3;
        return new float[]{r - mean, g - mean, b - mean};
    }

    private static float length(float[] v) {
        return (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    private static final class Best {
        final Image image;
        final Face face;
        final float score;
        final int stage;
        final long timestamp;
        final int[] rgb;

        Best(Image image, Face face, float score, int stage, long timestamp, int r, int g, int b) {
            this.image = image;
            this.face = face;
            this.score = score;
            this.stage = stage;
            this.timestamp = timestamp;
            this.rgb = new int[]{r, g, b};
        }
    }

    /** A found face: its box in the upright image and the measures taken from it. */
    private static final class Face {
        int x, y, w, h;
        float luma, upper, lower, red, green, blue, confidence, clarity, occlusion;

        float cx() {
            return x + w / 2f;
        }

        float cy() {
            return y + h / 2f;
        }

        void put(Map<String, Object> map, String prefix, int faceId) {
            map.put(prefix + "detected", 1);
            map.put(prefix + "faceId", faceId);
            map.put(prefix + "faceRect.x", x);
            map.put(prefix + "faceRect.y", y);
            map.put(prefix + "faceRect.width", w);
            map.put(prefix + "faceRect.height", h);
            map.put(prefix + "keypt.nkeypt", 0);
            putQuality(map, prefix);
        }

        void putQuality(Map<String, Object> map, String prefix) {
            map.put(prefix + "quality.confidence", confidence);
            map.put(prefix + "quality.clarity", clarity);
            map.put(prefix + "quality.brightness", luma / 255f);
            map.put(prefix + "quality.occlusion", occlusion);
        }
    }

    /** A frame turned upright (angle and mirror applied) as RGB pixels. */
    private static final class Image {
        final int w, h;
        final int[] rgb;

        Image(int w, int h, int[] rgb) {
            this.w = w;
            this.h = h;
            this.rgb = rgb;
        }

        /**
         * Formats 0 GRAY8, 1 BGR888, 2 BGRA8888, 3 YUV420P, 4 NV12, 5 NV21, 6 an encoded image (JPEG,
         * PNG, BMP; its own size counts); null when data doesn't fit.
         */
        static boolean fits(byte[] data, int w, int h, int format) {
            if (format == 6) return data != null && data.length > 0;
            int n = w * h;
            int[] size = {n, n * 3, n * 4, n * 3 / 2, n * 3 / 2, n * 3 / 2};
            return data != null && w > 0 && h > 0 && format >= 0 && format <= 5 && data.length >= size[format];
        }

        static Image decode(byte[] data, int w, int h, int format, int angle, int mirror) {
            if (!fits(data, w, h, format)) return null;
            if (format == 6) {
                try {
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
                    if (image == null) return null;
                    int[] rgb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
                    return new Image(image.getWidth(), image.getHeight(), rgb).turn(angle & 3, mirror & 3);
                } catch (Exception e) {
                    return null;
                }
            }
            int n = w * h;
            int[] rgb = new int[n];
            for (int i = 0; i < n; i++) {
                int px = i % w, py = i / w;
                switch (format) {
                    case 0: rgb[i] = gray(data[i] & 0xff); break;
                    case 1: rgb[i] = pack(data[i * 3 + 2] & 0xff, data[i * 3 + 1] & 0xff, data[i * 3] & 0xff); break;
                    case 2: rgb[i] = pack(data[i * 4 + 2] & 0xff, data[i * 4 + 1] & 0xff, data[i * 4] & 0xff); break;
                    default:
                        int c = (py / 2) * (w / 2) + px / 2, u, v;
                        if (format == 3) {
                            u = data[n + c] & 0xff;
                            v = data[n + n / 4 + c] & 0xff;
                        } else {
                            int o = n + (py / 2) * w + (px / 2) * 2;
                            u = data[format == 4 ? o : o + 1] & 0xff;
                            v = data[format == 4 ? o + 1 : o] & 0xff;
                        }
                        rgb[i] = yuv(data[i] & 0xff, u - 128, v - 128);
                }
            }
            return new Image(w, h, rgb).turn(angle & 3, mirror & 3);
        }

        private Image turn(int angle, int mirror) {
            if (angle == 0 && mirror == 0) return this;
            int ow = angle % 2 == 0 ? w : h, oh = angle % 2 == 0 ? h : w;
            int[] out = new int[w * h];
            for (int sy = 0; sy < h; sy++) {
                for (int sx = 0; sx < w; sx++) {
                    // clockwise turns of 90 * angle degrees, then the horizontal / vertical flips
                    int dx = angle == 0 ? sx : angle == 1 ? h - 1 - sy : angle == 2 ? w - 1 - sx : sy;
                    int dy = angle == 0 ? sy : angle == 1 ? sx : angle == 2 ? h - 1 - sy : w - 1 - sx;
                    if ((mirror & 1) != 0) dx = ow - 1 - dx;
                    if ((mirror & 2) != 0) dy = oh - 1 - dy;
                    out[dy * ow + dx] = rgb[sy * w + sx];
                }
            }
            return new Image(ow, oh, out);
        }

        private static int luma(int p) {
            return (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
        }

        /** The box of the pixels whose luma differs from the mean of the frame's border, or null. */
        Face findFace() {
            long sum = 0;
            for (int x = 0; x < w; x++) sum += luma(rgb[x]) + luma(rgb[(h - 1) * w + x]);
            for (int y = 0; y < h; y++) sum += luma(rgb[y * w]) + luma(rgb[y * w + w - 1]);
            int border = (int) (sum / (2 * (w + h)));
            int[] rows = new int[h], cols = new int[w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (Math.abs(luma(rgb[y * w + x]) - border) > FACE_DIFF) {
                        rows[y]++;
                        cols[x]++;
                    }
                }
            }
            int top = first(rows, Math.max(2, w / 50), 1), bottom = first(rows, Math.max(2, w / 50), -1);
            int left = first(cols, Math.max(2, h / 50), 1), right = first(cols, Math.max(2, h / 50), -1);
            if (top < 0 || left < 0 || bottom - top < h / 20 || right - left < w / 20) return null;
            Face f = new Face();
            f.x = left;
            f.y = top;
            f.w = right - left + 1;
            f.h = bottom - top + 1;
            long r = 0, g = 0, b = 0, up = 0, low = 0, holes = 0, edge = 0;
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    int p = rgb[y * w + x], l = luma(p);
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    if (y < top + f.h / 2) up += l; else low += l;
                    if (Math.abs(l - border) <= FACE_DIFF) holes++;
                }
                if (left > 0) edge += Math.abs(luma(rgb[y * w + left]) - luma(rgb[y * w + left - 1]));
            }
            int area = f.w * f.h;
            f.red = r / (float) area;
            f.green = g / (float) area;
            f.blue = b / (float) area;
            f.upper = up / (float) (f.w * (f.h / 2));
            f.lower = low / (float) (area - f.w * (f.h / 2));
            f.luma = (up + low) / (float) area;
            float contrast = Math.max(1, Math.abs(f.luma - border));
            f.occlusion = holes / (float) area;
            f.confidence = Math.min(1, contrast / 64f) * (1 - f.occlusion);
            f.clarity = left > 0 ? Math.min(1, edge / (float) f.h / contrast) : 1;
            return f;
        }

        private static int first(int[] counts, int min, int step) {
            for (int i = step > 0 ? 0 : counts.length - 1; i >= 0 && i < counts.length; i += step) {
                if (counts[i] >= min) return i;
            }
            return -1;
        }

        byte[] jpeg(int quality) {
            try {
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, w, h, rgb, 0, w);
                ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
                ImageWriteParam param = writer.getDefaultWriteParam();
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(quality / 100f);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                writer.setOutput(ImageIO.createImageOutputStream(out));
                writer.write(null, new IIOImage(image, null, null), param);
                writer.dispose();
                return out.toByteArray();
            } catch (Exception e) {
                return null;
            }
        }

        private static int gray(int l) {
            return pack(l, l, l);
        }

        private static int yuv(int y, int u, int v) {
            return pack(clamp(y + 1.402f * v), clamp(y - 0.344f * u - 0.714f * v), clamp(y + 1.772f * u));
        }

        private static int clamp(float c) {
            return Math.max(0, Math.min(255, Math.round(c)));
        }

        private static int pack(int r, int g, int b) {
            return (r << 16) | (g << 8) | b;
        }
    }
}
