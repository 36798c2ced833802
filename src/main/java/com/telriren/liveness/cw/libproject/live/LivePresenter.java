/*
 * Runs a face liveness check between a view and FaceDetectSdk. The view calls initSdk, then
 * selectAction for each step, and processFrame pushes camera frames tagged with the current
 * action. The SDK reports back through onFaceDetect, which turns each result into a tip, an attack
 * report or a passed step. Passed steps count down remainingActions; at zero, onActionPassed
 * fetches the best face, builds the backend payload, optionally encrypts it and hands a LiveInfo
 * to the view. reset stops frame pushing between steps, and releaseSdk frees both SDKs and drops
 * the view, config and context, after which the callbacks return early.
 */
package com.telriren.liveness.cw.libproject.live;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import cn.cloudwalk.jni.WatermarkSdk;
import cn.keyou.ssm.client.Algorithm;
import cn.keyou.ssm.client.AsymmetricKey;
import cn.keyou.ssm.client.Envelope;

import com.telriren.liveness.cw.libproject.Builder;
import com.telriren.liveness.cw.libproject.VersionUtil;
import com.telriren.liveness.cw.libproject.code.CwLiveCode;
import com.telriren.liveness.cw.libproject.config.CwLiveConfig;
import com.telriren.liveness.cw.libproject.entity.LiveInfo;
import com.telriren.liveness.cw.libproject.sm2.SM2Util;
import com.telriren.liveness.cw.libproject.sm2.SM3Util;
import com.telriren.liveness.cw.libproject.sm2.SM4Util;
import com.telriren.liveness.cw.libproject.util.HuaXiaProcessor;
import com.telriren.liveness.cw.live.define.CwFaceErrcode;
import com.telriren.liveness.cw.live.define.IFaceAction;
import com.telriren.liveness.cw.live.struct.CwBoolean;
import com.telriren.liveness.cw.live.struct.CwImage;
import com.telriren.liveness.cw.sdk.FaceInterface.CW_LivenessCode;
import com.telriren.liveness.cw.sdk.callback.CwFaceDetectCallback;
import com.telriren.liveness.cw.sdk.callback.CwNativeErrorCallback;
import com.telriren.liveness.cw.sdk.entity.live.FaceDetectFrame;
import com.telriren.liveness.cw.sdk.entity.live.FaceInfo;
import com.telriren.liveness.cw.sdk.entity.live.FaceLivingImg;
import com.telriren.liveness.cw.sdk.entity.live.FaceRect;
import com.telriren.liveness.cw.sdk.sdk.live.FaceDetectSdk;
import com.telriren.liveness.cw.util.LoggerUtil;
import com.telriren.liveness.cw.util.RootUtil;
import com.telriren.liveness.cw.util.Util;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bouncycastle.util.encoders.Hex;

/**
 * Serves as the view's presenter, as the SDK's detection result callback and as its native error
 * callback; selectAction registers the result callback and reset clears it.
 */
public class LivePresenter implements LiveContract.Presenter, CwFaceDetectCallback, CwNativeErrorCallback {

    private static final String TAG = "CwLivePresenter";
    /**
     * Sent to the SDK as maxFaceNumPerImg in initSdk.
     */
    private static final int MIN_FACE_COUNT = 2;
    /**
     * MAX_BRIGHTNESS and FLOW_THRESHOLD are only used as the max_brightness and flow_thres SDK
     * parameters in initSdk.
     */
    private static final float MAX_BRIGHTNESS = 0.95f;
    private static final float FLOW_THRESHOLD = 0.6f;
    /**
     * Initial frameType, copied into every FaceDetectFrame that processFrame builds until
     * setFrameType changes it.
     */
    private static final int DEFAULT_FRAME_SIZE = 32;
    /**
     * Frames keyed by action. actionFrames holds the first frame seen after a selectAction, and
     * lightFrames holds the frame on which the step passed. LinkedHashMap keeps insertion order,
     * and a repeated action replaces its value without moving its key. Both maps are cleared only
     * when PREPARE is selected, and both are handed to LiveInfo.
     */
    private final HashMap<Integer, FaceDetectFrame> actionFrames = new  LinkedHashMap<Integer, FaceDetectFrame>(8);
    private final HashMap<Integer, FaceDetectFrame> lightFrames = new  LinkedHashMap<Integer, FaceDetectFrame>(8);
    /**
     * Set by every selectAction; the getAndSet(false) in onFaceDetect lets at most one frame per
     * selection into actionFrames.
     */
    private final AtomicBoolean needActionPic = new AtomicBoolean(false);

