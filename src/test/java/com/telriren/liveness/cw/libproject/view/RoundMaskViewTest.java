package com.telriren.liveness.cw.libproject.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RoundMaskViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int steps;

    /** A 400 px mask in a window, counting its redraw requests. */
    private RoundMaskView attached() {
        RoundMaskView view = new RoundMaskView(activity) {
            @Override
            public void invalidate() {
                steps++;
                super.invalidate();
            }
        };
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void startingAgainWhileRunningKeepsOneStepEvery25Ms() {
        RoundMaskView view = attached();
        view.startAnim(RoundMaskView.ANIM_TYPE_WAIT);
        view.startAnim(RoundMaskView.ANIM_TYPE_WAIT);
        shadowOf(Looper.getMainLooper()).idle();
        steps = 0;

        shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);

        assertEquals(10, steps);
    }

    @Test
    public void tipsShowAgainWhenStoppedWhileTheHoleOpens() {
        RoundMaskView view = attached();
        view.startAnim(RoundMaskView.ANIM_TYPE_START_PREVIEW);
        steps = 0;
        while (steps == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        view.stopAnim();
        view.setTipsMessage("tip");
        List<String> drawn = new ArrayList<>();

        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });

        assertTrue(drawn.contains("tip"));
    }
}
