package cn.cloudwalk.videorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.cloudwalk.videorecord.jniinterface.FFmpegBridge;

/**
 * Stand-in for the video recorder library's audio thread: reads 16-bit mono PCM from the
 * microphone with the framework's AudioRecord and hands each buffer to the IMediaRecorder, or
 * reports an error to it when the microphone can't be opened. It stops when FFmpegBridge's
 * recording ends.
 */
public class AudioRecorder extends Thread {
    private static final int SAMPLE_RATE = 16000;
    private static final int ERROR_OPEN = -1;
    private final IMediaRecorder recorder;

    public AudioRecorder(IMediaRecorder recorder) {
        this.recorder = recorder;
        setDaemon(true);
    }

    @Override
    public void run() {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audio;
        try {
            audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            audio.startRecording();
        } catch (RuntimeException e) {
            recorder.onAudioError(ERROR_OPEN, String.valueOf(e.getMessage()));
            return;
        }
        byte[] buffer = new byte[Math.max(size, 2048)];
        while (FFmpegBridge.isRecording()) {
            int len = audio.read(buffer, 0, buffer.length);
            if (len < 0) {
                recorder.onAudioError(len, "read failed");
                break;
            }
            recorder.receiveAudioData(buffer, len);
        }
        audio.stop();
        audio.release();
    }
}
