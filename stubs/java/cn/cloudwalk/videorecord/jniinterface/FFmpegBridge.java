package cn.cloudwalk.videorecord.jniinterface;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video recorder library's FFmpeg bridge (a native H.264/AAC encoder and muxer
 * that can't be had here). It does not encode: OUTPUT_DIR/BASE_NAME.mp4 is a plain container of the
 * raw frames it is given, not an MP4. Layout (big-endian, DataOutputStream): the magic "CWRV",
 * int cameraType, int width, int height, int frameRate, int videoBitrate, boolean withAudio; then
 * one chunk per call: byte 'V' (a YV12 preview frame) or 'A' (16-bit PCM), int length, the bytes.
 * recordEnd() closes the file and reports the end to every listener through allRecordEnd().
 */
public class FFmpegBridge {
    private static final String TAG = "FFmpegBridge";
    private static final List<FFmpegStateListener> listeners = new CopyOnWriteArrayList<>();
    private static DataOutputStream output;
    private static boolean debug;
    private static String logPath;

    /** What the encoder reports to its users. */
    public interface FFmpegStateListener {
        void setVideoRecordStatus(boolean recording);

        void allRecordEnd();
    }

    public static void registFFmpegStateListener(FFmpegStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unRegistFFmpegStateListener(FFmpegStateListener listener) {
        listeners.remove(listener);
    }

    public static synchronized int initJXFFmpeg(boolean debug, String logPath) {
        FFmpegBridge.debug = debug;
        FFmpegBridge.logPath = logPath;
        return 0;
    }

    /** Opens outputDir/baseName.mp4; on failure tells the listeners that nothing is recorded. */
    public static synchronized int prepareJXFFmpegEncoder(String outputDir, String baseName, int cameraType,
            int srcWidth, int srcHeight, int outWidth, int outHeight, int frameRate, int videoBitrate,
            boolean withAudio) {
        close();
        try {
            output = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(new File(outputDir, baseName + ".mp4"))));
            output.writeBytes("CWRV");
            for (int value : new int[]{cameraType, srcWidth, srcHeight, frameRate, videoBitrate}) {
                output.writeInt(value);
            }
            output.writeBoolean(withAudio);
            log("prepared " + srcWidth + "x" + srcHeight + " at " + frameRate + " fps in " + outputDir);
            return 0;
        } catch (IOException e) {
            log("prepare failed: " + e);
            output = null;
            for (FFmpegStateListener listener : listeners) {
                listener.setVideoRecordStatus(false);
            }
            return -1;
        }
    }

    public static synchronized boolean isRecording() {
        return output != null;
    }

    public static int encodeFrame2H264(byte[] frame) {
        return write('V', frame);
    }

    public static int encodeFrame2AAC(byte[] pcm) {
        return write('A', pcm);
    }

    private static synchronized int write(char type, byte[] data) {
        if (output == null || data == null) {
            return -1;
        }
        try {
            output.writeByte(type);
            output.writeInt(data.length);
            output.write(data);
            return 0;
        } catch (IOException e) {
            log("write failed: " + e);
            return -1;
        }
    }

    /** Ends the recording: the file is complete once the listeners hear allRecordEnd(). */
    public static int recordEnd() {
        synchronized (FFmpegBridge.class) {
            close();
        }
        for (FFmpegStateListener listener : listeners) {
            listener.allRecordEnd();
        }
        return 0;
    }

    public static synchronized void nativeRelease() {
        close();
    }

    private static void close() {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (IOException e) {
            log("close failed: " + e);
        }
        output = null;
    }

    /** In debug mode, to logcat and appended to the log path (a file, or ffmpeg.log in a folder). */
    private static void log(String message) {
        if (!debug) {
            return;
        }
        Log.d(TAG, message);
        if (logPath == null || logPath.isEmpty()) {
            return;
        }
        File file = new File(logPath);
        try (FileWriter writer = new FileWriter(file.isDirectory() ? new File(file, "ffmpeg.log") : file, true)) {
            writer.write(message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log not written: " + e);
        }
    }
}
