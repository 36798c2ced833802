/*
 * Runs LiveActivity end to end under Robolectric. config builds a CwLiveConfig whose callback
 * stores each outcome in results; open starts the page from that config with a chosen OpenGL ES
 * version and finds its fragment; run steps the main looper while User draws frames that follow
 * the page's current action. Each test then checks the first outcome, an ErrorInfo code or a
 * LiveInfo, and decrypts encrypted results with Bouncy Castle SM2, SM4 and SM3 where an
 * encryptType is set. Tests that must get past licensing call BehindLicence.enter before open.
 */
package com.telriren.liveness.cw.libproject.live;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.telriren.liveness.cw.libproject.LiveActivity;
import com.telriren.liveness.cw.libproject.callback.FrontDetectCallback;
import com.telriren.liveness.cw.libproject.camera.CameraFrames;
import com.telriren.liveness.cw.libproject.camera.CwVideoRecordView;
import com.telriren.liveness.cw.libproject.camera.Size;
import com.telriren.liveness.cw.libproject.config.CwLiveConfig;
import com.telriren.liveness.cw.libproject.entity.ErrorInfo;
import com.telriren.liveness.cw.libproject.entity.LiveInfo;
import com.telriren.liveness.cw.libproject.sm2.SM3Util;
import com.telriren.liveness.cw.live.api.BehindLicence;
import com.telriren.liveness.cw.sdk.entity.live.FaceInfo;
import com.telriren.liveness.cw.ui.CwLiveFragment;
import com.telriren.stub.liveengine.LiveEngine;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The liveness page with the engine stand-in: frames drawn here go in through the camera's
 * preview callback, as a camera would give them.
 */
@RunWith(RobolectricTestRunner.class)
public class CwLiveSessionTest {
    /**
     * Thread-safe, since callbacks may arrive while run polls it. It holds a LiveInfo for success,
     * an ErrorInfo for failure or an Integer cancel type, and only the first entry is checked.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private ActivityController<LiveActivity> controller;
    private CwBaseLiveFragment fragment;
    /** The GL preview, which draws (and captures) what the camera shows. */
    private GLSurfaceView.Renderer drawn;

