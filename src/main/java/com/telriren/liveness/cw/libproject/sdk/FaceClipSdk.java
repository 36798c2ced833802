/*
 * Loads detection models from the app's assets and uses a native detector to find faces in a
 * bitmap, then crops each face into its own bitmap. cwInit copies the model folder into the app
 * files directory, frees any previous detector, creates a new one from five model paths and
 * records the start time. cwClipFace must follow a successful cwInit: it re-encodes the whole
 * bitmap as a JPEG, runs detection and crops each reported face rectangle. cwRelease frees the
 * detector and clears the shared start time.
 */
package com.telriren.liveness.cw.libproject.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.telriren.liveness.cw.live.api.CwApiLive;
import com.telriren.liveness.cw.live.define.CwFaceErrcode;
import com.telriren.liveness.cw.live.define.CwImageAngle;
import com.telriren.liveness.cw.live.define.CwImageFormat;
import com.telriren.liveness.cw.live.define.CwImageMirror;
import com.telriren.liveness.cw.live.define.IFaceAction;
import com.telriren.liveness.cw.live.struct.CwFace;
import com.telriren.liveness.cw.live.struct.CwFaceRect;
import com.telriren.liveness.cw.live.struct.CwFloat;
import com.telriren.liveness.cw.live.struct.CwImage;
import com.telriren.liveness.cw.live.struct.CwInt;
import com.telriren.liveness.cw.util.ImgUtil;
import com.telriren.liveness.cw.util.LoggerUtil;
import com.telriren.liveness.cw.util.assets.AssetsUtil;

import java.io.File;

/**
 * @Description 人脸裁剪工具类
 */
public class FaceClipSdk {

    private static final String TAG = "FaceDetectSdk";

    /** 模型文件路径 */
    private static final String MODEL_DIR = "live_models_7_9_6_20230802";
    /**
     * Relative paths under MODEL_DIR; cwInit appends them to the files directory that MODEL_DIR is
     * copied into.
     */
    private static final String faceAnalyzeModelPath = MODEL_DIR + File.separator + "faceanalyze_20230213_kpts_quality191.dpn";
    private static final String livenessModelPath = MODEL_DIR + File.separator + "liveness220121_attack119.dpn";
    private static final String faceDetectorModelPath = MODEL_DIR + File.separator + "faceDetector3_27_dpn";
    private static final String keyPointDetectModelPath = MODEL_DIR + File.separator + "keypt_detect_model_sdm_9pts.bin";
    private static final String keyPointTrackModelPath = MODEL_DIR + File.separator + "keypt_track_model_sdm_9pts.bin";

    /**
     * Native detector handle; 0 means none exists, and cwClipFace then returns null.
     */
    private long sdkHandle;
    /**
     * Static, so every instance shares it; cwRelease on any instance resets it to 0.
     */
    private static long initTimeMillis;

    /**
     * Returns true only when the handle is nonzero and the error code is 0; the assets are copied
     * again on every call.
     */
    public boolean cwInit(Context context, String userId, String deviceId, String appId, String appKey) {
        String newFilePath = context.getFilesDir().getAbsolutePath()+ File.separator;
        // 拷贝全部模型文件
        AssetsUtil.copyAsset(context,MODEL_DIR,newFilePath);

        // Frees the old detector first, since otherwise its handle would be overwritten and never
        // passed to cwReleaseDetector.
        if (0 != sdkHandle)
        {
            cwRelease();
        }
        String faceDetectorModelAbsPath = newFilePath + faceDetectorModelPath;
        String faceAnalyzeModelAbsPath = newFilePath + faceAnalyzeModelPath;
        String livenessModelAbsPath = newFilePath + livenessModelPath;
        String keyPointDetectAbsPath = newFilePath + keyPointDetectModelPath;
        String keyPointTrackAbsPath = newFilePath + keyPointTrackModelPath;

        CwFaceErrcode result = new CwFaceErrcode();
        // Slots as in FaceDetectSdk.cwInit: licence key, package, other keys and ids, models.
        sdkHandle = CwApiLive.instance().cwCreateDetector(result, 0, appKey, context.getPackageName(), userId, deviceId, appId,
                faceDetectorModelAbsPath, keyPointDetectAbsPath, keyPointTrackAbsPath, faceAnalyzeModelAbsPath, livenessModelAbsPath);

        // A nonzero handle with a nonzero error code still counts as failure, so the handle is
        // cleared to keep cwClipFace from using it.
        if (0 == sdkHandle || result.getValue() != 0)
        {
            sdkHandle = 0;
            return false;
        }

        CwApiLive.instance().cwSetLogAndSaveImage(sdkHandle, false
                , context.getFilesDir().getAbsolutePath() + File.separator, false);
        CwApiLive.instance().cwSetParam(sdkHandle, "impl_config", new CwFloat(1.0f));
        LoggerUtil.i("FaceClipSdk.initSdk: SDK版本信息：" + CwApiLive.instance().cwGetVersionInfo(sdkHandle));

        CwApiLive.instance().cwSetParam(sdkHandle, "anti_hijacking", new CwFloat(0.0f));
        // Set only after a successful init; it is the base for the frame timestamps in cwClipFace.
        initTimeMillis = System.currentTimeMillis();
        return true;
    }

