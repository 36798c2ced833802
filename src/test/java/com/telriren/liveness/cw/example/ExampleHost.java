/*
 * Runs a host app under Robolectric the way a real app would use the SDK. HostActivity implements
 * all three callback interfaces and logs every callback it gets into a list. run() fakes a front
 * camera with the camera permission, starts the CW check, opens each screen the SDK asks for, taps
 * Start on the guide and waits for one callback. It then starts the TD checks and waits for a
 * second callback. open builds the next started activity from its intent and, if the screen
 * throws, prints the innermost cause and returns null so the run goes on.
 */
package com.telriren.liveness.cw.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.api.LivenessStarter;
import com.telriren.liveness.cw.api.TDLiveness;
import com.telriren.liveness.cw.api.TDLivenessOption;
import com.telriren.liveness.cw.api.TDShowLivenessCallback;
import com.telriren.liveness.cw.libproject.LiveStartActivity;
import com.telriren.liveness.cw.libproject.callback.FrontDetectCallback;
import com.telriren.liveness.cw.libproject.callback.ResultPageCallback;
import com.telriren.liveness.cw.libproject.config.CwLiveConfig;
import com.telriren.liveness.cw.libproject.entity.ErrorInfo;
import com.telriren.liveness.cw.libproject.entity.LiveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The README's example: a short host app that starts the SDK the way an app does, with Robolectric
 * as Android. Run it with {@code mvn -B -q test -Dtest=ExampleHost}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The host app's screen: the code an app writes to use the SDK. */
    public static class HostActivity extends Activity
            implements FrontDetectCallback, ResultPageCallback, TDShowLivenessCallback {
        /**
         * A copy-on-write list, so the test thread can read its size while callbacks add to it
         * from any thread.
         */
        final List<String> callbacks = new CopyOnWriteArrayList<>();

        /**
         * Initialises the TD side with a partner code, then builds a CwLiveConfig with this
         * activity as both the front-detect and the result-page callback and starts the guide
         * screen LiveStartActivity.
         */
        void startCwCheck() {
            TDLiveness.init(this, new TDLivenessOption().setPartnerCode("your-partner-code"));
            new CwLiveConfig()
                    .licence("your licence")
                    .platformSessionId("your-platform-session-id")
                    .platformFlowId("your-flow-id")
                    .platformSceneId("your-scene-id")
                    .frontDetectCallback(this)
                    .resultPageCallback(this)
                    .startActivty(this, LiveStartActivity.class);
        }

        /**
         * Starts both TD entry points back to back with this activity as the callback; whichever
         * reports first meets the wait for a second callback.
         */
        void startTdChecks() {
            LivenessStarter.start(this, "your-session-id", this);
            TDLiveness.showLiveness(this, this);
        }

        private void print(String callback) {
            callbacks.add(callback);
            // The "[host]" prefix keeps the example's own output apart from the SDK's in the test
            // log.
            System.out.println("[host] " + callback);
        }

        @Override
        public void onLivenessSuccess(LiveInfo liveInfo) {
            print("onLivenessSuccess hackParams=" + liveInfo.getHackParams());
        }

        @Override
        public void onLivenessFail(ErrorInfo errorInfo) {
            print("onLivenessFail " + errorInfo.getErrorCode());
        }

        @Override
        public void onLivenessCancel(int type) {
            print("onLivenessCancel " + type);
        }

        @Override
        public void onResultPageFinish(int pageAction, int resultCode) {
            print("onResultPageFinish " + pageAction + " " + resultCode);
        }

        @Override
        public void onSuccess(String response) {
            print("TDShowLivenessCallback.onSuccess " + response);
        }

        @Override
        public void onError(String code, String message, String extra) {
            print("TDShowLivenessCallback.onError " + code + " " + message);
        }
    }

    @Test
    public void run() throws Exception {
        // Android's part: a device with a front camera that the user lets the app use.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing, so the device has a front camera at that index.
        ShadowCamera.addCameraInfo(0, front);
        // setup() takes the activity through create, start and resume, like a launched app.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // With the permission granted, the live page does not take its camera-denied path.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        host.startCwCheck();
        Activity guide = open(host);
        System.out.println("[host] tap Start on " + guide.getClass().getSimpleName());
        // The click makes the guide start the live page, which the next open builds.
        guide.findViewById(R.id.cw_start_live_button).performClick();
        open(host);
        // The first callback comes from the CW flow.
        awaitCallbacks(host, 1);

        host.startTdChecks();
        // Builds only the first screen that the TD checks started.
        open(host);
        awaitCallbacks(host, 2);
    }

    private static void awaitCallbacks(HostActivity host, int count) throws InterruptedException {
        // Up to 300 rounds, each moving the main looper 100 ms ahead and sleeping 20 ms of real
        // time, so workers get about 6 s of real time and the looper 30 s.
        for (int i = 0; i < 300 && host.callbacks.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The count is a minimum, so extra callbacks still pass.
        assertTrue("the SDK made no callback", host.callbacks.size() >= count);
    }

    /** Opens the next screen the SDK started, as Android would. */
    private static Activity open(Activity host) {
        // Taking the intent removes it from the queue, so each call opens the next screen.
        Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
        String name = intent.getComponent().getClassName();
        System.out.println("[host] the SDK opens " + name.substring(name.lastIndexOf('.') + 1));
        try {
            // The class is loaded by name, so any screen the SDK starts can be built with its own
            // intent.
            Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            // Runs the tasks the screen posted while it was set up.
            shadowOf(Looper.getMainLooper()).idle();
            return screen;
        } catch (Throwable stop) {
            // Walks to the innermost cause, the first failure, which the outer exceptions wrap.
            Throwable cause = stop;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            // Prints the cause with its top stack frame; null tells the caller that no screen
            // opened.
            System.out.println("[host] that screen stopped: " + cause + " at " + cause.getStackTrace()[0]);
            return null;
        }
    }
}
