/*
 * Runs a face liveness check on screen. Once camera permission is granted, it fetches a session id
 * and license from a server, copies model files on a worker thread, creates the detection engine
 * on the main thread, and turns the engine's listener callbacks into hints, progress, step
 * animations and screen colours. The engine calls uploadData at stage 1 to trade its init payload
 * with the server and at stage 2 to upload its result; Base64 replies are decoded and handed back
 * through OnlineCallback. notifyErrorOnce and notifySuccessOnce share callbackConsumed, so only
 * the first of them reaches LanguageHelper, and isCanceled quiets network callbacks after back or
 * destroy. A failure code found in the server's retry list restarts the activity, carrying that
 * code, when the next stage-2 reply arrives.
 */
package com.telriren.liveness.cw.st.module;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.window.OnBackInvokedCallback;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.api.LanguageHelper;
import com.telriren.liveness.cw.api.TDLiveness;
import com.telriren.liveness.cw.api.message.ErrorMessages;
import com.telriren.liveness.cw.st.activity.LivenessActivity;
import com.telriren.liveness.cw.st.http.HttpRequestUtil;
import com.telriren.liveness.cw.st.http.HttpRequests;
import com.telriren.liveness.cw.st.models.ModelFiles;
import com.telriren.liveness.cw.st.util.AssetFileUtil;
import com.telriren.liveness.cw.st.util.PermissionRequester;
import com.telriren.liveness.cw.st.util.ScreenBrightness;
import com.telriren.liveness.cw.st.util.ThreadHelper;
import com.telriren.liveness.cw.st.widget.finder.childs.DotCircularProgressView;
import com.telriren.sdk.liveness.OnLivenessListener;
import com.telriren.sdk.liveness.OnlineCallback;
import com.telriren.sdk.liveness.STLiveness;
import com.telriren.sdk.liveness.constants.STFaceStatus;
import com.telriren.sdk.liveness.constants.STLivenessStage;
import com.telriren.sdk.liveness.constants.STResultCode;
import com.telriren.sdk.liveness.model.Location;
import com.telriren.sdk.liveness.model.STResult;
import com.telriren.sdk.liveness.model.config.DetectorConfig;
import com.telriren.sdk.liveness.model.config.ModelsConfig;

import java.net.HttpURLConnection;
import java.security.AccessController;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活体检测控制层
 * 1、显示检测提示信息
 * 2、绘制脸框状态显示
 */

public class TDLivenessActivity extends LivenessActivity implements HttpRequestUtil.ConnectionListener, PermissionRequester.PermissionCallback, OnLivenessListener {
    /**
     * Intent extra key under which requestRetryConfig passes the retry code to the restarted
     * instance; initView reads it back into retryCode.
     */
    private static final String EXTRA_RETRY_CODE = decodeBase64Xor("");
    /**
     * Set from the stage-1 reply and sent as the first argument of the stage-2 upload, so stage 2
     * relies on stage 1 having succeeded.
     */
    private String scene = "";//请求场景标识

    private ScreenBrightness mScreenBrightnessHelper;// 屏幕亮度管理

    private View mContainer;
    /**
     * Reset when the engine is created and again just before it starts.
     */
    private long timeMillis = System.currentTimeMillis();

    // 权限请求相关常量
    private static final int PERMISSION_REQUEST_CODE = 1;
    private PermissionRequester mPermissionHelper;
    /**
     * Makes checkCameraPermission act at most once per instance, even while a permission dialog is
     * still open.
     */
    private boolean isPermissionChecked = false; // 标记权限是否已检查

    // 动作检测相关
    private ImageView tipsImageView;
    /**
     * Frame animation taken from tipsImageView's drawable; kept so it can be stopped before the
     * next step image starts, at colour index 5, and in onDestroy.
     */
    private AnimationDrawable actionAnimation;

    /**
     * Volatile because network callbacks read it. iconBack and onDestroy set it; once true,
     * shouldIgnoreCallback drops late replies and the direct LanguageHelper.notifyError calls are
     * skipped.
     */
    private volatile boolean isCanceled = false;
    /**
     * Set by errorCodeProcess when a failure code matches a retry code; the next stage-2 upload
     * reply, success or error, then restarts the activity instead of reporting.
     */
    private boolean pendingRetryConfig = false;
    /**
     * Null on a first launch through start(); non-empty when started by requestRetryConfig. It is
     * sent with the stage-1 request, and while non-empty getRetryCode returns "", so a restarted
     * instance does not arm another restart.
     */
    private String retryCode;
    /**
     * Retry list from the stage-1 reply; only a non-empty array replaces it.
     */
    private JSONArray retryCodes;
    /**
     * First caller of notifyErrorOnce or notifySuccessOnce flips it; after that the other reports
     * are dropped and shouldIgnoreCallback turns true for every later network reply.
     */
    private final AtomicBoolean callbackConsumed = new AtomicBoolean(false);
    /**
     * Last connection handed over through onConnectionCreated; volatile so iconBack and onDestroy
     * see the newest one when they disconnect it.
     */
    private volatile HttpURLConnection currentConnection;

