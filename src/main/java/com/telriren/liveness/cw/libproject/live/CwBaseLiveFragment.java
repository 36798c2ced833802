/*
 * Runs a face-liveness session. The SDK is initialised on a worker thread and the camera is
 * opened; the fragment then steps through a list of actions by posting timed messages to a
 * MainHandler, which show the step, play a voice, start a countdown and finally tell the presenter
 * which action to detect. Presenter callbacks move the step index forward, cycle background
 * colours for the light stage, or end the session. Most outcomes go through doCallback, which the
 * isSetResult flag lets run only once, and which reports a LiveInfo or an ErrorInfo to the
 * config's front-detect callback. Many protected methods are empty or only log, so subclasses
 * supply the UI, and the step, list, colour and capture fields are shared by camera callbacks, the
 * handler and the init thread.
 */
package com.telriren.liveness.cw.libproject.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.libproject.Builder;
import com.telriren.liveness.cw.libproject.MainHandler;
import com.telriren.liveness.cw.libproject.VersionUtil;
import com.telriren.liveness.cw.libproject.base.CwBaseFragment;
import com.telriren.liveness.cw.libproject.camera.CwCameraView;
import com.telriren.liveness.cw.libproject.camera.CwGLSurfaceCamera;
import com.telriren.liveness.cw.libproject.camera.CwVideoRecordView;
import com.telriren.liveness.cw.libproject.camera.Size;
import com.telriren.liveness.cw.libproject.code.CwLiveCode;
import com.telriren.liveness.cw.libproject.config.CwLiveConfig;
import com.telriren.liveness.cw.libproject.entity.ColorInfo;
import com.telriren.liveness.cw.libproject.entity.ErrorInfo;
import com.telriren.liveness.cw.libproject.entity.LiveInfo;
import com.telriren.liveness.cw.libproject.sm2.SM2Util;
import com.telriren.liveness.cw.libproject.sm2.SM3Util;
import com.telriren.liveness.cw.libproject.sm2.SM4Util;
import com.telriren.liveness.cw.live.define.CwImageAngle;
import com.telriren.liveness.cw.live.define.CwImageFormat;
import com.telriren.liveness.cw.live.define.CwImageMirror;
import com.telriren.liveness.cw.live.define.IFaceAction;
import com.telriren.liveness.cw.live.struct.CwImage;
import com.telriren.liveness.cw.sdk.FaceInterface.CW_LivenessCode;
import com.telriren.liveness.cw.sdk.entity.live.FaceDetectFrame;
import com.telriren.liveness.cw.sdk.entity.live.FaceInfo;
import com.telriren.liveness.cw.util.Base64Util;
import com.telriren.liveness.cw.util.DeviceUtil;
import com.telriren.liveness.cw.util.ImgUtil;
import com.telriren.liveness.cw.util.LoggerUtil;
import com.telriren.liveness.cw.util.PermissionUtil;
import com.telriren.liveness.cw.util.RootUtil;
import com.telriren.liveness.cw.util.ThreadManager;
import com.telriren.liveness.cw.util.UiUtil;
import com.telriren.liveness.cw.util.Util;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.util.encoders.Hex;

public class CwBaseLiveFragment extends CwBaseFragment implements LiveContract.View {


	/**
	 * The UI delay is used when sound is on, or always in one version. The detect delay is 300 ms
	 * longer, so the step view appears before the presenter selects the action.
	 */
	private static final int DEFAULT_DELAY_UPDATE_UI = 1 * 1000;
	private static final int DEFAULT_DELAY_ACTION_DETECT = 1 * 1000 + 300;

	/**
	 * Passed to startTipsVoice after any action other than the prepare stage passes. It shares the
	 * int argument with action codes.
	 */
	public static final int VOICE_TYPE_PASS = 6;
	/**
	 * Codes used by the handler. Codes outside 2000-2014 fall to dispatchHandleMessage, so
	 * subclass codes must avoid this range.
	 */
	private final int MESSAGE_UPDATE_TIPS = 2000;
	private final int MESSAGE_ACTION_FINISH = 2001;
	private final int MESSAGE_SHOW_HACK_DIALOG = 2002;
	private final int MESSAGE_COUNT_DOWN = 2003;
	private final int MESSAGE_STEP_VIEW = 2004;
	private final int MESSAGE_PLAY_VOICE = 2005;
	private final int MESSAGE_SET_MAX_PROGRESS = 2006;
	private final int MESSAGE_DISMISS_PROGRESS = 2007;
	private final int MESSAGE_INIT_FAIL = 2008;
	private final int MESSAGE_ROOT_FAIL = 2009;
	private final int MESSAGE_DELAYED_EXIT = 2010;
	private final int MESSAGE_START_FLASH = 2011;
	private final int MESSAGE_STOP_RECORD = 2012;
	private final int MESSAGE_CAMERA_OPEN_CALLBACK = 2013;

	private final int MESSAGE_MASK_CIRCLE_START = 2014;
	/**
	 * When doCallback runs with isImmediately true and its code is in this list, the host activity
	 * is also finished.
	 */
	private static final List<Integer> TERMINATE_DETECT_ERROR_CODE;

	static {
		TERMINATE_DETECT_ERROR_CODE = new ArrayList<>();
		TERMINATE_DETECT_ERROR_CODE.add(739);
		TERMINATE_DETECT_ERROR_CODE.add(714);
		TERMINATE_DETECT_ERROR_CODE.add(CwLiveCode.UNSAFE_ENVIRONMENT);
		TERMINATE_DETECT_ERROR_CODE.add(CwLiveCode.UI_NOT_SUPPORT);
		TERMINATE_DETECT_ERROR_CODE.add(715);
		TERMINATE_DETECT_ERROR_CODE.add(716);
		TERMINATE_DETECT_ERROR_CODE.add(CwLiveCode.NOT_CAMERA_PERMISSION);
	}

	protected LiveContract.Presenter mPresenter;


	protected CwLiveConfig mConfig;

	protected View rootView = null;

	protected CwCameraView cwCameraView;
	protected CwVideoRecordView cwVideoRecordView;
	private CwLiveCallback mCwLiveCallback = null;

	/**
	 * Holds one CwImage per capture from onCameraCapture. Its size selects the next capture's
	 * stageflag, and screenCheck waits until it matches execActionList.size().
	 */
	private final List<CwImage> mListScreenImage = new ArrayList<>(8);
	/**
	 * It is a LinkedHashMap, so onFrontVerifyEnd joins the pictures in insertion order. Putting
	 * the same action again replaces its bytes but keeps its first position.
	 */
	private final HashMap<Integer, byte[]> liveDataMap = new LinkedHashMap<>(8);

	private final Rect emptyRect = new Rect();
	/**
	 * Stays -1 until initSdk returns on the worker thread. MESSAGE_CAMERA_OPEN_CALLBACK polls it
	 * until it reads 0.
	 */
	private int initResult = -1;
	/**
	 * lastTipsId and lastTipsTime throttle onSwitchTips. startNextActionDetect sets lastTipsId to
	 * -1, so the first tip of a new step is not dropped as a repeat.
	 */
	private int lastTipsId;
	private long lastTipsTime;
	/**
	 * Counts the steps started so far, so it points at the next action to start, and the running
	 * action sits at currentStep - 1.
	 */
	private int currentStep = 0;
	/**
	 * restartActionDetect assigns the same list to both fields, so adding the light stage through
	 * execActionList changes actionsList as well.
	 */
	protected List<Integer> execActionList;
	private List<Integer> actionsList;
	/**
	 * The last camera resolution. onCameraOpened compares against it and calls adjustPreviewView
	 * only when the resolution changed.
	 */
	private Size size = new Size(0, 0);
	private LocalBroadcastManager localBroadcastManager;
	private LiveBroadcastReceiver liveBroadcastReceiver;
	//分别为：yellow,blue,red,lightblue,lightgreen,white

