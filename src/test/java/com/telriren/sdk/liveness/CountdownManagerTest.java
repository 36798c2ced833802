package com.telriren.sdk.liveness;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CountdownManagerTest {

    @After
    public void tearDown() {
        CountdownManager.getInstance().cancelAll();
    }

    @Test
    public void timersFinishOnceAndARestartUnderTheSameKeyReplacesTheOldOne() {
        final AtomicInteger first = new AtomicInteger();
        final AtomicInteger second = new AtomicInteger();
        CountdownManager manager = CountdownManager.getInstance();
        manager.startCountdown(7, 1000, first::incrementAndGet);
        manager.startCountdown(7, 1000, second::incrementAndGet);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, first.get());
        assertEquals(1, second.get());
    }

    @Test
    public void cancelAllStopsEveryTimer() {
        final AtomicInteger finished = new AtomicInteger();
        CountdownManager manager = CountdownManager.getInstance();
        manager.startCountdown(1, 500, finished::incrementAndGet);
        manager.startCountdown(2, 800, finished::incrementAndGet);
        manager.cancelAll();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, finished.get());
    }
}
