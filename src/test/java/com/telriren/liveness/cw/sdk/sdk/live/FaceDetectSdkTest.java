package com.telriren.liveness.cw.sdk.sdk.live;

import com.telriren.liveness.cw.live.api.BehindLicence;
import com.telriren.liveness.cw.sdk.entity.live.FaceDetectFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectSdkTest {
    @After
    public void tearDown() {
        BehindLicence.leave();
    }

    @Test
    public void releaseWaitsForTheFrameInDetection() throws Exception {
        BehindLicence.enter();
        FaceDetectSdk sdk = new FaceDetectSdk();
        assertEquals(0, sdk.cwInit(RuntimeEnvironment.getApplication(), "a customer's licence", "", "", "", 0, false));
        sdk.cwSetPushFrame(true);
        CountDownLatch detecting = new CountDownLatch(1);
        List<String> versions = new CopyOnWriteArrayList<>();
        sdk.cwSetResultCallback((stage, code, faces, info, frame) -> {
            detecting.countDown();
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end) {
                Thread.yield();
            }
            versions.add(String.valueOf(sdk.cwGetVersion()));
        });
        sdk.cwPushFrame(new FaceDetectFrame(new byte[64 * 48], 64 * 48, 64, 48, 0, 0, 0, 0, 1, 1));
        assertTrue(detecting.await(5, TimeUnit.SECONDS));

        sdk.cwRelease();

        assertEquals(1, versions.size());
        assertTrue(versions.get(0), versions.get(0).contains("7.9.6"));
    }
}