	private int[] COLORS = {0xFFEAFE34, 0xFF3A29E3, 0xFFEF0B0A, 0xFF01FCE6, 0xFF35DF17, 0xFFFFFFFF};
	/**
	 * Row i holds the components of COLORS[i], for example 0xFFEAFE34 gives 234,254,52.
	 * resetColorIndex reads index i from COLORS, this array and LOW_VERSION_MASK together, so all
	 * three must keep the same length and order.
	 */
	private int[][] RGB_COLORS={{234,254,52},{58,41,227},{239,11,10},{1,252,230},{53,223,23},{255,255,255}};
	private int[] LOW_VERSION_MASK = {
			R.drawable.cw_live_round_mask_yellow,
			R.drawable.cw_live_round_mask_blue,
			R.drawable.cw_live_round_mask_red,
			R.drawable.cw_live_round_mask_lightblue,
			R.drawable.cw_live_round_mask_lightgreen,
			R.drawable.cw_live_round_mask_white
	};


	/**
	 * Set in doCallback so the result is reported once. It is volatile because camera callbacks
	 * read it outside the handler.
	 */
	protected volatile boolean isSetResult = false;
	protected volatile boolean isStartActivity = false;
	/**
	 * While true, onPreviewFrame drops every frame. openCamera (when detection waits for the
	 * animation) and onActivityRestart set it; endPreviewAnim clears it.
	 */
	protected volatile boolean isInterruptedLive = false;
	/**
	 * Action from the last onActionFinish. The capture requested there arrives later in
	 * onCameraCapture and is stored under this key.
	 */
	private int finishedAction;
	private byte[] screenCaptureData;
	private byte[] bestFace;
	private long startTime;
	/**
	 * Index into colorInfos. 0 is the black default entry; startFlashLive moves it up through 1..6
	 * and wraps it back to 0.
	 */
	private volatile int bgcIndex = 0;
	/**
	 * After resetColorIndex it holds seven entries: black at index 0, then the six colours in
	 * random order.
	 */
	protected volatile List<ColorInfo> colorInfos;

	/**
	 * Six colours (min of 6 and 12) are built from the parallel arrays and shuffled. Black is then
	 * inserted at index 0, so bgcIndex 0 is always black, and 1..6 follow a new random order after
	 * each reset.
	 */
	private void resetColorIndex() {
		if (colorInfos == null) {
			colorInfos = new ArrayList<>(12);
		}
		colorInfos.clear();
		int size = Math.min(COLORS.length, 12);
		for (int i = 0; i < size; i++) {
			ColorInfo colorInfo = new ColorInfo(COLORS[i], RGB_COLORS[i], LOW_VERSION_MASK[i]);
			colorInfos.add(colorInfo);
		}
		Collections.shuffle(colorInfos);
		colorInfos.add(0, getDefaultColor());
	}

	/**
	 * Returns 0, a transparent colour, when the list is missing, empty or shorter than colorIndex
	 * + 1.
	 */
	private int getUseColor(int colorIndex) {
		if (colorInfos == null || colorInfos.isEmpty() || colorInfos.size() <= colorIndex) {
			return 0;
		}
		return colorInfos.get(colorIndex).getDefaultColor();
	}

	/**
	 * Every code except 718 and 739 is reported as 714. The failure is reported immediately when
	 * no fail result page is configured; otherwise dispatchFail decides.
	 */
	private void onInitFail(int errorCode) {
		if (errorCode != 718 && errorCode != 739) {
			errorCode = 714;
		}
		LoggerUtil.e("CwBaseLiveFragment.onCreateView：SDK初始化失败");
		detectFail(!mConfig.isShowFailResultPage(), errorCode);
	}

	/**
	 * Applies only when the environment check flags the device. With interception on,
	 * MESSAGE_ROOT_FAIL is posted (1500 ms later when a recording view exists) and the method
	 * returns. With no callback, it returns without the Xposed step. Otherwise the callback gets
	 * UNSAFE_ENVIRONMENT and the session continues. Unflagged devices go straight to
	 * disableXposed.
	 */
	private void checkRoot() {
		if (mConfig.isCheckRuntimeEnvironment() && RootUtil.isDeviceRooted(getActivity(), mConfig.isCheckBusyBox())) {
			if (mConfig.isInterceptUnsafeRuntimeEnvironment()) {
				LoggerUtil.w("当前设备环境不安全！暂时无法使用该功能！");
				handler.sendEmptyMessageDelayed(MESSAGE_ROOT_FAIL, cwVideoRecordView == null ? 0 : 1500);
				return;
			} else if (mConfig.getFrontDetectCallback() == null) {
				return;
			} else {
				LoggerUtil.w("当前设备环境不安全!");
				mConfig.getFrontDetectCallback().onLivenessFail(new ErrorInfo(CwLiveCode.UNSAFE_ENVIRONMENT));
			}
		}
		disableXposed();
	}

	/**
	 * Loads XposedBridge through the system class loader and sets its static disableHooks field to
	 * true. Any Throwable, including the class being absent, is swallowed.
	 */
	private void disableXposed() {
		try {

			ClassLoader classLoader = ClassLoader.getSystemClassLoader();
			Class<?> xposedBridge = classLoader.loadClass("de.robv.android.xposed.XposedBridge");

			Field disableHooks = xposedBridge.getDeclaredField("disableHooks");
			disableHooks.setAccessible(true);
			disableHooks.set(null, Boolean.TRUE);

		} catch (Throwable e) {
			// ignore,
		}
	}

