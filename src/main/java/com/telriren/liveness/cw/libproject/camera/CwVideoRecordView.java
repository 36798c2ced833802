/*
 * Records the inherited camera preview, with microphone audio when enabled, through the native
 * FFmpegBridge encoder and returns the finished video as bytes. init makes a timestamped folder
 * and a MediaObject and registers for encoder state. startRecord prepares the encoder and the
 * audio thread, after which onPreviewFrame and receiveAudioData feed the encoder while recording
 * is true. stopRecord ends the recording, and allRecordEnd sets recordEnded, which getBytesVideo
 * waits for before reading video.mp4. deInit stops, releases the encoder and deletes the files.
 */
package com.telriren.liveness.cw.libproject.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.cloudwalk.videorecord.AudioRecorder;
import cn.cloudwalk.videorecord.IMediaRecorder;
import cn.cloudwalk.videorecord.jniinterface.FFmpegBridge;
import cn.cloudwalk.videorecord.model.MediaObject;
import cn.cloudwalk.videorecord.util.SystemUtil;

import com.telriren.liveness.cw.util.FileUtil;
import com.telriren.liveness.cw.util.LoggerUtil;
import com.telriren.liveness.cw.util.TimeUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.Locale;

public class CwVideoRecordView extends CwGLSurfaceCamera implements IMediaRecorder, FFmpegBridge.FFmpegStateListener {
    private static final String MEDIA_NAME = "video";
    /**
     * 是否录制音频
     */
    private volatile boolean audioEnabled = true;
    /**
     * 是否正在录制
     */
    private volatile boolean recording;

    /**
     * 音频录制线程
     */
    private AudioRecorder audioRecorder;
    /**
     * 帧率
     */
    private int frameRate = 25;
    /**
     * 生成的视频分片片段后缀
     */
    private static final String SEGMENT_SUFFIX = ".ts";
    private static final String LOG_FILE_SUFFIX = File.separator + "video_record.txt";
    /**
     * 录制完成多段视频片段的保存路径
     */
    private String outputPath;
    /**
     * 需要合成的视频片段
     */
    private MediaObject mediaObject;

    /**
     * Set by the encoder's allRecordEnd callback and cleared when a recording starts or the view
     * is reset; getBytesVideo's polling loop reads it.
     */
    private volatile boolean recordEnded;

    public CwVideoRecordView(Context context) {
        super(context);
    }

    public CwVideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化录制目录，audioEnabled 表示是否录制音频
     */
    public void init(boolean audioEnabled) {
        String savePath = getContext().getFilesDir().getAbsolutePath()
                + File.separator + "record"
                + File.separator;

        if (TextUtils.isEmpty(savePath) == false) {
            savePath = savePath + File.separator + TimeUtil.getNowString();
            File pathFile = new File(savePath);
            if (pathFile.exists() == false) {
                boolean mkdirs = pathFile.mkdirs();
                if (!mkdirs) {
                    return;
                }
            }
        }
        this.audioEnabled = audioEnabled;
        this.mediaObject = new MediaObject(MEDIA_NAME, savePath, 30 * 10 * 1000);
        this.outputPath = savePath;
        FFmpegBridge.registFFmpegStateListener(this);
    }

    public boolean isInit() {
        return mediaObject != null;
    }

    /**
     * stopRecord runs first so recordEnd reaches the encoder before nativeRelease.
     */
    public void deInit() {
        stopRecord();
        release();
        deleteVideoCache();
        mediaObject = null;
        recording = false;
        recordEnded = false;
    }

    public void release() {
        FFmpegBridge.unRegistFFmpegStateListener(this);
        FFmpegBridge.nativeRelease();
    }

