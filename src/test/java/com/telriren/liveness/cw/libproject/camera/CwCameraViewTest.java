/*
 * Tests the GL-backed and the plain camera view through ICameraView, running most tests once for
 * each kind. A view has to get a callback bridge before start() succeeds; open attaches one and
 * asserts the start. camera() reads the view's private camera field by reflection, so
 * Robolectric's shadow can show what the view asked of the camera. tearDown clears the camera
 * infos that each test registers.
 */
package com.telriren.liveness.cw.libproject.camera;

import android.content.Context;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two camera views inside CwCameraView: the GL one and the plain one. */
@RunWith(RobolectricTestRunner.class)
public class CwCameraViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // ShadowCamera keeps camera infos statically; clearing them keeps one test's cameras out
        // of the next.
        ShadowCamera.clearCameraInfo();
    }

    private ICameraView create(boolean gl) {
        return gl ? new CwGLSurfaceCamera(context) : new CwSurfaceCamera(context);
    }

    private ICameraView open(ICameraView view) {
        // CallbackBridge is an inner class, so creating it needs a CwCameraView instance.
        view.setCallbackBridge(new CwCameraView(context).new CallbackBridge());
        assertTrue(view.start());
        return view;
    }

    /**
     * getDeclaredField looks only at the view's own class, which fits both concrete kinds.
     */
    private static Camera camera(ICameraView view) throws Exception {
        Field field = view.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(view);
    }

    @Test
    public void opensTheCameraAtTheIndexOfItsFacing() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Only a front camera at index 0 exists, so the view has to find the front facing among
        // the infos and open that index.
        ShadowCamera.addCameraInfo(0, front);
        for (boolean gl : new boolean[]{false, true}) {
            ICameraView view = open(create(gl));
            // Both kinds must open id 0 and report front facing.
            assertEquals("gl " + gl, 0, ShadowCamera.getLastOpenedCameraId());
            assertEquals("gl " + gl, Camera.CameraInfo.CAMERA_FACING_FRONT, view.getFacing());
            view.stop();
        }
    }

    @Test
    public void autoFocusCanBeTurnedOff() throws Exception {
        CameraFrames.addCameras();
        for (boolean gl : new boolean[]{false, true}) {
            ICameraView view = open(create(gl));
            view.setAutoFocus(true);
            // Switching autofocus off after turning it on means focus() must not request it.
            view.setAutoFocus(false);
            view.focus();
            assertFalse("gl " + gl, shadowOf(camera(view)).hasRequestedAutoFocus());
            view.stop();
        }
    }

    @Test
    public void focusesAgainAfterAPendingFocusWasCancelled() throws Exception {
        CameraFrames.addCameras();
        for (boolean gl : new boolean[]{false, true}) {
            ICameraView view = open(create(gl));
            view.setAutoFocus(true);
            view.focus();
            // A focus still pending at stop is cancelled; after the restart, focus() must request
            // it again on the newly opened camera.
            view.stop();
            assertTrue(view.start());
            view.focus();
            assertTrue("gl " + gl, shadowOf(camera(view)).hasRequestedAutoFocus());
            view.stop();
        }
    }

    @Test
    public void startsAgainAfterAFailedStart() {
        CameraFrames.addCameras();
        for (boolean gl : new boolean[]{false, true}) {
            ICameraView view = create(gl);
            assertFalse("gl " + gl, view.start());   // no callback bridge yet
            // The same view object has to start once a bridge is set.
            open(view).stop();
        }
    }

    @Test
    public void rebindsTheCameraToANewSurfaceOfTheSameSize() {
        CameraFrames.addCameras();
        final AtomicInteger previews = new AtomicInteger();
        // The subclass counts every preview start and still runs the real one.
        CwGLSurfaceCamera view = (CwGLSurfaceCamera) open(new CwGLSurfaceCamera(context) {
            @Override
            public synchronized void startCameraPreview() {
                previews.incrementAndGet();
                super.startCameraPreview();
            }
        });
        // Two rounds of a new surface created and changed to 640x480, the same size each time.
        for (int i = 0; i < 2; i++) {
            view.onSurfaceCreated(null, null);
            view.onSurfaceChanged(null, 640, 480);
        }
        // One preview from start() plus one for each of the 2 new surfaces gives 3.
        assertEquals("the start's, then one for each new surface", 3, previews.get());
        view.stop();
    }
}