    /**
     * Launches without the retry extra, so retryCode stays null and one retry is still possible.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, TDLivenessActivity.class));
    }

    @Override
    protected int getContentLayoutResID() {
        return R.layout.td_activity_liveness_color;
    }

    @Override
    protected void initView() {
        super.initView();
        // A null value here marks a first attempt; the value is later sent with the stage-1
        // request.
        retryCode = getIntent().getStringExtra(EXTRA_RETRY_CODE);
        mContainer = findViewById(R.id.container);

        // 初始化动作提示图片
        tipsImageView = findViewById(R.id.td_live_tips_imageview);
        if (tipsImageView != null) {
            tipsImageView.setImageResource(R.drawable.td_live_head_default);
            tipsImageView.setVisibility(View.VISIBLE);
        }

        if (mFaceFinderView != null) {
            mFaceFinderView.setProgress(0);
        }

        // 初始化权限帮助类
        mPermissionHelper = new PermissionRequester(this, this);
        // When permission is already granted this starts initLivenessDetector at once, so the
        // views above must be set up first.
        checkCameraPermission();

        // From API 33, back gestures go through the dispatcher; this routes them to iconBack, the
        // same path onBackPressed uses.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            iconBack();
                        }
                    });
        }
    }

    /**
     * Sets isCanceled first, so in-flight callbacks ignore their replies and failMessageCallBack
     * reports through notifyErrorOnce only. It then drops the open connection, reports code 20712
     * and finishes. Any Throwable is swallowed. Because onBackPressed also calls it after super,
     * callbackConsumed keeps a second report out.
     */
    @Override
    protected void iconBack() {
        try {
            isCanceled = true;
            disconnectCurrentConnection();
            failMessageCallBack(decodeBase64Xor(""), 20712);
            finishActivity();
        } catch (Throwable throwable) {
        }
    } 

    /**
     * 检查相机权限并决定后续操作
     * 使用自定义的权限帮助类进行权限请求
     */
    private void checkCameraPermission() {
        if (isPermissionChecked) {
            // 防止重复检查
            return;
        }

        String[] permissions = {""};

        // Below API 23, permissions are granted at install time, so detection starts directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 6.0以下不需要动态权限
            initLivenessDetector();
        } else if (ContextCompat.checkSelfPermission(this, "") == PackageManager.PERMISSION_GRANTED) {
            // 已有权限，直接初始化
            initLivenessDetector();
        } else {
            // 请求权限
            mPermissionHelper.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }

