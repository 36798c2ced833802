package com.telriren.sdk.liveness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.telriren.liveness.cw.st.models.ModelFiles;
import com.telriren.sdk.liveness.constants.STImageOrientation;
import com.telriren.sdk.liveness.constants.STLivenessStage;
import com.telriren.sdk.liveness.constants.STMotion;
import com.telriren.sdk.liveness.constants.STPixelFormat;
import com.telriren.sdk.liveness.constants.STResultCode;
import com.telriren.sdk.liveness.model.Location;
import com.telriren.sdk.liveness.model.STResult;
import com.telriren.sdk.liveness.model.config.DetectorConfig;
import com.telriren.sdk.liveness.model.config.ModelsConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class STLivenessTest {

    private static final int WIDTH = 160;
    private static final int HEIGHT = 120;
    private static final byte[] KEY = "device public key".getBytes(StandardCharsets.UTF_8);
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private STLiveness liveness = new STLiveness();

    @After
    public void tearDown() {
        liveness.destroy();
    }

    @Test
    public void theSdkWantsALicenceAndTheEngineRefusesEveryOne() throws Exception {
        liveness.init(context, config(""), recorder);
        assertEquals(STResultCode.LICENSE_NOT_FOUND, recorder.inits.get(0).code);

        liveness = new STLiveness();
        liveness.init(context, config("a licence"), recorder);
        idle();
        assertEquals(STResultCode.LOAD_LICENSE_FAILED, recorder.inits.get(1).code);
        liveness.start();
        liveness.input(frame(face(50, 30, 110, 90)), STPixelFormat.NV21, WIDTH, HEIGHT, STImageOrientation.UP);
        idle();
        assertTrue(recorder.statuses.isEmpty() && recorder.stages.isEmpty() && recorder.uploads[1] == null);
    }

    @Test
    public void theOnlineChallengeComesFromTheKeyAndOnlyItsAnswerStartsTheSession() throws Exception {
        byte[] challenge = challenge();
        assertArrayEquals(sha256(KEY), Arrays.copyOfRange(challenge, 16, 48));
        recorder.callback.call(concat(sha256(challenge), scene(new int[]{STMotion.BLINK}, 5000, 5000)));
        idle();
        assertEquals(0, recorder.inits.get(1).code);

        liveness.destroy();
        liveness = new STLiveness();
        challenge = challenge();
        recorder.callback.call(concat(sha256(KEY), scene(new int[]{STMotion.BLINK}, 5000, 5000)));
        idle();
        assertEquals(STResultCode.INVALID_INPUT_DATA, recorder.results.get(0).code);
    }

    @Test
    public void anUnansweredChallengeEndsInTheOnlineTimeout() throws Exception {
        challenge();
        for (int i = 0; i < 100 && recorder.optional.isEmpty(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
        idle();
        assertEquals(STResultCode.ONLINE_TIME_OUT, recorder.results.get(0).code);
        assertEquals(STResultCode.ONLINE_TIME_OUT, recorder.optional.get(0).code);
    }

    @Test
    public void framesReportTheFaceQualityCountAndBoxes() throws Exception {
        startSession(new int[]{STMotion.BLINK}, 5000, 5000);
        input(frame());
        input(frame(face(20, 30, 60, 90), face(100, 30, 140, 90)));
        input(frame(face(70, 50, 86, 66)));
        input(frame(face(0, 30, 50, 90)));
        input(frame(paint(face(50, 30, 110, 90), 50, 30, 110, 90, 15)));
        input(frame(face(50, 30, 110, 90)));
        assertEquals(Arrays.asList(1, 19, 7, 11, 14, 0), recorder.statuses);
        assertEquals(Arrays.asList(0, 2, 1, 1, 1, 1), recorder.counts);
    }

    @Test
    public void aSessionPassesItsMotionsRunsTheConfiguredColoursAndTheUploadGivesTheResult() throws Exception {
        startSession(new int[]{STMotion.BLINK, STMotion.NOD}, 5000, 5000);
        assertEquals(Arrays.asList(STMotion.BLINK), motionStages());
        input(frame(face(50, 30, 110, 90)));
        input(frame(paint(face(50, 30, 110, 90), 50, 30, 110, 60, 30)));
        assertEquals(Arrays.asList(STMotion.BLINK, STMotion.NOD), motionStages());
        input(frame(face(50, 30, 110, 90)));
        input(frame(face(50, 42, 110, 102)));

        for (int i = 0; i < COLORS.length; i++) {
            input(frame(face(50, 30, 110, 90)));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        List<Integer> shown = new ArrayList<>();
        for (STLivenessStage stage : recorder.stages) {
            if (stage instanceof STLivenessStage.COLOR) {
                assertEquals(shown.size(), ((STLivenessStage.COLOR) stage).index);
                shown.add(((STLivenessStage.COLOR) stage).currentColor);
            }
        }
        assertEquals(Arrays.asList(COLORS[0] | 0xff000000, COLORS[1] | 0xff000000, COLORS[2] | 0xff000000), shown);

        input(frame(face(50, 30, 110, 90)));
        byte[] record = recorder.uploads[2];
        assertTrue(new String(record, StandardCharsets.UTF_8).contains("\"motions\":[1,4]"));
        recorder.callback.call(sha256(record));
        idle();
        assertEquals(1, recorder.results.size());
        assertEquals(0, recorder.results.get(0).code);
        assertEquals("business-1", recorder.results.get(0).businessId);
    }

    @Test
    public void stagesThatTimeOutEndInTheirTimeoutResults() throws Exception {
        startSession(new int[]{STMotion.MOUTH}, 4000, 2000);
        input(frame(face(50, 30, 110, 90)));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(STResultCode.LIVE_MOUTH_TIMEOUT, recorder.results.get(0).code);

        liveness.destroy();
        liveness = new STLiveness();
        recorder.results.clear();
        startSession(new int[0], 4000, 2000);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(COLORS.length * 500 + 2100));
        assertEquals(STResultCode.LIVE_COLOR_TIME_OUT, recorder.results.get(0).code);
    }

    @Test
    public void destroyStopsEveryTimer() throws Exception {
        startSession(new int[]{STMotion.YAW}, 3000, 3000);
        assertTrue(nextTimer().toMillis() > 0);
        liveness.destroy();
        assertEquals(Duration.ZERO, nextTimer());

        liveness = new STLiveness();
        startSession(new int[0], 3000, 3000);
        assertTrue(nextTimer().toMillis() > 0);
        liveness.destroy();
        assertEquals(Duration.ZERO, nextTimer());
    }

    @Test
    public void aDetachedDispatcherStillPostsToAListenerSetAfterwards() {
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.detach();
        dispatcher.setListener(recorder);
        dispatcher.dispatchFaceCount(1);
        idle();
        assertEquals(Arrays.asList(1), recorder.counts);
    }

    @Test
    public void anSTResultSurvivesAParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new STResult(STResultCode.LIVE_NOD_TIMEOUT, "nod time out", "business-1").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        STResult back = STResult.CREATOR.createFromParcel(parcel);
        assertEquals(STResultCode.LIVE_NOD_TIMEOUT, back.code);
        assertEquals("nod time out", back.message);
        parcel.setDataPosition(0);
        STResult read = new STResult(0, "", "");
        read.readFromParcel(parcel);
        assertEquals(STResultCode.LIVE_NOD_TIMEOUT, read.code);
        assertEquals("nod time out", read.message);
        parcel.recycle();
    }

    // ---- helpers

    /**
     * Test code alone: the engine refuses every licence, so the test gives the refused detector an
     * engine session itself (as the engine would on a licence it accepts) and runs its challenge.
     */
    private byte[] challenge() throws Exception {
        liveness.init(context, config("a licence"), recorder);
        Field field = STLiveness.class.getDeclaredField("detector");
        field.setAccessible(true);
        LD detector = (LD) field.get(liveness);
        detector.handle = 1;
        detector.keyProvider = () -> new SecretKeySpec(KEY, "RAW");
        recorder.uploads[1] = null;
        detector.begin();
        for (int i = 0; i < 500 && recorder.uploads[1] == null; i++) {
            Thread.sleep(5);
            idle();
        }
        return recorder.uploads[1];
    }

    private void startSession(int[] motions, long stageTimeout, long colorTimeout) throws Exception {
        byte[] challenge = challenge();
        recorder.callback.call(concat(sha256(challenge), scene(motions, stageTimeout, colorTimeout)));
        idle();
        liveness.setTargetRect(new Rect(40, 20, 120, 100));
        liveness.start();
        idle();
    }

    private static byte[] scene(int[] motions, long stageTimeout, long colorTimeout) {
        String json = "{\"motions\":" + Arrays.toString(motions) + ",\"colors\":" + Arrays.toString(COLORS)
                + ",\"stageTimeout\":" + stageTimeout + ",\"colorTimeout\":" + colorTimeout
                + ",\"message\":\"business-1\"}";
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private DetectorConfig config(String licence) throws Exception {
        ModelsConfig models = new ModelsConfig.Builder()
                .setHunterModelPath(model(ModelFiles.HUNTER_MODEL))
                .setAlignModelPath(model(ModelFiles.ALIGN_MODEL))
                .setEyeStateModelPath(model(ModelFiles.EYE_STATE_MODEL))
                .setHeadPoseModelPath(model(ModelFiles.HEAD_POSE_MODEL))
                .setPageantModelPath(model(ModelFiles.PAGEANT_MODEL))
                .build();
        return new DetectorConfig.Builder().setLicenseContent(licence).setModelsConfig(models).build();
    }

    private String model(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.createNewFile();
        return file.getAbsolutePath();
    }

    private void input(byte[] frame) {
        liveness.input(frame, STPixelFormat.NV21, WIDTH, HEIGHT, STImageOrientation.UP);
        idle();
    }

    /** An NV21 frame: a light background with the given luma planes painted over it. */
    private static byte[] frame(byte[]... faces) {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 200);
        for (byte[] face : faces) {
            for (int i = 0; i < WIDTH * HEIGHT; i++) {
                if (face[i] != 0) {
                    frame[i] = face[i];
                }
            }
        }
        return frame;
    }

    private static byte[] face(int left, int top, int right, int bottom) {
        return paint(new byte[WIDTH * HEIGHT], left, top, right, bottom, 100);
    }

    private static byte[] paint(byte[] plane, int left, int top, int right, int bottom, int luma) {
        for (int y = top; y < bottom; y++) {
            Arrays.fill(plane, y * WIDTH + left, y * WIDTH + right, (byte) luma);
        }
        return plane;
    }

    private List<Integer> motionStages() {
        List<Integer> motions = new ArrayList<>();
        for (STLivenessStage stage : recorder.stages) {
            if (stage instanceof STLivenessStage.STLivenessMotionStage) {
                motions.add(((STLivenessStage.STLivenessMotionStage) stage).currentMotion);
            }
        }
        return motions;
    }

    private static Duration nextTimer() {
        return Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    /** The app's side: records what the detector reports. */
    private static class Recorder implements OnLivenessListener {
        final List<STResult> inits = new ArrayList<>();
        final List<STResult> results = new ArrayList<>();
        final List<STResult> optional = new ArrayList<>();
        final List<Integer> statuses = new ArrayList<>();
        final List<Integer> counts = new ArrayList<>();
        final List<STLivenessStage> stages = new ArrayList<>();
        final byte[][] uploads = new byte[3][];
        OnlineCallback callback;

        @Override
        public void onInit(STResult result) {
            inits.add(result);
        }

        @Override
        public void uploadData(int requestCode, byte[] data, OnlineCallback callback) {
            uploads[requestCode] = data;
            this.callback = callback;
        }

        @Override
        public void onUpdateFaceRect(Location[] rects) {
        }

        @Override
        public void onUpdateFaceCount(int count) {
            counts.add(count);
        }

        @Override
        public void onUpdateQualityStatus(int status) {
            statuses.add(status);
        }

        @Override
        public void onUpdateStage(STLivenessStage stage) {
            stages.add(stage);
        }

        @Override
        public void onResult(STResult result) {
            results.add(result);
        }

        @Override
        public void onOptionalServerResult(STResult resultOptional) {
            optional.add(resultOptional);
        }
    }
}