	/**
	 * Checks the session, flow and scene ids through the presenter. A non-zero result posts
	 * MESSAGE_INIT_FAIL with 739, which onInitFail keeps as 739. The raw result is returned so
	 * callers can stop detection.
	 */
	private int checkSessionId() {
		int ret = mPresenter.verifyInput(mConfig.getPlatformSessionId(), mConfig.getPlatformFlowId(), mConfig.getPlatformSceneId());
		LoggerUtil.e("---platAuth", ret + "");
		if (ret != 0) {
			handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_INIT_FAIL, 739, 0), cwVideoRecordView == null ? 0 : 1500);
		}
		return ret;
	}

	/**
	 * The pending tick is cancelled first, so only one countdown chain runs. If maxTimeMillis is 0
	 * or less, the progress view is hidden with type 4 and no countdown starts. Otherwise show,
	 * set-max and first tick are queued at the same delay and run in that order. The tick
	 * subtracts 1 every 1000 ms, so a value of 10 shows 10 down to 1 and times out about ten
	 * seconds after the first tick.
	 */
	private void startCountDown(int delayMillis, int maxTimeMillis) {
		stopCountDown();
		LoggerUtil.d("CwBaseLiveFragment.startCountDown：开始倒计时，倒计时时间：" + maxTimeMillis);
		if (maxTimeMillis <= 0) {
			LoggerUtil.d("CwBaseLiveFragment.startCountDown：倒计时时间<=0，隐藏倒计时控件：");
			handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_DISMISS_PROGRESS, 4, 0), delayMillis);
			return;
		}
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_DISMISS_PROGRESS, 0, 0), delayMillis);
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_SET_MAX_PROGRESS, maxTimeMillis, 0), delayMillis);
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_COUNT_DOWN, maxTimeMillis, 0), delayMillis);
	}

	/**
	 * Only the tick chain is removed; already queued show and set-max messages still run.
	 */
	private void stopCountDown() {
		LoggerUtil.d("CwBaseLiveFragment.stopCountDown：停止倒计时");
		handler.removeMessages(MESSAGE_COUNT_DOWN);
	}

	/**
	 * Maps codes by range. Codes above 20000 become 714. Codes below 700 go through the switch:
	 * glass and mask share the shield code, 21-24 become head-direction codes (21 gives
	 * NEED_HEAD_RIGHT), and any other code gives -1, which onSwitchTips does not record. Every
	 * code from 700 to 20000 comes back unchanged.
	 */
	private int transformInfotypeToErrorCode(int info) {
		if (info > 20000) {
			return 714;
		} else if (info < 700) {
			switch (info) {
				case CW_LivenessCode.CW_FACE_INFO_NO_FACE:
					return CwLiveCode.NO_FACE;
				case CW_LivenessCode.CW_FACE_INFO_FACE_SHIELD:
					return CwLiveCode.CW_FACE_INFO_FACE_SHIELD;
				case CW_LivenessCode.CW_FACE_INFO_TOO_FAR:
					return CwLiveCode.FACE_STAGE_SMALL;
				case CW_LivenessCode.CW_FACE_INFO_TOO_CLOSE:
					return CwLiveCode.FACE_STAGE_BIG;
				case CW_LivenessCode.CW_FACE_INFO_NOT_FRONTAL:
					return CwLiveCode.FACE_STAGE_FRONTAL;
				case CW_LivenessCode.CW_FACE_INFO_NOT_STABLE:
					return CwLiveCode.FACE_STAGE_SHAKE;
				case CW_LivenessCode.CW_FACE_INFO_TOO_DARK:
					return CwLiveCode.CW_FACE_INFO_TOO_DARK;
				case CW_LivenessCode.CW_FACE_INFO_TOO_BRIGHT:
					return CwLiveCode.CW_FACE_INFO_TOO_BRIGHT;
				case CW_LivenessCode.CW_FACE_INFO_NOT_CENTER:
					return CwLiveCode.FACE_STAGE_NO_CENTER;
				case CW_LivenessCode.CW_FACE_INFO_GLASS:
				case CW_LivenessCode.CW_FACE_INFO_MASK:
					return CwLiveCode.CW_FACE_INFO_FACE_SHIELD;
				case 21:
					return CwLiveCode.ACTION_NOT_STANDARD_NEED_HEAD_RIGHT;
				case 22:
					return CwLiveCode.ACTION_NOT_STANDARD_NEED_HEAD_LEFT;
				case 23:
					return CwLiveCode.ACTION_NOT_STANDARD_NEED_HEAD_DOWN;
				case 24:
					return CwLiveCode.ACTION_NOT_STANDARD_NEED_HEAD_UP;
				default:
					return -1;
			}
		} else if (info == CwLiveCode.MULTIPLE_FACE) {
			return CwLiveCode.MULTIPLE_FACE;
		} else {
			return info;
		}
	}

	/**
	 * Passes when screen checking is off or the camera is not a CwGLSurfaceCamera. Otherwise it
	 * sleeps in 10 ms steps on the calling thread until one capture per planned action has
	 * arrived, then asks the presenter. An interrupt counts as a pass.
	 */
	private boolean screenCheck() {
		if (!mConfig.isCheckScreen() || !(cwCameraView.getImpl() instanceof CwGLSurfaceCamera)) {
			return true;
		}
		while (mListScreenImage.size() != execActionList.size()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return true;
			}
		}
		return mPresenter.checkScreenImages(mListScreenImage);
	}

	/**
	 * Resets the presenter and hides the countdown with type 4, except in the BODGL version; the
	 * JiLin version also shows timeout tips. doCallback runs when isImmediately is true or
	 * dispatchFail agrees, which the base always does. isFrontVerfy is false, so child error codes
	 * are attached.
	 */
	private void detectFail(boolean isImmediately, int errorCode) {
		mPresenter.reset();
		if (!VersionUtil.isBODGLVersion()) {
			handler.obtainMessage(MESSAGE_DISMISS_PROGRESS, 4, 0).sendToTarget();
		}
		if (VersionUtil.isBOJiLinVersion() && errorCode == CwLiveCode.TIME_OUT) {
			showTimeOutTips(errorCode, getCurrentAction());
		}
		if (isImmediately || dispatchFail(errorCode, getCurrentAction())) {
			doCallback(true, false, false, errorCode, null);
		}
	}

	/**
	 * Joins the mapped action codes with commas and trims the last one, so two actions give "A,B".
	 * A null or empty list gives "".
	 */
	private String actionMapping(List<Integer> actions) {
		if (actions == null || actions.size() == 0) {
			return "";
		}
		String actionString = "";
		for (Integer integer : actions) {
			actionString += CwLiveCode.cwActionCodeByAction(integer) + ",";
		}
		if (actionString.endsWith(",")) {
			actionString = actionString.substring(0, actionString.length() - 1);
		}
		return actionString;
	}

	protected void setCwLiveCallback(CwLiveCallback callback) {
		this.mCwLiveCallback = callback;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The receiver is registered for "action.broadcast.live" here and unregistered in
		// onDetach, so it is active only while the fragment is attached.
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.broadcast.live");
		liveBroadcastReceiver = new LiveBroadcastReceiver();
		localBroadcastManager.registerReceiver(liveBroadcastReceiver, intentFilter);
	}

	/**
	 * A missing resultCode extra counts as FACE_LIVE_FAIL. Broadcasts are ignored once a result
	 * page has started. Pass and fail become SUCCESS and FAIL, stop and restart control detection,
	 * and any other value goes to start2ResultPage as is.
	 */
	public class LiveBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = intent.getIntExtra("resultCode", Builder.FACE_LIVE_FAIL);
			LoggerUtil.d("CwBaseLiveFragment.onReceive 接收到广播结果：  " + resultCode);
			if (isStartActivity) return;
			if (resultCode == Builder.FACE_LIVE_PASS) {
				start2ResultPage(CwLiveCode.SUCCESS);
			} else if (resultCode == Builder.FACE_LIVE_FAIL) {
				start2ResultPage(CwLiveCode.FAIL);
			} else if (resultCode == Builder.FACE_STOP) {
				stopActionDetect();
			} else if (resultCode == Builder.FACE_RESTART) {
				restartActionDetect();
			} else {
				start2ResultPage(resultCode);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on the calling thread before the worker starts, so colorInfos exists before
		// onPreviewFrame indexes it.
		resetColorIndex();
		// SDK init runs on a ThreadManager thread. On failure the init code is posted (1500 ms
		// later when a recording view exists). On success the session check follows, and
		// initAlgorithmSuccess and checkRoot then run on this worker thread.
		ThreadManager.execute(new Runnable() {
			@Override
			public void run() {
				initResult = mPresenter.initSdk();
				if (initResult != 0) {
					Message msg = handler.obtainMessage(MESSAGE_INIT_FAIL, initResult, 0);
					handler.sendMessageDelayed(msg, cwVideoRecordView == null ? 0 : 1500);
				} else {
					final int resultCode = checkSessionId();
					// On a refusal the page stays until the 739 failure posted by checkSessionId is
					// reported; that report closes it.
					if (resultCode != 0) {
						stopActionDetect();
					} else {
						initAlgorithmSuccess();
						checkRoot();
					}
				}

			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Forwards the value to the presenter under the "spooflevel" key.
	 */
	protected void updateSpoofLevel(float spoofLevel) {
		mPresenter.setSdkParam("spooflevel", spoofLevel);
	}

	/**
	 * Frame processing stops first. If recording began under 1 s ago, the RESTART_LIVE failure is
	 * sent 1200 ms later through MESSAGE_DELAYED_EXIT; otherwise it is reported now.
	 */
	@Override
	public void onActivityRestart() {
		super.onActivityRestart();
		isInterruptedLive = true;
		if (cwVideoRecordView != null && (System.currentTimeMillis() - startTime) < 1000) {
			Message message = handler.obtainMessage(MESSAGE_DELAYED_EXIT, CwLiveCode.RESTART_LIVE, 0);
			handler.sendMessageDelayed(message, 1200);
		} else {
			detectFail(false, CwLiveCode.RESTART_LIVE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		openCamera();
	}

	/**
	 * Clearing every handler message cancels pending selections, flashes, ticks and record polls
	 * before the camera closes. currentStep steps back one, so the interrupted action is the one
	 * startNextActionDetect would pick next.
	 */
	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
		mPresenter.reset();
		stopCountDown();
		stopTipsVoice();
		if (currentStep > 0) {
			currentStep--;
		}
		stopPreviewAnim();
		closeCamera();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the resolution again, because the preview must be laid out for the new
		// orientation.
		size = cwCameraView.getResolutionSize();
		adjustPreviewView(size, UiUtil.getScreenSize(getContext()), getResources().getConfiguration().orientation);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dismissHackDialog();
		// The SDK is released on a worker thread; the recording view is released on the calling
		// thread.
		ThreadManager.execute(new Runnable() {
			@Override
			public void run() {
				mPresenter.releaseSdk();
			}
		});
		if (cwVideoRecordView != null) {
			cwVideoRecordView.release();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (localBroadcastManager != null && liveBroadcastReceiver != null) {
			localBroadcastManager.unregisterReceiver(liveBroadcastReceiver);
		}
	}

	/**
	 * The recorder is initialised lazily with the audio setting. startTime is stamped even without
	 * a recording view, but onBackPressed and onActivityRestart read it only when a view exists.
	 */
	protected void startVideoRecord() {
		if (cwVideoRecordView != null) {
			if (!cwVideoRecordView.isInit()) {
				cwVideoRecordView.init(mConfig.isRecordAudio());
			}
			cwVideoRecordView.startRecord();
		}
		startTime = System.currentTimeMillis();
	}


	protected void setVideoRecordStatus(boolean needRecord) {
		if (cwVideoRecordView != null) {
			cwVideoRecordView.setVideoRecordStatus(needRecord);
		}
	}

	/**
	 * If the recording has not reached its end, MESSAGE_STOP_RECORD polls every 50 ms until it
	 * has.
	 */
	protected void stopVideoRecord() {
		if (cwVideoRecordView != null && cwVideoRecordView.isRecordVideo()) {
			if (cwVideoRecordView.isRecordEnd()) {
				cwVideoRecordView.stopRecord();
			} else {
				Message message = handler.obtainMessage(MESSAGE_STOP_RECORD);
				handler.sendMessageDelayed(message, 50);
			}
		}
	}

	/**
	 * Order matters: recording stops first, then it is disabled, then the recorder is torn down.
	 */
	protected void deInitVideoRecord() {
		stopVideoRecord();
		setVideoRecordStatus(false);
		if (cwVideoRecordView != null) {
			cwVideoRecordView.deInit();
		}
	}

	/**
	 * Must be called before onCreateView, whose worker thread calls mPresenter.initSdk. A null
	 * value is refused by checkNotNull.
	 */
	@Override
	public final void setPresenter(LiveContract.Presenter presenter) {
		mPresenter = Util.checkNotNull(presenter);
	}

	@Override
	public final void setLiveConfig(CwLiveConfig config) {
		mConfig = Util.checkNotNull(config);
	}

	@Override
	public Rect getRecogRect() {
		return emptyRect;
	}

	/**
	 * Acts only with camera permission. When detection waits for the preview animation, frames are
	 * blocked, colours reshuffled, flashes cancelled and the background reset to black. The
	 * callback is added before start so onCameraOpened is received.
	 */
	protected final void openCamera() {
		if (PermissionUtil.checkPermission(getContext(), "android.permission.CAMERA")) {
			LoggerUtil.d("CwBaseLiveFragment.openCamera：打开相机");
			if (mConfig.isLiveDetectAfterAnim()) {
				isInterruptedLive = true;
				resetColorIndex();
				handler.removeMessages(MESSAGE_START_FLASH);
				handler.post(new Runnable() {
					@Override
					public void run() {
						setBgcColor(0);
						bgcIndex = 0;
					}
				});
			}
			cwCameraView.addCallback(cameraCallback);
			cwCameraView.start();
			startPreviewAnim();
		}
	}

	protected final void closeCamera() {
		if (PermissionUtil.checkPermission(getContext(), "android.permission.CAMERA")) {
			LoggerUtil.d("CwBaseLiveFragment.closeCamera：关闭相机");
			cwCameraView.stop();
			cwCameraView.removeCallback(cameraCallback);
		}
	}


	/**
	 * Unlike openCamera and closeCamera, these check for a context and a camera view, so they can
	 * be called while detached.
	 */
	public final void pauseCamera() {
		if (getContext() != null && PermissionUtil.checkPermission(getContext(), "android.permission.CAMERA")) {
			if (cwCameraView != null) {
				LoggerUtil.d("CwBaseLiveFragment.pauseCamera：暂停相机预览");
				cwCameraView.pausePreview();
			}
		}
	}

	public final void resumeCamera() {
		if (getContext() != null && PermissionUtil.checkPermission(getContext(), "android.permission.CAMERA")) {
			if (cwCameraView != null) {
				LoggerUtil.d("CwBaseLiveFragment.resumeCamera：恢复相机预览");
				cwCameraView.resumePreview();
			}
		}
	}

	/**
	 * Returns LIVE_PREPARE_T before any list exists. Because currentStep counts started steps, the
	 * running action is at currentStep - 1; at step 0 the first planned action is returned. With
	 * [prepare, blink, nod] and currentStep 2, blink is returned.
	 */
	protected final int getCurrentAction() {
		if (execActionList == null) return IFaceAction.LIVE_PREPARE_T;
		if (currentStep == 0) {
			return execActionList.get(currentStep);
		} else {
			return execActionList.get(currentStep - 1);
		}
	}

	protected final int getCurrentStep() {
		return currentStep;
	}

	/**
	 * Drops a repeat of the last tip and any tip within 1000 ms of the last one shown. The mapped
	 * code is recorded unless it equals the last recorded code, so glass followed by mask adds the
	 * shield code once. The view update then goes through the handler.
	 */
	@Override
	public final void onSwitchTips(int info, int action) {
		if (lastTipsId == info || (System.currentTimeMillis() - lastTipsTime) < 1000) {
			return;
		}
		LoggerUtil.d(String.format(Locale.CHINA, "CwBaseLiveFragment.onSwitchTips：更新提示信息（info = %d,antion = %d）", info, action));
		int errorCode = transformInfotypeToErrorCode(info);
		if (errorCode != -1) {
			if (mAllChildErrorCode.size() > 0) {
				if (!TextUtils.equals(String.valueOf(errorCode), mAllChildErrorCode.get(mAllChildErrorCode.size() - 1))) {
					mAllChildErrorCode.add(String.valueOf(errorCode));
				}
			} else {
				mAllChildErrorCode.add(String.valueOf(errorCode));
			}
		}
		lastTipsId = info;
		lastTipsTime = System.currentTimeMillis();
		handler.obtainMessage(MESSAGE_UPDATE_TIPS, info, action).sendToTarget();
	}


	@Override
	public final void onActionFinish(final int action, FaceDetectFrame liveResult) {
		// Stored so the capture requested on the next line is filed under this action.
		finishedAction = action;
		if (mConfig.isCheckScreen()) {
			cwCameraView.requestCapture();
		}
		if (mCwLiveCallback != null) {
			mCwLiveCallback.onActionFinished(action);
		}

		LoggerUtil.d("CwBaseLiveFragment.onActionFinish：动作检测通过，当前动作：" + action);
		mPresenter.reset();
		stopCountDown();
		if (action != IFaceAction.LIVE_PREPARE_T) {
			startTipsVoice(VOICE_TYPE_PASS);
		}
		// Once every planned step has started, no further step is scheduled.
		if (currentStep >= execActionList.size()) {
			return;
		}
		// Delays are 1000/1300 ms with sound, or always in the BODLL version, and 200/500 ms
		// otherwise.
		if (VersionUtil.isBODLLVersion()) {
			startNextActionDetect(DEFAULT_DELAY_UPDATE_UI, DEFAULT_DELAY_ACTION_DETECT);
		} else {
			startNextActionDetect(mConfig.isPlaySound() ? DEFAULT_DELAY_UPDATE_UI : 200, mConfig.isPlaySound() ? DEFAULT_DELAY_ACTION_DETECT : 500);
		}
	}

	/**
	 * Each finished light stage moves on to the next background colour.
	 */
	@Override
	public void onLightFinish(int finishedAction, FaceDetectFrame liveResult) {
		startFlashLive();
	}

	/**
	 * True when bgcIndex has wrapped back to the black entry, meaning the colour cycle is over or
	 * has not started.
	 */
	@Override
	public boolean isAllLightColor() {
		return bgcIndex == 0;
	}


	/**
	 * Cancels the flash cycle, resets the background to black and stops the countdown. The hack
	 * dialog appears 200 ms later through the handler.
	 */
	@Override
	public final void onFrontVerifyStart() {
		LoggerUtil.d("CwBaseLiveFragment.onFrontVerifyStart：所有动作全部检测通过，开启前端验证");
		handler.removeMessages(MESSAGE_START_FLASH);
		handler.post(new Runnable() {
			@Override
			public void run() {
				setBgcColor(0);
				bgcIndex = 0;
			}
		});

		mPresenter.reset();
		stopCountDown();
		handler.sendEmptyMessageDelayed(MESSAGE_SHOW_HACK_DIALOG, 200);
	}

	@Override
	public final void onFrontVerifyEnd(LiveInfo liveInfo, boolean hackResult) {
		LoggerUtil.d("CwBaseLiveFragment.onFrontVerifyEnd：前端防Hack验证结果：" + hackResult);
		boolean imageCheck = screenCheck();
		LoggerUtil.d("CwBaseLiveFragment.onFrontVerifyEnd：imageCheck：" + imageCheck);
		// With front hack on: both checks passing gives SUCCESS, a failed image check gives
		// FACE_ATTACK, and anything else gives FAIL. With it off, only the image check counts. The
		// overrides below can replace this; the last one that applies wins.
		int errorCode = mConfig.isFrontHack() ? (hackResult && imageCheck ? CwLiveCode.SUCCESS : (!imageCheck ? CwLiveCode.FACE_ATTACK : CwLiveCode.FAIL)) : (!imageCheck ? CwLiveCode.FACE_ATTACK : CwLiveCode.SUCCESS);

		// No best face in either plain or encrypted form gives FAIL, even if both checks passed.
		if (liveInfo.getBestFace() == null && liveInfo.getEncBestFace() == null) {
			errorCode = CwLiveCode.FAIL;
		}

		if (TextUtils.isEmpty(liveInfo.getHackParams())) {
			errorCode = CwLiveCode.CW_MESSAGE_ERR;
			LoggerUtil.d("CwBaseLiveFragment.onFrontVerifyEnd：onFrontVerifyEnd：" + liveInfo.getHackParams());
		} else {
			// In the BODGL version each stored picture is Base64 encoded and joined with "|" in
			// insertion order. The presenter encrypts the joined string, and it is appended to the
			// hack params after another "|".
			if (VersionUtil.isBODGLVersion() && !liveDataMap.isEmpty()) {
				String encryptParam = liveInfo.getHackParams();
				String actionParam = "";
				Iterator<byte[]> iterator = liveDataMap.values().iterator();
				while (iterator.hasNext()) {
					actionParam = (actionParam + Base64Util.encode(iterator.next()) + "|");
				}
				if (actionParam.endsWith("|")) {
					actionParam = actionParam.substring(0, actionParam.length() - 1);
				}
				liveInfo.setHackParams(encryptParam + "|" + mPresenter.encryptParams(actionParam, ""));
			}
		}
		// Other versions attach the raw picture map, and only on success.
		if (errorCode == CwLiveCode.SUCCESS && !VersionUtil.isBODGLVersion()) {
			liveInfo.setLiveDataMap(liveDataMap);
		}
		// Any code other than SUCCESS ends the session immediately. isPass needs both checks,
		// whatever the front-hack setting.
		dispatchFrontVerfyEnd(errorCode != CwLiveCode.SUCCESS, hackResult && imageCheck, errorCode, liveInfo);
	}

	/**
	 * Subclasses can override this. The base passes isFrontVerfy true, so doCallback does not
	 * attach child error codes.
	 */
	protected void dispatchFrontVerfyEnd(boolean isImmediately, boolean isPass, int errorCode, LiveInfo info) {
		doCallback(isImmediately, true, isPass, errorCode, info);
	}

	/**
	 * With inconsistent-action interruption on, every code goes to dispatchAttack and, if allowed,
	 * fails the session. Otherwise the six non-standard-action codes are recorded (unless equal to
	 * the last entry) and shown as a tip without ending the session. All other codes fail through
	 * dispatchAttack.
	 */
	@Override
	public final void onAttack(int arg) {
		LoggerUtil.d("---CwBaseLiveFragment.onAttack：检测到攻击，攻击类型：" + arg);
		if (mConfig.isActionInconsistentInterrupt()) {
			if (dispatchAttack(arg)) {
				stopCountDown();
				detectFail(false, arg);
			}
			return;
		}
		if (arg == CwLiveCode.ACTION_NOT_STANDARD_HEAD_LEFT || arg == CwLiveCode.ACTION_NOT_STANDARD_HEAD_UP || arg == CwLiveCode.ACTION_NOT_STANDARD_HEAD_DOWN || arg == CwLiveCode.ACTION_NOT_STANDARD_HEAD_RIGHT || arg == CwLiveCode.ACTION_NOT_STANDARD_MOUTH || arg == CwLiveCode.ACTION_NOT_STANDARD) {
			if (mAllChildErrorCode.size() > 0) {
				if (!TextUtils.equals(String.valueOf(arg), mAllChildErrorCode.get(mAllChildErrorCode.size() - 1))) {
					mAllChildErrorCode.add(String.valueOf(arg));
				}
			} else {
				mAllChildErrorCode.add(String.valueOf(arg));
			}
			onSwitchTips(arg, getCurrentAction());
			return;
		}

		if (dispatchAttack(arg)) {
			stopCountDown();
			detectFail(false, arg);
		}
	}

	@Override
	public void onFaceInfo(FaceInfo faceInfo[], int faceCount) {

	}

	/**
	 * Opaque black with zero RGB. resetColorIndex always puts it at index 0.
	 */
	public ColorInfo getDefaultColor() {
		int defaultColor = 0xFF000000;
		int[] rgbColor = new int[]{0, 0, 0};
		return new ColorInfo(defaultColor, rgbColor, R.drawable.cw_live_round_mask_black);
	}


	/**
	 * colorId 0 always paints colorInfos[0] when the root view exists. Other colours are painted
	 * only in the Fantifraud and ShanDong versions and when a flash type is set. Exceptions are
	 * swallowed. Callers post it to the handler because it changes views.
	 */
	protected void setBgcColor(int colorId) {
		try {
			if (rootView == null) {
				return;
			}
			if (colorId == 0) {
				rootView.setBackgroundColor(getUseColor(0));
			}
			if (!(VersionUtil.isFantifraudVersion() || VersionUtil.isShanDongVersion())) {
				return;
			}
			if (mConfig.getFlashType() != CwLiveConfig.FLASH_NONE && rootView != null) {
				rootView.setBackgroundColor(getUseColor(colorId));
			}
		} catch (Exception e) {
			//do nothing
		}
	}

	/**
	 * Does nothing once every step has started. currentStep is read and then incremented, and the
	 * action's code is added to mDoneActions while child codes are cleared for the new step.
	 */
	protected final void startNextActionDetect(int delayedUpdateUi, int delayedStartDetectMill) {
		if (execActionList.size() == currentStep) {
			return;
		}
		lastTipsId = -1;
		final int action = execActionList.get(currentStep++);
		mDoneActions.append(CwLiveCode.cwActionCodeByAction(action)).append(",");
		mAllChildErrorCode.clear();
		Message message = handler.obtainMessage(MESSAGE_STEP_VIEW, action, 0);
		handler.sendMessageDelayed(message, delayedUpdateUi);
		int countDownDelayed = delayedUpdateUi;
		int countDownMax;
		// The prepare stage ignores the caller's detect delay: detection starts at 1500 ms with
		// sound or 1000 ms without, and its countdown and voice start at once. Other actions start
		// the mask circle now and their countdown and voice at delayedUpdateUi. With sound on, a
		// step after prepare shows at 1000 ms and is selected at 1300 ms.
		if (action == IFaceAction.LIVE_PREPARE_T) {
			countDownMax = mConfig.getPrepareStageTimeout();
			delayedStartDetectMill = mConfig.isPlaySound() ? 1500 : 1000;
			countDownDelayed = 0;
		} else {
			handler.obtainMessage(MESSAGE_MASK_CIRCLE_START).sendToTarget();
			countDownMax = mConfig.getActionStageTimeout();
		}
		startCountDown(countDownDelayed, countDownMax);
		Message msg = handler.obtainMessage(MESSAGE_PLAY_VOICE, action, 0);
		handler.sendMessageDelayed(msg, countDownDelayed);
		message = handler.obtainMessage(MESSAGE_ACTION_FINISH, action, 0);
		handler.sendMessageDelayed(message, delayedStartDetectMill);
	}

	protected void startGreenCircle() {

	}


	/**
	 * The session is re-checked only when init succeeded. Stepping back one makes
	 * startNextActionDetect run the same action again.
	 */
	protected void restartCurrentActionDetect() {
		if (initResult == 0 && checkSessionId() != 0) {
			stopActionDetect();
			return;
		}
		if (currentStep > 0) {
			currentStep--;
		}
		startNextActionDetect(mConfig.isPlaySound() ? DEFAULT_DELAY_UPDATE_UI : 200, mConfig.isPlaySound() ? DEFAULT_DELAY_ACTION_DETECT : 500);
	}

	/**
	 * Does nothing if the camera already faces that way; otherwise it switches and restarts the
	 * whole session.
	 */
	protected final void chooseCamera(int facing) {
		if (cwCameraView.getFacing() == facing) {
			return;
		}
		mPresenter.reset();
		cwCameraView.setFacing(facing);
		restartActionDetect();
	}

	/**
	 * A full reset: the session is checked, preview resumed, recording started, colours
	 * reshuffled, pictures and captures cleared, the background set to black and a new random list
	 * fetched. The light stage is appended when flashing is enabled. The first step starts with no
	 * UI delay.
	 */
	protected final void restartActionDetect() {
		if (initResult == 0 && checkSessionId() != 0) {
			stopActionDetect();
		}

		if (checkSessionId() != 0) {
			return;
		}
		resumeCamera();
		startVideoRecord();

		resetColorIndex();
		LoggerUtil.d("CwBaseLiveFragment.restartActionDetect：重置活体检测：");
		liveDataMap.clear();
		mListScreenImage.clear();
		handler.removeMessages(MESSAGE_START_FLASH);
		handler.post(new Runnable() {
			@Override
			public void run() {
				setBgcColor(0);
				bgcIndex = 0;
			}
		});
		screenCaptureData = null;
		bestFace = null;
		mPresenter.reset();
		execActionList = actionsList = mConfig.getRandomActionList();
		if (mConfig.getFlashType() != CwLiveConfig.FLASH_NONE) {
			execActionList.add(IFaceAction.LIVE_LIGHT_T);
		}
		Builder.clearFaceInfo();
		currentStep = 0;
		mDoneActions = new StringBuffer("");
		startNextActionDetect(0, mConfig.isPlaySound() ? DEFAULT_DELAY_ACTION_DETECT : 200);
	}

	/**
	 * Only the presenter, countdown and voice are stopped; currentStep and other queued handler
	 * messages are left as they are.
	 */
	protected void stopActionDetect() {
		LoggerUtil.d("CwBaseLiveFragment.restartActionDetect：停止活体检测：");
		mPresenter.reset();
		stopCountDown();
		stopTipsVoice();
	}

	/**
	 * Moves to the next colour and wraps to 0 after index 6. From 6 it becomes 7, then 0, so black
	 * is painted and the flash chain stops. From any lower index the light stage is selected again
	 * 200 ms later through MESSAGE_START_FLASH.
	 */
	protected final void startFlashLive() {
		mPresenter.reset();
		bgcIndex = bgcIndex + 1;
		LoggerUtil.i("CwBaseLiveFragment.startFlashLive：开启光线检测：" + bgcIndex);
		if (bgcIndex > Math.min(COLORS.length, 12)) {
			bgcIndex = 0;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				setBgcColor(bgcIndex);
			}
		});
		if (!(isAllLightColor())) {
			handler.sendEmptyMessageDelayed(MESSAGE_START_FLASH, 200);
		} else {
			handler.removeMessages(MESSAGE_START_FLASH);
		}
	}

	/**
	 * Only the first call has any effect. A SUCCESS call must pass a non-null liveInfo, because
	 * the video and the success fields are set on it. The video goes to liveInfo on success or to
	 * a new ErrorInfo otherwise, and the cache is deleted after reading.
	 */
	protected final void doCallback(boolean isImmediately, boolean isFrontVerfy, boolean isPass, int errorCode, LiveInfo liveInfo) {
		if (isSetResult) return;
		isSetResult = true;
		if (liveInfo != null) {
			bestFace = liveInfo.getBestFace();
		}
		byte[] bytesVideo = null;
		ErrorInfo errorInfo = null;
		if (cwVideoRecordView != null) {
			bytesVideo = cwVideoRecordView.getBytesVideo();
			if (errorCode == CwLiveCode.SUCCESS) {
				liveInfo.setVideoData(bytesVideo);
			} else {
				errorInfo = new ErrorInfo(errorCode);
				errorInfo.setVideoData(bytesVideo);
			}
			cwVideoRecordView.deleteVideoCache();
		}
		if (mConfig.getFrontDetectCallback() != null) {
			if (errorCode == CwLiveCode.SUCCESS) {
				try {
					liveInfo.setScreenCaptureData(screenCaptureData);
				} catch (Exception e) {
					LoggerUtil.e("CwBaseLiveFragment" + " 生成准备阶段截图出错：" + e.getMessage());
				}
				liveInfo.setActions(actionMapping(execActionList));
				// When the config does not return the best face, all four best-face fields are
				// cleared before the callback.
				if (!mConfig.isReturnBestFace()) {
					liveInfo.setBestFace(null);
					liveInfo.setClipedBestFace(null);
					liveInfo.setWatermaskBestface(null);
					liveInfo.setEncBestFace("");
				}
				mConfig.getFrontDetectCallback().onLivenessSuccess(liveInfo);
			} else {
				if (errorInfo == null) {
					errorInfo = new ErrorInfo(errorCode);
				}
				// Hack params come from liveInfo when there is one; otherwise the presenter builds
				// them for this error code.
				String hackParams = null;
				if (liveInfo != null) {
					hackParams = liveInfo.getHackParams();
				} else {
					hackParams = mPresenter.getHackParams(errorCode);
				}
				String encryptHackParams = hackParams;
				String encryptWorkKey = "";
				String encryptSummary = "";
				// When the key or the params are empty, the plain params are kept and the work key
				// and summary stay "". An exception skips all four setters.
				if (mConfig.getEncryptType() == 8) {
					try {
						String publicKey = mConfig.getPublicKey();
						if (!TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(encryptHackParams)) {
							// The work key is 16 random bytes from SecureRandom. They are
							// hex-encoded into a 32-character key for SM4 CBC. The key itself is
							// encrypted with the SM2 public key. The summary is SM3 over the
							// cipher hex followed by the work key.
							byte[] workKey = new byte[16];
							new SecureRandom().nextBytes(workKey);
							encryptHackParams = SM4Util.encryptCbc7PaddingHex(Hex.toHexString(workKey), encryptHackParams);
							encryptWorkKey = SM2Util.encryptHex(publicKey, workKey);
							encryptSummary = Hex.toHexString(SM3Util.hash(org.bouncycastle.util.Arrays.concatenate(encryptHackParams.getBytes(), workKey)));
							LoggerUtil.e("---encResult:", encryptHackParams);
							LoggerUtil.e("---encWorkKey:", encryptWorkKey);
							LoggerUtil.e("---sm3Result:", encryptSummary);
						}
						errorInfo.setEncryptWorkKey(encryptWorkKey);
						errorInfo.setSummary(encryptSummary);
						errorInfo.setPublicKeyIndex(mConfig.getPublicKeyIndex());
						errorInfo.setHackParams(encryptHackParams);
					} catch (Exception e) {

					}
				} else {
					errorInfo.setHackParams(encryptHackParams);
				}
				// The child code is the done actions, a "|", then the recorded child codes. Done
				// actions "a,b," and child codes [c, d] give "a,b|c,d".
				if (!isFrontVerfy) {
					String childErrorCodes = "";
					if (mAllChildErrorCode != null && mAllChildErrorCode.size() > 0) {
						for (String code : mAllChildErrorCode) {
							childErrorCodes = (childErrorCodes + code + ",");
						}
						if (childErrorCodes.endsWith(",")) {
							childErrorCodes = childErrorCodes.substring(0, childErrorCodes.length() - 1);
						}
					}
					String lastChilds = mDoneActions.toString();
					if (lastChilds.endsWith(",")) {
						lastChilds = lastChilds.substring(0, lastChilds.length() - 1);
					}
					errorInfo.setChildErrorCode(lastChilds + "|" + childErrorCodes);
					errorInfo.setPresetActions(actionMapping(execActionList));
				}

				mConfig.getFrontDetectCallback().onLivenessFail(errorInfo);
			}
		}
		// The double negation reduces to: finish when the environment check and interception are
		// both on and the code is UNSAFE_ENVIRONMENT.
		if (!(!mConfig.isCheckRuntimeEnvironment() || !mConfig.isInterceptUnsafeRuntimeEnvironment() || errorCode != CwLiveCode.UNSAFE_ENVIRONMENT)) {
			finishActivity();
		}
		if (isImmediately && TERMINATE_DETECT_ERROR_CODE.contains(errorCode)) {
			finishActivity();
		}
	}

	/**
	 * Called from detectFail in the JiLin version when the code is TIME_OUT.
	 */
	protected void showTimeOutTips(int errorCode, int action) {

	}

	/**
	 * Called on the init worker thread after init and the session check pass, before checkRoot, so
	 * any view work must be posted.
	 */
	protected void initAlgorithmSuccess() {

	}

	protected void adjustPreviewView(Size size, Point screenSize, int mode) {
		LoggerUtil.d("CwBaseLiveFragment.adjustPreviewView 更新预览控件大小");
	}

	protected void startPreviewAnim() {
		LoggerUtil.d("CwBaseLiveFragment.startPreviewAnim 开始预览动画");
	}

	protected void endPreviewAnim() {
		LoggerUtil.d("CwBaseLiveFragment.endPreviewAnim 预览动画结束");
		// Only when detection waits for the animation and the fragment is attached: frames are
		// unblocked and the session restarts from step 0.
		if (mConfig.isLiveDetectAfterAnim() && isAdded()) {
			isInterruptedLive = false;
			restartActionDetect();
		}
	}

	protected void stopPreviewAnim() {
		LoggerUtil.d("CwBaseLiveFragment.stopPreviewAnim 停止预览动画");
	}

	protected void startTipsVoice(int action) {
		LoggerUtil.d("CwBaseLiveFragment.startTipsVoice 播放提示音：" + action);
	}

	protected void stopTipsVoice() {
		LoggerUtil.d("CwBaseLiveFragment.stopTipsVoice 停止提示音：");
	}

	protected void setMaxProgress(int maxProgress) {
		LoggerUtil.d("CwBaseLiveFragment.setMaxProgress 设置最大倒计时：");
	}

	protected void updateProgressBar(int progress) {
		LoggerUtil.d("CwBaseLiveFragment.updateProgressBar 更新倒计时：" + progress);
	}

	protected void dismissProgress(int type) {
		LoggerUtil.d("CwBaseLiveFragment.dismissProgress 隐藏或显示倒计时控件：" + type);
	}

	/**
	 * The base returns true, so a failure ends the session. Returning false keeps it open for
	 * failures that are not immediate.
	 */
	protected boolean dispatchFail(int errorCode, int action) {
		return true;
	}

	/**
	 * The base returns true, so every code that reaches it fails the session.
	 */
	protected boolean dispatchAttack(int attackCode) {
		return true;
	}

	protected void updateTipsView(int info, int action) {
		LoggerUtil.d(String.format(Locale.CHINA, "CwBaseLiveFragment.updateTipsView：更新提示信息（info = %d,antion = %d）", info, action));
	}

	protected void updateStepView(int action) {
		LoggerUtil.d("CwBaseLiveFragment.updateStepView 更新动作提示信息：" + action);
	}

	/**
	 * Gets a bitmap of the prepare-stage capture. The returned bytes become the screen capture
	 * data on success.
	 */
	protected byte[] getPrepareScreenData(Bitmap bitmap) {
		return null;
	}

	protected void showHackDialog() {
		LoggerUtil.d("CwBaseLiveFragment.showHackDialog 显示后端Hack loading框 ");
	}

	protected void dismissHackDialog() {
		LoggerUtil.d("CwBaseLiveFragment.dismissHackDialog 隐藏后端Hack loading框 ");
	}

	/**
	 * Receives every message code the handler does not handle itself.
	 */
	protected void dispatchHandleMessage(Message msg) {
	}

	/**
	 * Every step, tick and flash goes through this handler, so one removeCallbacksAndMessages in
	 * onPause cancels all of them. The callback returns false.
	 */
	protected final MainHandler handler = new MainHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_UPDATE_TIPS:
					updateTipsView(msg.arg1, msg.arg2);
					break;
				case MESSAGE_ACTION_FINISH:
					// Drops any other queued selection, so two quick steps do not both select an
					// action.
					handler.removeMessages(MESSAGE_ACTION_FINISH);
					LoggerUtil.d("CwBaseLiveFragment.startNextActionDetect：开始检测下一个动作：" + msg.arg1);
					mPresenter.selectAction(msg.arg1);
					break;
				case MESSAGE_STEP_VIEW:
					updateStepView(msg.arg1);
					break;
				case MESSAGE_PLAY_VOICE:
					startTipsVoice(msg.arg1);
					break;
				case MESSAGE_COUNT_DOWN:
					int time = msg.arg1;
					// Each tick shows the remaining value and queues the next one 1000 ms later
					// with the value minus one.
					if (time > 0) {
						updateProgressBar(time);
						Message message = handler.obtainMessage(MESSAGE_COUNT_DOWN, msg.arg1 = msg.arg1 - 1, 0);
						handler.sendMessageDelayed(message, 1000);
					} else {
						updateProgressBar(time);
						setBgcColor(0);
						bgcIndex = 0;
						handler.removeMessages(MESSAGE_START_FLASH);
						int errorCode = CwLiveCode.TIME_OUT;
						boolean isErrorEnd = false;
						// Retries are counted only when a limit is set (not -1) and there is one
						// action group. With a limit of 2, the first two timeouts keep the session
						// open and the third ends it with FAIL_OUTOF_RETRY. A limit of 0 ends on
						// the first timeout with TIME_OUT. A final timeout resets the count to 0.
						if (mConfig.getTimeOutRetryCount() != -1 && mConfig.getActionGroupCount() == 1) {
							if (mTimeOutRetryCount >= mConfig.getTimeOutRetryCount()) {
								isErrorEnd = true;
								errorCode = mTimeOutRetryCount == 0 ? CwLiveCode.TIME_OUT : CwLiveCode.FAIL_OUTOF_RETRY;
							}
							mTimeOutRetryCount++;
						}
						if (isErrorEnd) {
							mTimeOutRetryCount = 0;
						}
						detectFail(isErrorEnd, errorCode);
					}
					break;
				case MESSAGE_SHOW_HACK_DIALOG:
					showHackDialog();
					break;
				case MESSAGE_SET_MAX_PROGRESS:
					setMaxProgress(msg.arg1);
					break;
				case MESSAGE_DISMISS_PROGRESS:
					dismissProgress(msg.arg1);
					break;
				case MESSAGE_INIT_FAIL:
					onInitFail(msg.arg1);
					break;
				case MESSAGE_ROOT_FAIL:
					detectFail(true, CwLiveCode.UNSAFE_ENVIRONMENT);
					break;
				case MESSAGE_DELAYED_EXIT:
					// A cancel finishes the activity and notifies the callback from Builder's
					// config; any other code fails the normal way.
					int errorCode = msg.arg1;
					if (errorCode == CwLiveCode.LIVE_CANCEL) {
						finishActivity();
						if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
							Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(CwLiveCode.LIVE_CANCEL);
						}
					} else {
						detectFail(false, errorCode);
					}
					break;
				case MESSAGE_START_FLASH:
					mPresenter.selectAction(IFaceAction.LIVE_LIGHT_T);
					break;
				case MESSAGE_STOP_RECORD:
					if (cwVideoRecordView != null && cwVideoRecordView.isRecordEnd()) {
						cwVideoRecordView.stopRecord();
					} else {
						Message message = handler.obtainMessage(MESSAGE_STOP_RECORD);
						handler.sendMessageDelayed(message, 50);
					}
					break;
				// Polls every 30 ms until initResult is 0, then starts the session. Removing
				// before reposting keeps a single poll chain.
				case MESSAGE_CAMERA_OPEN_CALLBACK:
					if (initResult == 0) {
						handler.removeMessages(MESSAGE_CAMERA_OPEN_CALLBACK);
						restartActionDetect();
					} else {
						handler.removeMessages(MESSAGE_CAMERA_OPEN_CALLBACK);
						handler.sendEmptyMessageDelayed(MESSAGE_CAMERA_OPEN_CALLBACK, 30);
					}
					break;
				case MESSAGE_MASK_CIRCLE_START:
					startGreenCircle();
					break;
				default:
					dispatchHandleMessage(msg);
					break;
			}
			return false;
		}
	});



	/**
	 * Links camera events to the session: opening starts detection, closing stops recording,
	 * captures feed screen checks and pictures, and preview frames go to the presenter.
	 */
	protected CwCameraView.Callback cameraCallback = new CwCameraView.Callback() {
		@Override
		public void onCameraOpened(CwCameraView cameraView) {
			super.onCameraOpened(cameraView);
			// Once a result has been reported, a camera reopen does not restart detection.
			if (isSetResult) {
				return;
			}
			if (!size.equals(cameraView.getResolutionSize())) {
				size = cameraView.getResolutionSize();
				adjustPreviewView(size, UiUtil.getScreenSize(getContext()), getResources().getConfiguration().orientation);
			}

			// When detection waits for the preview animation, endPreviewAnim starts it instead of
			// this message.
			if (!mConfig.isLiveDetectAfterAnim()) {
				handler.sendEmptyMessage(MESSAGE_CAMERA_OPEN_CALLBACK);
			}
		}


		@Override
		public void onCameraClosed(CwCameraView cameraView) {
			super.onCameraClosed(cameraView);
			stopVideoRecord();
		}

		@Override
		public void onCameraCapture(byte[] data, int[] color, int width, int height) {
			super.onCameraCapture(data, color, width, height);
			CwImage cwImage = new CwImage();

			cwImage.format = new CwImageFormat(1);
			// With a single camera and one of the two named models, mirroring is always 0;
			// otherwise facing 1 gives 0 and any other facing gives 1.
			if (Camera.getNumberOfCameras() == 1 && ("ATH-AL00".equals(DeviceUtil.getSystemModel()) || "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
				cwImage.mirror = new CwImageMirror(0);
			} else {
				cwImage.mirror = new CwImageMirror(cwCameraView.getFacing() == 1 ? 0 : 1);
			}
			cwImage.angle = new CwImageAngle(0);
			cwImage.width = width;
			cwImage.height = height;
			cwImage.data = data;
			cwImage.dataLen = data.length;
			cwImage.coordMap = 0;
			// The action is chosen by the number of captures so far, so captures must arrive once
			// per step and in step order.
			cwImage.stageflag = execActionList.get(mListScreenImage.size());
			// Milliseconds modulo 1,000,000 keep the timestamp under a million.
			cwImage.timestamp = System.currentTimeMillis() % 1000000;
			LoggerUtil.i(String.format(Locale.CHINA, "CwBaseLiveFragment.onActionFinish onCameraCapture,mirror = %d,angle = %d,action=%d", cwImage.mirror.getValue(), cwImage.angle.getValue(), cwImage.stageflag));
			if (cwImage.stageflag == IFaceAction.LIVE_PREPARE_T) {
				screenCaptureData = getPrepareScreenData(ImgUtil.bgrToBitmap(data, width, height));
			}
			mListScreenImage.add(cwImage);

			// In the BODGL version the prepare picture is skipped. Once one entry exists, only
			// light-stage pictures are still stored, under the LIVE_LIGHT_T key. Pictures are JPEG
			// at quality 50.
			if (mConfig.isReturnActionPic() || VersionUtil.isBODGLVersion()) {
				if (VersionUtil.isBODGLVersion() && liveDataMap.size() > 0 && finishedAction != IFaceAction.LIVE_LIGHT_T) {
					return;
				}
				if (VersionUtil.isBODGLVersion() && finishedAction == IFaceAction.LIVE_PREPARE_T) {
					return;
				}
				byte[] encData = ImgUtil.bgrToBinary(data, width, height, Bitmap.CompressFormat.JPEG, 50);
				liveDataMap.put(finishedAction, encData);
			}
		}

		@Override
		public void onPreviewFrame(CwCameraView cameraView, byte[] data, int width, int height, int format, int rotation, int mode) {
			super.onPreviewFrame(cameraView, data, width, height, format, rotation, mode);
			// Frames are dropped while the session is blocked, before any presenter call.
			if (isInterruptedLive) return;
			// Device-specific overrides: one model gets rotation 0, and the A5101 check sets mode
			// 1, both only for facing 0.
			if (cameraView.getFacing() == 0 && cameraView.getDisplayOrientation() != 0 && "CMR-AL09".equals(DeviceUtil.getSystemModel())) {
				rotation = 0;
			}
			if (cameraView.getFacing() == 0 && cameraView.getDisplayOrientation() == 270 && DeviceUtil.isA5101()) {
				mode = 1;
			}
			try {
				// The RGB of the colour now on screen is passed with each frame; an index error is
				// logged and the frame skipped.
				int[] rgb = colorInfos.get(bgcIndex).getRgbColor();
				if (mConfig.isPushFrame()) {
					mPresenter.processFrame(data, width, height, format, rotation, mode, rgb[0], rgb[1], rgb[2]);
				}
			} catch (Exception e) {
				LoggerUtil.e("CwBaseLiveFragment.onPreviewFrame:" + e.getMessage());
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Uses the same 1 s window and 1200 ms delay as onActivityRestart. Otherwise the cancel
		// callback is notified right after the default back handling.
		if (cwVideoRecordView != null && (System.currentTimeMillis() - startTime) < 1000) {
			Message message = handler.obtainMessage(MESSAGE_DELAYED_EXIT, CwLiveCode.LIVE_CANCEL, 0);
			handler.sendMessageDelayed(message, 1200);
		} else {
			super.onBackPressed();
			if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
				Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(CwLiveCode.LIVE_CANCEL);
			}
		}
	}

	/**
	 * The base only sets the guard flag, so a second call, or a broadcast after it, does nothing.
	 */
	protected void start2ResultPage(int errorCode) {
		if (isStartActivity) return;
		isStartActivity = true;
		LoggerUtil.d("CwBaseLiveFragment.start2ResultPage 跳转至结果页面  " + errorCode);
	}

	/**
	 * Counts timeouts across restarts and is reset only when a timeout ends the session.
	 */
	private int mTimeOutRetryCount = 0;
	/**
	 * Child codes for the current step; startNextActionDetect clears it when a step starts.
	 */
	private ArrayList<String> mAllChildErrorCode = new ArrayList<>();
	/**
	 * Each started action's code followed by a comma; restartActionDetect replaces it.
	 */
	private StringBuffer mDoneActions = new StringBuffer("");

	protected final byte[] getBestFace() {
		return bestFace;
	}

	/**
	 * Builds the same child code and preset actions as doCallback's failure path, but without the
	 * isSetResult guard or encryption. It clears the child codes afterwards.
	 */
	protected void doFailCallback(int errorCode, int action) {
		if (mConfig.getFrontDetectCallback() != null) {
			ErrorInfo errorInfo = new ErrorInfo(errorCode);
			String childErrorCodes = "";
			if (mAllChildErrorCode != null && mAllChildErrorCode.size() > 0) {
				for (String code : mAllChildErrorCode) {
					childErrorCodes += code + ",";
				}
				if (childErrorCodes.endsWith(",")) {
					childErrorCodes = childErrorCodes.substring(0, childErrorCodes.length() - 1);
				}
			}
			String lastChilds = mDoneActions.toString();
			if (lastChilds.endsWith(",")) {
				lastChilds = lastChilds.substring(0, lastChilds.length() - 1);
			}
			errorInfo.setChildErrorCode(lastChilds + "|" + childErrorCodes);
			errorInfo.setPresetActions(actionMapping(execActionList));
			if (cwVideoRecordView != null) {
				errorInfo.setVideoData(cwVideoRecordView.getBytesVideo());
				cwVideoRecordView.deleteVideoCache();
			}
			errorInfo.setHackParams(mPresenter.getHackParams(errorCode));
			mConfig.getFrontDetectCallback().onLivenessFail(errorInfo);
			mAllChildErrorCode.clear();
		}
	}

}