        // Set on every branch, including after a request is sent, so a later call does not ask
        // again while the dialog is pending.
        isPermissionChecked = true; // 标记已检查权限
    }

    /**
     * Reacts only to its own request code; the granted path continues into initLivenessDetector.
     */
    @Override
    public void onPermissionSuccess(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            initLivenessDetector();
        }
    }

    /**
     * A denied camera permission reports 20710 and closes the screen.
     */
    @Override
    public void onPermissionFail(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            failMessageCallBack(decodeXorString("", 7), 20710);
            finishActivity();
        }
    }

    /**
     * Forwards results so PermissionRequester can call back onPermissionSuccess or
     * onPermissionFail.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 传递给自定义的权限帮助类处理
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * First startup step. It posts the partner code and package name to the base URL plus a path
     * and the current language. On the success code it stores the session id, builds the model
     * config off the main thread, then creates the engine on the main thread. An empty session id,
     * any other code, a parse error or a network error each report once and finish.
     */
    @Override
    protected void initLivenessDetector() {
        // 1. 从服务端获取场景编号和证书
        String postUrl = ErrorMessages.baseUrl + decodeXorString("", 102) + LanguageHelper.getInstance().getLanguage();
        showProgress();
        // Clears the previous session id so a failed request does not leave the old one in the
        // singleton.
        LanguageHelper.getInstance().setSessionId("");
        HttpRequests.postForm(
                postUrl,
                TDLiveness.getOption().getPartnerCode(),
                TDLiveness.getPackageName(),
                new HttpRequests.ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (shouldIgnoreCallback()) {
                            return;
                        }
                        try {
                            JSONObject jObj = new JSONObject(data);
                            String code = jObj.optString(decodeBase64Xor(""));
                            if(decodeXorString("", 23).equals(code)) {
                                String sessionId = jObj.optString(decodeBase64Xor(""));
                                LanguageHelper.getInstance().setSessionId(sessionId);
                                final String license = jObj.optString(decodeBase64Xor(""));
                                // A success code with no session id still fails, with 50003 and
                                // the server's message or a default text.
                                if (TextUtils.isEmpty(sessionId)) {
                                    String errorMessage = jObj.optString(decodeXorString("", 85), decodeXorString("", 71));
                                    notifyErrorOnce(String.valueOf(50003), errorMessage, sessionId);
                                    finishActivity();
                                } else {
                                    // 耗时操作放到子线程执行
                                    ThreadHelper.runOnWorkerThread(new Runnable() {
                                        @Override
                                        public void run() { // 1.2 初始化模型（耗时操作放入子线程）
                                            final DetectorConfig config = getDetectorConfig(license);
                                            // 2.切换到主线程操作UI
                                            ThreadHelper.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() { // 2.1 初始化活体检测引擎（需在Context中执行）
                                                    // Checked again after the worker hop, because the
                                                    // user may have cancelled while models were copying;
                                                    // otherwise an engine would start on a finishing
                                                    // activity.
                                                    if (shouldIgnoreCallback()) {
                                                        return;
                                                    }
                                                    initDetector(config);
                                                    // 2.2 隐藏加载状态弹窗
                                                    dismissProgress();
                                                }
                                            });

                                        }
                                    });
                                }

                            } else {
                                // Any other code forwards the server's code, its message (falling
                                // back to a second field) and a detail field as they are, then
                                // closes.
                                notifyErrorOnce(code, jObj.optString(decodeBase64Xor(""), jObj.optString(decodeBase64Xor(""))), jObj.optString(decodeBase64Xor("")));
                                finishActivity();
                            }
                        } catch (Throwable t) {
                            // Parse or runtime failures map to 60001; the normalized message goes
                            // once through notifyErrorOnce and, unless cancelled, also straight to
                            // notifyError.
                            notifyErrorOnce(60001, normalizeSessionAcquisitionError(t.getMessage()));
                            if(!isCanceled) {
                                LanguageHelper.getInstance().notifyError(60001, normalizeSessionAcquisitionError(t.getMessage()));
                            }
                            t.printStackTrace();
                            finishActivity();
                        }
                    }

                    @Override
                    public void onError(String e) {
                        if (shouldIgnoreCallback()) {
                            return;
                        }
                        String normalizedMessage = normalizeSessionAcquisitionError(e);
                        notifyErrorOnce(60001, normalizedMessage);
                        if(!isCanceled) {
                            LanguageHelper.getInstance().notifyError(60001, normalizedMessage);
                        }
                        // The error path hides the loading dialog itself before finishing.
                        dismissProgress();
                        finishActivity();
                    }
                }, this);
    }

    /**
     * 模型文件的配置
     *
     * @return 返回获取到的参数
     */
    private DetectorConfig getDetectorConfig(String license) {
        // 获取Context
        Context context = getBaseContext();
        // 模型文件存放在缓存目录中
        String modelsFolder = context.getCacheDir().getAbsolutePath() + decodeBase64Xor("");
        // Each of the five model paths comes from AssetFileUtil.copyAssetIfChanged with the cache
        // subfolder; this runs on the worker thread started in initLivenessDetector.
        ModelsConfig modelsConfig = new ModelsConfig.Builder()
                .setHunterModelPath(AssetFileUtil.copyAssetIfChanged(context, ModelFiles.HUNTER_MODEL, modelsFolder))
                .setAlignModelPath(AssetFileUtil.copyAssetIfChanged(context, ModelFiles.ALIGN_MODEL, modelsFolder))
                .setEyeStateModelPath(AssetFileUtil.copyAssetIfChanged(context, ModelFiles.EYE_STATE_MODEL, modelsFolder))
                .setHeadPoseModelPath(AssetFileUtil.copyAssetIfChanged(context, ModelFiles.HEAD_POSE_MODEL, modelsFolder))
                .setPageantModelPath(AssetFileUtil.copyAssetIfChanged(context, ModelFiles.PAGEANT_MODEL, modelsFolder))
                .build();
        // A null license becomes an empty string, so the builder always gets a non-null value.
        return new DetectorConfig.Builder()
                .setLicenseContent(license == null ? "" : license)
                .setModelsConfig(modelsConfig).build();
    }

    /**
     * Creates a new STLiveness on each call with this activity as listener; the init outcome
     * arrives in onInit, which starts detection.
     */
    private void initDetector(DetectorConfig detectorConfig) {
        timeMillis = System.currentTimeMillis();
        // 活体检测引擎初始化
        mSTLiveness = new STLiveness();
        mSTLiveness.init(getBaseContext(), detectorConfig, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 临时提升屏幕亮度
        mScreenBrightnessHelper = new ScreenBrightness();
        // Runs on every resume with a new helper; onDestroy restores through the latest one.
        mScreenBrightnessHelper.boostBrightness(this);
    }


    @Override
    protected void onDestroy() {
        // Flagged before the disconnect, so a request whose connection is created afterwards is
        // cut at once in onConnectionCreated.
        isCanceled = true;
        disconnectCurrentConnection();

        // 恢复屏幕亮度
        if (mScreenBrightnessHelper != null) {
            mScreenBrightnessHelper.restoreBrightness();
        }

        // 清理动画资源
        if (actionAnimation != null && actionAnimation.isRunning()) {
            actionAnimation.stop();
        }

        // 重置状态
        LanguageHelper.getInstance().sessionActive = false;
        super.onDestroy();
    }

    /**
     * 上传数据
     *
     * @param stage 1：初始化 | 2：结果上传
     * @param data  需要传输的数据
     * @param onlineCallback 上传数据的回调
     */
    @Override
    public void uploadData(int stage, byte[] data, final OnlineCallback onlineCallback) {
        // Stage 1 sends the engine's payload with partner code, token and retryCode. A reply code
        // other than 200 is treated as final: three fields are removed and the remaining JSON is
        // delivered as success, which also finishes. On 200 the scene is saved and the Base64
        // payload is returned to the engine.
        if(stage == 1) {
            //从后台获取业务场景
            HttpRequests.ResponseCallback callback = new HttpRequests.ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    if (shouldIgnoreCallback()) {
                        return;
                    }
                    // Once errorCodeProcess has reported a failure, a late stage-1 reply is
                    // dropped.
                    if (isFailed) {
                        return;
                    }
                    try {
                        JSONObject jObj = new JSONObject(data);
                        // Retry codes are read from every stage-1 reply, whatever its code.
                        recordRetryCode(jObj);
                        int code = jObj.optInt(decodeBase64Xor(""));
                        if(code != 200) {
                            jObj.remove(decodeBase64Xor(""));
                            jObj.remove(decodeBase64Xor(""));
                            jObj.remove(decodeXorString("", 1));
                            notifySuccessOnce(jObj.toString());
                        } else {

                            scene = jObj.optString(decodeXorString("", 9));
                            // Decode or engine exceptions here are only printed, not reported.
                            try {
                                // 数据处理
                                byte[] bytes = Base64.decode(jObj.optString(decodeBase64Xor("")), Base64.NO_WRAP);

                                // 返回给检测引擎的数据
                                onlineCallback.call(bytes);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable t) {
                        notifyErrorOnce(60003, normalizeSessionAcquisitionError(t.getMessage()));
                        if(!isCanceled) {
                            LanguageHelper.getInstance().notifyError(60003, normalizeSessionAcquisitionError(t.getMessage()));
                        }
                        t.printStackTrace();
                    }
                }

                @Override
                public void onError(String e) {
                    if (shouldIgnoreCallback()) {
                        return;
                    }
                    notifyErrorOnce(60003, normalizeSessionAcquisitionError(e));
                    if(!isCanceled) {
                        LanguageHelper.getInstance().notifyError(60003, normalizeSessionAcquisitionError(e));
                    }
                    finishActivity();
                }
            };
            // Passing this as ConnectionListener lets onConnectionCreated and isRequestCanceled
            // cut the request off.
            HttpRequests.postFormWithBytes(
                    TDLiveness.getOption().getPartnerCode(),
                    LanguageHelper.getInstance().getToken(),
                    data,
                    retryCode,
                    callback,
                    this
            );
        }

        // 检测结果上传
        if(stage == 2) {
            // No result upload once a failure has been reported.
            if(isFailed) {
                return;
            }

            HttpRequests.uploadBytes(
                    scene,
                    /*业务接口token*/LanguageHelper.getInstance().getToken(),
                    /*上传的数据*/data,
                    new HttpRequests.ResponseCallback() {
                        @Override
                        public void onSuccess(String data) {
                            if (shouldIgnoreCallback()) {
                                return;
                            }
                            // Checked before isFailed because a retry match returns from
                            // errorCodeProcess without setting isFailed; the reply itself is then
                            // ignored and the activity restarts.
                            if (pendingRetryConfig) {
                                requestRetryConfig();
                                return;
                            }
                            if (isFailed) {
                                return;
                            }
                            try {
                                // The Base64 message goes back to the engine first, then the
                                // result JSON is reported as success; if the engine call throws,
                                // 60002 is reported instead of success.
                                JSONObject jObj = new JSONObject(data);
                                // 处理请求成功逻辑
                                String json = jObj.optString(decodeXorString("", 101));
                                String msg = jObj.optString(decodeXorString("", 71));

                                // 数据处理
                                byte[] bytes = Base64.decode(msg, Base64.NO_WRAP);
                                // 返回给检测引擎的数据
                                onlineCallback.call(bytes);
                                notifySuccessOnce(json);
                            } catch (Throwable t) {
                                notifyErrorOnce(60002, normalizeSessionAcquisitionError(t.getMessage()));
                                if(!isCanceled) {
                                    LanguageHelper.getInstance().notifyError(60002, normalizeSessionAcquisitionError(t.getMessage()));
                                }
                                finishActivity();
                            }
                        }
                        @Override
                        public void onError(String e) {
                            if (shouldIgnoreCallback()) {
                                return;
                            }
                            if (pendingRetryConfig) {
                                requestRetryConfig();
                                return;
                            }
                            // Upload errors map to 60002, reported once plus a direct notifyError
                            // unless cancelled.
                            notifyErrorOnce(60002, normalizeSessionAcquisitionError(e));
                            if(!isCanceled) {
                                LanguageHelper.getInstance().notifyError(60002, normalizeSessionAcquisitionError(e));
                            }
                            finishActivity();
                        }
                    },
                    this);

        }
    }

    /**
     * Keeps the latest non-empty list; a missing or empty array leaves the earlier one in place.
     */
    private void recordRetryCode(JSONObject jObj) {
        JSONArray array = jObj.optJSONArray(decodeXorString("", 79));
        if (array != null && array.length() > 0) {
            retryCodes = array;
        }
    }

    /**
     * Clears the flag, then on the main thread launches a fresh instance carrying retryCode, with
     * no transition animation, and finishes this one. The new instance repeats permission, session
     * and engine setup from the start.
     */
    private void requestRetryConfig() {
        pendingRetryConfig = false;
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(TDLivenessActivity.this, TDLivenessActivity.class);
                intent.putExtra(EXTRA_RETRY_CODE, retryCode);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent, ActivityOptions.makeCustomAnimation(TDLivenessActivity.this, 0, 0).toBundle());
                finish();
            }
        });
    }

    /**
     * On code 0, input is enabled and, through a post on the finder view, the engine gets the
     * finder's cut-out rectangle and is started; start is skipped when that rectangle is null.
     * Non-zero codes go through errorCodeProcess.
     */
    @Override
    public void onInit(STResult result) {
        // 活体检测引擎初始化回调，result为引擎初始化结果
        if (result.code == 0) {
            // Lets camera frames reach the base class in onPreviewFrame.
            isInput = true;
            if(mFaceFinderView != null) {
                //绘制人脸框的裁减区域
                mFaceFinderView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSTLiveness != null) {
                            try {
                                Rect rect = mFaceFinderView.getHollowedOutRect();
                                if(rect != null ) {
                                    mSTLiveness.setTargetRect(rect);
                                    timeMillis = System.currentTimeMillis();
                                    mSTLiveness.start();
                                }
                            } catch (Throwable throwable) {
                            }
                        }
                    }
                });
            }
        } else {
            isInput = false;
            errorCodeProcess(result);
        }
    }

    // 相机取图数据回调，byte[]为原始图像data
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 调用活体检测引擎输入图像帧后，该回调没有意义，模板可自行处理
        if(isInput) {
            super.onPreviewFrame(data, camera);
        }
    }

    // 更新脸部框点
    @Override
    public void onUpdateFaceRect(Location[] locs) {
    }

    // 更新人脸质量状态
    @Override
    public void onUpdateQualityStatus(int qualityStatus) {
        // The extra finder view shows only while no face is found.
        if(mFaceFinderView != null) {
            mFaceFinderView.setPostingViewVisibility(
                    qualityStatus == STFaceStatus.ST_PHASE_STATUS_NOT_FOUND ? View.VISIBLE : View.GONE);
        }
        // All four position-off states share the not-found hint text; DETECTING clears the hint
        // and marks isFoundFace; any unlisted status also clears the hint.
        switch (qualityStatus) {
            case STFaceStatus.ST_PHASE_STATUS_DETECTING:
                isFoundFace = true;
                changeHint("");
                break;
            case STFaceStatus.ST_PHASE_STATUS_NOT_FOUND:
            case STFaceStatus.ST_PHASE_STATUS_POSITION_UP:
            case STFaceStatus.ST_PHASE_STATUS_POSITION_DOWN:
            case STFaceStatus.ST_PHASE_STATUS_POSITION_LEFT:
            case STFaceStatus.ST_PHASE_STATUS_POSITION_RIGHT:
                changeHint(R.string.td_face_status_out_bound);
                break;
            case STFaceStatus.ST_PHASE_STATUS_OCCLUSION_BROW:
                changeHint(R.string.td_face_status_occlusion_brow);
                break;
            case STFaceStatus.ST_PHASE_STATUS_OCCLUSION_EYE:
                changeHint(R.string.td_face_status_occlusion_eye);
                break;
            case STFaceStatus.ST_PHASE_STATUS_OCCLUSION_NOSE:
                changeHint(R.string.td_face_status_occlusion_nose);
                break;
            case STFaceStatus.ST_PHASE_STATUS_OCCLUSION_MOUTH:
                changeHint(R.string.td_face_status_occlusion_mouth);
                break;
            case STFaceStatus.ST_PHASE_STATUS_OCCLUSION_CHEEK:
                changeHint(R.string.td_face_status_occlusion_cheek);
                break;
            case STFaceStatus.ST_PHASE_STATUS_POSITION_BACKWARD:
                changeHint(R.string.td_face_status_too_far);
                break;
            case STFaceStatus.ST_PHASE_STATUS_POSITION_FORWARD:
                changeHint(R.string.td_face_status_too_close);
                break;
            case STFaceStatus.ST_PHASE_STATUS_HEADPOSE_ANGLE_FAIL:
                changeHint(R.string.td_face_status_angle);
                break;
            case STFaceStatus.ST_PHASE_STATUS_OVER_DARK:
                changeHint(getString(R.string.td_face_status_too_dark));
                break;
            case STFaceStatus.ST_PHASE_STATUS_OVER_GLARE:
                changeHint(R.string.td_face_status_overexposure);
                break;
            case STFaceStatus.ST_PHASE_STATUS_TOO_BLUR:
                changeHint(R.string.td_face_status_blur);
                break;
            case STFaceStatus.ST_PHASE_STATUS_EYE_CLOSE:
                changeHint(R.string.td_face_status_close_eye);
                break;
            case STFaceStatus.ST_PHASE_STATUS_MOUTH_OPEN:
                changeHint(R.string.td_face_status_mouth_open);
                break;
            case STFaceStatus.ST_PHASE_STATUS_MULTIPLE_FACE:
                changeHint(getString(R.string.td_face_count_cheek));
                break;
            default:
                changeHint("");
        }
    }

    // 更新人脸个数
    @Override
    public void onUpdateFaceCount(int count) {
    }

    // 更新动作视图（仅限动作检测使用）
    protected void updateStepView(STLivenessStage stage) {
        if (AccessController.getContext() == null) {
            return;
        }
        // 检查动作图片控件
        if (tipsImageView == null) {
            return;
        }
        
        // Each action stage picks its frame image; other stages, including COLOR, fall back to the
        // default head image.
        if(stage instanceof STLivenessStage.BLINK) {
            // 眨眼动作大帧
            tipsImageView.setImageResource(R.drawable.td_live_eye_anim);
            tipsImageView.setVisibility(View.VISIBLE);
        } else if(stage instanceof STLivenessStage.MOUTH) {
            // 张嘴动作大帧
            tipsImageView.setImageResource(R.drawable.td_live_mouth_anim);
            tipsImageView.setVisibility(View.VISIBLE);
        } else if(stage instanceof STLivenessStage.NOD) {
            // 点头动作大帧
            tipsImageView.setImageResource(R.drawable.td_live_head_up_down_anim);
            tipsImageView.setVisibility(View.VISIBLE);
        } else if(stage instanceof STLivenessStage.YAW) {
            // 摇头动作大帧
            tipsImageView.setImageResource(R.drawable.td_live_head_shake_anim);
            tipsImageView.setVisibility(View.VISIBLE);
        } else if(stage instanceof STLivenessStage.COLOR) {
            // 变色动作大帧
            tipsImageView.setImageResource(R.drawable.td_live_color_anim);
            tipsImageView.setVisibility(View.VISIBLE);
        } else {
            // 默认大帧
            tipsImageView.setImageResource(R.drawable.td_live_head_default);
            tipsImageView.setVisibility(View.VISIBLE);
        }

        // The old animation is stopped before the new drawable is read. If the drawable is not an
        // AnimationDrawable, the cast throws and is ignored, so nothing animates and
        // actionAnimation still holds the stopped one.
        try {
            // 先停止之前的动画
            if (actionAnimation != null && actionAnimation.isRunning()) {
                actionAnimation.stop();
            }
            // 开始新的动画
            actionAnimation = (AnimationDrawable) tipsImageView.getDrawable();
            if (actionAnimation != null) {
                actionAnimation.start();
            }
        } catch (Exception e) {
            // 忽略动画相关异常
        }
    }

    // 更新活体检测阶段回调
    @Override
    public void onUpdateStage(STLivenessStage stage) {
        String title = "";
        if (stage instanceof STLivenessStage.BLINK) {
            // 动作检测 block，注意对应的实体类，返回的具体参数
            STLivenessStage.BLINK blink = (STLivenessStage.BLINK) stage;
            title = getString(R.string.td_common_blink_description);
            changeProgress(blink.currentMotion, blink.motions);
            updateStepView(stage);
        } else if (stage instanceof STLivenessStage.MOUTH) {
            // 同上
            STLivenessStage.MOUTH mouth = (STLivenessStage.MOUTH) stage;
            // 更新视图写法参考，所需字符串
            title = getString(R.string.td_common_mouth_description);
            changeProgress(mouth.currentMotion, mouth.motions);
            updateStepView(stage);
        } else if (stage instanceof STLivenessStage.NOD) {
            // 同上
            STLivenessStage.NOD nod = (STLivenessStage.NOD) stage;
            title = getString(R.string.td_common_nod_description);
            changeProgress(nod.currentMotion, nod.motions);
            updateStepView(stage);
        } else if (stage instanceof STLivenessStage.YAW) {
            // 同上
            STLivenessStage.YAW yaw = (STLivenessStage.YAW) stage;
            title = getString(R.string.td_common_yaw_description);
            changeProgress(yaw.currentMotion, yaw.motions);
            updateStepView(stage);
        } else if (stage instanceof STLivenessStage.COLOR) {
            // 同上
            STLivenessStage.COLOR color = (STLivenessStage.COLOR) stage;
            // This white is overridden at once by changeColor(color.currentColor) below; the hint
            // and stage text stay white.
            changeColor(Color.WHITE);
            changeHintColor(Color.WHITE);
            changeStageColor(Color.WHITE);
            title = getString(R.string.td_face_status_normal);
            switch (color.index) {
                case 0:
                    updateStepView(stage);
                    if(mFaceFinderView != null) {
                        mFaceFinderView.setProgress(100);
                    }
                    if (null != mTxtStage) {
                        // Starts one view-width to the right and moves to its place over 500 ms.
                        TranslateAnimation animation = new TranslateAnimation(mTxtStage.getWidth(), 0, 0, 0);
                        animation.setDuration(500);
                        mTxtStage.startAnimation(animation);
                    }
                    changeColor(color.currentColor);
                    break;
                default:
                    changeColor(color.currentColor);
                    // At colour index 5 the step animation stops while the colour sequence
                    // continues.
                    if (color.index == 5 && actionAnimation != null && actionAnimation.isRunning()) {
                        actionAnimation.stop();
                    }
            }
        }

        changeStage(title);

    }

    // 返回结果，检测结束
    @Override
    public void onResult(STResult result) {
        // Resets to black text on white and stops frame input; progress animates to 100, then the
        // finder shows its verifying state. A zero code does nothing more in errorCodeProcess.
        changeHintColor(Color.BLACK);
        changeStageColor(Color.BLACK);
        changeColor(Color.WHITE);
        isInput = false;
        if(mFaceFinderView != null) {
            mFaceFinderView.setProgress(100, new DotCircularProgressView.OnProgressAnimatorListener() {
                @Override
                public void onAnimatorEnd() {
                    if (mFaceFinderView != null) {
                        mFaceFinderView.verifying();
                    }
                }
            });
        }
        errorCodeProcess(result);
    }

    // 服务端结果回调
    @Override
    public void onOptionalServerResult(STResult stResult) {
        // Only closes the screen; initFailure routes here too.
        finishActivity();
    }

    private void initFailure(STResult result) {
        onOptionalServerResult(result);
    }

    /**
     * Opens the result screen and finishes this one.
     */
    private void startResultActivity(ResultActivity.Result result) {
        ResultActivity.start(TDLivenessActivity.this, result);
        finish();
    }


    /**
     * Progress is the motion's position in the list times 100 divided by the list length. Example:
     * motions {3, 1, 2} with current 2 gives index 2, so 2*100/3 = 66. A match at position 0, or
     * no match, leaves progress unchanged; with duplicates the first match counts.
     */
    private void changeProgress(int value, int[] values) {
        int index = -1;
        if(values == null || values.length == 0) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                index = i;
                break;
            }
        }
        if(index > 0 && mFaceFinderView != null) {
            mFaceFinderView.setProgress(index * 100 / values.length);
        }
    }

    /**
     * Finder colour, status bar and container background all take the same colour, so the screen
     * reads as one flat colour during the colour stage.
     */
    private void changeColor(@ColorInt int color) {
        if(mFaceFinderView != null) {
            mFaceFinderView.changeColor(color);
        }
        // 设置状态栏颜色与屏幕背景色一致，除非Android版本不支持
        changeStatusBarColorOnly(color);

        if (mContainer!=null) {
            mContainer.setBackgroundColor(color);
        }
    }

    /**
     * 单独设置状态栏颜色，不改变容器背景色
     * @param color 状态栏颜色
     */
    private void changeStatusBarColorOnly(@ColorInt int color) {
        // setStatusBarColor exists from API 21; below that only the finder and background change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 修改状态栏颜色
            getWindow().setStatusBarColor(color);
        } 
    }

    /**
     * Set when the engine reports DETECTING.
     */
    private boolean isFoundFace = false;
    private boolean isInput = false;
    /**
     * Set only in errorCodeProcess just before reporting; stage-1 and stage-2 replies are dropped
     * after that.
     */
    private boolean isFailed=false;

    /**
     * Non-zero codes map to failure codes: all seven timeouts become 20703, lost tracking 20713,
     * failed colour sampling 20714, and any other code 20100 plus it (engine code 5 gives 20105).
     * A code in the retry list arms a restart and returns without reporting; otherwise the display
     * reason and the engine's raw message are reported and the screen closes.
     */
    private void errorCodeProcess(STResult result) {
        if(result.code != 0) {
            String reason = result.message;
            int failCode;
            if (result.code == STResultCode.READY_TIME_OUT
                    || result.code == STResultCode.SILENT_TIME_OUT
                    || result.code == STResultCode.LIVE_COLOR_TIME_OUT
                    || result.code == STResultCode.LIVE_MOUTH_TIMEOUT
                    || result.code == STResultCode.LIVE_NOD_TIMEOUT
                    || result.code == STResultCode.LIVE_BLINK_TIMEOUT
                    || result.code == STResultCode.LIVE_YAW_TIMEOUT) {
                failCode = 20703;
                reason = decodeBase64Xor("");
            } else if(result.code == STResultCode.TRACKING_LOST) {
                failCode = 20713;
                reason = decodeXorString("", 110);
            } else if (result.code == STResultCode.SAMPLE_COLOR_FAILED) {
                failCode = 20714;
                reason = decodeBase64Xor("");
            } else {
                failCode = 20100 + result.code;
            }
            // On a restarted instance getRetryCode yields "", so this clears retryCode and the
            // failure is reported normally.
            retryCode = getRetryCode(failCode);
            if (!TextUtils.isEmpty(retryCode)) {
                pendingRetryConfig = true;
                return;
            }
            isFailed=true;
            failMessageCallBack(reason, result.message, failCode);
            finishActivity();
        }
    }

    /**
     * Returns the code as text only on a first attempt with no restart armed and a non-empty list
     * containing it. Example: failCode 20703 with list ["20703"] returns "20703"; in the restarted
     * instance retryCode is "20703", so the same failure returns "".
     */
    private String getRetryCode(int code) {
        if (!TextUtils.isEmpty(retryCode) || pendingRetryConfig || retryCodes == null || retryCodes.length() == 0) {
            return "";
        }
        String value = String.valueOf(code);
        for (int i = 0; i < retryCodes.length(); i++) {
            if (value.equals(retryCodes.optString(i))) {
                return value;
            }
        }
        return "";
    }

    /**
     * Sends the same message once through notifyErrorOnce and, unless cancelled, straight to
     * notifyError; the direct call does not check callbackConsumed.
     */
    private void failMessageCallBack(String msg, int code) {
        notifyErrorOnce(code, msg);
        if(!isCanceled) {
            LanguageHelper.getInstance().notifyError(code, msg);
        }
    }

    /**
     * The display reason goes through notifyErrorOnce, while the engine's raw message goes to the
     * direct notifyError.
     */
    private void failMessageCallBack(String msg, String toServerMsg, int code) {
        notifyErrorOnce(code, msg);
        if(!isCanceled) {
            LanguageHelper.getInstance().notifyError(code, toServerMsg);
        }
    }

    /**
     * Null or empty input yields a fixed default text. Otherwise the marker check is
     * case-insensitive through lower-casing, but replaceFirst runs on the original text and reads
     * its first argument as a regular expression; text matching neither marker passes through
     * unchanged.
     */
    private String normalizeSessionAcquisitionError(String message) {
        if (TextUtils.isEmpty(message)) {
            return decodeBase64Xor("");
        }

        String lowerCaseMessage = message.toLowerCase();
        if (lowerCaseMessage.contains(decodeBase64Xor(""))) {
            return message
                    .replaceFirst(decodeXorString("", 7), "")
                    .replaceFirst(decodeBase64Xor(""), decodeBase64Xor(""));
        }

        if (lowerCaseMessage.contains(decodeBase64Xor(""))) {
            return message.replaceFirst(decodeBase64Xor(""), "");
        }

        return message;
    }

    // 点击返回键的回调
    @Override
    public void onBackPressed() {
        // super runs first and by default finishes the activity; iconBack then reports the cancel.
        super.onBackPressed();
        iconBack();
    }

    /**
     * Posts to the main thread so worker and network callbacks can close the screen.
     */
    private void finishActivity() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                finish(); // 关闭当前 Activity
            }
        });
    }

    /**
     * Stores the connection, and if cancel already happened, disconnects it at once, covering a
     * request opened after iconBack's disconnect.
     */
    @Override
    public void onConnectionCreated(HttpURLConnection connection) {
        currentConnection = connection;
        if (isCanceled && currentConnection != null) {
            currentConnection.disconnect();
        }
    }

    /**
     * Lets HttpRequests poll whether the user has backed out.
     */
    @Override
    public boolean isRequestCanceled() {
        return isCanceled;
    }

    /**
     * True after cancel or after any outcome has been reported; every network callback checks it
     * first.
     */
    private boolean shouldIgnoreCallback() {
        return isCanceled || callbackConsumed.get();
    }

    private void notifyErrorOnce(int code, String message) {
        notifyErrorOnce(String.valueOf(code), message, "");
    }

    /**
     * compareAndSet lets only the first caller through, even across threads; later errors or
     * successes are dropped.
     */
    private void notifyErrorOnce(String code, String message, String detail) {
        if (!callbackConsumed.compareAndSet(false, true)) {
            return;
        }
        LanguageHelper.getInstance().notifyErrorDetail(code, message, detail);
    }

    /**
     * Unlike the error path, success closes the screen itself.
     */
    private void notifySuccessOnce(String message) {
        if (!callbackConsumed.compareAndSet(false, true)) {
            return;
        }
        LanguageHelper.getInstance().notifySuccess(message);
        finishActivity();
    }

    private void disconnectCurrentConnection() {
        // The field is read and cleared before disconnecting, so this method disconnects a given
        // connection at most once; disconnect errors are ignored.
        HttpURLConnection connection = currentConnection;
        currentConnection = null;
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Throwable ignored) {
            }
        }
    }

    /*十六进制字符串按字节异或解码*/
    private static String decodeXorString(String encoded, int keyInt) {
        try {
            // Each pair of characters becomes one byte, from the positions of its high and low
            // digit in a lookup alphabet.
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                int high = "".indexOf(chars[i * 2]) << 4;
                int low = "".indexOf(chars[i * 2 + 1]);
                data[i] = (byte) (high | low);
            }
            // The key byte depends only on keyInt, so each call site picks its own key.
            byte key = (byte) (keyInt ^ 100);
            int dataLen = data.length;
            // The first byte uses a fixed mask; from here it is already decoded and seeds the
            // chain.
            data[0] ^= 0x70;
            int previousByte = data[0];
            for (int i = 1; i < dataLen; i++) {
                int currentByte = data[i];
                // Byte 1 chains on the decoded byte 0; each later byte chains on the previous
                // encoded byte, saved in currentByte before it is overwritten.
                data[i] = (byte) (data[i] ^ previousByte ^ key);
                previousByte = currentByte;
            }

            return new String(data, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*base64解码后按密钥异或*/
    private static String decodeBase64Xor(String encodedData) {
        try {
            byte[] decoded = Base64.decode(encodedData, Base64.DEFAULT);
            int dataLength = decoded.length;
            byte[] keyBytes = "".getBytes();
            int keyLength = keyBytes.length;
            // Each decoded byte is XORed with the key byte at i modulo the key length, so the key
            // repeats along the data.
            for (int i = 0; i < dataLength; i++) {
                int currentData = decoded[i] & 255;
                int keyValue = keyBytes[i % keyLength] & 255;
                decoded[i] = (byte) (currentData ^ keyValue);
            }
            return new String(decoded, "");
        } catch (Exception e) {
            return null;
        }
    }
}