    private LiveContract.View view;
    private CwLiveConfig liveConfig;
    private FaceDetectSdk faceSdk;
    private int frameType = DEFAULT_FRAME_SIZE;
    private Context context;
    /**
     * Written by selectAction and reset, and read by processFrame and the SDK callbacks; volatile
     * makes those readers see the latest write.
     */
    private volatile int currentAction;
    /**
     * Steps still to pass before final verification runs.
     */
    private volatile int remainingActions;
    /**
     * framePushing gates processFrame. detectPaused makes onFaceDetect stop right after reporting
     * face info.
     */
    private volatile boolean framePushing;
    private volatile boolean detectPaused;
    private WatermarkSdk watermarkSdk;

    /**
     * Registers itself and the config with the view before the null checks, then sets the step
     * count the same way start does. Example: actionCount 3 with flashing on gives 3 + 1 + 1 = 5
     * passes before verification.
     */
    public LivePresenter(Context context, CwLiveConfig cwLiveConfig, LiveContract.View view) {
        view.setPresenter(this);
        view.setLiveConfig(cwLiveConfig);
        this.liveConfig = Util.checkNotNull(cwLiveConfig);
        this.view = Util.checkNotNull(view);
        this.context = Util.checkNotNull(context);
        faceSdk = new FaceDetectSdk();
        remainingActions = cwLiveConfig.getActionCount() + 1;
        if (cwLiveConfig.getFlashType() != CwLiveConfig.FLASH_NONE) {
            remainingActions += 1;
        }
    }

    /**
     * 该方法将算法结果转换为用户提示信息
     */
    private void handleDetectResult(int code, int errorCode, int faceCount, FaceInfo[] info, FaceDetectFrame frame) {
        // 如果采用人脸检测框, 判断人脸是否在框内
        if (code == CW_LivenessCode.CW_FACE_INFO_NOT_CENTER || code == CW_LivenessCode.CW_FACE_INFO_NOT_FRONTAL) {
            // This only applies with a non-empty detection frame and a first face. The first side
            // found out of bounds replaces the code, checked in the order top, bottom, left,
            // right; a face fully inside keeps the original code. Example: recog top 100, face y
            // 80 and face x left of recog.left gives TOP, because top is checked first.
            if (!view.getRecogRect().isEmpty()) {
                // 人脸检测框有效且检测到了包含人脸的帧
                if (info != null && info[0] != null) {
                    Rect recog = view.getRecogRect();
                    FaceRect rect = info[0].getRect();
                    if (rect.getY() < recog.top) {
                        code = CwLiveCode.FACE_STAGE_TOP;
                    } else if (rect.getY() + rect.getHeight() > recog.bottom) {
                        code = CwLiveCode.FACE_STAGE_BOTTOM;
                    } else if (rect.getX() < recog.left) {
                        code = CwLiveCode.FACE_STAGE_LEFT;
                    } else if (rect.getX() + rect.getWidth() > recog.right) {
                        code = CwLiveCode.FACE_STAGE_RIGHT;
                    }
                }
            }
        }
        // A wait result is refined. With no face it becomes NO_FACE. With a face, the still
        // actions (prepare, blink, mouth) only get CENTER when the face fits, while head turns and
        // face move always get a side tip or CENTER from getFaceRectTip. With an empty detection
        // frame the wait code passes through unchanged.
        if (code == CW_LivenessCode.CW_FACE_INFO_WAIT_NEXT_FRAME) {
            if (faceCount == 0) {
                code = CW_LivenessCode.CW_FACE_INFO_NO_FACE;
            } else if (faceCount >= 1) {
                if (currentAction == IFaceAction.LIVE_PREPARE_T
                        || currentAction == IFaceAction.LIVE_EYE_BLINK_T
                        || currentAction == IFaceAction.LIVE_MOUTH_OPEN_T) {
                    if (!view.getRecogRect().isEmpty()) {
                        if (isFaceInRect(view.getRecogRect(), info[0].getRect())) {
                            code = CwLiveCode.FACE_STAGE_CENTER;
                        }
                    }
                } else if (currentAction == IFaceAction.LIVE_HEAD_LEFT_T
                        || currentAction == IFaceAction.LIVE_HEAD_UP_T
                        || currentAction == IFaceAction.LIVE_HEAD_RIGHT_T
                        || currentAction == IFaceAction.LIVE_FACE_MOVE_T) {
                    if (!view.getRecogRect().isEmpty()) {
                        code = getFaceRectTip(view.getRecogRect(), info[0].getRect());
                    }
                }
            }
        }
        // Only the possibly rewritten code and the current action go to the view; this path never
        // counts a step as passed.
        view.onSwitchTips(code, currentAction);
    }

