package com.telriren.liveness.cw.st.widget.finder.childs;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DotCircularProgressViewTest {

    @Test
    public void twoViewsEachRunTheirOwnAnimationToItsEnd() {
        DotCircularProgressView first = new DotCircularProgressView(RuntimeEnvironment.getApplication());
        DotCircularProgressView second = new DotCircularProgressView(RuntimeEnvironment.getApplication());
        final int[] ends = new int[1];
        first.setProgress(100, () -> ends[0]++);
        second.setProgress(50);
        assertEquals(0, ends[0]);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, ends[0]);
    }
}
