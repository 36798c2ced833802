/*
 * Holds the settings for one face liveness session and hands itself to Builder to start that
 * session as an activity or a fragment. Settings are changed through chained methods that each
 * return the same instance. Many defaults and setters check VersionUtil build flags, and on some
 * builds they override or ignore the value given, as for the flash type, voiceprint and action
 * stage timeout. When a platform action sequence string is non-null, getFlashType, getActionCount,
 * getActionList and getRandomActionList derive their results from that string instead of the
 * stored fields. getRandomActionList builds the action order for a session, and as it does so it
 * shuffles the stored list in place and writes a clamped count back to actionCount. clone returns
 * a copy with its own lists but shares the callbacks, classes and UI config.
 */
package com.telriren.liveness.cw.libproject.config;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.telriren.liveness.cw.libproject.Builder;
import com.telriren.liveness.cw.libproject.VersionUtil;
import com.telriren.liveness.cw.libproject.callback.ErrorDialogRetryCallback;
import com.telriren.liveness.cw.libproject.callback.FaceStageCallback;
import com.telriren.liveness.cw.libproject.callback.FrontDetectCallback;
import com.telriren.liveness.cw.libproject.callback.FrontLiveCallback;
import com.telriren.liveness.cw.libproject.callback.ResultCallBack;
import com.telriren.liveness.cw.libproject.callback.ResultPageCallback;
import com.telriren.liveness.cw.libproject.code.CwLiveCode;
import com.telriren.liveness.cw.libproject.enc.IEnc;
import com.telriren.liveness.cw.libproject.enc.Base64Enc;
import com.telriren.liveness.cw.libproject.live.CwBaseLiveFragment;
import com.telriren.liveness.cw.live.define.IFaceAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Serializable, with the callbacks, fragment classes, encoder and UI config marked transient, so
 * only the plain settings go through Java serialization.
 */
public class CwLiveConfig implements Serializable {
    /**
     * Fixed stream version; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 0x000001;
    /** 默认动作列表 */
    private static final List<Integer> ACTIONS_DEFAULT = new ArrayList<>();
    /**
     * Default codes for interceptErrorCode, filled by the build check below; new instances and
     * errorDialog(boolean) point at this one list rather than at a copy.
     */
    private static final List<Integer> ERROR_CODES_DEFAULT = new ArrayList<>();

    static {
        // Order matters: with randomAction off, getRandomActionList takes the first actionCount
        // entries, so the default count of 3 picks mouth open, blink and head left in that order.
        ACTIONS_DEFAULT.add(IFaceAction.LIVE_MOUTH_OPEN_T);
        ACTIONS_DEFAULT.add(IFaceAction.LIVE_EYE_BLINK_T);
        ACTIONS_DEFAULT.add(IFaceAction.LIVE_HEAD_LEFT_T);
        ACTIONS_DEFAULT.add(IFaceAction.LIVE_HEAD_RIGHT_T);
        ACTIONS_DEFAULT.add(IFaceAction.LIVE_HEAD_SHAKE_T);
        ACTIONS_DEFAULT.add(IFaceAction.LIVE_HEAD_UP_T);

    }

