/*
 * Drives FaceTrackPreview with Robolectric's camera shadows and frames drawn by CameraFrames. The
 * callback turns each face-count change or status into a text line in events. show keeps pushing
 * face or no-face frames at the preview's own resolution until the wanted number of lines exists,
 * then returns the last wanted line. Tests call CameraFrames.addCameras before building the
 * preview, and tearDown stops and releases the preview and undoes BehindLicence and the camera
 * info.
 */
package com.telriren.liveness.cw.libproject.camera;

import com.telriren.liveness.cw.live.api.BehindLicence;
import com.telriren.liveness.cw.sdk.entity.live.FaceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceTrackPreviewTest {
    /**
     * A thread-safe list, so lines the callback adds can be read by the polling loop in show
     * without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private FaceTrackPreview preview;

    @After
    public void tearDown() {
        // preview stays null if a test failed before building it.
        if (preview != null) {
            preview.stop();
            preview.release();
        }
        BehindLicence.leave();
        ShadowCamera.clearCameraInfo();
    }

    /** Shows the frames until the callback has reported count, then returns the report. */
    private String show(boolean face, int count) throws Exception {
        Size size = preview.getResolutionSize();
        // At most 300 frames 20 ms apart, about 6 s. count is 1-based, so show(false, 2) returns
        // the second line.
        for (int i = 0; i < 300 && events.size() < count; i++) {
            CameraFrames.show(preview, face ? CameraFrames.face(size.getWidth(), size.getHeight(), CameraFrames.SKIN, 0, true, false, -1)
                    : CameraFrames.noFace(size.getWidth(), size.getHeight()));
            Thread.sleep(20);
        }
        // The whole list is the failure message, so a failure shows what was reported instead.
        assertTrue(events.toString(), events.size() >= count);
        return events.get(count - 1);
    }

    @Test
    public void reportsFaceCountChangesAndTheSteadyStatus() throws Exception {
        CameraFrames.addCameras();
        BehindLicence.enter();
        preview = new FaceTrackPreview(RuntimeEnvironment.getApplication(), null);
        preview.setLicence("auth id", "a customer's licence");
        preview.setFaceTrackCallback(new FaceTrackPreview.FaceTrackCallback() {
            @Override
            public void faceCountChange(FaceInfo faceInfo, int faceCount, byte[] frame, int changeFrom) {
                events.add("count " + faceCount + " from " + changeFrom + (faceInfo == null ? "" : " with face"));
            }

            @Override
            public void faceStatus(int status, byte[] frame) {
                events.add("status " + status);
            }

            @Override
            public void initResult(int result) {
            }
        });
        preview.start();

        // The order is fixed: a face yields count 1 from FACE_ENTRY with face info, then no-face
        // frames yield count 0 from FACE_REMOVE without face info, and after 2 s more of no face
        // the third line is status 618.
        assertEquals("count 1 from " + FaceTrackPreview.FACE_ENTRY + " with face", show(true, 1));
        assertEquals("count 0 from " + FaceTrackPreview.FACE_REMOVE, show(false, 2));
        Thread.sleep(2000);
        assertEquals("status 618", show(false, 3));
    }

    @Test
    public void startsAndStopsBeforeTheLicenceIsSet() {
        CameraFrames.addCameras();
        // There is no BehindLicence.enter and no setLicence here, yet the camera must still open
        // on start.
        preview = new FaceTrackPreview(RuntimeEnvironment.getApplication(), null);
        preview.start();
        assertTrue(preview.getImpl().isCameraOpened());
        preview.stop();
    }
}
