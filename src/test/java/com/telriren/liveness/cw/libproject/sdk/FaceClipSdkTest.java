/*
 * Clips a face from a drawn picture with FaceClipSdk. A 240 by 200 dark picture holds one
 * skin-coloured rectangle, and after BehindLicence.enter and cwInit the single clipped face must
 * match the rectangle's 80 by 100 size within 2 pixels.
 */
package com.telriren.liveness.cw.libproject.sdk;

import android.graphics.Bitmap;

import com.telriren.liveness.cw.live.api.BehindLicence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceClipSdkTest {

    @After
    public void tearDown() {
        BehindLicence.leave();
    }

    @Test
    public void clipsTheFaceOfAPicture() {
        int w = 240, h = 200;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, 0xff202020);
        for (int y = 50; y < 150; y++) {
            // Each row from 50 to 149, 100 rows in all, fills columns 70 to 149, 80 pixels.
            Arrays.fill(pixels, y * w + 70, y * w + 150, 0xffd6aa8c);
        }
        Bitmap picture = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        BehindLicence.enter();
        FaceClipSdk sdk = new FaceClipSdk();
        assertTrue(sdk.cwInit(RuntimeEnvironment.getApplication(), "user", "device", "app", "a customer's licence"));

        Bitmap[] faces = sdk.cwClipFace(picture, 1, 1f, 1f);

        assertEquals(1, faces.length);
        assertEquals(80, faces[0].getWidth(), 2);
        assertEquals(100, faces[0].getHeight(), 2);
    }
}
