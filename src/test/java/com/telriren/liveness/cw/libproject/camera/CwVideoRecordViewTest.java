/*
 * Checks CwVideoRecordView under Robolectric, with ShadowAudioRecord acting as the microphone.
 * Each test sets a resolution and calls init before recording, and the record helper starts a
 * recording, waits 300 ms and reads its bytes back. tearDown de-initialises the view only if init
 * ran, clears the audio source and calls FFmpegBridge.initJXFFmpeg(false, null), so no recorder or
 * audio state carries into the next test.
 */
package com.telriren.liveness.cw.libproject.camera;

import cn.cloudwalk.videorecord.jniinterface.FFmpegBridge;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CwVideoRecordViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * JUnit builds a new test instance for each test, so each test gets its own view.
     */
    private final CwVideoRecordView view = new CwVideoRecordView(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // logsToAFileInTheLogFolder never calls init, so deInit runs only when init has.
        if (view.isInit()) {
            view.deInit();
        }
        ShadowAudioRecord.clearSource();
        FFmpegBridge.initJXFFmpeg(false, null);
    }

    /** Records for a moment with no preview frame; the bytes of the recording. */
    private byte[] record() throws Exception {
        view.startRecord();
        // At one buffer per 10 ms, 300 ms lets the shadowed microphone deliver about 30 buffers
        // before the bytes are read.
        Thread.sleep(300);
        return view.getBytesVideo();
    }

    @Test
    public void recordsTheMicrophoneInEachRecording() throws Exception {
        // A microphone that fills a buffer every 10 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The sleep paces reads at one buffer per 10 ms. Returning sizeInBytes reports
                    // the whole requested buffer as filled, and an interrupt ends the read with 0
                    // bytes.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        view.setResolutionSize(new Size(640, 480));
        view.init(true);
        // Past the stand-in encoder's 25-byte header, the first chunk is sound ('A'), as no frame comes.
        for (int i = 0; i < 2; i++) {
            byte[] video = record();
            // The ternary gives 0 for a recording of 25 bytes or fewer, so an empty recording
            // fails the assertion instead of throwing ArrayIndexOutOfBoundsException. The second
            // pass checks that sound is recorded again after a first recording.
            assertEquals("recording " + i, 'A', video.length > 25 ? video[25] : 0);
            Thread.sleep(100);   // a while between the recordings
        }
    }

    @Test
    public void aNewRecordingHasNotEndedYet() throws Exception {
        view.setResolutionSize(new Size(640, 480));
        view.init(false);
        record();
        // A second startRecord after a finished recording must clear the end flag at once, and
        // this is checked before any wait.
        view.startRecord();
        assertFalse(view.isRecordEnd());
    }

    @Test
    public void logsToAFileInTheLogFolder() {
        view.cwSetLogPath(folder.getRoot().getPath());
        // cwSetLogPath must create exactly one entry under the given folder, and video_record.txt
        // is looked up inside that entry.
        File[] runs = folder.getRoot().listFiles();
        assertEquals(1, runs.length);
        assertFalse(new File(runs[0], "video_record.txt").isDirectory());
    }
}
