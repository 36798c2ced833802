/*
 * Extends the beauty preview so that camera preview frames, after the first ten, are pushed into a
 * face-detection engine, and turns the engine's results into calls on a registered
 * FaceTrackCallback. setLicence creates and configures the engine and registers this view as its
 * result callback. start and stop switch frame pushing on and off, and release frees the engine
 * and drops the callback. Each result goes through dispatchStatus, which throttles the idle
 * status, and then reportFaceCount, which reports only when the face count differs from the last
 * one stored. Helper methods turn a raw NV21 preview frame into a rotated, mirrored Bitmap and
 * crop a face from it.
 */
package com.telriren.liveness.cw.libproject.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import com.telriren.liveness.cw.sdk.callback.CwFaceDetectCallback;
import com.telriren.liveness.cw.sdk.entity.live.FaceDetectFrame;
import com.telriren.liveness.cw.sdk.entity.live.FaceInfo;
import com.telriren.liveness.cw.sdk.entity.live.FaceRect;
import com.telriren.liveness.cw.sdk.sdk.live.FaceDetectSdk;
import com.telriren.liveness.cw.util.DeviceUtil;
import com.telriren.liveness.cw.util.ImgUtil;
import com.telriren.liveness.cw.util.LoggerUtil;

/**
 * 人脸跟踪框组件
 */
public class FaceTrackPreview extends BeautyPreview implements CwFaceDetectCallback {

    /**
     * Kinds passed as changeFrom to faceCountChange: entry when the count rises, remove when it
     * falls or no face is found, and too-low quality when the first face fails the size or score
     * checks.
     */
    public final static int FACE_ENTRY = 1;
    public final static int FACE_REMOVE = 2;
    public final static int FACE_QUALITY_TOO_LOW = 3;

    private static final int DEFAULT_FACE_COUNT = 2;
    private static final float DEFAULT_CLARITY = 0.88f;     // 清晰度,0~1
    private static final float DEFAULT_OCCLUSION = 0.5f;    // 遮挡, 0~1
    private static final float DEFAULT_CONFIDENCE = 0.75f;  //置信度
    private static final String TAG = "CwTrackPreview";
    /**
     * A face whose rectangle is shorter than this many pixels is reported as too low in quality,
     * whatever its scores.
     */
    private static final int MIN_FACE_HEIGHT = 160;//最小人脸
    private FaceDetectSdk faceDetectSdk;
    private FaceTrackCallback faceTrackCallback;
    /**
     * Time of the last status dispatch. dispatchStatus uses it to limit the idle report to once
     * every two seconds, and engine initialisation resets it.
     */
    private long lastPushTime;
    /**
     * Stays at 10 once reached, so only the first ten frames in the life of this view are skipped,
     * not the first ten after each start.
     */
    private int skippedFrames;