    /**
     * 开始录制，返回段落
     */
    public MediaObject.MediaPart startRecord() {
        if (recording) {
            return null;
        }
        if (mediaObject == null || resolutionSize == null) {
            return null;
        }
        if (mediaObject.getMedaParts() != null) {
            for (MediaObject.MediaPart part : (LinkedList<MediaObject.MediaPart>) mediaObject.getMedaParts()) {
                if (part != null) {
                    mediaObject.removePart(part, true);
                }
            }
        }

        String model = SystemUtil.getSystemModel();
        // cameraType is 0 for the back camera and 3 for the front, except on one listed model,
        // which gets 1 for both.
        int cameraType;
        if (getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if ("TAH-AN00m".equals(model)) {
                cameraType = 1;
            } else {
                cameraType = 0;
            }
        } else {
            if ("TAH-AN00m".equals(model)) {
                cameraType = 1;
            } else {
                cameraType = 3;
            }
        }
        // Below Lollipop the rate drops to 5 frames per second and stays there for later
        // recordings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            frameRate = 5;
        }
        if (mediaObject == null) {
            return null;
        }
        // The end reported for an earlier recording does not hold for this one.
        recordEnded = false;
        // The preview size is passed as both the input and the output dimensions.
        FFmpegBridge.prepareJXFFmpegEncoder(mediaObject.getOutputDirectory(),
                mediaObject.getBaseName(), cameraType, resolutionSize.getWidth(),
                resolutionSize.getHeight(), resolutionSize.getWidth(), resolutionSize.getHeight(),
                frameRate, mediaObject.getVideoBitrate(), audioEnabled);
        MediaObject.MediaPart part = mediaObject.buildMediaPart(getFacing(), SEGMENT_SUFFIX);
        // The recorder thread ends with a recording, so a later recording starts a new one.
        if (audioEnabled && part != null && (audioRecorder == null || !audioRecorder.isAlive())) {
            audioRecorder = new AudioRecorder(this);
            audioRecorder.start();
        }
        recording = true;
        return part;
    }

    /**
     * 状态回调
     */
    @Override
    public void setVideoRecordStatus(boolean recording) {
        this.recording = recording;
    }

    /**
     * 结束录制
     */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        // The flag is cleared before recordEnd, so new frames and audio stop being passed on
        // before the end is signalled.
        setVideoRecordStatus(false);
        FFmpegBridge.recordEnd();
    }

    public byte[] getBytesVideo() {
        // A view that was never set up has recorded nothing, and no end will be reported.
        if (!isInit()) {
            return new byte[0];
        }
        if (recording) {
            stopRecord();
        }
        // Polls recordEnded up to 400 times at 25 ms, about 10 seconds in all. The file is read
        // once the flag is set or the time runs out, whether or not the end arrived. An interrupt
        // is printed and the loop goes on.
        for (int index = 0; index < 100 * 4; ++index) {
            if (recordEnded) {
                break;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        String bytesVideo = outputPath + File.separator + MEDIA_NAME + ".mp4";
        return FileUtil.readByteArrayToFile(bytesVideo);
    }

    public void deleteVideoCache() {
        // Deletes the parent of outputPath, the whole record directory, not only this session's
        // folder. There is none before a successful init.
        if (outputPath != null) {
            FileUtil.deleteFiles(new File(outputPath).getParentFile());
        }
        mediaObject = null;
        recording = false;
        recordEnded = false;
    }

    /**
     * A non-empty path becomes logPath/<timestamp>/video_record.txt, and its folder is created;
     * false if that fails. An empty or null path is passed to the encoder unchanged.
     */
    public boolean cwSetLogPath(String logPath) {
        if (!TextUtils.isEmpty(logPath)) {
            logPath = logPath + File.separator + TimeUtil.getNowString() + LOG_FILE_SUFFIX;
            File logDir = new File(logPath).getParentFile();
            if (!logDir.exists() && !logDir.mkdirs()) {
                return false;
            }
        }
        FFmpegBridge.initJXFFmpeg(true, logPath);
        return true;
    }

    /**
     * 录制中将预览帧送入视频编码
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The parent's handling runs first; while recording, the same frame bytes then go to the
        // H.264 encoder.
        super.onPreviewFrame(data, camera);
        if (recording) {
            FFmpegBridge.encodeFrame2H264(data);
        }
    }

    @Override
    public void allRecordEnd() {
        recordEnded = true;
    }

    @Override
    public void onAudioError(int what, String message) {
        LoggerUtil.e(String.format(Locale.CHINA, "code = %d, message = %s", what, message));
    }

    @Override
    public void receiveAudioData(byte[] sampleBuffer, int len) {
        // Audio is passed on only while recording with audio enabled and after a non-empty read.
        if (recording && audioEnabled && len > 0) {
            FFmpegBridge.encodeFrame2AAC(sampleBuffer);
        }
    }

    /*
     * 此处设置视频格式
     */
    @Override
    protected int getPreviewFormat() {
        return ImageFormat.YV12;
    }

    /**
     * 是否正在录制
     */
    public boolean isRecordVideo() {
        return recording;
    }

    /**
     * 是否录制完成
     */
    public boolean isRecordEnd() {
        return recordEnded;
    }
}
