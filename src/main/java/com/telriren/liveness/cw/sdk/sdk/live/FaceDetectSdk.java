/*
 * Wraps a native face detection and liveness engine behind one handle. cwInit copies model files
 * out of the app assets, creates the handle, applies a scene-dependent impl_config value and
 * starts one detection thread. Frames reach the engine either synchronously through cwFaceDetect
 * or through cwPushFrame, which queues them for that thread. The thread runs cwFaceDetect on each
 * frame it takes and then empties the queue. Results and native errors go out through two callback
 * fields that cwRelease clears. Most methods report CW_FACE_UNINITIALIZED_ERR and return a failure
 * value when the handle is 0.
 */
package com.telriren.liveness.cw.sdk.sdk.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telriren.liveness.cw.live.api.CwApiLive;
import com.telriren.liveness.cw.live.define.CwFaceErrcode;
import com.telriren.liveness.cw.live.define.CwImageAngle;
import com.telriren.liveness.cw.live.define.CwImageFormat;
import com.telriren.liveness.cw.live.define.CwImageMirror;
import com.telriren.liveness.cw.live.struct.CwBoolean;
import com.telriren.liveness.cw.live.struct.CwFace;
import com.telriren.liveness.cw.live.struct.CwFloat;
import com.telriren.liveness.cw.live.struct.CwImage;
import com.telriren.liveness.cw.live.struct.CwInt;
import com.telriren.liveness.cw.live.struct.LivingImageFrame;
import com.telriren.liveness.cw.sdk.callback.CwFaceDetectCallback;
import com.telriren.liveness.cw.sdk.callback.CwNativeErrorCallback;
import com.telriren.liveness.cw.sdk.entity.live.FaceDetectFrame;
import com.telriren.liveness.cw.sdk.entity.live.FaceInfo;
import com.telriren.liveness.cw.sdk.entity.live.FaceLivingImg;
import com.telriren.liveness.cw.util.ImgUtil;
import com.telriren.liveness.cw.util.LoggerUtil;
import com.telriren.liveness.cw.util.assets.AssetsUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.PriorityBlockingQueue;

public class FaceDetectSdk {
    public static final int BEST_FACE_INDEX = 0;
    public static final int BEST_NEXT_FACE_INDEX = 1;

    private static final String TAG = "FaceDetectSdk";
    /**
     * Every model path below is relative to this folder name. cwInit copies the asset folder of
     * this name into the app files directory and joins each path to that directory, so the folder
     * and these file names must match the packaged assets.
     */
    private static final String modelDir = "live_models_7_9_6_20230802";

    private static final String qualityModelPath = modelDir + File.separator + "faceanalyze_20230213_kpts_quality191.dpn";
    private static final String attackModelPath = modelDir + File.separator + "liveness220121_attack119.dpn";
    private static final String detectorModelPath = modelDir + File.separator + "faceDetector3_27_dpn";
    private static final String keyPointDetectModelPath = modelDir + File.separator + "keypt_detect_model_sdm_9pts.bin";
    private static final String keyPointTrackModelPath = modelDir + File.separator + "keypt_track_model_sdm_9pts.bin";
    /**
     * Holds frames from cwPushFrame until the detect thread takes them. A PriorityBlockingQueue is
     * unbounded and hands out elements in their natural ordering rather than arrival order. It is
     * cleared after every detection and whenever a push arrives while pushing is off.
     */
    private final PriorityBlockingQueue<FaceDetectFrame> frameQueue = new PriorityBlockingQueue<>();
    /**
     * Native detector handle, where 0 means none. cwInit sets it and cwRelease resets it to 0
     * under the class lock.
     */
    private long handle;
    /**
     * Together with pushCount and detectCount this forms a one-second window for the rate log. The
     * start time is set on the first accepted push. pushCount grows on the caller thread and
     * detectCount on the detect thread. The detect thread resets all three once more than 1000 ms
     * have passed.
     */
    private long startTimeMillis;
    private int pushCount;
    private int detectCount;
    /**
     * check是否准备好检测视频帧
     */
    private volatile boolean framePushEnabled;


    /**
     * Set through cwSetResultCallback and cwSetErrorCallback and cleared by a successful
     * cwRelease. Because cwInit calls cwRelease when a handle already exists, a caller that
     * re-runs cwInit must set both callbacks again afterwards.
     */
    protected CwFaceDetectCallback faceDetectCallback;
    protected CwNativeErrorCallback nativeErrorCallback;