    static {
        // The BODLL build gets only the action-not-standard codes; every other build also gets the
        // face, attack, hijack and restart codes and the numeric code listed with them.
        if (VersionUtil.isBODLLVersion()) {
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD_HEAD_LEFT);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD_HEAD_RIGHT);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD_HEAD_UP);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD_HEAD_DOWN);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD_MOUTH);
        } else {
            ERROR_CODES_DEFAULT.add(CwLiveCode.NO_FACE);
            ERROR_CODES_DEFAULT.add(CwLiveCode.CHANGE_FACE);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD_HEAD_LEFT);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD_HEAD_RIGHT);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD_HEAD_UP);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD_HEAD_DOWN);
            ERROR_CODES_DEFAULT.add(CwLiveCode.ACTION_NOT_STANDARD_MOUTH);
            ERROR_CODES_DEFAULT.add(CwLiveCode.OTHER_ATTACK);
            ERROR_CODES_DEFAULT.add(714);
            ERROR_CODES_DEFAULT.add(CwLiveCode.HIJACK);
            ERROR_CODES_DEFAULT.add(CwLiveCode.RESTART_LIVE);
        }
    }

    /**
     * Values for flashType. Outside the ShanDong and Fantifraud builds, the constructor,
     * flashType(int) and clone all leave FLASH_NONE in place.
     */
    public static final int FLASH_NONE = 0;
    public static final int FLASH_PREPARE = 1;
    public static final int FLASH_ACTION = 2;
    private String licence = "";
    private String packageLicence = "";
    private String multiPackageLicence = "";
    /**
     * Comma-joined package names built by packageLicence(String[], String); the empty string when
     * no packages were given.
     */
    private String multiPackages = "";
    /**
     * True only when landscape was requested and Builder.isPad accepted the context passed to
     * landscape(boolean, Context).
     */
    private boolean landscape;
    /**
     * Starts as FLASH_ACTION, but the constructor drops it to FLASH_NONE on every build except
     * ShanDong and Fantifraud.
     */
    private int flashType = FLASH_ACTION;
    private int actionGroupCount = 1;
    /**
     * Number of actions after the prepare step. getRandomActionList clamps this field to the
     * action list size and keeps the clamped value.
     */
    private int actionCount = 3;
    /**
     * On by default only for the BOC build; when on, getRandomActionList forces a blink into the
     * chosen actions.
     */
    private boolean mustBlink = VersionUtil.isBOCVersion();
    /**
     * Starts as a copy of the default list, so in-place shuffles stay within this instance.
     */
    private List<Integer> actionList = new ArrayList<>(ACTIONS_DEFAULT);
    private boolean randomAction = true;
    private boolean returnActionPic = false;
    /**
     * Never negative, because prepareStageTimeout clamps its argument to 0.
     */
    private int prepareStageTimeout = 0;
    /**
     * GL版本默认为0
     */
    private int actionStageTimeout = VersionUtil.isBODGLVersion() ? 0 : 8;
    /**
     * Read through getDetectTimesPerAction, which reports any value below 1 as 1.
     */
    private int detectTimesPerAction = 1;
    private boolean playSound = true;
    private boolean showArrow = false;
    /**
     * volatile, so a change made on one thread is seen by threads that call isPushFrame, with no
     * locking.
     */
    private volatile boolean pushFrame = true;
    /**
     * isFrontHack reports true only when this equals 1, so the default of 2 reports false.
     */
    private int hackMode = 2;
    /**
     * Default depends on the build: 150 for BeiJingZhongDun, 350 for HuaXia and 500 otherwise.
     * clone raises any value below 300 to 300.
     */
    private int maxHackParamSize = VersionUtil.isBeiJingZhongDunVersion() ? 150 : VersionUtil.isHuaXiaVersion() ? 350 : 500;
    private boolean showReadyPage = true;
    private boolean showSuccessResultPage = true;
    private boolean showFailResultPage = true;
    private boolean showFailRestartButton = true;
    private boolean checkRuntimeEnvironment = true;
    private boolean checkBusyBox = false;
    private boolean secureOn = false;
    private boolean interceptUnsafeRuntimeEnvironment = true;
    private int facing = 1;
    private String saveLogoPath = "";
    /**
     * 75 on the BeiJingZhongDun build and 90 on all others.
     */
    private int imageCompressionRatio = VersionUtil.isBeiJingZhongDunVersion() ? 75 : 90;
    private int pageWidth;
    private Locale locale = Locale.ENGLISH;
    private String hiddenWatermask = "hidden";
    private String bottomTipsString;
    /**
     * null means no platform sequence. Any non-null value, even the empty string, makes the action
     * and flash getters parse this string instead of using the stored fields.
     */
    private String platformActionSequence = null;
    private String platformSessionId = "";
    private String platformSceneId = "";
    private String platformFlowId = "";
    private String bizParams = "";
    private String userName = "";
    /**
     * On by default only for the BODGL and BODLL builds.
     */
    private boolean errorDialog = VersionUtil.isBODGLVersion() || VersionUtil.isBODLLVersion();
    /**
     * Starts as the shared static list.
     */
    private List<Integer> interceptErrorCode = ERROR_CODES_DEFAULT;
    /**
     * On by default only for the ShanDong and Fantifraud builds.
     */
    private boolean checkScreen = VersionUtil.isShanDongVersion() || VersionUtil.isFantifraudVersion();
    private boolean beauty = false;
    private int beautyLevel = 2;
    private int beautyType = 6;
    private boolean checkMultiFace = false;
    private int encryptType = VersionUtil.isBeiJingZhongDunVersion() ? 6 : 0;
    private String publicKey;
    private String publicKeyIndex;
    private boolean recordVideo = true;
    private boolean recordAudio = false;
    /**
     * 未检测到人脸毫秒数
     */
    private int faceMissingMillisecond = 100;
    /**
     * Transient fields are skipped by Java serialization. Field initializers do not run when a
     * Serializable object is deserialized, so a deserialized instance has null in this and every
     * other transient field, including faceParamsEnc and cwBaseUiConfig despite their
     * initializers.
     */
    private transient Class fragmentClass;
    private transient Class guideFragmentClass;
    private transient Class faceTrackClass;
    @Deprecated
    private transient IEnc faceParamsEnc = new Base64Enc();
    private transient FrontLiveCallback frontLiveCallback;
    private transient ResultCallBack resultCallBack;
    private transient FrontDetectCallback frontDetectCallback;
    private transient ResultPageCallback resultPageCallback;
    private transient FaceStageCallback faceStageCallback;
    private transient ErrorDialogRetryCallback errorDialogRetryCallback;
    private transient CwBaseUiConfig cwBaseUiConfig = CwBaseUiConfig.getDefaultUiConfig();
    private boolean showSwitchCamera = false;
    /**
     * 是否在动画结束后开始活体检测
     */
    private boolean liveDetectAfterAnim = false;
    private boolean voiceprint;
    private String voiceprintString;
    /**
     * Off by default for the BOJiLin and ChengDu builds and on for all others.
     */
    private boolean showTimeoutDialog = !(VersionUtil.isBOJiLinVersion() || VersionUtil.isChengDuVersion());
    private int timeOutRetryCount = 0;
    /**
     * 动作是否全程保持一致
     */
    private boolean openActionDetectConsistent = true;
    /**
     * 动作完成是否播放提示音
     */
    private boolean actionDonePlayVoice = true;
    /**
     * 是否动作不一致中断
     */
    private boolean actionInconsistentInterrupt = false;

    /**
     * 是否显示遮罩图片
     */
    private boolean showMaskImage = false;
    /**
     * 遮罩图片资源id
     */
    private int maskImageResourceId = -1;

    /**
     * 是否返回最佳人脸图片
     */
    private boolean returnBestFace = false;

    /**
     * 最小人脸尺寸
     */
    private float minFace = 200;

    /**
     * 最大人脸尺寸
     */
    private float maxFace = 320;

    /**
     * 人脸防伪等级
     */
    private float spoofLevel = 0;


    /**
     * Static pass-through to Builder that needs no config instance.
     */
    public static void setFaceResult(Context context, int result) {
        Builder.setFaceResult(context, result);
    }

    /**
     * Applies build rules on top of the field initializers. Outside the ShanDong and Fantifraud
     * builds the flash type becomes FLASH_NONE, and the action-done voice is off only on the
     * ShanDong build. clone starts from this constructor, so every copy gets the same rules.
     */
    public CwLiveConfig() {
        //强制逻辑处理
        flashType = VersionUtil.isShanDongVersion() || VersionUtil.isFantifraudVersion() ? flashType : FLASH_NONE;
        if (flashType == FLASH_PREPARE) {
            actionCount = 0;
        }
        actionDonePlayVoice = !VersionUtil.isShanDongVersion();
    }

    public boolean isReturnBestFace() {
        return returnBestFace;
    }

    public CwLiveConfig returnBestFace(boolean returnBestFace) {
        this.returnBestFace = returnBestFace;
        return this;
    }

    public boolean isActionInconsistentInterrupt() {
        return actionInconsistentInterrupt;
    }

    public CwLiveConfig actionInconsistentInterrupt(boolean actionInconsistentInterrupt) {
        this.actionInconsistentInterrupt = actionInconsistentInterrupt;
        return this;
    }

    public boolean isActionDonePlayVoice() {
        return actionDonePlayVoice;
    }

    public CwLiveConfig actionDonePlayVoice(boolean actionDonePlayVoice) {
        this.actionDonePlayVoice = actionDonePlayVoice;
        return this;
    }

    public boolean isOpenActionDetectConsistent() {
        return openActionDetectConsistent;
    }

    public CwLiveConfig openActionDetectConsistent(boolean openActionDetectConsistent) {
        this.openActionDetectConsistent = openActionDetectConsistent;
        return this;
    }

    public float getMaxFace() {
        return maxFace;
    }

    public float getMinFace() {
        return minFace;
    }

    public CwLiveConfig maxFace(float maxFace) {
        this.maxFace = maxFace;
        return this;
    }

    public CwLiveConfig minFace(float minFace) {
        this.minFace = minFace;
        return this;
    }

    public int getTimeOutRetryCount() {
        return timeOutRetryCount;
    }

    public CwLiveConfig timeOutRetryCount(int timeOutRetryCount) {
        this.timeOutRetryCount = 0;
        return this;
    }

    public boolean isLiveDetectAfterAnim() {
        return liveDetectAfterAnim;
    }

    public CwLiveConfig setLiveDetectAfterAnim(boolean liveDetectAfterAnim) {
        this.liveDetectAfterAnim = liveDetectAfterAnim;
        return this;
    }

    public boolean isShowSwitchCamera() {
        return showSwitchCamera;
    }

    public CwLiveConfig showSwitchCamera(boolean showSwitchCamera) {
        this.showSwitchCamera = showSwitchCamera;
        return this;
    }

    public String getLicence() {
        return licence;
    }

    public CwLiveConfig licence(final String licence) {
        this.licence = licence;
        return this;
    }

    public String getPackageLicence() {
        return packageLicence;
    }

    public CwLiveConfig packageLicence(String packageLicence) {
        this.packageLicence = packageLicence;
        return this;
    }

    /**
     * Stores the licence and joins the package names with commas, then drops the trailing comma,
     * so {"a","b"} gives "a,b". StringBuffer appends a null entry as the text null. A null or
     * empty array sets multiPackages to the empty string.
     */
    public CwLiveConfig packageLicence(String multiPackage[], String multiPackageLicence) {
        this.multiPackageLicence = multiPackageLicence;
        if (multiPackage != null && multiPackage.length > 0) {
            StringBuffer buffer = new StringBuffer("");
            for (int i = 0; i < multiPackage.length; i++) {
                buffer.append(multiPackage[i]);
                buffer.append(",");
            }
            String json = buffer.toString();
            // Every loop pass appends a comma, so the buffer is non-empty and its last character
            // is a comma, which the substring removes; {""} gives the empty string.
            if (!TextUtils.isEmpty(buffer.toString())) {
                this.multiPackages = json.substring(0, json.length() - 1);
            }
        } else {
            this.multiPackages = "";
        }
        return this;
    }

    public String getMultiPackages() {
        return multiPackages;
    }

    public String getMultiPackageLicence() {
        return multiPackageLicence;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public CwLiveConfig landscape(boolean landscape, Context context) {
        // Stored as true only when the argument is true and Builder.isPad(context) also returns
        // true.
        this.landscape = landscape && Builder.isPad(context);
        return this;
    }

    public int getFlashType() {
        // With a sequence set, the stored flashType is ignored. The result is FLASH_ACTION when
        // the string contains C on a ShanDong or Fantifraud build, and FLASH_NONE otherwise. For
        // example, "L,C,E" gives FLASH_ACTION on ShanDong and FLASH_NONE on any other build.
        if (!isActionSequenceNull()) {
            if (sequenceContainsFlash() && (VersionUtil.isShanDongVersion() || VersionUtil.isFantifraudVersion())) {
                return FLASH_ACTION;
            } else {
                return FLASH_NONE;
            }
        }
        return flashType;
    }

    /**
     * On all builds except ShanDong and Fantifraud, FLASH_NONE is stored whatever value is passed.
     */
    public CwLiveConfig flashType(int flashType) {
        if (VersionUtil.isShanDongVersion() || VersionUtil.isFantifraudVersion()) {
            this.flashType = flashType;
        } else {
            this.flashType = FLASH_NONE;
        }
        return this;
    }

    public String getBizParams() {
        return bizParams;
    }

    public CwLiveConfig setBizParams(String bizParams) {
        this.bizParams = bizParams;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public CwLiveConfig userName(String userName) {
        this.userName = userName;
        return this;
    }

    public int getActionGroupCount() {
        return actionGroupCount;
    }

    public CwLiveConfig actionGroupCount(int actionGroupCount) {
        this.actionGroupCount = 1;
        return this;
    }

    public int getActionCount() {
        // With a sequence set, returns the number of recognised tokens: "L,C,E" gives 2, because C
        // maps to no action. Otherwise returns the field, which getRandomActionList may already
        // have lowered to the list size.
        if (!isActionSequenceNull()) {
            return parseActionSequence().size();
        }
        return actionCount;
    }

    public CwLiveConfig actionCount(int actionCount) {
        this.actionCount = actionCount;
        return this;
    }

    public boolean isMustBlink() {
        return mustBlink;
    }

    public CwLiveConfig mustBlink(boolean mustBlink) {
        this.mustBlink = mustBlink;
        return this;
    }

    public List<Integer> getActionList() {
        // With a sequence set, returns a freshly parsed list on each call. Otherwise returns the
        // stored list itself, so edits by the caller change this config, and its order reflects
        // the last shuffle done by getRandomActionList.
        if (!isActionSequenceNull()) {
            return parseActionSequence();
        }
        return actionList;
    }

    public CwLiveConfig actionList(List<Integer> actionList) {
        // Null or empty input is ignored and the previous list is kept. A non-empty list is stored
        // by reference, so the caller's list is the one that later gets shuffled.
        if (actionList != null && !actionList.isEmpty()) {
            this.actionList = actionList;
        }
        return this;
    }

    public boolean isRandomAction() {
        return randomAction;
    }

    public CwLiveConfig randomAction(boolean randomAction) {
        this.randomAction = randomAction;
        return this;
    }

    public boolean isReturnActionPic() {
        return returnActionPic;
    }

    public CwLiveConfig returnActionPic(boolean returnActionPic) {
        this.returnActionPic = returnActionPic;
        return this;
    }

    public int getPrepareStageTimeout() {
        return prepareStageTimeout;
    }

    public CwLiveConfig prepareStageTimeout(int prepareStageTimeout) {
        // Negative values are stored as 0, so -5 stores 0.
        this.prepareStageTimeout = Math.max(prepareStageTimeout, 0);
        return this;
    }

    public int getActionStageTimeout() {
        return actionStageTimeout;
    }

    public CwLiveConfig actionStageTimeout(int actionStageTimeout) {
        // On the CEBGVL build a timeout of zero or less becomes 8, so 0 or -1 stores 8. Other
        // builds store the value as given, including 0 and negative values.
        if (actionStageTimeout <= 0 && VersionUtil.isCEBGVLVersion())
            actionStageTimeout = 8;
        this.actionStageTimeout = actionStageTimeout;
        return this;
    }

    public int getDetectTimesPerAction() {
        // Values below 1 read as 1, so a stored 0 or -3 returns 1. The field keeps its raw value,
        // and clone copies that raw value.
        return Math.max(detectTimesPerAction, 1);
    }

    public CwLiveConfig detectTimesPerAction(int detectTimesPerAction) {
        this.detectTimesPerAction = detectTimesPerAction;
        return this;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public CwLiveConfig playSound(boolean playSound) {
        this.playSound = playSound;
        return this;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public CwLiveConfig showArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    public boolean isPushFrame() {
        return pushFrame;
    }

    public CwLiveConfig pushFrame(boolean pushFrame) {
        this.pushFrame = pushFrame;
        return this;
    }

    public int getHackMode() {
        return hackMode;
    }

    public CwLiveConfig hackMode(int hackMode) {
        this.hackMode = hackMode;
        return this;
    }

    public int getMaxHackParamSize() {
        return maxHackParamSize;
    }

    public CwLiveConfig maxHackParamSize(int maxHackParamSize) {
        this.maxHackParamSize = maxHackParamSize;
        return this;
    }

    public boolean isShowReadyPage() {
        return showReadyPage;
    }

    public CwLiveConfig showReadyPage(boolean showReadyPage) {
        this.showReadyPage = showReadyPage;
        return this;
    }

    public boolean isShowSuccessResultPage() {
        return showSuccessResultPage;
    }

    public CwLiveConfig showSuccessResultPage(boolean showSuccessResultPage) {
        this.showSuccessResultPage = showSuccessResultPage;
        return this;
    }

    public boolean isShowFailResultPage() {
        return showFailResultPage = false;
    }

    /**
     * 失败界面已经废弃了
     */
    public CwLiveConfig showFailResultPage(boolean showFailResultPage) {
        this.showFailResultPage = showFailResultPage;
        this.showFailResultPage = false;
        return this;
    }

    /**
     * @return 是否显示失败界面的重试按钮
     */
    public boolean isShowFailRestartButton() {
        return showFailRestartButton;
    }

    public CwLiveConfig showFailRestartButton(boolean showFailRestartButton) {
        this.showFailRestartButton = showFailRestartButton;
        return this;
    }

    public boolean isCheckRuntimeEnvironment() {
        return checkRuntimeEnvironment;
    }

    /**
     * Sets both environment flags together; the intercept flag has no setter of its own.
     */
    public CwLiveConfig checkRuntimeEnvironment(boolean checkRuntimeEnvironment, boolean interceptUnsafeRuntimeEnvironment) {
        this.checkRuntimeEnvironment = checkRuntimeEnvironment;
        this.interceptUnsafeRuntimeEnvironment = interceptUnsafeRuntimeEnvironment;
        return this;
    }

    public boolean isInterceptUnsafeRuntimeEnvironment() {
        return interceptUnsafeRuntimeEnvironment;
    }

    public boolean isCheckBusyBox() {
        return checkBusyBox;
    }

    public CwLiveConfig checkBusyBox(boolean checkBusyBox) {
        this.checkBusyBox = checkBusyBox;
        return this;
    }

    public boolean isSecureOn() {
        return secureOn;
    }

    public CwLiveConfig secureOn(boolean secureOn) {
        this.secureOn = secureOn;
        return this;
    }

    public boolean isShowTimeoutDialog() {
        return showTimeoutDialog;
    }

    public CwLiveConfig showTimeoutDialog(boolean showTimeoutDialog) {
        this.showTimeoutDialog = showTimeoutDialog;
        return this;
    }

    public int getFacing() {
        return facing;
    }

    public CwLiveConfig facing(int facing) {
        this.facing = facing;
        return this;
    }

    public String getSaveLogoPath() {
        return saveLogoPath;
    }

    public CwLiveConfig saveLogoPath(String saveLogoPath) {
        this.saveLogoPath = saveLogoPath;
        return this;
    }

    public boolean isErrorDialog() {
        return errorDialog;
    }

    public CwLiveConfig errorDialog(boolean errorDialog) {
        // Resets interceptErrorCode to the shared default list, so any custom list set earlier is
        // dropped.
        return errorDialog(errorDialog, ERROR_CODES_DEFAULT);
    }

    public CwLiveConfig errorDialog(boolean errorDialog, List<Integer> interceptErrorCode) {
        this.errorDialog = errorDialog;
        // Stored by reference. null is accepted here, but clone copies this list with new
        // ArrayList, which throws NullPointerException on null.
        this.interceptErrorCode = interceptErrorCode;
        return this;
    }

    public List<Integer> getInterceptErrorCode() {
        // Returns the stored list itself. By default that is the static list, so adding to it
        // changes the codes seen by every instance that was not given its own list.
        return interceptErrorCode;
    }

    public boolean isCheckScreen() {
        return checkScreen;
    }

    public CwLiveConfig checkScreen(boolean checkScreen) {
        this.checkScreen = checkScreen;
        return this;
    }

    public boolean isBeauty() {
        return beauty;
    }

    public CwLiveConfig beauty(boolean beauty) {
        this.beauty = beauty;
        return this;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public CwLiveConfig beautyLevel(int beautyLevel) {
        this.beautyLevel = beautyLevel;
        return this;
    }

    public int getBeautyType() {
        return beautyType;
    }

    public CwLiveConfig beautyType(int beautyType) {
        this.beautyType = beautyType;
        return this;
    }

    public boolean isCheckMultiFace() {
        return checkMultiFace;
    }

    public CwLiveConfig checkMultiFace(boolean checkMultiFace) {
        this.checkMultiFace = checkMultiFace;
        return this;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public CwLiveConfig encryptType(int encryptType) {
        this.encryptType = encryptType;
        return this;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public CwLiveConfig publicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public String getPublicKeyIndex() {
        return publicKeyIndex;
    }

    public CwLiveConfig publicKeyIndex(String publicKeyIndex) {
        this.publicKeyIndex = publicKeyIndex;
        return this;
    }

    public boolean isRecordVideo() {
        return recordVideo;
    }

    public boolean isRecordAudio() {
        return recordAudio;
    }

    public CwLiveConfig recordVideo(boolean recordVideo) {
        this.recordVideo = recordVideo;
        return this;
    }

    public boolean isVoiceprint() {
        return voiceprint;
    }

    public CwLiveConfig voiceprint(boolean voiceprint) {
        // Delegates with an empty voiceprint string, which replaces any string set earlier.
        return voiceprint(voiceprint, "");
    }

    public CwLiveConfig voiceprint(boolean voiceprint, String voiceprintString) {
        this.voiceprintString = voiceprintString;
        // voiceprintString is stored in every case. voiceprint ends up true only when it was
        // requested, the build is BOXAL and com.dear.audiotools.AudioRecorder can be loaded.
        boolean res = voiceprint && VersionUtil.isBOXALVersion();
        try {
            this.voiceprint = res;
            // The flag is set before the lookup, so a missing class is the only thing that resets
            // it to false. When the class is found, Class.forName also initializes it.
            Class.forName("com.dear.audiotools.AudioRecorder");
        } catch (ClassNotFoundException e) {
            this.voiceprint = false;
        }
        return this;
    }

    public String getVoiceprintString() {
        return voiceprintString;
    }

    public int getFaceMissingMillisecond() {
        return faceMissingMillisecond;
    }

    public CwLiveConfig faceMissingMillisecond(int millisecond) {
        this.faceMissingMillisecond = millisecond;
        return this;
    }

    public CwLiveConfig ui(Class clazz) {
        this.fragmentClass = clazz;
        return this;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public Class getGuideFragmentClass() {
        return guideFragmentClass;
    }

    public CwLiveConfig guideUi(Class guideFragmentClass) {
        this.guideFragmentClass = guideFragmentClass;
        return this;
    }

    public Class getFaceTrackClass() {
        return this.faceTrackClass;
    }

    public CwLiveConfig faceTrackClass(Class clz) {
        this.faceTrackClass = clz;
        return this;
    }

    public int getImageCompressionRatio() {
        return imageCompressionRatio;
    }

    public CwLiveConfig imageCompressionRatio(int imageCompressionRatio) {
        this.imageCompressionRatio = imageCompressionRatio;
        return this;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public CwLiveConfig pageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
        return this;
    }

    public Locale getLocale() {
        return locale;
    }

    public CwLiveConfig locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public String getHiddenWatermask() {
        return hiddenWatermask;
    }

    public CwLiveConfig hiddenWatermask(String hiddenWatermask) {
        this.hiddenWatermask = hiddenWatermask;
        return this;
    }

    public String getBottomTipsString() {
        return bottomTipsString;
    }

    public CwLiveConfig bottomTipsString(String bottomTipsString) {
        this.bottomTipsString = bottomTipsString;
        return this;
    }

    public String getPlatformActionSequence() {
        return platformActionSequence;
    }

    public CwLiveConfig platformActionSequence(String platformActionSequence) {
        this.platformActionSequence = platformActionSequence;
        return this;
    }

    public String getPlatformSessionId() {
        return platformSessionId;
    }

    public CwLiveConfig platformSessionId(String platformSessionId) {
        this.platformSessionId = platformSessionId;
        return this;
    }

    public String getPlatformSceneId() {
        return platformSceneId;
    }

    public CwLiveConfig platformSceneId(String platformSceneId) {
        this.platformSceneId = platformSceneId;
        return this;
    }

    public String getPlatformFlowId() {
        return platformFlowId;
    }

    public CwLiveConfig platformFlowId(String platformFlowId) {
        this.platformFlowId = platformFlowId;
        return this;
    }

    public IEnc getFaceParamsEnc() {
        return faceParamsEnc;
    }

    @Deprecated
    public CwLiveConfig faceParamsEnc(IEnc faceParamsEnc) {
        this.faceParamsEnc = faceParamsEnc;
        return this;
    }

    public FrontLiveCallback getFrontLiveCallback() {
        return frontLiveCallback;
    }

    public CwLiveConfig frontLiveCallback(FrontLiveCallback frontLiveCallback) {
        this.frontLiveCallback = frontLiveCallback;
        return this;
    }

    public ResultCallBack getResultCallBack() {
        return resultCallBack;
    }

    public CwLiveConfig resultCallBack(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
        return this;
    }

    public FrontDetectCallback getFrontDetectCallback() {
        return frontDetectCallback;
    }

    public CwLiveConfig frontDetectCallback(FrontDetectCallback frontDetectCallback) {
        this.frontDetectCallback = frontDetectCallback;
        return this;
    }

    public ResultPageCallback getResultPageCallback() {
        return resultPageCallback;
    }

    public CwLiveConfig resultPageCallback(ResultPageCallback resultPageCallback) {
        this.resultPageCallback = resultPageCallback;
        return this;
    }

    public FaceStageCallback getFaceStageCallback() {
        return faceStageCallback;
    }

    public CwLiveConfig faceStageCallback(FaceStageCallback faceStageCallback) {
        this.faceStageCallback = faceStageCallback;
        return this;
    }

    public ErrorDialogRetryCallback getErrorDialogRetryCallback() {
        return errorDialogRetryCallback;
    }

    public CwLiveConfig errorDialogRetryCallback(ErrorDialogRetryCallback errorDialogRetryCallback) {
        this.errorDialogRetryCallback = errorDialogRetryCallback;
        return this;
    }

    public CwBaseUiConfig getCwBaseUiConfig() {
        return cwBaseUiConfig;
    }

    public CwLiveConfig liveUiConfig(CwBaseUiConfig uiConfig) {
        this.cwBaseUiConfig = uiConfig;
        return this;
    }

    public boolean isFrontHack() {
        return getHackMode() == 1;
    }

    /**
     * Builds the ordered action list for a session, always headed by LIVE_PREPARE_T. A platform
     * sequence takes precedence and is used in its given order, with no shuffle and no blink rule.
     * Otherwise the result holds min(list size, actionCount) actions after the prepare step, and
     * that clamped count is written back to actionCount, which getActionCount and toString report
     * afterwards.
     */
    public List<Integer> getRandomActionList() {
        if (!isActionSequenceNull()) {
            ArrayList<Integer> actionList = parseActionSequence();
            List<Integer> randomActions = new ArrayList<>(actionList);
            randomActions.add(0, IFaceAction.LIVE_PREPARE_T);
            return randomActions;
        }
        // Guards against a null list, which actionList(List) never stores. The immutable empty
        // list only feeds the empty check below and is never shuffled.
        if (this.actionList == null) {
            this.actionList = Collections.emptyList();
        }
        // A zero count or an empty list gives only the prepare step, [LIVE_PREPARE_T]. The list is
        // a new ArrayList, so callers may append to it.
        if (this.actionCount == 0 || this.actionList.isEmpty()) {
            List<Integer> randomActions = new ArrayList<>(8);
            randomActions.add(0, IFaceAction.LIVE_PREPARE_T);
            return randomActions;
        }
        // Clamps and keeps the count: with 6 actions and a count of 3 the count stays 3, and with
        // 2 actions and a count of 3 it becomes 2. A negative count makes the subList calls below
        // throw IndexOutOfBoundsException.
        actionCount = Math.min(this.actionList.size(), this.actionCount);
        List<Integer> randomActions;
        // Fixed order: takes the first actionCount entries as stored. With the default list and a
        // count of 3 this gives mouth open, blink and head left, and then the prepare step is put
        // in front.
        if (!isRandomAction()) {
            randomActions = new ArrayList<>(8);
            randomActions.addAll(this.actionList.subList(0, actionCount));
            // mustBlink swaps the first chosen action for a blink and keeps the count, so [head
            // left, head right] becomes [blink, head right]. A blink already in the selection
            // leaves it unchanged.
            if (isMustBlink() && !randomActions.contains(IFaceAction.LIVE_EYE_BLINK_T)) {
                randomActions.remove(0);
                randomActions.add(0, IFaceAction.LIVE_EYE_BLINK_T);
            }
            randomActions.add(0, IFaceAction.LIVE_PREPARE_T);
            return randomActions;
        }

        // Shuffles the stored list in place. actionList holds either the caller's own list, whose
        // order changes too, or this instance's copy of the default. A list that does not support
        // set() makes shuffle throw UnsupportedOperationException.
        Collections.shuffle(this.actionList);
        // Copies the first actionCount entries of the shuffled list, so the shuffles that follow
        // on actionList do not change this selection.
        randomActions = new ArrayList<>(this.actionList.subList(0, actionCount));
        Collections.shuffle(this.actionList);
        // With more than one action, makes sure the selection holds at least one blink or
        // mouth-open when the source list has either but none was picked, by replacing the first
        // pick. When the source has both, one of the two is chosen at random. For example, picks
        // of [head left, head up] from the default list become [blink or mouth open, head up]. A
        // one-action session skips this rule.
        if (actionCount > 1 && (this.actionList.contains(IFaceAction.LIVE_EYE_BLINK_T) || this.actionList.contains(IFaceAction.LIVE_MOUTH_OPEN_T)) && !randomActions.contains(IFaceAction.LIVE_MOUTH_OPEN_T) && !randomActions.contains(IFaceAction.LIVE_EYE_BLINK_T)) {
            randomActions.remove(0);
            if (this.actionList.contains(IFaceAction.LIVE_EYE_BLINK_T) && this.actionList.contains(IFaceAction.LIVE_MOUTH_OPEN_T)) {
                randomActions.add(0, new Random().nextBoolean() ? IFaceAction.LIVE_EYE_BLINK_T : IFaceAction.LIVE_MOUTH_OPEN_T);
            } else if (this.actionList.contains(IFaceAction.LIVE_EYE_BLINK_T)) {
                randomActions.add(0, IFaceAction.LIVE_EYE_BLINK_T);
            } else if (this.actionList.contains(IFaceAction.LIVE_MOUTH_OPEN_T)) {
                randomActions.add(0, IFaceAction.LIVE_MOUTH_OPEN_T);
            }
        }
        // Reorders only the stored list; the selection was copied earlier and is not affected.
        Collections.shuffle(this.actionList);
        // mustBlink takes priority over the rule above. If no blink was chosen, the first entry is
        // replaced by a blink, which can be the mouth-open just inserted, and the selection is
        // shuffled again so the blink can land in any position.
        if (isMustBlink() && !randomActions.contains(IFaceAction.LIVE_EYE_BLINK_T)) {
            randomActions.remove(0);
            randomActions.add(0, IFaceAction.LIVE_EYE_BLINK_T);
            Collections.shuffle(randomActions);
        }
        // The prepare step is put first after every shuffle, so the result has actionCount + 1
        // entries.
        randomActions.add(0, IFaceAction.LIVE_PREPARE_T);
        return randomActions;
    }

    public boolean isActionSequenceNull() {
        // True only for a null sequence: TextUtils.equals treats two nulls as equal, and the empty
        // string counts as a set sequence.
        return TextUtils.equals(platformActionSequence, null);
    }

    public void startActivty(Context context, final Class<?> resultCallBackClazz) {
        // Passes this config and the result callback class to Builder, which starts the live
        // activity.
        Builder.startLiveActivty(context, this, resultCallBackClazz);
    }

    public void startActivty(Context context, final Class sdkClazz, Class<?> resultCallBackClazz, Bundle bundle) {
        Builder.startLiveActivity(context, this, sdkClazz, resultCallBackClazz, bundle);
    }

    public void startFragment(FragmentActivity activity, final int layoutId, final Class<? extends CwBaseLiveFragment> fragmentClass) {
        // Passes the container layout id, the host activity, the fragment class and this config to
        // Builder.startFragment.
        Builder.startFragment(layoutId, activity, fragmentClass, this);
    }

    /**
     * 将平台下发的动作序列转换为动作列表
     */
    private ArrayList<Integer> parseActionSequence() {
        // Fresh list on every call, so callers of getActionList and getRandomActionList can change
        // it without touching the sequence string.
        ArrayList<Integer> actionList = new ArrayList<>();
        // A null or empty string gives an empty list, so an empty sequence means zero actions and
        // a result of only the prepare step.
        if (TextUtils.isEmpty(this.platformActionSequence)) {
            return actionList;
        }
        // Splits on commas and matches each token exactly, with case counted. "L,e, R" gives only
        // [HEAD_LEFT], because "e" and " R" match no case. Unknown tokens, including C, are
        // dropped, and repeated tokens are kept in order.
        for (String action : this.platformActionSequence.split(",")) {
            switch (action) {
                case "L":
                    actionList.add(IFaceAction.LIVE_HEAD_LEFT_T);
                    break;
                case "S":
                    actionList.add(IFaceAction.LIVE_HEAD_SHAKE_T);
                    break;
                case "U":
                    actionList.add(IFaceAction.LIVE_HEAD_UP_T);
                    break;
                case "M":
                    actionList.add(IFaceAction.LIVE_MOUTH_OPEN_T);
                    break;
                case "R":
                    actionList.add(IFaceAction.LIVE_HEAD_RIGHT_T);
                    break;
                case "E":
                    actionList.add(IFaceAction.LIVE_EYE_BLINK_T);
                    break;
                case "O":
                    actionList.add(IFaceAction.LIVE_FACE_MOVE_T);
                    break;
            }
        }
        return actionList;
    }

    private boolean sequenceContainsFlash() {
        // Looks for C anywhere in the raw string, not token by token, so a token such as "CX" also
        // counts.
        return !TextUtils.isEmpty(platformActionSequence) && this.platformActionSequence.contains("C");
    }

    /**
     * Copies the fields one by one onto a freshly constructed instance. The build rules for
     * flashType are applied to the source values again, and the copy's callbacks, classes and UI
     * config point to the same objects as the source's.
     */
    @Override
    public CwLiveConfig clone() {
        // Starting from a new instance re-runs the constructor's build checks before fields are
        // copied.
        CwLiveConfig clone = new CwLiveConfig();

        clone.licence = licence;
        clone.packageLicence = packageLicence;
        clone.multiPackageLicence = multiPackageLicence;
        clone.multiPackages = multiPackages;
        clone.checkRuntimeEnvironment = checkRuntimeEnvironment;
        clone.interceptUnsafeRuntimeEnvironment = interceptUnsafeRuntimeEnvironment;
        clone.checkBusyBox = checkBusyBox;
        clone.showTimeoutDialog = showTimeoutDialog;
        clone.secureOn = secureOn;

        clone.flashType = VersionUtil.isShanDongVersion() || VersionUtil.isFantifraudVersion() ? flashType : FLASH_NONE;
        clone.actionGroupCount = actionGroupCount;
        // Checks the source's flashType, not the copy's, so a source holding FLASH_PREPARE gives
        // the copy an actionCount of 0.
        clone.actionCount = flashType == CwLiveConfig.FLASH_PREPARE ? 0 : actionCount;
        clone.mustBlink = mustBlink;
        // Lists are copied, so shuffles in getRandomActionList on the clone leave the source's
        // list untouched. Callbacks, classes and the UI config below are shared references.
        clone.actionList = new ArrayList<>(actionList);
        clone.randomAction = randomAction;
        clone.returnActionPic = returnActionPic;
        clone.prepareStageTimeout = prepareStageTimeout;
        clone.actionStageTimeout = actionStageTimeout;
        clone.detectTimesPerAction = detectTimesPerAction;
        clone.playSound = playSound;
        clone.showArrow = showArrow;
        clone.pushFrame = pushFrame;
        clone.hackMode = hackMode;
        // Copies raise maxHackParamSize to at least 300, so a source value of 150 becomes 300 and
        // 500 stays 500.
        clone.maxHackParamSize = Math.max(maxHackParamSize, 300);
        clone.showReadyPage = showReadyPage;
        clone.showSuccessResultPage = showSuccessResultPage;
        clone.showFailResultPage = showFailResultPage;
        clone.showFailRestartButton = showFailRestartButton;
        clone.facing = facing;
        clone.maxFace = maxFace;
        clone.minFace = minFace;
        clone.spoofLevel = spoofLevel;
        clone.saveLogoPath = saveLogoPath;
        clone.imageCompressionRatio = imageCompressionRatio;
        clone.pageWidth = pageWidth;
        clone.locale = locale;
        clone.hiddenWatermask = hiddenWatermask;
        clone.bottomTipsString = bottomTipsString;
        clone.platformActionSequence = platformActionSequence;
        clone.platformSceneId = platformSceneId;
        clone.platformSessionId = platformSessionId;
        clone.platformFlowId = platformFlowId;
        clone.errorDialog = errorDialog;
        // Copying the error code list means the copy no longer shares the static default list. A
        // null list in the source makes this throw NullPointerException.
        clone.interceptErrorCode = new ArrayList<>(interceptErrorCode);
        clone.checkScreen = checkScreen;
        clone.beauty = beauty;
        clone.beautyType = beautyType;
        clone.beautyLevel = beautyLevel;
        clone.checkMultiFace = checkMultiFace;
        clone.encryptType = encryptType;
        clone.recordVideo = recordVideo;
        clone.recordAudio = recordAudio;
        clone.faceMissingMillisecond = faceMissingMillisecond;
        clone.fragmentClass = fragmentClass;
        clone.guideFragmentClass = guideFragmentClass;
        clone.faceTrackClass = faceTrackClass;
        clone.faceParamsEnc = faceParamsEnc;
        clone.frontLiveCallback = frontLiveCallback;
        clone.resultCallBack = resultCallBack;
        clone.frontDetectCallback = frontDetectCallback;
        clone.resultPageCallback = resultPageCallback;
        clone.faceStageCallback = faceStageCallback;
        clone.errorDialogRetryCallback = errorDialogRetryCallback;
        clone.cwBaseUiConfig = cwBaseUiConfig;
        clone.publicKey = publicKey;
        clone.publicKeyIndex = publicKeyIndex;
        clone.voiceprint = voiceprint;
        clone.voiceprintString = voiceprintString;
        clone.showSwitchCamera = showSwitchCamera;
        clone.liveDetectAfterAnim = liveDetectAfterAnim;
        clone.timeOutRetryCount = this.timeOutRetryCount;
        clone.openActionDetectConsistent = this.openActionDetectConsistent;
        clone.actionDonePlayVoice = this.actionDonePlayVoice;
        clone.actionInconsistentInterrupt = this.actionInconsistentInterrupt;
        clone.returnBestFace = this.returnBestFace;
        clone.landscape = landscape;
        clone.bizParams = bizParams;
        clone.userName = userName;
        clone.showMaskImage = showMaskImage;
        clone.maskImageResourceId = maskImageResourceId;

        return clone;
    }

    public float getSpoofLevel() {
        return spoofLevel;
    }

    public CwLiveConfig spoofLevel(float spoofLevel) {
        this.spoofLevel = spoofLevel;
        return this;
    }

    public boolean isShowMaskImage() {
        return showMaskImage;
    }

    public CwLiveConfig showMaskImage(boolean showMaskImage) {
        this.showMaskImage = showMaskImage;
        return this;
    }

    public int getMaskImageResourceId() {
        return maskImageResourceId;
    }

    public CwLiveConfig maskImageResourceId(int maskImageResourceId) {
        this.maskImageResourceId = maskImageResourceId;
        return this;
    }

    @Override
    public String toString() {
        // Covers a subset of the fields. actionCount shows the raw field, which differs from
        // getActionCount when a sequence is set and may already be clamped by getRandomActionList.
        return "CwLiveConfig{" +
                "licence='" + licence + '\'' +
                ", actionCount=" + actionCount +
                ", actionList=" + actionList +
                ", randomAction=" + randomAction +
                ", returnActionPic=" + returnActionPic +
                ", prepareStageTimeout=" + prepareStageTimeout +
                ", actionStageTimeout=" + actionStageTimeout +
                ", detectTimesPerAction=" + detectTimesPerAction +
                ", playSound=" + playSound +
                ", showArrow=" + showArrow +
                ", pushFrame=" + pushFrame +
                ", hackMode=" + hackMode +
                ", showReadyPage=" + showReadyPage +
                ", showResultPage=" + showSuccessResultPage +
                ", showFailResultPage=" + showFailResultPage +
                ", facing=" + facing +
                ", saveLogoPath='" + saveLogoPath + '\'' +
                ", imageCompressionRatio=" + imageCompressionRatio +
                ", showSwitchCamera=" + showSwitchCamera +
                ", isLiveDetectAfterAnim=" + liveDetectAfterAnim +
                ", showTimeoutDialog=" + showTimeoutDialog +
                ", timeOutRetryCount=" + timeOutRetryCount +
                ", isOpenActionDetectConsistent=" + openActionDetectConsistent +
                ", isActionDonePlayVoice=" + actionDonePlayVoice +
                ", isActionInconsistentInterrupt=" + actionInconsistentInterrupt +
                ", returnBestFace=" + returnBestFace +
                '}';
    }
}