    /**
     * 判断人脸是否在检测框之内
     *
     * @param recogRect 检测框
     * @param faceRect  人脸框
     * @return 若人脸框在左、右、上、下任何一侧超出检测框, 返回 false , 否则返回 true
     */
    private boolean isFaceInRect(Rect recogRect, FaceRect faceRect) {
        // Missing rectangles or an empty detection frame count as inside, so callers treat a
        // missing frame as no constraint.
        if (recogRect == null || faceRect == null || recogRect.isEmpty()) {
            return true;
        }
        // Rect.contains(l, t, r, b) compares the face corners with the frame, and edges count as
        // inside. Example: frame (100,100,500,600) and face x 120, y 150, w 200, h 300 give
        // (120,150,320,450), which is inside, so the result is true.
        return recogRect.contains(faceRect.getX(), faceRect.getY(), faceRect.getX() + faceRect.getWidth(), faceRect.getY() + faceRect.getHeight());
    }

    /**
     * 获取用户提示
     *
     * @param recogRect 检测框
     * @param faceRect  人脸框
     * @return 提示
     */
    private int getFaceRectTip(Rect recogRect, FaceRect faceRect) {
        int res;
        // Uses the same side order as handleDetectResult, but a face inside gets CENTER first, so
        // some tip is always returned.
        if (isFaceInRect(recogRect, faceRect)) {
            res = CwLiveCode.FACE_STAGE_CENTER;
        } else if (faceRect.getY() < recogRect.top) {
            res = CwLiveCode.FACE_STAGE_TOP;
        } else if (faceRect.getY() + faceRect.getHeight() > recogRect.bottom) {
            res = CwLiveCode.FACE_STAGE_BOTTOM;
        } else if (faceRect.getX() < recogRect.left) {
            res = CwLiveCode.FACE_STAGE_LEFT;
        } else if (faceRect.getX() + faceRect.getWidth() > recogRect.right) {
            res = CwLiveCode.FACE_STAGE_RIGHT;
        } else {
            res = CwLiveCode.FACE_STAGE_CENTER;
        }
        return res;
    }