    /**
     * 检测推帧算法的线程
     */
    private Thread detectThread;

    /**
     * Every native error is reported with 1 as the first argument. The message names the wrapper
     * method and the remark names the native call, or holds NULL or an empty string.
     */
    private void reportNativeError(int code, String message, String remark) {
        // Read into a local once, so the null check and the call use the same object even if
        // another thread clears the field in between.
        CwNativeErrorCallback errorCallback = nativeErrorCallback;
        if (errorCallback != null) {
            errorCallback.onNativeErrorCallback(1, code, message, remark);
        }
    }


    /**
     * @param stage           进入下一阶段的标记
     * @param cwErrCode       检测结果code
     * @param faceDetectLen   检测到的人脸数量
     * @param faceInfoArr     检测到的人脸数据数组
     * @param faceDetectFrame 检测的视频帧信息
     */
    private void notifyFaceDetect(
            int stage, int cwErrCode, int faceDetectLen, FaceInfo[] faceInfoArr, FaceDetectFrame faceDetectFrame) {
        // Runs on whichever thread called cwFaceDetect. For pushed frames that is the cwFaceDetect
        // thread while it holds the class lock, so a slow callback delays every instance's
        // detection.
        CwFaceDetectCallback callback = faceDetectCallback;
        if (callback != null) {
            callback.onFaceDetect(
                    stage, cwErrCode, faceDetectLen, faceInfoArr, faceDetectFrame);
        }
    }