    /**
     * Returns null when no detector exists, the bitmap is null or has zero size, or no face is
     * found; otherwise returns one crop per face. A negative maxFaceNum makes the faces array
     * allocation throw.
     */
    public Bitmap[] cwClipFace(Bitmap imgBitmap, int maxFaceNum , float scaleWidth,float scaleHeight) {
        if (sdkHandle == 0) {
            //SDK还没初始化，不能进行人脸检测
            return null;
        }

        if (imgBitmap == null || imgBitmap.getWidth() == 0 || imgBitmap.getHeight() == 0) {
            //图片为空不能进行人脸检测
            LoggerUtil.e("人脸裁剪失败，原图为空");
            return null;
        }

        CwApiLive.instance().cwSetParam(sdkHandle, "maxFaceNumPerImg", new CwFloat(maxFaceNum));
        // The detector receives compressed JPEG bytes at quality 100, while width and height come
        // from the bitmap itself.
        byte[] jpegBytes = ImgUtil.bitmapToByte(imgBitmap, Bitmap.CompressFormat.JPEG, 100);
        CwImage cwImage = new CwImage();
        cwImage.format = new CwImageFormat(6);
        cwImage.mirror = new CwImageMirror(0);
        cwImage.angle = new CwImageAngle(0);
        cwImage.width = imgBitmap.getWidth();
        cwImage.height = imgBitmap.getHeight();
        cwImage.data = jpegBytes;
        cwImage.dataLen = jpegBytes.length;
        cwImage.coordMap = 0;
        cwImage.stageflag = IFaceAction.LIVE_PREPARE_T;
        // Elapsed milliseconds since init, wrapped at 1,000,000, plus 1, so the value is never 0;
        // for example 2,500,000 ms gives 500,000 + 1 = 500,001.
        cwImage.timestamp = (System.currentTimeMillis() - initTimeMillis) % 1000000 + 1;
        cwImage.r = 0;
        cwImage.g = 0;
        cwImage.b = 0;
        cwImage.alpha = 0;
        // Sized to maxFaceNum, the same limit passed to the call; the detector reports how many
        // entries it used in faceNum.
        CwFace[] faces = new CwFace[maxFaceNum];
        CwInt faceNum = new CwInt(0);
        CwInt actualImgNum = new CwInt(0);
        CwFaceErrcode ret = CwApiLive.instance().cwFaceDetectTrack(sdkHandle, cwImage, faces,
                maxFaceNum, faceNum, actualImgNum, 16);
        // Success depends only on faceNum; the error code in ret is just logged.
        if (faceNum.getValue() <= 0) {
            LoggerUtil.e("人脸裁剪失败，人脸数量 = " + faceNum.getValue() + "，错误码：" + ret.getValue());
            return null;
        }

        Log.e(TAG, "cwClipFace: " + faceNum.getValue() );
        Bitmap[] bitmaps = new Bitmap[faceNum.getValue()];
        for (int i = 0; i < faceNum.getValue(); i++) {
            CwFaceRect faceRect = faces[i].faceRect;
            // Crops come from the original imgBitmap, not from the JPEG copy, using the detected
            // rectangle and the caller's scale factors.
            bitmaps[i] = ImgUtil.cwClipBitmap(imgBitmap, faceRect.x, faceRect.y, faceRect.width, faceRect.height, scaleWidth,scaleHeight,null);
        }

        return bitmaps;
    }

    /**
     * Calling it again does nothing, because the handle is already 0.
     */
    public void cwRelease() {
        if (sdkHandle == 0) {
            return;
        }
        CwApiLive.instance().cwReleaseDetector(sdkHandle);
        sdkHandle = 0;
        initTimeMillis = 0;
    }

}