    private void onActionPassed(int code, int errorCode, int faceCount, FaceInfo[] info, FaceDetectFrame frame) {
        // Head left and head right turns only pass while the face lies inside the detection frame.
        // Returning here leaves remainingActions untouched, so the step stays pending.
        if (info != null && info[0] != null && info[0].getRect() != null) {
            if (currentAction == IFaceAction.LIVE_HEAD_LEFT_T
                    || currentAction == IFaceAction.LIVE_HEAD_RIGHT_T) {
                if (!isFaceInRect(view.getRecogRect(), info[0].getRect())) {
                    //人脸位置不达标, 动作不通过
                    return;
                }
            }
        }
        if (view == null || liveConfig == null) {
            return;
        }
        // Stores the frame on which the step passed; the prepare step is never stored.
        if (liveConfig.isReturnActionPic() && currentAction != IFaceAction.LIVE_PREPARE_T) {
            lightFrames.put(currentAction, frame);
        }
        // The light step reports each finished colour, but it counts toward remainingActions only
        // once the view says every colour is done.
        if (currentAction == IFaceAction.LIVE_LIGHT_T) {
            view.onLightFinish(currentAction, frame);
            if (!view.isAllLightColor()) {
                return;
            }
            currentAction = IFaceAction.LIVE_LIGHT_T;
        }
        view.onActionFinish(currentAction, frame);
        // Each counted pass decrements the counter, and every step but the last returns here.
        // Example: with 5 steps, the first four passes return and the fifth starts verification.
        if (--remainingActions != 0) {
            return;
        }
        view.onFrontVerifyStart();
        // The best face is fetched with the config's compression ratio and encrypt type. hackFlag
        // stays true unless front hack checking is on and cwVerifyBestFace fails.
        FaceLivingImg capture = faceSdk.cwGetBestFace(0, liveConfig.getImageCompressionRatio(), liveConfig.getEncryptType());
        boolean hackFlag = true;
        if (liveConfig.isFrontHack()) {
            hackFlag = faceSdk.cwVerifyBestFace();
        }

        String scanData = "";
        String featureData = "";
        String hmac="";
        String encKey="";
        byte[] fullImage = null;
        CwFaceErrcode errcode = new CwFaceErrcode(errorCode);
        String publicKeyIndex = liveConfig.getPublicKeyIndex();
        int imageCompressionRatio = liveConfig.getImageCompressionRatio();
        String summary = "";
        // The last argument of cwInfoToTheBackend selects the payload form. One version flag gives
        // form 1, plus a separate prefixed featureData of form 0; another flag gives form 2; every
        // other version gives 0. Each call recomputes the device risk score from the config's
        // runtime and BusyBox flags.
        if (VersionUtil.isShanDongVersion()) {
            featureData = "YZD_FEATURE_CHAR" + faceSdk.cwInfoToTheBackend(errcode, liveConfig.getEncryptType(), RootUtil.getDeviceRiskScore(context, liveConfig.isCheckRuntimeEnvironment(), liveConfig.isCheckBusyBox()), liveConfig.getBizParams(), 0);
            scanData = faceSdk.cwInfoToTheBackend(errcode, liveConfig.getEncryptType(), RootUtil.getDeviceRiskScore(context, liveConfig.isCheckRuntimeEnvironment(), liveConfig.isCheckBusyBox()), liveConfig.getBizParams(), 1);
        } else  {
            if (VersionUtil.isHuaXiaVersion()) {
                scanData = faceSdk.cwInfoToTheBackend(errcode, liveConfig.getEncryptType(), RootUtil.getDeviceRiskScore(context, liveConfig.isCheckRuntimeEnvironment(), liveConfig.isCheckBusyBox()), liveConfig.getBizParams(), 2);
            } else {
                scanData = faceSdk.cwInfoToTheBackend(errcode, liveConfig.getEncryptType(), RootUtil.getDeviceRiskScore(context, liveConfig.isCheckRuntimeEnvironment(), liveConfig.isCheckBusyBox()), liveConfig.getBizParams(), 0);
            }
        }
        // Type 8 takes a work key of 16 random bytes from SecureRandom. They become a 32-character
        // hex SM4 key. SM2 wraps the work key, and the SM3 digest covers the SM4 ciphertext
        // followed by the work key.
        if(liveConfig.getEncryptType()==8){
            try{
                String pubkey=liveConfig.getPublicKey();
                // Without a public key, or with an empty payload, scanData stays plain and encKey
                // and summary stay empty. The encryption steps below run in order, and each reads
                // scanData as the step before left it.
                if(!TextUtils.isEmpty(pubkey) && !TextUtils.isEmpty(scanData)){
                    byte[] workKey = new byte[16];
                    new SecureRandom().nextBytes(workKey);

                    String sm4key= Hex.toHexString(workKey);
                    scanData = SM4Util.encryptCbc7PaddingHex(sm4key, scanData);
                    encKey =SM2Util.encryptHex(pubkey,workKey);

                    // The digest covers the hex ciphertext's bytes in the platform default
                    // charset, followed by the raw 16-byte key.
                    byte[] sm3Res = SM3Util.hash(org.bouncycastle.util.Arrays.concatenate(scanData.getBytes(), workKey));
                    summary = Hex.toHexString(sm3Res);
                    LoggerUtil.e("---encResult:",scanData);
                    LoggerUtil.e("---encWorkKey:",encKey);
                    LoggerUtil.e("---sm3Result:",summary);
                }
            }catch(Exception e){
                // A failure is only printed; fields assigned before the throw keep their new
                // values.
                e.printStackTrace();
            }
        }
        if(VersionUtil.isHuaXiaVersion()) {
            // The version-specific processor replaces hmac and encKey outright, but replaces
            // scanData only when it returns non-empty data.
            HashMap<String,String> config = HuaXiaProcessor.process(context,liveConfig.getPublicKey(),scanData);
            hmac = HuaXiaProcessor.getHMac(config);
            encKey = HuaXiaProcessor.getEncryptPublicKey(config);
            String data = HuaXiaProcessor.getEncryptData(config);
            if(!TextUtils.isEmpty(data)){
                scanData=data;
            }
        }
        if(VersionUtil.isBOCSVersion()){
            try{
                String pubkey=liveConfig.getPublicKey();
                if(!TextUtils.isEmpty(pubkey)){
                    // The hex public key becomes an SM2 key. The first envelope encrypts scanData
                    // with a 128-bit SM4 key and PKCS7Padding and wraps that key, and the second
                    // envelope produces an SM3 HMAC. scanData becomes the ciphertext hex, encKey
                    // the wrapped key, summary the HMAC's wrapped key and hmac the MAC.
                    AsymmetricKey publicKey=new AsymmetricKey(Algorithm.SM2, cn.keyou.api.utils.Hex.decode(pubkey),null);
                    Envelope envelope =Envelope.ecbEnvelopeEncrypt(publicKey,"SM4",128,"PKCS7Padding",scanData.getBytes());
                    Envelope hmacRes=Envelope.hmac(publicKey, 128 , "SM3", "PKCS7Padding" ,scanData.getBytes());
                    scanData=cn.keyou.api.utils.Hex.encode(envelope.getCiphertext());
                    encKey=cn.keyou.api.utils.Hex.encode(envelope.getEncryptedKey());
                    summary=cn.keyou.api.utils.Hex.encode(hmacRes.getEncryptedKey());
                    hmac=cn.keyou.api.utils.Hex.encode(hmacRes.getHmac());
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        if(liveConfig.getEncryptType()==7){
            try{
                // Expects scanData to hold at least four comma-separated fields. Field 0 becomes
                // the payload, field 1 is SM2-encrypted to Base64 under the key in field 2, and
                // field 3 replaces publicKeyIndex. A 130-digit key carries one prefix byte, so its
                // first two hex digits are dropped; the remaining 128 digits split into x at 0 to
                // 63 and y at 64 to 127.
                String[] encResult=scanData.split(",");
                String val1=encResult[1];
                String pubkeyHex=encResult[2];
                if(pubkeyHex.length()==130){
                    pubkeyHex=pubkeyHex.substring(2);
                }
                String xKey=pubkeyHex.substring(0,64);
                String yKey=pubkeyHex.substring(64,128);
                encKey=SM2Util.encryptBase64(xKey,yKey,val1.getBytes());
                scanData=encResult[0];
                // With fewer than four fields, the throw lands in the catch below after scanData
                // and encKey have already been replaced.
                publicKeyIndex = encResult[3];
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        // Without a best face, the LiveInfo carries no encrypted, raw or clipped face data; the
        // other fields are filled the same way in both branches.
        if (capture == null) {
            view.onFrontVerifyEnd(new LiveInfo(scanData, featureData,null, null, null, fullImage, actionFrames, lightFrames, hmac,encKey,publicKeyIndex,summary), hackFlag);
        } else {
            if (view == null || liveConfig == null) {
                return;
            }
            // The clipped face uses the compression ratio read from the config before any
            // encryption step.
            view.onFrontVerifyEnd(new LiveInfo(scanData, featureData,capture.getEncData(), capture.getData(), capture.getClipFaceData(imageCompressionRatio), fullImage, actionFrames, lightFrames, hmac,encKey,publicKeyIndex,summary), hackFlag);
        }

    }

    /**
     * processFrame reads this for every new frame it builds.
     */
    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    /**
     * PREPARE starts a new round: the SDK target and the step counter reset, and both frame maps
     * clear. motionType -1 pushes frames as a blink but pauses detection, so onFaceDetect only
     * reports face info. After releaseSdk the flags still change, but nothing is registered with
     * the SDK.
     */
    @Override
    public synchronized void selectAction(int motionType) {
        if (motionType == IFaceAction.LIVE_PREPARE_T) {
            start();
            actionFrames.clear();
            lightFrames.clear();
        }
        needActionPic.set(true);
        framePushing = true;
        if (motionType == -1) {
            currentAction = IFaceAction.LIVE_EYE_BLINK_T;
            detectPaused = true;
        } else {
            currentAction = motionType;
            detectPaused = false;
        }
        if (faceSdk == null) {
            return;
        }
        faceSdk.cwSetResultCallback(this);
        faceSdk.cwSetPushFrame(true);
    }

    /**
     * Stops the SDK from reporting and pushing, and parks the action at DONOTHING; the step
     * counter is left for start to reset.
     */
    @Override
    public synchronized void reset() {
        if (faceSdk != null) {
            faceSdk.cwSetResultCallback(null);
            faceSdk.cwSetPushFrame(false);
        }
        framePushing = false;
        currentAction = IFaceAction.LIVE_DONOTHING_T;
    }

    /**
     * Recomputes remainingActions exactly as the constructor does, and returns early after
     * releaseSdk because liveConfig is null then.
     */
    @Override
    public synchronized void start() {
        if (liveConfig == null) {
            return;
        }
        if (faceSdk != null) {
            faceSdk.cwResetLivenessTarget();
        }
        remainingActions = liveConfig.getActionCount() + 1;
        if (liveConfig.getFlashType() != CwLiveConfig.FLASH_NONE) {
            remainingActions += 1;
        }
    }

    /**
     * Frames are forwarded only between selectAction and reset. Each frame is tagged with
     * currentAction as read at push time, together with frameType and the r, g, b values.
     */
    @Override
    public void processFrame(byte[] data, int width, int height, int format, int angle,
                             int mirror, int r, int g, int b) {
        if (framePushing) {
            faceSdk.cwPushFrame(new FaceDetectFrame(data, data.length, width, height,
                    mirror, format, angle, frameType, currentAction,
                    2, r, g, b));
        }
    }

    /**
     * A null or empty list passes. Only two version flags run the SDK screen check, which passes
     * only with a non-null OK code and a true result; all other versions pass without checking.
     */
    @Override
    public boolean checkScreenImages(List<CwImage> cwImages) {
        if (cwImages == null || cwImages.isEmpty()) {
            return true;
        }
        if (VersionUtil.isFantifraudVersion() || VersionUtil.isShanDongVersion()) {
            LoggerUtil.e("screenImagesCheck: " + cwImages.size());
            CwFaceErrcode code;
            CwBoolean result = new CwBoolean();
            if ((code = faceSdk.cwScreenCheck(cwImages, result)) != null && code.getValue() == CwFaceErrcode.CW_FACE_OK && result.value != null && result.value) {
                return true;
            }
            return false;
        } else {
            //其他版本不做屏幕检测
            return true;
        }
    }

    /**
     * Sets the error callback before cwInit, so native errors raised during init reach
     * onNativeErrorCallback. A nonzero init result is returned as is, and no parameters are set.
     * On success the detection parameters are pushed, logging is enabled when a log path is
     * configured, and 0 is returned.
     */
    @Override
    public int initSdk() {
        LoggerUtil.d("============================================================================");
        faceSdk.cwSetErrorCallback(this);
        int res = faceSdk.cwInit(context, liveConfig.getLicence(), liveConfig.getPackageLicence(), liveConfig.getMultiPackages(), liveConfig.getMultiPackageLicence(), 1, liveConfig.isOpenActionDetectConsistent());
        if (res != 0) {
            LoggerUtil.e("CwLivePresenter.initSdk：算法初始化失败，错误码：" + res);
            return res;
        }
        {
            faceSdk.cwSetParams("min_face", liveConfig.getMinFace());
            faceSdk.cwSetParams("max_face", liveConfig.getMaxFace());
            faceSdk.cwSetParams("spooflevel", liveConfig.getSpoofLevel());
            faceSdk.cwSetParams("maxFaceNumPerImg", (float) MIN_FACE_COUNT);
            faceSdk.cwSetParams("max_brightness", MAX_BRIGHTNESS);
            faceSdk.cwSetParams("flow_thres", FLOW_THRESHOLD);
            faceSdk.cwSetParams("face_missing_interval", liveConfig.getFaceMissingMillisecond());
            faceSdk.cwSetParams("compress_level", liveConfig.getImageCompressionRatio());
            faceSdk.cwSetParams("maximum_message_size", liveConfig.getMaxHackParamSize());
        }
        if(!TextUtils.isEmpty(liveConfig.getSaveLogoPath())) {
            faceSdk.cwSetLogPath(liveConfig.getSaveLogoPath(), true, true);
        }
        LoggerUtil.i("CwLivePresenter.initSdk: SDK版本信息：" + faceSdk.cwGetVersion());
        return 0;
    }

    /**
     * Returns 1 when any argument is empty. Otherwise it returns the SDK's result of checking the
     * app's own package name against the given package, licence and signature algorithm.
     */
    @Override
    public int verifyInput(String packageName, String licence, String signatureAlgo) {
        int res = 1;
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(licence) && !TextUtils.isEmpty(signatureAlgo)) {
            res = faceSdk.checkPlatformAuth(context.getPackageName(), packageName, licence, signatureAlgo);
        }
        return res;
    }

    @Override
    public String encryptParams(String sessionkey, String params) {
        return faceSdk.cwSm4Enc(sessionkey, params);
    }

    /**
     * The spooflevel key, matched ignoring case, is also written to this config and to Builder's
     * shared config so later reads agree; other keys only reach the SDK.
     */
    @Override
    public void setSdkParam(String key, float score) {
        faceSdk.cwSetParams(key, score);
        if(key.equalsIgnoreCase("spooflevel")){
            this.liveConfig.spoofLevel(score);
            Builder.getCwLiveConfig().spoofLevel(score);
        }

    }

    /**
     * After this, faceSdk, view and liveConfig are null. onFaceDetect and start then return early,
     * selectAction only sets flags, and getHackParams returns null.
     */
    @Override
    public void releaseSdk() {
        if (faceSdk != null) {
            faceSdk.cwRelease();
            faceSdk = null;
        }
        if (watermarkSdk != null) {
            watermarkSdk.cwUninit();
            watermarkSdk = null;
        }
        context = null;
        liveConfig = null;
        view = null;
    }

    /**
     * Checks run in a fixed order, and each can end handling of the frame: face info always goes
     * to the view first, then come the pause flag, action-frame capture, multi-face, light-step
     * attacks, no-face, and finally the code ranges.
     */
    @Override
    public void onFaceDetect(int code, int errorCode, int faceCount, FaceInfo[] info, FaceDetectFrame frame) {
        if (this.view == null || liveConfig == null) {
            return;
        }
        this.view.onFaceInfo(info, faceCount);
        if (detectPaused) {
            return;
        }
        // The first face's rectangle is attached to the frame before the frame is stored or passed
        // on.
        if (info != null && info[0] != null) {
            frame.setFaceRect(info[0].getRect());
        }
        // getAndSet is evaluated last, so the flag is consumed only when pictures are wanted and
        // the step is not prepare.
        if (liveConfig.isReturnActionPic() && currentAction != IFaceAction.LIVE_PREPARE_T && needActionPic.getAndSet(false)) {
            // 闪光动作只保留第一帧
            if (currentAction == IFaceAction.LIVE_LIGHT_T && actionFrames.containsKey(IFaceAction.LIVE_LIGHT_T)) {
            } else {
                actionFrames.put(currentAction, frame);
            }
        }
        // With more than one face, the tip replaces all further handling. A light-step OK with one
        // face shows a wait tip but goes on, so the pass below still counts.
        if (liveConfig.isCheckMultiFace()) {
            if (faceCount > 1) {
                view.onSwitchTips(CwLiveCode.MULTIPLE_FACE, currentAction);
                return;
            } else if (code == CW_LivenessCode.CW_FACE_INFO_ALGORITHM_OK && currentAction == IFaceAction.LIVE_LIGHT_T && faceCount == 1) {
                view.onSwitchTips(CW_LivenessCode.CW_FACE_INFO_WAIT_NEXT_FRAME, currentAction);
            }
        }
        // During the light step, codes -20, -21 and -22 are reported as small, frontal and
        // not-centred attacks, and handling ends there.
        if (currentAction == IFaceAction.LIVE_LIGHT_T) {
            //闪光检测场景下, 若检测到攻击，则直接返回
            if (code == -20 || code == -21 || code == -22) {
                switch (code) {
                    case -20:
                        view.onAttack(CwLiveCode.FACE_STAGE_SMALL);
                        break;
                    case -21:
                        view.onAttack(CwLiveCode.FACE_STAGE_FRONTAL);
                        break;
                    case -22:
                        view.onAttack(CwLiveCode.FACE_STAGE_NO_CENTER);
                        break;
                }
                return;
            }
        }

        // No face in errorCode is checked first, so it takes precedence over every code value.
        if (errorCode == CwFaceErrcode.CW_FACE_NO_FACE) {
            //遮挡：当前动作为 0 或 1 时提示用户, 否则作为攻击返回
            if (currentAction == IFaceAction.LIVE_DONOTHING_T || currentAction == IFaceAction.LIVE_PREPARE_T) {
                view.onSwitchTips(CW_LivenessCode.CW_FACE_INFO_NO_FACE, currentAction);
            } else {
                view.onAttack(CwLiveCode.NO_FACE);
            }
            return;
        }
        // code > 20000 的是用户提示
        if (code > 20000) {
            view.onSwitchTips(code, currentAction);
        } else if (code > CW_LivenessCode.CW_FACE_INFO_ALGORITHM_OK || code == CW_LivenessCode.CW_FACE_INFO_WAIT_NEXT_FRAME) {
            // Codes above OK up to 20000, and the wait code, are tips that handleDetectResult
            // refines against the detection frame.
            handleDetectResult(code, errorCode, faceCount, info, frame);
        } else if (code == CW_LivenessCode.CW_FACE_INFO_ALGORITHM_OK) {
            // 算法返回动作完成
            onActionPassed(code, errorCode, faceCount, info, frame);
        } else {
            // code < 0 为攻击
            switch (code) {
                case CW_LivenessCode.CW_FACE_ACTION_NOT_STANDARD_MOUTH:
                    view.onAttack(CwLiveCode.ACTION_NOT_STANDARD_MOUTH);
                    break;
                case CW_LivenessCode.CW_FACE_ACTION_NOT_STANDARD_HEAD_LEFT:
                    view.onAttack(CwLiveCode.ACTION_NOT_STANDARD_HEAD_LEFT);
                    break;
                case CW_LivenessCode.CW_FACE_ACTION_NOT_STANDARD_HEAD_RIGHT:
                    view.onAttack(CwLiveCode.ACTION_NOT_STANDARD_HEAD_RIGHT);
                    break;
                case CW_LivenessCode.CW_FACE_ACTION_NOT_STANDARD_HEAD_UP:
                    view.onAttack(CwLiveCode.ACTION_NOT_STANDARD_HEAD_UP);
                    break;
                case CW_LivenessCode.CW_FACE_ACTION_NOT_STANDARD_HEAD_DOWN:
                    view.onAttack(CwLiveCode.ACTION_NOT_STANDARD_HEAD_DOWN);
                    break;

                case CW_LivenessCode.CW_FACE_INFO_PEOPLECHANGED_ATTACK:
                    view.onAttack(CwLiveCode.CHANGE_FACE);
                    break;
                case CW_LivenessCode.CW_FACE_ACTION_NOT_STANDARD:
                    view.onAttack(CwLiveCode.ACTION_NOT_STANDARD);
                    break;
                // -9 maps to HIJACK; any other unlisted code at or below this branch logs and
                // reports OTHER_ATTACK.
                case -9:
                    view.onAttack(CwLiveCode.HIJACK);
                    break;
                default:
                    view.onAttack(CwLiveCode.OTHER_ATTACK);
                    LoggerUtil.e("CwLivePresenter.onFaceDetect:\u5176\u4ed6\u653b\u51fb" + code);
                    break;
            }
        }
    }

    /**
     * Counts native errors for the presenter's whole lifetime; nothing resets it.
     */
    int nativeErrorCount = 0;

    @Override
    public void onNativeErrorCallback(int sdkType, int errorCode,
                                      String jniErrorMethod, String libErrorMethod) {
        LoggerUtil.e(String.format(Locale.CHINA, "native error info: " +
                        "sdk type = %d," +
                        "errorCode = %d," +
                        "jniMethodName = %s, " +
                        "algoMethodName = %s",
                sdkType, errorCode, jniErrorMethod, libErrorMethod));
        // The first four errors are only logged; the fifth and every later one also report attack
        // 716 to the view. Example: the count going from 4 to 5 reaches the report.
        if (++nativeErrorCount < 5) {
            return;
        }
        if (view != null) {
            view.onAttack(716);
        }
    }

    /**
     * Picks the payload form the same way as onActionPassed (1, 2 or 0), but returns the raw
     * payload without any of the encryption steps.
     */
    @Override
    public String getHackParams(int errorCode) {
        if (faceSdk == null) {
            return null;
        }
        int type = 0;
        if (VersionUtil.isShanDongVersion()) {
            type = 1;
        } else if (VersionUtil.isHuaXiaVersion()) {
            type = 2;
        }
        // The busybox check is always off here.
        return faceSdk.cwInfoToTheBackend(new CwFaceErrcode(errorCode), liveConfig.getEncryptType(), RootUtil.getDeviceRiskScore(context, liveConfig.isCheckRuntimeEnvironment(), false), liveConfig.getBizParams(), type);
    }

    /**
     * Uses liveConfig, so it only works before releaseSdk has nulled it.
     */
    protected void setSpoofLevel(int lightThresh) {
        // Only the local config changes; the SDK parameter is not updated, unlike setSdkParam.
        this.liveConfig.spoofLevel(lightThresh);
    }
}