    /**
     * 初始化SDK
     *
     * @param context         应用程序上下文对象
     * @param appKey          客户验证密钥
     * @param sdkKey          平台key
     * @param appId           客户的应用ID
     * @param mothedKey       算法组合策略key
     * @param appScene        算法配置场景
     * @param isEnhancedModel true：增强保护模式，false:默认模式
     */
    public int cwInit(Context context, String appKey, String sdkKey, String appId, String mothedKey, int appScene, boolean isEnhancedModel) {
        // Models land in the app's internal files directory. The same directory is passed below as
        // the native log and image folder.
        String targetPath = context.getFilesDir().getAbsolutePath() + File.separator;

        // 复制模型文件
        AssetsUtil.copyAsset(context,modelDir, targetPath);

        // 如果句柄存在，释放sdk
        if (0 != handle) {
            // Releasing an existing handle also stops the detect thread, switches pushing off and
            // clears both callbacks.
            cwRelease();
        }

        String detectSmokeModelFile = targetPath + detectorModelPath;
        String qualifyModelFile = targetPath + qualityModelPath;
        String livenessModelFile = targetPath + attackModelPath;
        String keyPointDetectModelFile = targetPath + keyPointDetectModelPath;
        String keyPointTrackModelFile = targetPath + keyPointTrackModelPath;

        /* 创建人脸检测算法句柄 */
        CwFaceErrcode cwErrCode = new CwFaceErrcode();
        handle = CwApiLive.instance().cwCreateDetector(
                cwErrCode,
                0,
                appKey,
                context.getPackageName(),
                sdkKey,
                mothedKey,
                appId,
                detectSmokeModelFile,
                keyPointDetectModelFile,
                keyPointTrackModelFile,
                qualifyModelFile,
                livenessModelFile);

        LoggerUtil.w("cm_init",
                (0 != handle) ?
                        "success" : String.format("cwErrCode(%d)", cwErrCode.getValue()));

        // Either a 0 handle or a nonzero code counts as failure. The code is reported and
        // returned, and no detect thread is started, so cwPushFrame will only clear its queue.
        if (0 == handle || cwErrCode.getValue() != 0) {
            reportNativeError(
                    cwErrCode.getValue(), "cwCreateHandle", "cwCreateDetector");
            return cwErrCode.getValue();
        }


        // Native logging and image saving start off. cwSetLogPath can turn them on later.
        CwApiLive.instance().cwSetLogAndSaveImage(handle,
                false,
                context.getFilesDir().getAbsolutePath() + File.separator,
                false);


        // 根据场景和增强模式设置impl_config
        if (appScene == 4) {
            if (isEnhancedModel) {
                CwApiLive.instance().cwSetParam(handle, "impl_config", new CwFloat(3.0F));
            } else {
                CwApiLive.instance().cwSetParam(handle, "impl_config", new CwFloat(1.0F));
            }

        } else if (appScene == 0) {
            if (isEnhancedModel) {
                CwApiLive.instance().cwSetParam(handle, "impl_config", new CwFloat(2.0F));
            } else {
                CwApiLive.instance().cwSetParam(handle, "impl_config", new CwFloat(0.0F));
            }
        } else if (appScene == 1 || appScene == 2) {
            if (isEnhancedModel) {
                CwApiLive.instance().cwSetParam(handle, "impl_config", new CwFloat(3.0F));
            } else {
                CwApiLive.instance().cwSetParam(handle, "impl_config", new CwFloat(1.0F));
            }
        }



        try {
            // Started only after the handle is created. The thread blocks on the queue, so it does
            // no work until frames are pushed with pushing enabled.
            detectThread = new Thread(new FrameDetectRunnable(), "cwFaceDetect");
            detectThread.start();
            Log.v("TAG", "videoThread Enhanced protection");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public boolean cwRelease() {
        // Pushing is switched off before the thread is stopped, so cwPushFrame stops queueing at
        // once.
        cwSetPushFrame(false);
        try {
            if (detectThread != null && detectThread.isAlive()) {
                // The interrupt wakes the thread from take(). Nulling the field makes the loop
                // exit after its current frame, even if the interrupt arrives during the native
                // call.
                detectThread.interrupt();
                detectThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thread is stopped even when no handle exists. In that case false is returned with an
        // uninitialized error and the callbacks are left as they were.
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwDestroyHandle", "NULL");
            return false;
        }
        // Under the detect threads' lock, so a frame in native detection finishes first.
        synchronized (FaceDetectSdk.class) {
            CwApiLive.instance().cwReleaseDetector(handle);
            handle = 0;
        }
        // Cleared only on the successful path, which is why callbacks must be set again after a
        // later cwInit.
        cwSetResultCallback(null);
        cwSetErrorCallback(null);
        return true;
    }


    /**
     * Returns null rather than a number when the handle is missing or the native call fails. A
     * missing errcode object is reported as -1.
     */
    public Float cwGetParams(String paramName) {
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwGetParams", "NULL");
            return null;
        }
        // An output holder that the native call fills. Its value is read only after a zero code.
        CwFloat cwParam = new CwFloat();
        CwFaceErrcode cwErrcode = CwApiLive.instance().cwGetParam(
                handle, paramName, cwParam);

        if (null == cwErrcode || 0 != cwErrcode.getValue())
        {
            reportNativeError(
                    (null == cwErrcode) ? -1 : cwErrcode.getValue(),
                    "cwGetParams", "cwGetParam");
            return null;
        }

        return cwParam.getValue();
    }


    /**
     * Returns 0 on success and -1 without a handle or when the native call gives no errcode.
     * Otherwise it returns the native error code.
     */
    public int cwSetParams(String paramName, float paramValue) {
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwSetParams", "NULL");
            return -1;
        }
        CwFaceErrcode cwErrcode = CwApiLive.instance().cwSetParam(
                handle, paramName, new CwFloat(paramValue));

        if (null == cwErrcode || 0 != cwErrcode.getValue()) {
            reportNativeError(
                    (null == cwErrcode) ? -1 : cwErrcode.getValue(),
                    "cwSetParams", "cwSetParam");
            return (null == cwErrcode) ? -1 : cwErrcode.getValue();
        }

        return 0;
    }

    /**
     * 实时活体检测的一些质量数据,将返回最优图像
     *
     * @param action           检测的动作
     * @param mode             算法计算模式
     * @param livenessModelSEL 实时活体检测模型
     */
    public FaceLivingImg cwGetBestFace(int action, int mode, int livenessModelSEL) {
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwGetBestFace", "NULL");
            return null;
        }

        // An empty frame that the native call fills with the chosen image.
        LivingImageFrame bestFace = new LivingImageFrame();

        CwFaceErrcode cwErrcode = CwApiLive.instance().cwGetLivingImageSample(
                handle, action, bestFace, mode, livenessModelSEL);


        if (cwErrcode.getValue() != 0) {
            reportNativeError(
                    cwErrcode.getValue(),
                    "cwGetLivingImageSample", "NULL");
            return null;
        }

        // A success code with neither data nor encData still yields null, so callers must
        // null-check even after success.
        if (bestFace.data == null && bestFace.encData == null) return null;

        return new FaceLivingImg(bestFace);
    }


