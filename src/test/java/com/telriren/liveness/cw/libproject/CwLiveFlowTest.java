/*
 * Drives the CW screens from the intents the SDK records: guide, live page and result page. Each
 * test then checks the exact list of events the Recorder got. setUp queues a task that keeps
 * ThreadManager's worker busy until engineHeld opens, so the engine start-up that the live page
 * queues never runs during a test. releaseEngine opens the latch and then waits for a marker task,
 * so the queued work has run before the next test starts. The live page reads its config from
 * Builder when it is built straight from an intent, and from startActivty when it is started
 * through the guide.
 */
package com.telriren.liveness.cw.libproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.libproject.callback.FrontDetectCallback;
import com.telriren.liveness.cw.libproject.callback.ResultPageCallback;
import com.telriren.liveness.cw.libproject.camera.CwCameraView;
import com.telriren.liveness.cw.libproject.config.CwLiveConfig;
import com.telriren.liveness.cw.libproject.entity.ErrorInfo;
import com.telriren.liveness.cw.libproject.entity.LiveInfo;
import com.telriren.liveness.cw.libproject.view.RoundImageView;
import com.telriren.liveness.cw.libproject.view.RoundMaskView;
import com.telriren.liveness.cw.util.ThreadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The CW screens as a caller starts them: guide page, live page, result page. These paths need no
 * detector; the engine start-up that the live page queues is held until each test ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CwLiveFlowTest {

    /** Everything the SDK reports to the caller, in order, as "cancel 711", "page 722 618", .... */
    static class Recorder implements FrontDetectCallback, ResultPageCallback {
        /**
         * Events in arrival order; the tests compare whole lists, so an extra or a missing
         * callback fails.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onLivenessSuccess(LiveInfo liveInfo) {
            events.add("success");
        }

        @Override
        public void onLivenessFail(ErrorInfo errorInfo) {
            events.add("fail " + errorInfo.getErrorCode());
        }

        @Override
        public void onLivenessCancel(int type) {
            events.add("cancel " + type);
        }

        @Override
        public void onResultPageFinish(int pageAction, int resultCode) {
            events.add("page " + pageAction + " " + resultCode);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();

    /** Holds the live page's engine start-up (it waits behind this on the one worker) until the test ends. */
    private final CountDownLatch engineHeld = new CountDownLatch(1);

    @Before
    public void setUp() {
        // Robolectric decodes no audio; this lets every raw clip play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The task blocks for at most 20 seconds, so a test that forgets the latch still ends.
        ThreadManager.execute(() -> awaitQuietly(engineHeld));
    }

    @After
    public void releaseEngine() {
        // Opening the latch lets the blocking task finish and the held start-up run.
        engineHeld.countDown();
        // The marker runs only after the tasks queued before it, so waiting for it waits until
        // those are done.
        CountDownLatch drained = new CountDownLatch(1);
        ThreadManager.execute(drained::countDown);
        awaitQuietly(drained);
    }

    /**
     * Returns either way after 20 seconds; an interrupt is set on the thread again instead of
     * thrown, so setUp and releaseEngine need no throws clause.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A fresh config with the recorder as both callbacks and nothing else; tests add a licence
     * where they need one.
     */
    private CwLiveConfig config() {
        return new CwLiveConfig().frontDetectCallback(recorder).resultPageCallback(recorder);
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs what those steps
     * posted.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes the activity's next started intent, checks its target class and returns it so it can
     * be opened.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private LiveActivity openLivePage(CwLiveConfig config) {
        // The permission is granted before the page opens, so the page gets past its camera check.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The page is built straight from an intent, so its config has to come from Builder.
        Builder.setCwLiveConfig(config);
        return open(LiveActivity.class, new Intent(app, LiveActivity.class));
    }

    @Test
    public void guidePageOpensFromTheConfigStartsTheLivePageAndReportsBackAsCancel711() {
        config().startActivty(app, LiveStartActivity.class);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveStartActivity.class.getName(), intent.getComponent().getClassName());
        // The guide is started from an application context, which requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        LiveStartActivity guide = open(LiveStartActivity.class, intent);
        View bar = guide.findViewById(R.id.cw_live_action_bar);
        assertTrue(bar.findViewById(R.id.cw_action_bar_left_image) instanceof ImageView);
        guide.findViewById(R.id.cw_start_live_button).performClick();
        // Start finishes the guide and opens the live page without any callback.
        next(guide, LiveActivity.class);
        assertTrue(guide.isFinishing());
        assertEquals(Arrays.asList(), recorder.events);

        // A second guide from the same intent tests back on its own: the only event is cancel 711.
        LiveStartActivity again = open(LiveStartActivity.class, intent);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Arrays.asList("cancel 711"), recorder.events);
    }

    @Test
    public void livePageShowsItsViewsAndReportsBackAsCancel712() {
        // Checks that the live page's layout has each view, with its expected type.
        LiveActivity live = openLivePage(config().licence("licence"));
        View bar = live.findViewById(R.id.cw_live_action_bar);
        assertTrue(bar.findViewById(R.id.cw_action_bar_right_image) instanceof ImageView);
        assertTrue(bar.findViewById(R.id.cw_action_bar_title) instanceof TextView);
        assertTrue(live.findViewById(R.id.cw_live_preview_view) instanceof CwCameraView);
        assertTrue(live.findViewById(R.id.cw_live_mask_view) instanceof RoundMaskView);
        assertTrue(live.findViewById(R.id.cw_live_tips_textswitcher) instanceof TextSwitcher);
        assertTrue(live.findViewById(R.id.cw_live_time_out) instanceof TextView);
        assertTrue(live.findViewById(R.id.cw_live_back) instanceof ImageView);

        live.onBackPressed();
        assertTrue(live.isFinishing());
        assertEquals(Arrays.asList("cancel 712"), recorder.events);
    }

    @Test
    public void deniedCameraEndsInFail710() {
        // Without a licence the live page ends at once when the camera is not allowed.
        Builder.setCwLiveConfig(config());
        // This page opens without openLivePage, so no camera permission was granted.
        LiveActivity withoutLicence = open(LiveActivity.class, new Intent(app, LiveActivity.class));
        assertTrue(withoutLicence.isFinishing());
        assertEquals(Arrays.asList("fail 710"), recorder.events);

        // With one it asks; a refusal shows the permission dialog, and its cancel ends the page.
        Builder.setCwLiveConfig(config().licence("licence"));
        LiveActivity asked = open(LiveActivity.class, new Intent(app, LiveActivity.class));
        // A denial is fed in by hand as the result of the permission request.
        asked.onRequestPermissionsResult(0x88, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The permission dialog's cancel button ends the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.cw_cancel).performClick();
        assertTrue(asked.isFinishing());
        // Each path adds its own fail 710, so the list holds two.
        assertEquals(Arrays.asList("fail 710", "fail 710"), recorder.events);
    }

    @Test
    public void faceResultOneOpensTheSuccessPageWhosePassReportsPage722() {
        LiveActivity live = openLivePage(config().licence("licence"));
        // Sets the page's face result to 1 directly; idling the looper then runs the page's
        // reaction, which finishes it and starts the result page.
        Builder.setFaceResult(live, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isFinishing());

        // The result page is opened from the intent the live page started.
        LiveResultActivity result = open(LiveResultActivity.class, next(live, LiveResultActivity.class));
        assertTrue(result.findViewById(R.id.cw_live_success_imageview) instanceof RoundImageView);
        result.findViewById(R.id.cw_live_result_pass).performClick();
        assertTrue(result.isFinishing());
        assertEquals(Arrays.asList("page 722 618"), recorder.events);
    }

    @Test
    public void failPageRestartReportsPage720AndOpensTheGuideAgain() {
        Builder.setCwLiveConfig(config());
        // A plain host Activity gives the result page something to start from, and its shadow
        // records the intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The 706 given here comes back as the result code in "page 720 706".
        LiveResultActivity.start2LiveFrontResultActivity(host, 706, false, null);
        LiveResultActivity result = open(LiveResultActivity.class, shadowOf(host).getNextStartedActivity());
        assertTrue(result.findViewById(R.id.cw_live_back) instanceof ImageView);
        // Restart reports to the caller, opens the guide again and finishes the result page.
        result.findViewById(R.id.cw_live_restart).performClick();
        next(result, LiveStartActivity.class);
        assertTrue(result.isFinishing());
        assertEquals(Arrays.asList("page 720 706"), recorder.events);
    }
}
