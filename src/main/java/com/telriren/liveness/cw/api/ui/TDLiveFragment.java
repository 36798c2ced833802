/*
 * Runs the on-screen side of a face liveness check. It sizes a round camera preview with a ring
 * and a mask image, and it swaps action prompts, frame animations and voice clips as
 * CwBaseLiveFragment reports each action. It also shows the countdown and turns failures into
 * retry dialogs or restarts. The base class drives the protected overrides, while delayed work
 * goes through the shared handler, whose messages dispatchHandleMessage turns into cycling tip
 * text, dialogs and mask visibility. tryAgain resets the shared counters and flags before each new
 * round. A local broadcast received between onAttach and onDetach can load a new action sequence
 * and restart the check.
 */
package com.telriren.liveness.cw.api.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.libproject.Builder;
import com.telriren.liveness.cw.libproject.LiveResultActivity;
import com.telriren.liveness.cw.libproject.VersionUtil;
import com.telriren.liveness.cw.libproject.camera.Size;
import com.telriren.liveness.cw.libproject.config.CwBaseUiConfig;
import com.telriren.liveness.cw.libproject.dialog.LiveTimeOutDialog;
import com.telriren.liveness.cw.libproject.dialog.OnDialogClickListener;
import com.telriren.liveness.cw.libproject.entity.ColorInfo;
import com.telriren.liveness.cw.libproject.entity.ErrorInfo;
import com.telriren.liveness.cw.libproject.live.CwBaseLiveFragment;
import com.telriren.liveness.cw.libproject.view.RoundMaskView;
import com.telriren.liveness.cw.live.define.IFaceAction;
import com.telriren.liveness.cw.util.LoggerUtil;
import com.telriren.liveness.cw.util.NoDoubleClickListener;
import com.telriren.liveness.cw.util.VoiceUtil;

import java.util.Locale;

public class TDLiveFragment extends CwBaseLiveFragment {
  /**
   * Delay in milliseconds between steps of the processing-text cycle that showHackDialog starts
   * and dispatchHandleMessage reschedules.
   */
  private static final int UPDATE_TIPS_PERIOD = 500;
  /**
   * The what values below are posted to handler and handled in dispatchHandleMessage, after
   * super.dispatchHandleMessage has also seen them.
   */
  private static final int MESSAGE_UPDATE_TIPS_TEXT = 3001;
  private static final int MESSAGE_SHOW_TIPS_DIALOG = 3002;
  private static final int MESSAGE_UPDATE_VIEW_DETECT_END = 3004;
  /**
   * 隐藏遮罩图片的消息
   */
  private static final int MESSAGE_MASK_GONE = 3005;
  private TextView timeoutTextView;
  private ImageView tipsImageView;
  private TextSwitcher tipsTextSwitcher;
  private ImageView mIvMask;
  private RoundMaskView roundMaskView;
  /**
   * Stored by setMaxProgress so that updateProgressBar can find the halfway point of the
   * countdown.
   */
  private int maxProgress;
  /**
   * Makes the repeat-prompt clip in updateProgressBar play at most once per action; updateStepView
   * and tryAgain clear it.
   */
  private boolean isPlayedAgainVoice;
  private AnimationDrawable actionAnimation;
  private CwBaseUiConfig cwLiveUiConfig;
  private int mColorIndex = 0;
  /**
   * One-shot flag, so the ring's start animation (index 0) runs only the first time
   * startPreviewAnim is called.
   */
  private boolean showPrepareViewAnim = true;
  //动态注册广播接受器
  private LiveAntiBroadcastReceiver liveAntiBroadcastReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Action groups still allowed before dispatchFail reports a final failure; initView and tryAgain
   * reload it from mConfig, and dispatchFail decrements it.
   */
  private volatile int actionGroupCount;
  private LiveTimeOutDialog liveTimeOutDialog;
  private TextView liveDialogTitle;
  private TextView liveDialogContent;
  private TextView liveDialogExit;
  private TextView liveDialogRestart;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The receiver is registered here and unregistered in onDetach, so it lives exactly as long as
    // the fragment is attached.
    localBroadcastManager = LocalBroadcastManager.getInstance(context);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("");
    liveAntiBroadcastReceiver = new LiveAntiBroadcastReceiver();
    localBroadcastManager.registerReceiver(liveAntiBroadcastReceiver, intentFilter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView is assigned and initView has looked up every view before super.onCreateView is
    // called.
    updateSpoofLevel(1.0f);
    rootView = inflater.inflate(R.layout.td_fragment_live, container, false);
    initView(rootView);
    super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops the running frame animation and dismisses the dialog when the view is torn down, so
    // neither outlives the views they draw into.
    if (actionAnimation != null && actionAnimation.isRunning()) {
      actionAnimation.stop();
    }
    if (liveTimeOutDialog != null && liveTimeOutDialog.isShowing()) {
      liveTimeOutDialog.dismiss();
    }
  }