    public boolean cwVerifyBestFace() {
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwVerifyBestFace", "");
            return false;
        }
        CwFloat cwFloat = new CwFloat();
        // Only the native return code decides the result: 0 gives true. Any other code gives false
        // without an error report.
        int cwErrcode = CwApiLive.instance().cwVerifyBestImg(
                handle, cwFloat);
        if (cwErrcode != 0) {
            return false;
        }

        return true;
    }


    public boolean cwResetLivenessTarget() {
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwResetLivenessTarget", "");
            return false;
        }
         // The native call's result is not checked, so true only means a handle existed.
         CwApiLive.instance().cwResetLivenessTarget(
                handle);

        return true;
    }


    public boolean cwSetLogPath(String logPath, boolean enableLog, boolean enableSaveImg) {
        // The directory is created before the handle check, so it can exist even when false is
        // then returned for a missing handle. A null or empty path skips creation and is passed to
        // native unchanged, and a failed mkdirs returns false before any native call.
        if (!TextUtils.isEmpty(logPath)) {
            // 如果不存在，那么创建该目录
            File file = new File(logPath);
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                if (!mkdirs) {
                    return false;
                }
            }
        }

        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwSetLog", "");
            return false;
        }
        CwApiLive.instance().cwSetLogAndSaveImage(
                handle, enableLog, logPath, enableSaveImg);
        return true;
    }

    public String cwGetVersion() {
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwGetVersion", "");
            return null;
        }
        // Returns null without a handle.
        return CwApiLive.instance().cwGetVersionInfo(
                handle);
    }

    /**
     * Needs no handle and can be set at any time, but a successful cwRelease sets it back to null.
     */
    public void cwSetResultCallback(CwFaceDetectCallback callback) {
        this.faceDetectCallback = callback;
    }

    public void cwSetErrorCallback(CwNativeErrorCallback callback) {
        this.nativeErrorCallback = callback;
    }


    /**
     * 同步方法，检测视频帧，将结果回调
     *
     * @return 返回调用结果code
     */
    public int cwFaceDetect(long sdkHandle, byte[] data, long timestamp, int width, int height,
                            int format, int angle, int mirror, int perfOpsType, int curStageFlag,
                            int maxFaceNum, int r, int g, int b) {


        // This checks the sdkHandle argument, not the handle field. The detect thread passes the
        // field.
        if (0 == sdkHandle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwFaceDetect", "NULL");
            return CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR;
        }

        if (null == data) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_FRAME_ERR,
                    "cwFaceDetect", "NULL");
            return CwFaceErrcode.CW_FACE_FRAME_ERR;
        }

        // 校验数据长度与图像格式是否匹配
        boolean validImage = true;
        // For 640x480, the expected lengths are 307,200 bytes for GRAY8, 921,600 for BGR888,
        // 1,228,800 for BGRA8888 and 640*480*3/2 = 460,800 for the three 4:2:0 formats. Any other
        // format, including YV12 passed in directly, skips the check.
        switch (format) {
            case CwImageFormat.CW_IMG_GRAY8:
                validImage = data.length == width * height;
                break;
            case CwImageFormat.CW_IMG_BGR888:
                validImage = data.length == width * height * 3;
                break;
            case CwImageFormat.CW_IMG_BGRA8888:
                validImage = data.length == width * height * 4;
                break;
            case CwImageFormat.CW_IMG_YUV420P:
            case CwImageFormat.CW_IMG_NV12:
            case CwImageFormat.CW_IMG_NV21:
                validImage = data.length == width * height * 3 / 2;
                break;
            default:
                break;
        }

        if (!validImage) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_FORMAT_ERR,
                    "cwFaceDetect", "NULL");
            return CwFaceErrcode.CW_FACE_FORMAT_ERR;
        }

        CwImage cwImage = new CwImage();
        cwImage.format = new CwImageFormat(format);
        cwImage.mirror = new CwImageMirror(mirror);
        cwImage.angle = new CwImageAngle(angle);
        cwImage.width = width;
        cwImage.height = height;
        cwImage.data = data;
        cwImage.dataLen = data.length;
        cwImage.coordMap = 0;
        cwImage.stageflag = curStageFlag;
        cwImage.timestamp = timestamp;
        cwImage.r = r;
        cwImage.g = g;
        cwImage.b = b;

        // Sized by maxFaceNum, and the native call fills the first faceDetectLen entries. A
        // negative maxFaceNum throws before any native call.
        CwFace[] faces = new CwFace[maxFaceNum];
        CwInt faceDetectLen = new CwInt(0);
        CwInt toNextStage = new CwInt(0);

        CwFaceErrcode cwErrCode = CwApiLive.instance().cwFaceDetectTrack(
                sdkHandle, cwImage, faces, maxFaceNum, faceDetectLen, toNextStage, perfOpsType);

        LoggerUtil.i("cm_cwFaceDetectTrack", "face=" + faceDetectLen.value +
                " err=" + cwErrCode.getValue() + " to_next_stage = " + toNextStage.value);


        // Stays null when no face is found, so the callback gets null rather than an empty array.
        FaceInfo[] faceInfoArr = null;

        if (faceDetectLen.getValue() > 0) {
            faceInfoArr = new FaceInfo[faceDetectLen.getValue()];
            for (int i = 0; i < faceDetectLen.getValue(); i++) {
                faceInfoArr[i] = new FaceInfo(faces[i]);
            }
        }
        // The frame handed to the callback carries the input bytes and settings, but not the
        // timestamp or the r, g and b values.
        FaceDetectFrame faceDetectFrame = new FaceDetectFrame(
                data, data.length, width, height,
                mirror, format, angle, perfOpsType, curStageFlag, maxFaceNum);

        // The callback fires for every call that passes the input checks, including calls where
        // native detection failed. The native code is both passed to it and returned.
        notifyFaceDetect(toNextStage.getValue(), cwErrCode.getValue(),
                faceDetectLen.getValue(), faceInfoArr, faceDetectFrame);
        return cwErrCode.getValue();
    }

    public int checkPlatformAuth(String appId, String appKey, String authorizeKey, String workSpace) {
        if (0 == handle) {
            reportNativeError(
                    20009,
                    "cwFaceDetect", "NULL");
            // Without a handle this fixed code is reported and returned. Otherwise the native
            // result is returned unchanged.
            return 20009;
        }
        int err = CwApiLive.instance().checkPlatformAuth(handle, appId, appKey, authorizeKey, workSpace);
        return err;
    }

    public String cwInfoToTheBackend(CwFaceErrcode err, int checkTimes, float threshold, String inputInfo, int faceDetectLen) {
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwInfoToTheBackend", "");
            // Returns an empty string, not null, without a handle.
            return "";
        }
        return CwApiLive.instance().cwInfoToTheBackend(handle, err, checkTimes, threshold, inputInfo, faceDetectLen);
    }

    public CwFaceErrcode cwScreenCheck(List<CwImage> images, CwBoolean boolScreen) {
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwScreenCheck", "");
            // Returns null without a handle, so callers cannot rely on getting an errcode object
            // back.
            return null;
        }
        return CwApiLive.instance().cwScreenCheck(handle,images, boolScreen);
    }


    public CwFaceErrcode cwCheckFrame(CwImage cwImage) {
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_UNINITIALIZED_ERR,
                    "cwCheckFrame", "");
            return null;
        }
        return CwApiLive.instance().cwCheckFrame(handle,cwImage);
    }

    public String cwSm4Enc(String data, String key) {
        // The native call does not take the handle, but an initialized handle is still required.
        // Without one, the method reports CW_FACE_METHOD_UNAVAILABLE and returns null.
        if (0 == handle) {
            reportNativeError(
                    CwFaceErrcode.CW_FACE_METHOD_UNAVAILABLE,
                    "cwSm4Enc", "");
            return null;
        }
        return CwApiLive.instance().cwSm4Enc(data, key);
    }


    /**
     * 将视频帧数据存入队列，注意：推帧的检测结果是异步回调的
     *
     * @param frame 推帧视频信息封装类
     */
    public void cwPushFrame(FaceDetectFrame frame) {
        // Every pushed frame is first passed to cwCheckFrame on the caller thread, even when
        // pushing is off. Its returned code is not used here.
        CwImage cwImage = new CwImage();
        cwImage.format = new CwImageFormat(frame.getFormat());
        cwImage.mirror = new CwImageMirror(frame.getMirror());
        cwImage.angle = new CwImageAngle(frame.getAngle());
        cwImage.width = frame.getWidth();
        cwImage.height = frame.getHeight();
        cwImage.data = frame.getData();
        cwImage.dataLen = frame.getData().length;
        cwImage.coordMap = 0;
        // This check uses stageflag -1, whereas cwFaceDetect passes the frame's own stage.
        cwImage.stageflag = -1;
        // Keeps only the last six decimal digits of epoch milliseconds, so the value wraps every
        // 1000 seconds. For example, 5,432,109,876 becomes 109,876.
        cwImage.timestamp = System.currentTimeMillis() % 1000000L;
        cwImage.r = frame.getR();
        cwImage.g = frame.getG();
        cwImage.b = frame.getB();
        cwCheckFrame(cwImage);


        // With pushing off or no detect thread, this frame and any frames still waiting are
        // dropped, so stale frames never reach detection after a pause.
        if (!framePushEnabled || detectThread == null) {
            frameQueue.clear();
            return;
        }
        // The rate window starts at the first accepted push, not at init.
        if (0 == startTimeMillis) {
            startTimeMillis = System.currentTimeMillis();
        }
        pushCount++;
        // put never blocks on this unbounded queue, so the caller thread is not slowed by
        // detection.
        frameQueue.put(frame);

    }


    /**
     * Affects the next push and the next frame the thread takes. cwRelease sets it to false, so it
     * must be turned on again after a re-init.
     */
    public void cwSetPushFrame(boolean isAttach) {
        framePushEnabled = isAttach;
    }

    /**
     * 检测推帧方法线程
     */
    private class FrameDetectRunnable implements Runnable {

        @Override
        public void run() {
            // The loop ends when cwRelease nulls detectThread or interrupts the thread. An
            // exception from a single frame is printed and the loop goes on.
            while (detectThread != null) {
                // take() waits outside the lock; only an interrupt or a new frame ends the wait.
                FaceDetectFrame frame;
                try {
                    frame = frameQueue.take();
                } catch (InterruptedException e) {
                    break;
                }
                // The lock is on the class, so detect threads of all instances run one at a time.
                synchronized (FaceDetectSdk.class) {
                    try {
                        // Checked again inside the lock because cwRelease may have run while this
                        // thread waited for it. A break here leaves the loop and ends the thread.
                        if (detectThread == null || Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        if (!framePushEnabled) {
                            // A frame taken while pushing is off is dropped.
                            continue;
                        }

                        if (frame.getFormat() == CwImageFormat.CW_IMG_YV_12) {
                            // The format and data are changed on the frame object itself, so the
                            // caller's frame afterwards reports NV21 and holds the converted
                            // bytes.
                            frame.setFormat(CwImageFormat.CW_IMG_NV21);
                            byte[] bytesNV21 = ImgUtil.YV12toNV21(frame.getData(), frame.getWidth(), frame.getHeight());
                            frame.setData(bytesNV21);
                        }

                        // The returned code is ignored here; results and errors reach the caller
                        // only through the callbacks.
                        cwFaceDetect(handle, frame.getData(), frame.getTimestamp(),
                                frame.getWidth(), frame.getHeight(), frame.getFormat(), frame.getAngle(), frame.getMirror(),
                                frame.getOps(), frame.getStage(), frame.getMaxFaceNum(), frame.getR(), frame.getG(), frame.getB());
                        detectCount++;

                        // For example, if 30 frames were pushed and 12 detected when the elapsed
                        // time passes 1000 ms, the log shows 30 and 12 and all three values
                        // restart.
                        if (System.currentTimeMillis() - startTimeMillis > 1000L) {
                            LoggerUtil.i(TAG, String.format(Locale.CHINA, "每秒推帧率：%d，每秒检测帧率：%d", pushCount, detectCount));
                            startTimeMillis = System.currentTimeMillis();
                            pushCount = 0;
                            detectCount = 0;
                        }
                        // Drops frames that arrived during the native call, so the next detection
                        // works on a frame pushed after this one finished instead of working
                        // through a backlog.
                        frameQueue.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