    public FaceTrackPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 相机图片格式转Bitmap
    private Bitmap convertFrame(byte[] result, int frameWidth, int frameHeight, int previewAngle, int previewMirror) {
        // Decodes the NV21 bytes at quality 100, then applies rotation and mirroring in a single
        // createBitmap pass.
        Bitmap bitmap = ImgUtil.yuv2Img(result, ImageFormat.NV21, frameWidth, frameHeight, 100);
        Matrix matrix = new Matrix();

        // 设置图片的旋转角度
        switch (previewAngle) {
            // previewAngle is an index, not degrees: 1 means 90, 2 means 180 and 3 means 270. Any
            // other value leaves the image unrotated.
            case 0:
                matrix.setRotate(0f);
                break;
            case 1:
                matrix.setRotate(90f);
                break;
            case 2:
                matrix.setRotate(180f);
                break;
            case 3:
                matrix.setRotate(270f);
                break;
            default:
                break;
        }

        // 设置图片镜像
        switch (previewMirror) {
            // Mirroring is applied after rotation through postScale: 1 flips horizontally, 2 flips
            // vertically, and 3 flips both, which amounts to a further 180-degree turn.
            case 0:
                break;
            case 1:
                matrix.postScale(-1, 1);
                break;
            case 2:
                matrix.postScale(1, -1);
                break;
            case 3:
                matrix.postScale(-1, -1);
                break;
            default:
                break;
        }

        //特殊设备单独处理
        if (Camera.getNumberOfCameras() == 1
                && ("ATH-AL00".equals(DeviceUtil.getSystemModel()) || "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
            // For two specific device models with a single camera, an extra flip on both axes
            // turns the result another 180 degrees.
            matrix.postScale(-1, -1);
        }

        // The filter flag smooths the transformed output, and the new Bitmap takes the transformed
        // bounds, so a 90-degree turn swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private int initSdk(String authId, String license) {
        return initSdkFull(authId, license, "", "", true);
    }

    //初始化
    private int initSdkFull(String authId, String license, String userId, String deviceId, boolean online) {

        faceDetectSdk = new FaceDetectSdk();
        int errorCode = faceDetectSdk.cwInit(getContext(),
                authId, license, deviceId, userId, 1, online);
        // On a non-zero code the method returns before the parameters, the result callback or
        // frame pushing are set, so this engine delivers no results.
        if (errorCode != 0) {
            LoggerUtil.e("CwLivePresenter.initSdk：算法初始化失败，错误码：" + errorCode);
            return errorCode;
        }

        //算法的配置参数
        faceDetectSdk.cwSetParams("min_face", 96.f);
        faceDetectSdk.cwSetParams("max_face", 350.f);
        faceDetectSdk.cwSetParams("maxFaceNumPerImg", 5.f);
        faceDetectSdk.cwSetParams("max_brightness", 0.9f);
        faceDetectSdk.cwSetParams("flow_thres", 0.5f);
        faceDetectSdk.cwSetParams("mask", 1.f);
        faceDetectSdk.cwSetParams("face_missing_interval", 100.f);
        faceDetectSdk.cwSetParams("compress_level", 90.f);
        faceDetectSdk.cwSetParams("maximum_message_size", 500.f);
        // Registering this view routes every engine result to onFaceDetect.
        faceDetectSdk.cwSetResultCallback(this);

        //设置定时
        lastPushTime = System.currentTimeMillis();
        // Enables pushing at once, so frames flow to the engine as soon as the camera delivers
        // them, after the ten-frame skip.
        faceDetectSdk.cwSetPushFrame(true);
        return 0;
    }

    //设置授权并初始化算法
    @Override
    public boolean setLicence(String authId, String license) {
        // Delegates with empty user and device ids in online mode, and returns true whatever
        // engine initialisation returns.
        setLicence(authId, license, "", "", true);
        return true;
    }

    @Override
    public boolean setLicence(String authId, String license, String userId, String deviceId,
                              boolean online) {
        // The parent's licence handling runs first and the engine is built afterwards. The init
        // result code is not passed back to the caller.
        super.setLicence(authId, license, userId, deviceId, online);
        initSdkFull(authId, license, userId, deviceId, online);
        return true;
    }


    //设置置信度
    public void setQualityScoreYuz(float qualityScore) {
        // Thresholds apply from the next detection result. Confidence or clarity below their
        // thresholds, or occlusion above its threshold, marks the face as too low in quality.
        confidenceThreshold = qualityScore;
    }

    //设置clarityScore
    public void setClarityScoreYuz(float clarityScore) {
        this.clarityThreshold = clarityScore;
    }

    //设置遮挡得分
    public void setOcclusionScoreYuz(float occlusionScore) {
        this.occlusionThreshold = occlusionScore;
    }

    //设置跟踪框回调
    public void setFaceTrackCallback(FaceTrackCallback faceTrackCallback) {
        this.faceTrackCallback = faceTrackCallback;
    }

    // 从跟踪框回调中获取最新帧
    public Bitmap getFaceImgFromFrame(FaceInfo faceInfo,
                                      byte[] srcData) {
        try {
            // Converts the whole frame even when faceInfo is null, and then returns it uncropped.
            // Any exception is logged and yields null.
            Bitmap bitmapFrom = getPreviewBitmap(srcData);
            if (faceInfo == null) {
                return bitmapFrom;
            }
            return getFaceImgFromBitmap(faceInfo, bitmapFrom);
        } catch (Exception e) {
            Log.e(TAG, "getFaceImgFromFrame: " + e.getMessage());
            return null;
        }
    }

    //根据人脸类信息从图片中获得人脸位图
    public Bitmap getFaceImgFromBitmap(FaceInfo faceInfo, Bitmap srcBitmap) {
        if (faceInfo == null || srcBitmap == null) {
            return srcBitmap;
        }
        try {
            if (faceInfo.getRect() == null) {
                return srcBitmap;
            }
            FaceRect faceRect = faceInfo.getRect();
            // Crops around the face rectangle, with scale factors 1.5 and 1.8 passed to ImgUtil. A
            // null rectangle returns the source image unchanged.
            return ImgUtil.cwClipBitmap(srcBitmap, faceRect.getX(), faceRect.getY(), faceRect.getWidth(),
                    faceRect.getHeight(), 1.5f, 1.8f, null);
        } catch (Exception e) {
            Log.e(TAG, "getFaceImgFromFrame: " + e.getMessage());
            return null;
        }
    }

    // 从开始重新检测人脸
    public void refreshFace() {

        // Any non-negative face count differs from -1, so the next detection result is reported
        // even if the count has not changed.
        lastFaceCount = -1;
    }

    public Bitmap getPreviewBitmap(byte[] srcData) {
        // Uses the current resolution, angle and mirror, so srcData must be a frame captured at
        // that same resolution.
        Size size = getResolutionSize();
        return convertFrame(srcData, size.getWidth(), size.getHeight(), getPreviewAngle(), getPreviewMirror());
    }

    //相机开始检测
    @Override
    public void start() {

        // No engine exists before setLicence or after release; the camera still starts.
        if (faceDetectSdk != null) {
            faceDetectSdk.cwSetPushFrame(true);
        }
        super.start();
    }

    //相机停止检测
    @Override
    public void stop() {

        if (faceDetectSdk != null) {
            faceDetectSdk.cwSetPushFrame(false);
        }
        super.stop();
        // Clearing the stored count after stopping makes the first result after the next start get
        // reported even when the face count is unchanged.
        refreshFace();
    }

    //最终释放
    public void release() {

        // Clears the callback first, so onFaceDetect drops any result arriving during teardown.
        // After this call, detection needs setLicence again.
        setFaceTrackCallback(null);
        if (faceDetectSdk != null) {
            faceDetectSdk.cwSetPushFrame(false);
            faceDetectSdk.cwRelease();

            faceDetectSdk = null;
        }
    }


    // 预览帧送入算法，前10帧跳过
    @Override
    protected void processPreviewFrame(byte[] data, int width, int height, int angle, int mirror, int format) {
        // The parent always receives the frame first, so preview handling continues even when no
        // engine exists.
        super.processPreviewFrame(data, width, height, angle, mirror, format);
        if (faceDetectSdk == null) {
            return;
        }
        if (skippedFrames < 10) {//跳开
            skippedFrames++;
            return;
        }
        faceDetectSdk.cwPushFrame(new FaceDetectFrame(
                data, // 图像数据
                data.length, // 图像数据大小
                width, height, // 图像宽和高
                mirror, format, //镜像, 图像格式
                angle, 2, 8, 5, 0, 0, 0));
    }

    /**
     * 预览回调方法
     */
    @Override
    public void onFaceDetect(int status, int extraCode, int faceCount, FaceInfo[] faceInfos,
                             FaceDetectFrame frame) {
        // Without a callback the result is discarded entirely, so the status and count history are
        // not updated either.
        if (faceTrackCallback == null) {
            return;
        }
        // Status is dispatched before the count check, and both receive the frame bytes returned
        // by the engine.
        dispatchStatus(status, frame.getData());
        reportFaceCount(faceInfos, faceCount, frame.getData());

    }

    //记录历史值，用于进行清晰度，身体遮挡，数目变化的通知
    private volatile int lastFaceCount = -1;
    private float confidenceThreshold = DEFAULT_CONFIDENCE;
    private float clarityThreshold = DEFAULT_CLARITY;
    private float occlusionThreshold = DEFAULT_OCCLUSION;
    //当前人脸状态
    private volatile int pendingFaceCount;
    private volatile int pendingStatus;
    /**
     * Last code handed to faceStatus, used to suppress repeats.
     */
    private int lastStatus;


    /**
     * Example: the last count is 1 and the engine reports 0, so the guard fails and the
     * fall-through path stores 0 and reports FACE_REMOVE with a null face. If instead the last
     * count is 0 and the engine reports 2 for a face 200 pixels high with confidence 0.9, clarity
     * 0.95 and occlusion 0.1, the face passes the checks, and because 2 is not below 0 the method
     * reports FACE_ENTRY.
     */
    private void reportFaceCount(FaceInfo[] faceInfos, int faceCount, byte[] frame) {

        //没有变化不通知
        if (lastFaceCount == faceCount) {
            return;
        }
        //存在人脸，但是置信度，模糊度，遮挡度干扰
        if (!(faceInfos == null || faceInfos[0] == null
                || faceCount == 0)) {
            // Only the first face is checked and reported, even when several are detected.
            FaceInfo faceInfo = faceInfos[0];
            // Any single failed check reports too-low quality and still stores the new count, so a
            // better face at the same count is not reported until the count changes.
            if (faceInfo.getRect().getHeight() < MIN_FACE_HEIGHT
                    || faceInfo.getQuality().getConfidence() < confidenceThreshold
                    || faceInfo.getQuality().getClarity() < clarityThreshold
                    || faceInfo.getQuality().getOcclusion() > occlusionThreshold) {

                //人脸质量不达标，回调质量过低
                lastFaceCount = faceCount;
                faceTrackCallback.faceCountChange(faceInfo, lastFaceCount, frame, FACE_QUALITY_TOO_LOW);
                return;
            }

            // A count rising from the -1 reset value always takes the entry branch.
            if (faceCount < lastFaceCount) {
                lastFaceCount = faceCount;
                faceTrackCallback.faceCountChange(faceInfo, lastFaceCount, frame, FACE_REMOVE);
            } else {
                lastFaceCount = faceCount;
                faceTrackCallback.faceCountChange(faceInfo, lastFaceCount, frame, FACE_ENTRY);
            }
            return;
        }

        //没有人脸，回调移出
        lastFaceCount = faceCount;
        faceTrackCallback.faceCountChange(null, lastFaceCount, frame, FACE_REMOVE);
    }

    /**
     * 分离防止轮训导致的频繁调用
     */
    private void dispatchStatus(int status, byte[] bytes) {
        // Example: a status of 0 arriving 1500 ms after the last dispatch does nothing, while one
        // arriving at 2100 ms sends code 618 and resets the timer. Status -7, like any other
        // non-zero status, is forwarded at once and also resets the timer, so a steady stream of
        // such statuses delays the next 618.
        long curTime = System.currentTimeMillis();
        //状态为0时，每2秒回调一次
        if (status == 0 || status == -7) {
            if (status == -7) {
                lastPushTime = curTime;
                notifyFaceStatus(status, bytes);
            } else if ((curTime - lastPushTime) > 2000) {
                lastPushTime = curTime;
                notifyFaceStatus(618, bytes);
            }
        } else {
            lastPushTime = curTime;
            notifyFaceStatus(status, bytes);
        }
    }

    //回调给界面方法
    private void notifyFaceStatus(int code, byte[] bytes) {
        // Drops repeats of the last code, and drops code 1 without updating lastStatus, so a code
        // seen before a 1 is still suppressed after it.
        if (lastStatus == code || code == 1) {
            return;
        }
        lastStatus = code;
        faceTrackCallback.faceStatus(code, bytes);
    }

    /**
     * 人脸跟踪回调
     */
    public interface FaceTrackCallback{
        /**
         * Receives the first face or null, the new count, the frame bytes, and one of the FACE_
         * change kinds.
         */
        void faceCountChange(FaceInfo faceInfo,int faceCount,byte[] frame,int changeFrom);

        /**
         * Receives status codes after throttling and repeat suppression.
         */
        @Deprecated
        void faceStatus(int status,byte[] frame);


        @Deprecated
        void initResult(int result);
    }
}