    @Before
    public void setUp() {
        // Granted before any page opens, alongside the cameras that addCameras gives Robolectric's
        // camera shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraFrames.addCameras();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // controller is null once a test has destroyed the page itself, so the page is not
            // destroyed twice.
            controller.pause().stop().destroy();
        }
        BehindLicence.leave();
        ShadowCamera.clearCameraInfo();
    }

    private CwLiveConfig config() {
        // A fixed order over pool 8, 2 with count 2, so User meets the same actions on each run.
        // returnBestFace makes a success carry best-face images, and the platform ids are all
        // non-empty unless a test overrides one, as the 739 test does with platformSessionId.
        return new CwLiveConfig().licence("a customer's licence").showReadyPage(false).showFailResultPage(false)
                .ui(CountingFragment.class).playSound(false).returnBestFace(true).recordVideo(false).randomAction(false)
                .actionList(new ArrayList<>(Arrays.asList(8, 2))).actionCount(2)
                .platformSessionId("session").platformFlowId("flow").platformSceneId("scene")
                .frontDetectCallback(new FrontDetectCallback() {
                    @Override
                    public void onLivenessSuccess(LiveInfo liveInfo) {
                        results.add(liveInfo);
                    }

                    @Override
                    public void onLivenessFail(ErrorInfo errorInfo) {
                        results.add(errorInfo);
                    }

                    @Override
                    public void onLivenessCancel(int type) {
                        results.add(type);
                    }
                });
    }

    private void open(CwLiveConfig config) {
        open(config, 0);
    }

    /** Opens the page on a device whose OpenGL ES version is glEsVersion. */
    private void open(CwLiveConfig config, int glEsVersion) {
        // startActivty's intent is queued by the shadow application and taken back here, so the
        // built LiveActivity receives whatever the config put into that intent.
        config.startActivty(RuntimeEnvironment.getApplication(), LiveActivity.class);
        controller = Robolectric.buildActivity(LiveActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Set before setup, so checks made while the page is created see it. reqGlEsVersion holds
        // the major version in the high 16 bits, so 0x20000 is 2.0 and 0 gives no version.
        ConfigurationInfo device = new ConfigurationInfo();
        device.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(device);
        controller.setup();
        // The cast requires the configured ui class to extend CwBaseLiveFragment and to be added
        // under the tag CwLiveFragment.
        fragment = (CwBaseLiveFragment) controller.get().getSupportFragmentManager().findFragmentByTag("CwLiveFragment");
    }

    /** Runs the page, showing the user's frames to the camera, until the callback reports. */
    private Object run(User user) throws Exception {
        // Up to 800 rounds. Each round advances the main looper by 100 ms of fake time and sleeps
        // 20 ms of real time so background threads can run, which gives a session up to 80 s of
        // page time.
        for (int i = 0; i < 800 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (user != null) {
                // The resolution is read each round, so every frame matches the camera's current
                // size.
                Size size = fragment.cwCameraView.getResolutionSize();
                CameraFrames.show(fragment.cwCameraView, user.frame(size.getWidth(), size.getHeight()));
            }
            if (drawn != null) {
                // Set only by the screen-check test; drawing a frame lets the GL preview capture
                // what the camera shows.
                drawn.onDrawFrame(null);
            }
            Thread.sleep(20);
        }
        // Runs anything still posted to the main looper before the first result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no result", results.isEmpty());
        return results.get(0);
    }

    @Test
    public void realRunEndsAtTheRefusedLicence() throws Exception {
        // Without BehindLicence.enter, the run ends in error 714 and the page finishes.
        open(config());

        ErrorInfo error = (ErrorInfo) run(null);

        assertEquals(714, error.getErrorCode());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void sessionWithPrepareTwoActionsAndFlashSucceeds() throws Exception {
        BehindLicence.enter();
        open(config());

        LiveInfo info = (LiveInfo) run(new User());

        // Success carries non-empty hack params, a best face that decodes to a bitmap as wide as
        // the camera resolution, and a clipped best face.
        assertFalse(info.getHackParams().isEmpty());
        Bitmap best = BitmapFactory.decodeByteArray(info.getBestFace(), 0, info.getBestFace().length);
        assertEquals(fragment.cwCameraView.getResolutionSize().getWidth(), best.getWidth());
        assertNotNull(info.getClipedBestFace());
    }

    @Test
    public void skinTonedFacePassesTheFlashButNotUnderAnotherLight() throws Exception {
        BehindLicence.enter();
        open(config());
        User user = new User();
        // The same skin colour passes on the first page. The second page differs only in
        // wrongLight, which inverts the light shown during action 512, and that run ends in 723.
        user.skin = 0xD6AA8C;

        assertTrue(run(user) instanceof LiveInfo);

        // The first page is destroyed and results cleared, so run returns only the second page's
        // outcome.
        controller.pause().stop().destroy();
        results.clear();
        open(config());
        user = new User();
        user.skin = 0xD6AA8C;
        user.wrongLight = true;

        ErrorInfo error = (ErrorInfo) run(user);

        assertEquals(723, error.getErrorCode());
    }

    @Test
    public void aRefusedSessionIsReportedWhileTheRecordViewDelaysTheFailure() throws Exception {
        BehindLicence.enter();
        // The recording page with an empty platformSessionId. The loop waits up to 100 rounds for
        // the page to finish before any result is looked for.
        open(config().ui(RecordingFragment.class).platformSessionId(""));
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Android pauses a page that finishes.
        controller.pause().stop().destroy();
        // Nulled so tearDown does not destroy the page again.
        controller = null;
        // 2 s of looper time outlasts the record view's 1500 ms delay, so the delayed failure,
        // 739, reaches the callback.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        assertFalse("no result", results.isEmpty());
        assertEquals(739, ((ErrorInfo) results.get(0)).getErrorCode());
    }

    @Test
    public void noFaceGivesItsTipAndThePrepareStageTimesOut() throws Exception {
        BehindLicence.enter();
        // With no face shown and a 2-second prepare timeout, the run ends in 703 with a child code
        // ending in |700.
        open(config().prepareStageTimeout(2));
        User user = new User();
        user.face = false;

        ErrorInfo error = (ErrorInfo) run(user);

        assertEquals(703, error.getErrorCode());
        assertTrue(error.getChildErrorCode(), error.getChildErrorCode().endsWith("|700"));
    }

    @Test
    public void anInterceptedFailureShowsTheErrorDialogAndReportsTheFailure() throws Exception {
        BehindLicence.enter();
        // errorDialog with code 702 makes a 702 failure show a dialog, and the callback still gets
        // the ErrorInfo.
        open(config().errorDialog(true, Arrays.asList(702)));
        User user = new User();
        user.jumping = true;

        ErrorInfo error = (ErrorInfo) run(user);

        assertEquals(702, error.getErrorCode());
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void faceJumpingDuringAnActionFailsWithTheAttackCode() throws Exception {
        BehindLicence.enter();
        open(config());
        User user = new User();
        // Jumping moves the face sideways on every frame outside action 1, and the run ends in
        // 702.
        user.jumping = true;

        ErrorInfo error = (ErrorInfo) run(user);

        assertEquals(702, error.getErrorCode());
    }

    /**
     * A fresh SM2 key pair on the sm2p256v1 curve for each test that needs one.
     */
    private static AsymmetricCipherKeyPair sm2Keys() {
        ECDomainParameters sm2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(sm2, new SecureRandom()));
        return generator.generateKeyPair();
    }

    private static String publicKey(AsymmetricCipherKeyPair keys) {
        // Uncompressed point encoding, 04 followed by X and Y: 65 bytes, written as 130 hex
        // characters, which is the form passed to publicKey.
        return Hex.toHexString(((ECPublicKeyParameters) keys.getPublic()).getQ().getEncoded(false));
    }

    /** The type-8 work key, unwrapped from its SM2 hex; it must be 16 random bytes, not 16 hex characters. */
    private static byte[] workKey(AsymmetricCipherKeyPair keys, String wrapped) throws Exception {
        // Decryption here reads the C1C3C2 ciphertext order, so a key wrapped in any other order
        // fails to open.
        SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2Engine.init(false, keys.getPrivate());
        byte[] sealed = Hex.decode(wrapped);
        byte[] workKey = sm2Engine.processBlock(sealed, 0, sealed.length);
        assertEquals(16, workKey.length);
        // ISO-8859-1 turns each byte into one char. A key made only of lowercase hex characters
        // fails the check, which tells raw random bytes apart from a hex string.
        assertFalse(new String(workKey, "ISO-8859-1").matches("[0-9a-f]*"));
        return workKey;
    }

    @Test
    public void encryptType8GivesAnSm4PayloadThatDecryptsBack() throws Exception {
        AsymmetricCipherKeyPair keys = sm2Keys();
        BehindLicence.enter();
        open(config().encryptType(8).publicKey(publicKey(keys)));

        LiveInfo info = (LiveInfo) run(new User());

        byte[] workKey = workKey(keys, info.getEncryptPublicKey());
        // SM4 in CBC mode with PKCS7 padding and an all-zero 16-byte IV, keyed by the unwrapped
        // work key.
        String payload = decrypt(new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()), new PKCS7Padding()),
                new ParametersWithIV(new KeyParameter(workKey), new byte[16]), info.getHackParams());
        assertTrue(payload, payload.startsWith("{"));
        // The summary is the hex SM3 hash of the hack-params hex string's bytes followed by the
        // raw work key.
        assertEquals(Hex.toHexString(SM3Util.hash(org.bouncycastle.util.Arrays.concatenate(info.getHackParams().getBytes(), workKey))),
                info.getSummary());
    }

    @Test
    public void encryptType8FailureReportWrapsARandomWorkKey() throws Exception {
        AsymmetricCipherKeyPair keys = sm2Keys();
        BehindLicence.enter();
        open(config().encryptType(8).publicKey(publicKey(keys)));
        User user = new User();
        user.jumping = true;

        ErrorInfo error = (ErrorInfo) run(user);

        // The failure report wraps its own work key as well, and that key must also unwrap to 16
        // raw bytes.
        workKey(keys, error.getEncryptWorkKey());
    }

    /** The engine's payload from its SM4-encrypted hex. */
    private static String decrypt(PaddedBufferedBlockCipher sm4, CipherParameters key, String hex) throws Exception {
        // getOutputSize gives only an upper bound; processBytes plus doFinal give the real length
        // once the padding is stripped. The plaintext is Base64 text of the UTF-8 payload.
        sm4.init(false, key);
        byte[] cipher = Hex.decode(hex);
        byte[] plain = new byte[sm4.getOutputSize(cipher.length)];
        int length = sm4.processBytes(cipher, 0, cipher.length, plain, 0);
        length += sm4.doFinal(plain, length);
        return new String(Base64.decode(new String(plain, 0, length, "UTF-8")), "UTF-8");
    }

    @Test
    public void encryptType7WrapsTheEnginesWorkKeyWithItsPublicKey() throws Exception {
        BehindLicence.enter();
        // Type 7 takes a key index rather than a public key, and the result must report index 1
        // whatever string was passed.
        open(config().encryptType(7).publicKeyIndex("the app's index"));

        LiveInfo info = (LiveInfo) run(new User());

        // The private half of LiveEngine's static sm2Keys pair, read by reflection, unwraps the
        // work key.
        Field field = LiveEngine.class.getDeclaredField("sm2Keys");
        field.setAccessible(true);
        SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2Engine.init(false, ((AsymmetricCipherKeyPair) field.get(null)).getPrivate());
        // Here the wrapped key is Base64, and its plaintext is the work key as hex text, unlike
        // type 8's raw bytes.
        byte[] sealed = Base64.decode(info.getEncryptPublicKey());
        byte[] workKey = Hex.decode(new String(sm2Engine.processBlock(sealed, 0, sealed.length), "UTF-8"));
        // SM4 with no mode wrapper, so each block is decrypted on its own with no IV. The payload
        // must start with a result of 0.
        String payload = decrypt(new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding()),
                new KeyParameter(workKey), info.getHackParams());
        assertTrue(payload, payload.startsWith("{\"result\":0,"));
        assertEquals("1", info.getPublicKeyIndex());
    }

    @Test
    public void screenCheckFailsWhenACaptureHasNoFace() throws Exception {
        BehindLicence.enter();
        // With 2.0 reported, the camera view's implementation is a GLSurfaceView.Renderer that the
        // test drives by hand: onSurfaceChanged sizes it to the camera resolution, and run then
        // draws a frame each round.
        open(config().checkScreen(true), 0x20000);
        drawn = (GLSurfaceView.Renderer) fragment.cwCameraView.getImpl();
        Size size = fragment.cwCameraView.getResolutionSize();
        drawn.onSurfaceChanged(null, size.getWidth(), size.getHeight());

        ErrorInfo error = (ErrorInfo) run(new User());

        // With checkScreen on and the GL preview drawn, an ordinary user run ends in 719.
        assertEquals(719, error.getErrorCode());
    }

    /** The default page, counting the frames the engine has looked at. */
    public static class CountingFragment extends CwLiveFragment {
        /**
         * Static and never reset, so it counts across pages and tests; User works from
         * differences, not absolute values.
         */
        static final AtomicInteger detected = new AtomicInteger();

        @Override
        public void onFaceInfo(FaceInfo[] faceInfo, int faceCount) {
            detected.incrementAndGet();
        }
    }

    /** The default page with a record view, which delays the failures it reports by 1500 ms. */
    public static class RecordingFragment extends CountingFragment {
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Assigned after super.onAttach returns, so the page works with this record view.
            cwVideoRecordView = new CwVideoRecordView(context);
        }
    }

    /** What the user shows the camera, following the action the page asks for. */
    private class User {
        /**
         * face false shows no face at all; jumping and wrongLight stay off unless a test sets
         * them.
         */
        boolean face = true, jumping, wrongLight;
        int skin = CameraFrames.SKIN;
        /**
         * action is the last action seen and start is the detected-frame count when that action
         * began. -1 matches no action, so the first call resets the count.
         */
        private int action = -1, start;

        byte[] frame(int w, int h) {
            // frames counts the frames the engine has looked at since the action began. On a
            // change, start moves up by those frames: with detected 10 and start 4, start becomes
            // 10 and frames 0.
            int now = fragment.getCurrentAction(), frames = CountingFragment.detected.get() - start;
            if (now != action) {
                action = now;
                start += frames;
                frames = 0;
            }
            // Two neutral frames then two posed ones, repeating: frames 0 and 1 are neutral, 2 and
            // 3 are posed.
            boolean pose = frames % 4 >= 2;
            if (!face) return CameraFrames.noFace(w, h);
            // For 640x480, turn is 480 / 8 = 60, so posed frames of action 2 shift the face by -60
            // and posed frames of action 4 by +60.
            int turn = Math.min(w, h) / 8, dx = pose && action == 2 ? -turn : pose && action == 4 ? turn : 0;
            // Outside action 1, the face swings to the opposite side on each frame: for 640x480,
            // (640 - 240) / 2 = 200, so dx alternates between -200 and +200.
            if (jumping && action != 1) dx = (frames % 2 == 0 ? -1 : 1) * (w - Math.min(w, h) / 2) / 2;
            // During action 512 the face is lit with the RGB colour of the page background; -1
            // means no light.
            int light = action == 512 ? ((ColorDrawable) fragment.getView().getBackground()).getColor() & 0xffffff : -1;
            // XOR with 0xffffff gives the complement, so 0x000000 becomes 0xffffff.
            if (wrongLight && light != -1) light ^= 0xffffff;
            // In posed frames, the fifth argument turns false for action 8 and the sixth turns
            // true for action 16.
            return CameraFrames.face(w, h, skin, dx, !(pose && action == 8), pose && action == 16, light);
        }
    }
}