  @Override
  public ColorInfo getDefaultColor() {
    // The default ring color is parsed from a decoded string, paired with a zero low-version color
    // triple and the white round mask drawable.
    return new ColorInfo(Color.parseColor(decryptBase64Xor("")), new int[]{0, 0, 0}, R.drawable.td_live_round_mask_white);
  }

  @Override
  protected void setBgcColor(int position) {
    super.setBgcColor(position);
    // Keeps the ring color and the camera view's low-version mask in step with the selected entry;
    // position must be a valid index into colorInfos.
    roundMaskView.setRoundColor(colorInfos.get(position).getDefaultColor());
    cwCameraView.setLowAndroidVersionMask(colorInfos.get(position).getLowVersionColor(), colorInfos.get(position).getDefaultColor());
  }

  private void initView(View rootView) {
    // Baseline number of action groups, restored here and again on every tryAgain.
    actionGroupCount = mConfig.getActionGroupCount();
    cwLiveUiConfig = mConfig.getCwBaseUiConfig();
    //样式
    if (null != cwLiveUiConfig) {
      rootView.setBackgroundColor(cwLiveUiConfig.getLiveBackgroundColor());
    }
    View actionBar = rootView.findViewById(R.id.td_live_action_bar);
    cwCameraView = rootView.findViewById(R.id.td_live_preview_view);
    roundMaskView = rootView.findViewById(R.id.td_live_mask_view);
    roundMaskView.setTextVerticalRatio(0.55f);
    timeoutTextView = rootView.findViewById(R.id.td_live_time_out);
    tipsImageView = rootView.findViewById(R.id.td_live_tips_imageview);
    tipsTextSwitcher = rootView.findViewById(R.id.td_live_tips_textswitcher);
    mIvMask = rootView.findViewById(R.id.iv_mask);
    int maskResourceId = R.drawable.td_live_mask_face;
    // A positive resource id from the config replaces the default face mask; zero or a negative id
    // keeps the default.
    if (mConfig.getMaskImageResourceId() > 0) {
      maskResourceId = mConfig.getMaskImageResourceId();
    }
    mIvMask.setImageResource(maskResourceId);
    int black = getResources().getColor(R.color.td_black);
    ((ImageView) rootView.findViewById(R.id.td_live_camera_switch)).setColorFilter(black, PorterDuff.Mode.SRC_ATOP);

    // Exactly one of the floating back button and the action bar is visible, and both end up
    // calling onBackPressed.
    if (cwLiveUiConfig.showActionbar) {
      rootView.findViewById(R.id.td_live_back).setVisibility(View.INVISIBLE);
      actionBar.setVisibility(View.VISIBLE);
    } else {
      rootView.findViewById(R.id.td_live_back).setVisibility(View.VISIBLE);
      actionBar.setVisibility(View.INVISIBLE);
    }
    // The switch button is shown and wired only when the device reports at least two cameras and
    // the config allows switching; otherwise it stays hidden with no listener.
    if (Camera.getNumberOfCameras() < 2 || !mConfig.isShowSwitchCamera()) {
      rootView.findViewById(R.id.td_live_camera_switch).setVisibility(View.INVISIBLE);
    } else {
      rootView.findViewById(R.id.td_live_camera_switch).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.td_live_camera_switch).setOnClickListener(switchCameraListener);
    }
    // The factory builds the TextViews that the TextSwitcher alternates between, styled from the
    // UI config with 50-pixel side padding and multi-line text.
    tipsTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
      @Override
      public View makeView() {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, cwLiveUiConfig.getActionTipsTextSize());
        tv.setTextColor(cwLiveUiConfig.getActionTipsTextColor());
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(false);
        tv.setPadding(50, 0, 50, 0);

        tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return tv;
      }
    });
    //超时弹框
    liveTimeOutDialog = new LiveTimeOutDialog(getContext(), R.layout.td_dialog_live_time_out);
    liveDialogTitle = liveTimeOutDialog.getRootView().findViewById(R.id.td_live_dialog_title);
    liveDialogContent = liveTimeOutDialog.getRootView().findViewById(R.id.td_live_dialog_content);
    // The buttons are found through the content view's root, which is the same dialog view tree as
    // the title and content.
    liveDialogExit = liveDialogContent.getRootView().findViewById(R.id.td_live_cancel);
    liveDialogRestart = liveDialogContent.getRootView().findViewById(R.id.td_live_restart);
    int btnBackColor = Builder.getCwLiveConfig().getCwBaseUiConfig().getBtnBackColor();
    // A white configured button color leaves the layout's own background on the restart button.
    if (Color.WHITE != btnBackColor) {
      liveDialogRestart.setBackgroundColor(btnBackColor);
    }
    roundMaskView.setRoundColor(cwLiveUiConfig.getLiveBackgroundColor());
    NoDoubleClickListener backClickListener = new NoDoubleClickListener() {
      @Override
      public void onNoDoubleClick(View v) {
        onBackPressed();
      }
    };
    rootView.findViewById(R.id.td_live_back).setOnClickListener(backClickListener);
    actionBar.findViewById(R.id.td_action_bar_left_image).setOnClickListener(backClickListener);
    final ImageView voiceControl = actionBar.findViewById(R.id.td_action_bar_right_image);
    if (mConfig.isPlaySound()) {
      voiceControl.setImageResource(R.drawable.td_live_voice_open);
    } else {
      voiceControl.setImageResource(R.drawable.td_live_voice_close);
    }
    voiceControl.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onNoDoubleClick(View v) {
        // Flips the sound setting in the config and updates the icon; turning sound off also stops
        // any clip that is playing.
        mConfig.playSound(!mConfig.isPlaySound());
        if (mConfig.isPlaySound()) {
          voiceControl.setImageResource(R.drawable.td_live_voice_open);
        } else {
          voiceControl.setImageResource(R.drawable.td_live_voice_close);
          VoiceUtil.stopVoice();
        }
      }
    });
    int facing = mConfig.getFacing();
    // Only a back-facing setting is pushed to the camera view; any other value leaves the view's
    // own facing unchanged.
    if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
      //后置
      cwCameraView.setFacing(facing);
    }
    //特定版本统一主题颜色
    if (VersionUtil.isShanDongVersion()) {
      resetViewColor(actionBar, rootView);
    }
  }

  /**
   * 重设控件颜色
   */
  private void resetViewColor(View actionBar, View rootView) {
    // Tints the action bar icons, title, back button and camera switch black for the version that
    // VersionUtil.isShanDongVersion reports.
    int black = getResources().getColor(R.color.td_black);
    ((ImageView) actionBar.findViewById(R.id.td_action_bar_left_image)).setColorFilter(black, PorterDuff.Mode.SRC_ATOP);
    ((ImageView) actionBar.findViewById(R.id.td_action_bar_right_image)).setColorFilter(black, PorterDuff.Mode.SRC_ATOP);
    ((TextView) actionBar.findViewById(R.id.td_action_bar_title)).setTextColor(black);
    ((ImageView) rootView.findViewById(R.id.td_live_back)).setColorFilter(black, PorterDuff.Mode.SRC_ATOP);
    ((ImageView) rootView.findViewById(R.id.td_live_camera_switch)).setColorFilter(black, PorterDuff.Mode.SRC_ATOP);
  }

  /**
   * Flips the facing in both the config and the camera view, so they agree, then calls tryAgain to
   * restart detection on the new camera.
   */
  private NoDoubleClickListener switchCameraListener = new NoDoubleClickListener() {
    @Override
    public void onNoDoubleClick(View v) {
      if (mConfig.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
        mConfig.facing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        cwCameraView.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
      } else {
        mConfig.facing(Camera.CameraInfo.CAMERA_FACING_BACK);
        cwCameraView.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
      }
      tryAgain();
    }
  };

  @Override
  protected void startPreviewAnim() {
    super.startPreviewAnim();
    if (showPrepareViewAnim) {
      showPrepareViewAnim = false;
      roundMaskView.startAnim(0);
    }
  }

  @Override
  protected void adjustPreviewView(Size previewSize, Point screenSize, int orientation) {
    // Resizes the preview to 7/10 of the shorter usable screen side and changes the passed Point
    // in place. In portrait with pageWidth 0 and a 1080x1920 screen, the ratio is 0.5625, so x is
    // unchanged, size = 1080*7/10 = 756, and a 1280x720 preview gives a height of 756*1280/720 =
    // 1344. In landscape with 1920x1080, y becomes 720, size is 504 and the width is 896.
    super.adjustPreviewView(previewSize, screenSize, orientation);
    //设置预览和遮罩控件的尺寸大小
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cwCameraView.getLayoutParams();
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (mConfig.getPageWidth() == 0) {
        screenSize.y = (int) (screenSize.y / 1.5);
      } else {
        screenSize.y = mConfig.getPageWidth();
      }
      int size = Math.min(screenSize.x, screenSize.y) * 7 / 10;
      lp.width = (int) (size * 1.0 * previewSize.getWidth() / previewSize.getHeight());
      lp.height = size;
    } else {
      if (mConfig.getPageWidth() == 0) {
        double scaleNum = screenSize.x * 1.0 / screenSize.y;
        // Screens whose width exceeds 0.8 of their height use half the width, ratios from 0.6 up
        // to 0.8 divide it by 1.1, and narrower ones keep the full width.
        if (scaleNum > 0.8) {
          screenSize.x = screenSize.x / 2;
        } else if (scaleNum > 0.6) {
          screenSize.x = (int) (screenSize.x / 1.1);
        }
      } else {
        screenSize.x = mConfig.getPageWidth();
      }
      int size = Math.min(screenSize.x, screenSize.y) * 7 / 10;
      lp.width = size;
      lp.height = (int) (size * 1.0 * previewSize.getWidth() / previewSize.getHeight());
    }
    // The same LayoutParams instance is given to the preview, the ring and the mask image, so all
    // three keep the same size and position.
    cwCameraView.setLayoutParams(lp);
    roundMaskView.setLayoutParams(lp);
    cwCameraView.roundPreview(R.drawable.td_live_round_mask, R.color.td_black, null);
    mIvMask.setLayoutParams(lp);
  }

  @Override
  protected void setMaxProgress(int maxProgress) {
    super.setMaxProgress(maxProgress);
    this.maxProgress = maxProgress;
  }

  @Override
  protected void updateProgressBar(int progressValue) {
    super.updateProgressBar(progressValue);
    // half is true from maxProgress/2 downward, using integer division; with maxProgress 10 that
    // means values 5 and below, which switch the countdown to the big text style.
    boolean half = false;
    if (progressValue <= maxProgress / 2) {
      half = true;
      timeoutTextView.setTextColor(cwLiveUiConfig.getTimeoutTextBigColor());
      timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cwLiveUiConfig.getTimeoutBigTextSize());
    } else {
      timeoutTextView.setTextColor(cwLiveUiConfig.getTimeoutTextNormalColor());
      timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cwLiveUiConfig.getTimeoutNormalTextSize());
    }
    // The format string is decoded with key 23, and progressValue is substituted under
    // Locale.CHINA.
    String tips = decryptHexXor("", 23);
    timeoutTextView.setText(String.format(Locale.CHINA, tips, progressValue));
    int action = getCurrentAction();
    // In the second half of an action's countdown, with sound on and outside the prepare and light
    // steps, one repeat clip is chosen. Mouth-open gets its own clip, head-shake gets none, and
    // the flag is set in every case so this branch is not entered again for that action.
    if (action != IFaceAction.LIVE_PREPARE_T
          && action != IFaceAction.LIVE_LIGHT_T
          && half
          && !isPlayedAgainVoice
          && mConfig.isPlaySound()) {
      isPlayedAgainVoice = true;
      if (action == IFaceAction.LIVE_MOUTH_OPEN_T) {
        VoiceUtil.playVoice(getContext(), R.raw.td_open_widely);
      } else if (action != IFaceAction.LIVE_HEAD_SHAKE_T) {
        VoiceUtil.playVoice(getContext(), R.raw.td_again);
      }
    }
  }

  @Override
  protected void dismissProgress(int visible) {
    super.dismissProgress(visible);
    timeoutTextView.setVisibility(visible);
  }

  @Override
  protected boolean dispatchFail(int errorCode, int action) {
    // With one action group, a failure returns false after posting the dialog when it is 703 with
    // the timeout dialog enabled, or an intercepted code with error dialogs on; any other failure
    // returns true. With several groups, detection restarts unless the code is 705, and true is
    // returned only when the count reaches zero. For example, with 3 groups, the first two
    // failures return false and the third returns true.
    if (mConfig.getActionGroupCount() == 1) {
      if ((errorCode == 703 && mConfig.isShowTimeoutDialog())
          || (mConfig.isErrorDialog() && mConfig.getInterceptErrorCode().contains(errorCode))) {
        // The error code travels in arg1 and the action in arg2, which the
        // MESSAGE_SHOW_TIPS_DIALOG case reads back.
        handler.obtainMessage(MESSAGE_SHOW_TIPS_DIALOG, errorCode, action).sendToTarget();
        return false;
      }
      return true;
    } else {
      isInterruptedLive = false;
      if (errorCode != 705) {
        restartActionDetect();
      }
      actionGroupCount--;
      if (actionGroupCount == 0) {
        return true;
      } else {
        return false;
      }
    }
  }

  @Override
  protected void updateStepView(int actionType) {
    super.updateStepView(actionType);
    // getString needs an attached fragment, so a late call after detach returns before any view is
    // touched.
    if (getContext() == null) {
      return;
    }
    // A new action starts, so its repeat prompt may play once again.
    isPlayedAgainVoice = false;
    if (!mConfig.isShowArrow()) {
      roundMaskView.setTipsMessage("");
    }
    switch (actionType) {
      case IFaceAction.LIVE_PREPARE_T:
        //就绪动作
        tipsImageView.setImageResource(R.drawable.td_live_head_default);
        tipsTextSwitcher.setText(getString(R.string.td_live_action_ready));
        if (mConfig.isShowArrow()) {
          roundMaskView.setTipsMessage(getString(R.string.td_live_tips_not_center));
        }
        break;
      case IFaceAction.LIVE_EYE_BLINK_T:
        tipsTextSwitcher.setText(getString(R.string.td_live_action_blink_eye));
        tipsImageView.setVisibility(View.VISIBLE);
        tipsImageView.setImageResource(R.drawable.td_live_eye_anim);
        if (mConfig.isShowArrow()) {
          roundMaskView.setTipsMessage(getString(R.string.td_live_action_blink_eye));
        } else {
          roundMaskView.setTipsMessage("");
        }
        break;
      case IFaceAction.LIVE_MOUTH_OPEN_T:
        if (mConfig.isShowArrow()) {
          roundMaskView.setTipsMessage(getString(R.string.td_live_action_open_mouth));
        } else {
          roundMaskView.setTipsMessage("");
        }
        tipsTextSwitcher.setText(getString(R.string.td_live_action_open_mouth));
        tipsImageView.setVisibility(View.VISIBLE);
        tipsImageView.setImageResource(R.drawable.td_live_mouth_anim);
        break;
      case IFaceAction.LIVE_HEAD_UP_T:
        if (mConfig.isShowArrow()) {
          roundMaskView.setTipsMessage(getString(R.string.td_live_action_head_up_down));
        } else {
          roundMaskView.setTipsMessage("");
        }
        tipsTextSwitcher.setText(getString(R.string.td_live_action_head_up_down));
        tipsImageView.setVisibility(View.VISIBLE);
        tipsImageView.setImageResource(R.drawable.td_live_head_up_down_anim);
        break;
      case IFaceAction.LIVE_HEAD_RIGHT_T:
        tipsTextSwitcher.setText(getString(R.string.td_live_action_head_right));
        tipsImageView.setVisibility(View.VISIBLE);
        tipsImageView.setImageResource(R.drawable.td_live_head_right_anim);
        if (mConfig.isShowArrow()) {
          // The two flags differ by direction: head-right passes false, true and head-left passes
          // true, false, the same pairs setTipsMessage() uses.
          roundMaskView.setTipsMessage(getString(R.string.td_live_action_head_right), false, true);
        } else {
          roundMaskView.setTipsMessage("");
        }
        break;
      case IFaceAction.LIVE_HEAD_LEFT_T:
        tipsTextSwitcher.setText(getString(R.string.td_live_action_head_left));
        tipsImageView.setVisibility(View.VISIBLE);
        tipsImageView.setImageResource(R.drawable.td_live_head_left_anim);
        if (mConfig.isShowArrow()) {
          roundMaskView.setTipsMessage(getString(R.string.td_live_action_head_left), true, false);
        } else {
          roundMaskView.setTipsMessage("");
        }
        break;
      case IFaceAction.LIVE_HEAD_SHAKE_T:
        tipsTextSwitcher.setText(getString(R.string.td_live_action_head_shake));
        tipsImageView.setVisibility(View.VISIBLE);
        tipsImageView.setImageResource(R.drawable.td_live_head_shake_anim);
        if (mConfig.isShowArrow()) {
          roundMaskView.setTipsMessage(getString(R.string.td_live_action_head_shake), false, false);
        } else {
          roundMaskView.setTipsMessage("");
        }
        break;
      case IFaceAction.LIVE_FACE_MOVE_T:
        if (mConfig.isShowArrow()) {
          roundMaskView.setTipsMessage(getString(R.string.td_live_action_phone_forward_backward));
        } else {
          roundMaskView.setTipsMessage("");
        }
        tipsTextSwitcher.setText(getString(R.string.td_live_action_phone_forward_backward));
        tipsImageView.setVisibility(View.VISIBLE);
        tipsImageView.setImageResource(R.drawable.td_live_head_forward_backward_anim);
        break;
      // The light step sets the text without the switcher's animation, then starts the flash
      // sequence.
      case IFaceAction.LIVE_LIGHT_T:
        if (mConfig.isShowArrow()) {
          roundMaskView.setTipsMessage(getString(R.string.td_live_tips_not_center));
        }
        tipsTextSwitcher.setCurrentText(getString(R.string.td_live_action_ready));
        tipsImageView.setImageResource(R.drawable.td_live_head_default);
        //开始闪光
        startFlashLive();
        break;
      default:
        break;
    }
    // Only animation drawables can be cast and started; for a still image the cast throws, the
    // catch ignores it, and actionAnimation keeps its previous, already stopped value.
    try {
      if (actionAnimation != null && actionAnimation.isRunning()) {
        actionAnimation.stop();
      }
      actionAnimation = (AnimationDrawable) tipsImageView.getDrawable();
      actionAnimation.start();
    } catch (Exception ex) {
      // 非动画图片时忽略
    }
  }

  @Override
  protected void startGreenCircle() {
    // Index 1 selects this ring animation; startPreviewAnim uses 0 and showHackDialog uses 2.
    roundMaskView.startAnim(1);
  }

  @Override
  protected void updateTipsView(int type, int action) {
    super.updateTipsView(type, action);
    // Type 0 restores the current action's prompt when arrows are shown (except during prepare),
    // and type 1 clears the message. Types 4, 8 and 9 share one hint, and 10, 15 and 16 share
    // another. Unlisted types leave the message as it is.
    switch (type) {
      case 0:
        if (!mConfig.isShowArrow()) {
          roundMaskView.setTipsMessage("");
        } else if (getCurrentAction() != IFaceAction.LIVE_PREPARE_T) {
          setTipsMessage();
        }
        break;
      case 1:
        roundMaskView.setTipsMessage("");
        break;
      case 2:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_too_far));
        break;
      case 3:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_too_close));
        break;
      case 4:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_not_center));
        break;
      case 5:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_not_stable));
        break;
      case 6:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_too_dark));
        break;
      case 7:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_too_bright));
        break;
      case 8:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_not_center));
        break;
      case 9:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_not_center));
        break;
      case 10:
      case 15:
      case 16:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_occlusion));
        break;
      case 21:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_needs_head_right));
        break;
      case 22:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_needs_head_left));
        break;
      case 23:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_needs_head_down));
        break;
      case 24:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_needs_head_up));
        break;
      case 701:
        roundMaskView.setTipsMessage(getString(R.string.td_live_tips_muliple_face));
        break;
      default:
        break;
    }
  }

  /**
   * Rebuilds the in-ring prompt for the current action, treating head up and head down alike;
   * prepare, light and unknown actions leave the message unchanged.
   */
  public void setTipsMessage() {
    switch (getCurrentAction()) {
      case IFaceAction.LIVE_EYE_BLINK_T:
        roundMaskView.setTipsMessage(getString(R.string.td_live_action_blink_eye), false, false);
        break;
      case IFaceAction.LIVE_MOUTH_OPEN_T:
        roundMaskView.setTipsMessage(getString(R.string.td_live_action_open_mouth), false, false);
        break;
      case IFaceAction.LIVE_HEAD_UP_T:
      case IFaceAction.LIVE_HEAD_DOWN_T:
        roundMaskView.setTipsMessage(getString(R.string.td_live_action_head_up_down), false, false);
        break;
      case IFaceAction.LIVE_HEAD_RIGHT_T:
        roundMaskView.setTipsMessage(getString(R.string.td_live_action_head_right), false, true);
        break;
      case IFaceAction.LIVE_HEAD_LEFT_T:
        roundMaskView.setTipsMessage(getString(R.string.td_live_action_head_left), true, false);
        break;
      case IFaceAction.LIVE_HEAD_SHAKE_T:
        roundMaskView.setTipsMessage(getString(R.string.td_live_action_head_shake), false, false);
        break;
      case IFaceAction.LIVE_FACE_MOVE_T:
        roundMaskView.setTipsMessage(getString(R.string.td_live_action_phone_forward_backward), false, false);
        break;
      default:
        break;
    }
  }

  @Override
  protected void startTipsVoice(int currentAction) {
    super.startTipsVoice(currentAction);
    // Plays nothing while sound is off or the live check is marked interrupted.
    if (!mConfig.isPlaySound() || isInterruptedLive) {
      return;
    }
    switch (currentAction) {
      case IFaceAction.LIVE_PREPARE_T:
        VoiceUtil.playVoice(getContext(), R.raw.td_main);
        break;
      case IFaceAction.LIVE_HEAD_LEFT_T:
        VoiceUtil.playVoice(getContext(), R.raw.td_left);
        break;
      case IFaceAction.LIVE_HEAD_RIGHT_T:
        VoiceUtil.playVoice(getContext(), R.raw.td_right);
        break;
      // The pass clip plays only after a real action, not while the current action is still
      // prepare, and only when the config enables a voice on completion.
      case VOICE_TYPE_PASS:
        if (getCurrentAction() == IFaceAction.LIVE_PREPARE_T || !mConfig.isActionDonePlayVoice()) {
          break;
        }
        VoiceUtil.playVoice(getContext(), R.raw.td_good);
        break;
      case IFaceAction.LIVE_EYE_BLINK_T:
        VoiceUtil.playVoice(getContext(), R.raw.td_eye);
        break;
      case IFaceAction.LIVE_MOUTH_OPEN_T:
        VoiceUtil.playVoice(getContext(), R.raw.td_mouth);
        break;
      case IFaceAction.LIVE_HEAD_UP_T:
      case IFaceAction.LIVE_HEAD_DOWN_T:
        VoiceUtil.playVoice(getContext(), R.raw.td_up_down);
        break;
      case IFaceAction.LIVE_HEAD_SHAKE_T:
        VoiceUtil.playVoice(getContext(), R.raw.td_shake);
        break;
      case IFaceAction.LIVE_FACE_MOVE_T:
        VoiceUtil.playVoice(getContext(), R.raw.td_forward_backward);
        break;
      default:
        break;
    }
  }

  @Override
  protected void stopTipsVoice() {
    super.stopTipsVoice();
    VoiceUtil.stopVoice();
  }

  @Override
  protected void showHackDialog() {
    // Stops the action animation, starts ring animation 2, begins the three-step processing text
    // after 500 ms at step 0, and shows the mask image right away when it is enabled.
    super.showHackDialog();
    if (actionAnimation != null && actionAnimation.isRunning()) {
      actionAnimation.stop();
    }
    roundMaskView.startAnim(2);
    Message message = handler.obtainMessage(MESSAGE_UPDATE_TIPS_TEXT, 0, 0);
    handler.sendMessageDelayed(message, UPDATE_TIPS_PERIOD);
    handler.obtainMessage(MESSAGE_UPDATE_VIEW_DETECT_END, 0, 0).sendToTarget();
  }

  @Override
  protected void dismissHackDialog() {
    super.dismissHackDialog();
    // Removing the pending MESSAGE_UPDATE_TIPS_TEXT ends the self-rescheduling text cycle; the
    // mask image is hidden through the handler.
    roundMaskView.stopAnim();
    handler.sendEmptyMessage(MESSAGE_MASK_GONE);
    handler.removeMessages(MESSAGE_UPDATE_TIPS_TEXT);
  }

  @Override
  protected void dispatchHandleMessage(Message msg) {
    super.dispatchHandleMessage(msg);
    switch (msg.what) {
      case MESSAGE_UPDATE_TIPS_TEXT:
        timeoutTextView.setVisibility(View.GONE);
        // arg1 counts the steps, and arg1 % 3 picks the text, so steps 0, 1, 2, 3 show texts 1, 2,
        // 3, 1. Each message posts the next one 500 ms later until the messages are removed.
        int value = msg.arg1 % 3;
        if (value == 0) {
          tipsTextSwitcher.setCurrentText(getString(R.string.td_live_tips_process_1));
        } else if (value == 1) {
          tipsTextSwitcher.setCurrentText(getString(R.string.td_live_tips_process_2));
        } else {
          tipsTextSwitcher.setCurrentText(getString(R.string.td_live_tips_process_3));
        }
        Message message = handler.obtainMessage(MESSAGE_UPDATE_TIPS_TEXT, (++msg.arg1), 0);
        handler.sendMessageDelayed(message, UPDATE_TIPS_PERIOD);
        break;
      case MESSAGE_SHOW_TIPS_DIALOG:
        // The failure callback runs before the dialog is set up and shown.
        doFailCallback(msg.arg1, msg.arg2);
        showTipsDialog(msg.arg1);
        break;
      case MESSAGE_UPDATE_VIEW_DETECT_END:
        if (mConfig.isShowMaskImage()) {
          mIvMask.setVisibility(View.VISIBLE);
        }
        break;
      case MESSAGE_MASK_GONE:
        mIvMask.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  private void showTipsDialog(final int errorCode) {
    // While the dialog is already open, a further failure changes neither its texts nor its
    // listener.
    if (liveTimeOutDialog.isShowing()) {
      return;
    }
    // Chooses the title and body for each error code; codes not listed get the generic fail title
    // and dialog tip.
    switch (errorCode) {
      case 703:
        liveDialogTitle.setText(R.string.td_live_tips_dialog_timeout);
        liveDialogContent.setText(R.string.td_live_tips_dialog_tips);
        break;
      case 705:
        liveDialogTitle.setText(R.string.td_live_result_fail);
        liveDialogContent.setText(R.string.td_live_tips_action_restart_live);
        break;
      case 700:
        liveDialogTitle.setText(R.string.td_live_result_fail);
        liveDialogContent.setText(R.string.td_live_tips_no_face);
        break;
      case 702:
        liveDialogTitle.setText(R.string.td_live_result_fail);
        liveDialogContent.setText(R.string.td_live_tips_change_face);
        break;
      case 707:
      case 708:
        liveDialogTitle.setText(R.string.td_live_result_fail);
        liveDialogContent.setText(R.string.td_live_result_fail);
        break;
      case 704:
      case 735:
      case 736:
      case 737:
      case 748:
      case 749:
      case 750:
      case 751:
      case 752:
      case 753:
        liveDialogTitle.setText(R.string.td_live_result_fail);
        liveDialogContent.setText(R.string.td_live_tips_action_not_standard_2);
        break;
      case 714:
        liveDialogTitle.setText(R.string.td_live_result_fail);
        liveDialogContent.setText(R.string.td_live_tips_initerr);
        break;
      default:
        liveDialogTitle.setText(R.string.td_live_result_fail);
        liveDialogContent.setText(R.string.td_live_tips_dialog_tips);
        break;
    }
    // The listener captures errorCode. Cancel finishes the activity and reports 743 to the
    // front-detect callback. Restart dismisses the dialog except for 714, reports 744 to the retry
    // callback and then calls tryAgain.
    liveTimeOutDialog.setOnDialogClickListener(new OnDialogClickListener() {
      @Override
      public void onDialogClick(final Dialog dialog, int btnId) {
        ErrorInfo errorInfo = new ErrorInfo(errorCode);
        if (btnId == R.id.td_live_cancel) {
          finishActivity();
          if (mConfig.getFrontDetectCallback() != null) {
            mConfig.getFrontDetectCallback().onLivenessCancel(743);
          }
        } else if (btnId == R.id.td_live_restart) {
          if (errorCode != 714) {
            dialog.dismiss();
          }
          if (mConfig.getErrorDialogRetryCallback() != null) {
            errorInfo.setErrorCode(744);
            mConfig.getErrorDialogRetryCallback().onClickRetry(errorInfo);
          }
          tryAgain();
        }
      }
    });
    // Skips showing the dialog once the activity is gone or finishing.
    if (getActivity() != null && !getActivity().isFinishing()) {
      liveTimeOutDialog.show(1);
    }
  }

  /**
   * Stops the text cycle, hides the mask, restores the group count and clears the result and
   * replay flags before restarting detection. isInterruptedLive is cleared only after
   * restartActionDetect.
   */
  private void tryAgain() {
    handler.removeMessages(MESSAGE_UPDATE_TIPS_TEXT);
    handler.sendEmptyMessage(MESSAGE_MASK_GONE);
    actionGroupCount = mConfig.getActionGroupCount();
    isPlayedAgainVoice = false;
    isSetResult = false;
    isStartActivity = false;
    restartActionDetect();
    isInterruptedLive = false;
  }

  @Override
  protected void start2ResultPage(int result) {
    super.start2ResultPage(result);
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    // Result 618 takes the success path. Each path ends the activity directly when its result page
    // is turned off in the config.
    if (result == 618
            && !mConfig.isShowSuccessResultPage()) {
      // 未配置成功结果页时直接结束Activity
      activity.finish();
      return;
    }
    if (result != 618
            && !mConfig.isShowFailResultPage()) {
      // 未配置失败结果页时直接结束Activity
      activity.finish();
      return;
    }
    // Otherwise the result screen is opened with the result, the front-hack flag and the best
    // face, and this activity finishes.
    LiveResultActivity.start2LiveFrontResultActivity(activity,
            result, mConfig.isFrontHack(), getBestFace());
    activity.finish();
  }

  /**
   * 接收动作序列广播，更新活检动作并重置界面
   */
  public class LiveAntiBroadcastReceiver extends BroadcastReceiver {
    /**
     * Reads the action sequence from the intent under a decoded extra key, logs it, hands it to
     * the config and restarts the check with tryAgain.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      //广播传来的动作序列
      String keySequence = intent.getStringExtra(decryptBase64Xor(""));
      LoggerUtil.d(decryptHexXor("", 36) + keySequence);
      //传递给下一层
      mConfig.platformActionSequence(keySequence);
      //重置界面ui
      tryAgain();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Mirrors the registration in onAttach; the null checks cover a detach without a completed
    // attach.
    if (localBroadcastManager != null && liveAntiBroadcastReceiver != null) {
      localBroadcastManager.unregisterReceiver(liveAntiBroadcastReceiver);
    }
  }

  /**
   * 解密Hex 异或
   */
  private static String decryptHexXor(String str, int key) {
    try {
      // Each pair of characters becomes one byte: the first character's index in the alphabet
      // string fills the high nibble, and the second fills the low nibble. An odd trailing
      // character is ignored.
      int batch = str.length() / 2;
      char[] buff = str.toCharArray();
      byte[] buffer = new byte[batch];
      for (int i = 0; i < batch; ++i) {
        buffer[i] = (byte) ("".indexOf(buff[i * 2]) << 4 | "".indexOf(buff[i * 2 + 1]));
      }

      // With key 23 (0x17), enKey is 0x17 ^ 0x3d = 0x2A; with key 36 (0x24), it is 0x19.
      byte enKey = (byte) (key ^ 0x3d);
      int l = buffer.length;
      // The first byte is XORed only with 0x32. Empty input has no byte 0, so it throws here and
      // the catch returns null.
      buffer[0] ^= 0x32;
      byte head = buffer[0];

      // Every later byte is XORed with enKey and with the previous byte's encoded value, which tmp
      // saves before the overwrite, so each output byte depends on its input neighbour.
      for (int i = 1; i < l; ++i) {
        byte tmp = buffer[i];
        buffer[i] = (byte) (buffer[i] ^ head ^ enKey);
        head = tmp;
      }

      return new String(buffer, "");
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * 解密Base64 异或
   */
  private static String decryptBase64Xor(String str) {
    try {
      // Base64-decodes the input, XORs each byte with the key bytes repeated by index modulo key
      // length, and builds a string from the result. For example, with a 3-byte key, data byte 4
      // uses key byte 1. Any exception yields null.
      byte[] data = Base64.decode(str, Base64.DEFAULT);
      int dl = data.length;

      byte[] kb = "".getBytes();
      int kl = kb.length;

      for (int i = 0; i < dl; ++i) {
        data[i] ^= kb[i % kl];
      }

      return new String(data, "");
    } catch (Exception ignored) {
    }

    return null;
  }
}
