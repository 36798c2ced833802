package cn.cloudwalk.videorecord;

/**
 * Stand-in for the video recorder library's recorder interface: the sink of AudioRecorder's
 * samples and errors.
 */
public interface IMediaRecorder {

    void receiveAudioData(byte[] sampleBuffer, int len);

    void onAudioError(int what, String message);
}
