/*
 * Drives the on-screen face liveness check. The base fragment calls the overridden hooks as
 * detection moves on, and this class turns those calls into tips text, animations, voice prompts,
 * preview sizing and failure dialogs. The handler carries work through four message codes: a
 * repeating process tip, the error dialog, and showing or hiding the mask image. A shared count of
 * remaining action groups, set from config, decides whether a failure restarts detection or ends
 * the session. tryAgain resets that count and the per-run flags, and it runs on retry, on a camera
 * switch and when the broadcast receiver gets a new action sequence.
 */
package com.telriren.liveness.cw.ui;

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

public class CwLiveFragment extends CwBaseLiveFragment {
    /**
     * Message codes handled in dispatchHandleMessage; each is also passed on to the base handler
     * first.
     */
    private static final int MESSAGE_UPDATE_TIPS_TEXT = 3001;
    private static final int MESSAGE_SHOW_TIPS_DIALOG = 3002;
    private static final int MESSAGE_UPDATE_VIEW_DETECT_END = 3004;
    private static final int MESSAGE_MASK_GONE = 3005;
    private TextView timeoutTextView;
    private ImageView tipsImageView;
    private TextSwitcher tipsTextSwitcher;
    private ImageView mIvMask;
    private RoundMaskView roundMaskView;
    private int mColorIndex = 0;
    /**
     * Kept from setMaxProgress and stays 0 until then, so before that updateProgressBar only
     * treats progress values of 0 or less as past half.
     */
    private int maxProgress;
    /**
     * Set when the half-time prompt voice plays, and cleared by updateStepView and tryAgain, so
     * the prompt can sound once per step.
     */
    private boolean isPlayedAgainVoice;
    /**
     * Lets startPreviewAnim run the prepare animation only on its first call for this fragment
     * instance; tryAgain does not reset it.
     */
    private boolean showPrepareViewAnim = true;
    private CwLiveUiConfig cwLiveUiConfig;
    private AnimationDrawable actionAnimation;
    /**
     * Delay in milliseconds between the rotating process tips posted by showHackDialog.
     */
    private static final int UPDATE_TIPS_PERIOD = 500;
    private LiveTimeOutDialog liveTimeOutDialog;
    private TextView liveDialogTitle;
    private TextView liveDialogContent;
    private TextView liveDialogExit;
    private TextView liveDialogRestart;
    /**
     * Remaining action groups before a failure ends the session; set from config by initView and
     * tryAgain and counted down by dispatchFail.
     */
    private volatile int actionGroupCount;
    private LocalBroadcastManager localBroadcastManager;
    private LiveAntiBroadcastReceiver liveAntiBroadcastReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so the receiver only hears the anti
        // broadcast while the fragment is attached.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.broadcast.live.anti");
        liveAntiBroadcastReceiver = new LiveAntiBroadcastReceiver();
        localBroadcastManager.registerReceiver(liveAntiBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Called before the layout is inflated, so it runs before any view field in this class is
        // set.
        updateSpoofLevel(1.0f);
        rootView = inflater.inflate(R.layout.cw_fragment_live, container, false);
        initView(rootView);
        // rootView and cwCameraView are assigned before the base onCreateView runs, so the base
        // call sees the inflated views.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    private void initView(View contentView) {
        actionGroupCount = mConfig.getActionGroupCount();
        // The cast requires the config's UI config to be a CwLiveUiConfig; any other non-null type
        // throws ClassCastException here.
        cwLiveUiConfig = (CwLiveUiConfig) mConfig.getCwBaseUiConfig();
        if (cwLiveUiConfig != null) {
            contentView.setBackgroundColor(cwLiveUiConfig.getLiveBackgroundColor());
        }

        View actionBarView = contentView.findViewById(R.id.cw_live_action_bar);
        cwCameraView = contentView.findViewById(R.id.cw_live_preview_view);
        roundMaskView = contentView.findViewById(R.id.cw_live_mask_view);
        roundMaskView.setTextVerticalRatio(0.55f);
        timeoutTextView = contentView.findViewById(R.id.cw_live_time_out);
        tipsImageView = contentView.findViewById(R.id.cw_live_tips_imageview);
        tipsTextSwitcher = contentView.findViewById(R.id.cw_live_tips_textswitcher);
        mIvMask = contentView.findViewById(R.id.iv_mask);
        int defaultRes = R.drawable.cw_live_mask_face;
        // Only a positive resource id replaces the default face mask; 0 or a negative value keeps
        // cw_live_mask_face.
        if (mConfig.getMaskImageResourceId() > 0) {
            defaultRes = mConfig.getMaskImageResourceId();
        }
        mIvMask.setImageResource(defaultRes);
        int blackColor = getResources().getColor(R.color.cw_black);
        ImageView cameraSwitch = contentView.findViewById(R.id.cw_live_camera_switch);
        cameraSwitch.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);
        // The back button and the action bar are shown one at a time; when the action bar is
        // visible, its left image acts as the back button through closeListener.
        if (cwLiveUiConfig.showActionbar) {
            contentView.findViewById(R.id.cw_live_back).setVisibility(View.INVISIBLE);
            actionBarView.setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.cw_live_back).setVisibility(View.VISIBLE);
            actionBarView.setVisibility(View.INVISIBLE);
        }
        // The switch button is shown only when the device reports at least two cameras and config
        // allows switching, and its click listener is attached only in that case.
        if (Camera.getNumberOfCameras() < 2 || !mConfig.isShowSwitchCamera()) {
            contentView.findViewById(R.id.cw_live_camera_switch).setVisibility(View.INVISIBLE);
        } else {
            contentView.findViewById(R.id.cw_live_camera_switch).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.cw_live_camera_switch).setOnClickListener(switchCameraListener);
        }
        // The TextSwitcher builds its two child TextViews from this factory, so every tip text
        // uses the configured size and color, is centered, and stays on one line.
        tipsTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        cwLiveUiConfig.getActionTipsTextSize());
                textView.setTextColor(cwLiveUiConfig.getActionTipsTextColor());
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                textView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
                return textView;
            }
        });
        // One dialog is built here and reused by showTipsDialog, which only rewrites its texts and
        // click listener for each error.
        liveTimeOutDialog = new LiveTimeOutDialog(getContext(), R.layout.cw_dialog_live_time_out);
        liveDialogTitle = liveTimeOutDialog.getRootView()
                .findViewById(R.id.cw_live_dialog_title);
        liveDialogContent = liveTimeOutDialog.getRootView()
                .findViewById(R.id.cw_live_dialog_content);
        liveDialogExit = liveDialogContent.getRootView()
                .findViewById(R.id.cw_live_cancel);
        liveDialogRestart = liveDialogContent.getRootView()
                .findViewById(R.id.cw_live_restart);

        // The button color comes from the global Builder config instead of mConfig; a value of -1
        // keeps the layout's default background.
        int bgColor = Builder.getCwLiveConfig().getCwBaseUiConfig().getBtnBackColor();
        if (-1 != bgColor) {
            liveDialogRestart.setBackgroundColor(bgColor);
        }

        roundMaskView.setRoundColor(cwLiveUiConfig.getLiveBackgroundColor());
        // One listener is shared by the standalone back button and the action-bar left image, so
        // both go through onBackPressed.
        NoDoubleClickListener closeListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        };

        contentView.findViewById(R.id.cw_live_back).setOnClickListener(closeListener);
        actionBarView.findViewById(R.id.cw_action_bar_left_image)
                .setOnClickListener(closeListener);
        final ImageView voiceControl = actionBarView
                .findViewById(R.id.cw_action_bar_right_image);
        if (mConfig.isPlaySound()) {
            voiceControl.setImageResource(R.drawable.cw_live_voice_open);
        } else {
            voiceControl.setImageResource(R.drawable.cw_live_voice_close);
        }
        voiceControl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The toggle writes the new state into config before reading it back, so the icon
                // always matches the stored flag; muting also stops any voice that is playing.
                mConfig.playSound(!mConfig.isPlaySound());
                if (mConfig.isPlaySound()) {
                    voiceControl.setImageResource(R.drawable.cw_live_voice_open);
                } else {
                    voiceControl.setImageResource(R.drawable.cw_live_voice_close);
                    VoiceUtil.stopVoice();
                }
            }
        });

        int tempFacing = mConfig.getFacing();
        // Only a back-facing setting is pushed to the camera view; for any other value the view
        // keeps its own facing.
        if (Camera.CameraInfo.CAMERA_FACING_BACK == tempFacing) {
            cwCameraView.setFacing(tempFacing);
        }

        // 如果是山东版本，需要替换部分资源
        if (VersionUtil.isShanDongVersion()) {
            resetViewColor(actionBarView, contentView);
        }
    }

    /**
     * 重置显示内容的颜色
     */
    private void resetViewColor(View actionBarView, View contentView) {
        int blackColor = getResources().getColor(R.color.cw_black);
        ImageView left = actionBarView.findViewById(R.id.cw_action_bar_left_image);
        left.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);
        ImageView right = actionBarView.findViewById(R.id.cw_action_bar_right_image);
        right.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);

        TextView title = actionBarView.findViewById(R.id.cw_action_bar_title);
        title.setTextColor(blackColor);

        ImageView back = contentView.findViewById(R.id.cw_live_back);
        back.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);
        ImageView cameraSwitch = contentView.findViewById(R.id.cw_live_camera_switch);
        cameraSwitch.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Flips facing in both config and the camera view; any value other than back becomes front. It
     * then calls tryAgain so detection starts over with the new camera.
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

    /**
     * Returns at once while the dialog is open, so a second error neither replaces the shown text
     * nor swaps the click listener. Several codes share a message, and any code not listed falls
     * to the generic tips text.
     */
    private void showTipsDialog(final int errorCode) {
        if (liveTimeOutDialog.isShowing()) {
            return;
        }
        switch (errorCode) {
            case 700:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_no_face);
                break;
            case 714:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_initerr);
                break;
            case 707:
            case 708:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_result_fail);
                break;
            case 702:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_change_face);
                break;
            case 703:
                liveDialogTitle.setText(R.string.cw_live_tips_dialog_timeout);
                liveDialogContent.setText(R.string.cw_live_tips_dialog_tips);
                break;
            case 705:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_action_restart_live);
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
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_action_not_standard_2);
                break;
            default:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_dialog_tips);
                break;
        }
        // Reset on every call, so the buttons act on the errorCode of the latest shown dialog.
        liveTimeOutDialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, int id) {
                // errorInfo starts with the dialog's errorCode, but the retry path overwrites it
                // with 744 before handing it to the retry callback.
                ErrorInfo errorInfo = new ErrorInfo(errorCode);
                if (id == R.id.cw_live_cancel) {
                    // Cancel finishes the activity first and then reports 743 to the front detect
                    // callback, if one is set.
                    finishActivity();
                    if (mConfig.getFrontDetectCallback() != null) {
                        mConfig.getFrontDetectCallback().onLivenessCancel(743);
                    }
                } else if (id == R.id.cw_live_restart) {
                    // For 714 the dialog stays open while the retry runs; every other code
                    // dismisses it first.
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
        // Texts and listener are still updated when the activity is gone or finishing; only the
        // show call is skipped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            liveTimeOutDialog.show(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the step animation and closes the dialog so neither outlives the fragment's view.
        if (actionAnimation != null && actionAnimation.isRunning()) {
            actionAnimation.stop();
        }
        if (liveTimeOutDialog != null && liveTimeOutDialog.isShowing()) {
            liveTimeOutDialog.dismiss();
        }
    }

    @Override
    public ColorInfo getDefaultColor() {
        // The default is white with a three-zero array and the white round mask drawable.
        return new ColorInfo(
                Color.parseColor("#ffffff"), new int[]{0, 0, 0},
                R.drawable.cw_live_round_mask_white);
    }

    @Override
    protected void setBgcColor(int index) {
        super.setBgcColor(index);
        // Uses the entry at index in the base class's colorInfos for both the ring color and the
        // mask drawn on older Android versions, so index must be within that list.
        roundMaskView.setRoundColor(colorInfos.get(index).getDefaultColor());
        cwCameraView.setLowAndroidVersionMask(colorInfos.get(index).getLowVersionColor(),
                colorInfos.get(index).getDefaultColor());
    }

    @Override
    protected void startPreviewAnim() {
        super.startPreviewAnim();
        if (showPrepareViewAnim) {
            showPrepareViewAnim = false;
            // Animation 0 plays once, on the first preview; later previews only run the base
            // behaviour.
            roundMaskView.startAnim(0);
        }
    }

    @Override
    protected void adjustPreviewView(Size previewSize, Point point, int orientation) {
        super.adjustPreviewView(previewSize, point, orientation);
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) cwCameraView
                .getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape example with no page width: 1920x1080 gives y = 720, size = 504, height
            // 504 and width 504*640/480 = 672.
            if (mConfig.getPageWidth() == 0) {
                point.y = (int) (point.y / 1.5);
            } else {
                point.y = mConfig.getPageWidth();
            }
            int size = Math.min(point.x, point.y) * 7 / 10;
            previewParams.width = (int) (size * 1.0 * previewSize.getWidth() / previewSize.getHeight());
            previewParams.height = size;

        } else {
            if (mConfig.getPageWidth() == 0) {
                // 屏幕宽高比大于0.8时将预览宽度除以2
                if (point.x * 1.0 / point.y > 0.8) {
                    point.x = point.x / 2;
                } else if (point.x * 1.0 / point.y > 0.6) {
                    // Example: 1200x1920 gives a ratio of 0.625, so x becomes 1090 and size =
                    // 1090*7/10 = 763.
                    point.x = (int) (point.x / 1.1);
                }
            } else {
                point.x = mConfig.getPageWidth();
            }
            int size = Math.min(point.x, point.y) * 7 / 10;
            previewParams.width = size;
            previewParams.height = (int) (size * 1.0 * previewSize.getWidth() / previewSize.getHeight());
        }
        // The same LayoutParams object is given to the preview, the round mask and the mask image,
        // so all three share one size.
        cwCameraView.setLayoutParams(previewParams);
        roundMaskView.setLayoutParams(previewParams);
        cwCameraView.roundPreview(R.drawable.cw_live_round_mask, R.color.cw_black, null);
        mIvMask.setLayoutParams(previewParams);
    }

    @Override
    protected void setMaxProgress(int maxProgress) {
        super.setMaxProgress(maxProgress);
        // Kept locally because updateProgressBar compares each tick against half of it.
        this.maxProgress = maxProgress;
    }

    /**
     * Once progress is at or below half of maxProgress, the timeout text turns big. For a max of
     * 20 this happens from 10 onward. The one-time prompt voice then plays at most once per step.
     */
    @Override
    protected void updateProgressBar(int progress) {
        super.updateProgressBar(progress);
        boolean showPlayAgain = false;
        if (progress <= (maxProgress / 2)) {
            timeoutTextView.setTextColor(cwLiveUiConfig.getTimeoutTextBigColor());
            timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    cwLiveUiConfig.getTimeoutBigTextSize());
            showPlayAgain = true;
        } else {
            timeoutTextView.setTextColor(cwLiveUiConfig.getTimeoutTextNormalColor());
            timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    cwLiveUiConfig.getTimeoutNormalTextSize());
        }
        // Renders the remaining count followed by an S, such as 15S.
        timeoutTextView.setText(String.format(Locale.CHINA, "%dS", progress));
        int currentAction = getCurrentAction();
        // No prompt during the prepare and light steps; head shake passes this check and sets the
        // flag but plays nothing.
        if (currentAction != IFaceAction.LIVE_PREPARE_T && currentAction != IFaceAction.LIVE_LIGHT_T
                && showPlayAgain
                && !isPlayedAgainVoice && mConfig.isPlaySound()) {
            isPlayedAgainVoice = true;
            if (currentAction == IFaceAction.LIVE_MOUTH_OPEN_T) {
                VoiceUtil.playVoice(getContext(), R.raw.open_widely);
            } else if (currentAction != IFaceAction.LIVE_HEAD_SHAKE_T) {
                VoiceUtil.playVoice(getContext(), R.raw.again);
            }
        }
    }

    @Override
    protected void dismissProgress(int visibility) {
        super.dismissProgress(visibility);
        // The timeout counter is hidden or shown together with the base progress view.
        timeoutTextView.setVisibility(visibility);
    }

    /**
     * Returns true once the failure should end the session: when only one action group is
     * configured, unless the timeout or error dialog takes the failure (it then reports it and
     * returns false), otherwise when the remaining group count reaches zero. With a count of 3, the
     * first two failures return false and restart detection, and the third returns true. A 705
     * failure decrements the count without restarting here.
     */
    @Override
    protected boolean dispatchFail(int errorCode, int responseCode) {
        if (mConfig.getActionGroupCount() == 1) {
            // Only 703 with the timeout dialog enabled, or an intercepted code when the error
            // dialog is on, is sent to the dialog; the failure callback then runs from the handler
            // message.
            if ((errorCode == 703 && mConfig.isShowTimeoutDialog())
                    || (mConfig.isErrorDialog() && mConfig.getInterceptErrorCode().contains(errorCode))) {
                handler.obtainMessage(MESSAGE_SHOW_TIPS_DIALOG, errorCode, responseCode).sendToTarget();
                return false;
            }
            return true;
        }
        // With several groups, the failure clears the interrupted flag before detection is
        // restarted.
        isInterruptedLive = false;
        if (errorCode != 705) {
            restartActionDetect();
        }
        actionGroupCount--;
        if (actionGroupCount == 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void updateStepView(int action) {
        super.updateStepView(action);
        Context context = getContext();
        // Returns before touching any view or string when the fragment is detached.
        if (context == null) {
            return;
        }
        isPlayedAgainVoice = false;
        // With arrows off, the ring tip is cleared up front; the cases below clear it again in
        // their else branches.
        if (!mConfig.isShowArrow()) {
            roundMaskView.setTipsMessage("");
        }
        switch (action) {
            // The prepare step never sets tipsImageView visible, so it relies on the view's
            // current visibility.
            case IFaceAction.LIVE_PREPARE_T:
                tipsImageView.setImageResource(R.drawable.cw_live_head_default);
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_ready));
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_not_center));
                }
                break;
            case IFaceAction.LIVE_LIGHT_T:
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_not_center));
                }
                // setCurrentText swaps the text without the switcher animation that setText uses,
                // then the flash stage is started.
                tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_action_ready));
                tipsImageView.setImageResource(R.drawable.cw_live_head_default);
                startFlashLive();
                break;
            case IFaceAction.LIVE_HEAD_LEFT_T:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_left));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_left_anim);
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_left), true,
                            false);
                } else {
                    roundMaskView.setTipsMessage("");
                }
                break;
            case IFaceAction.LIVE_HEAD_RIGHT_T:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_right));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_right_anim);
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_right),
                            false, true);
                } else {
                    roundMaskView.setTipsMessage("");
                }
                break;
            case IFaceAction.LIVE_EYE_BLINK_T:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_blink_eye));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_eye_anim);
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_action_blink_eye));
                } else {
                    roundMaskView.setTipsMessage("");
                }
                break;
            case IFaceAction.LIVE_MOUTH_OPEN_T:
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_action_open_mouth));
                } else {
                    roundMaskView.setTipsMessage("");
                }
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_open_mouth));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_mouth_anim);
                break;
            case IFaceAction.LIVE_HEAD_UP_T:
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_up_down));
                } else {
                    roundMaskView.setTipsMessage("");
                }
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_up_down));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_up_down_anim);
                break;
            case IFaceAction.LIVE_FACE_MOVE_T:
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(
                            getString(R.string.cw_live_action_phone_forward_backward));
                } else {
                    roundMaskView.setTipsMessage("");
                }
                tipsTextSwitcher
                        .setText(getString(R.string.cw_live_action_phone_forward_backward));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_forward_backward_anim);
                break;
            case IFaceAction.LIVE_HEAD_SHAKE_T:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_shake));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_shake_anim);
                if (mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_shake),
                            false, false);
                } else {
                    roundMaskView.setTipsMessage("");
                }
                break;
            default:
                break;
        }
        // Stops the previous step's animation before taking the new drawable, so only the current
        // step animates.
        try {
            if (actionAnimation != null && actionAnimation.isRunning()) {
                actionAnimation.stop();
            }
            actionAnimation = (AnimationDrawable) tipsImageView.getDrawable();
            actionAnimation.start();
        } catch (Exception e) {
            // ignored: the current drawable may not be an AnimationDrawable
        }
    }

    @Override
    protected void startGreenCircle() {
        // Animation 1 of the round mask; the prepare and hack states use 0 and 2.
        roundMaskView.startAnim(1);
    }

    @Override
    protected void updateTipsView(int ret, int level) {
        super.updateTipsView(ret, level);
        // Maps each code to a ring tip; codes sharing a case share a tip. Code 1 clears the tip,
        // and codes not listed leave the current one.
        switch (ret) {
            case 4:
            case 8:
            case 9:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_not_center));
                break;
            case 2:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_too_far));
                break;
            case 3:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_too_close));
                break;
            case 5:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_not_stable));
                break;
            case 6:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_too_dark));
                break;
            case 7:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_too_bright));
                break;
            case 701:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_muliple_face));
                break;
            case 10:
            case 15:
            case 16:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_occlusion));
                break;
            case 23:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_needs_head_down));
                break;
            case 24:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_needs_head_up));
                break;
            case 21:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_needs_head_right));
                break;
            case 22:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_needs_head_left));
                break;
            case 1:
                roundMaskView.setTipsMessage("");
                break;
            case 0:
                // Code 0 clears the tip when arrows are off; otherwise it restores the current
                // action's tip, except during prepare, where the tip is left as it is.
                if (!mConfig.isShowArrow()) {
                    roundMaskView.setTipsMessage("");
                    break;
                }
                int currentAction = getCurrentAction();
                if (currentAction == IFaceAction.LIVE_PREPARE_T) {
                    break;
                }
                setTipsMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Restores the ring tip for the current action. The first flag is true only for head left and
     * the second only for head right, matching updateStepView. Unlike updateStepView, it also
     * handles head down.
     */
    public void setTipsMessage() {
        int currentAction = getCurrentAction();
        switch (currentAction) {
            case IFaceAction.LIVE_HEAD_RIGHT_T:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_right), false,
                        true);
                break;
            case IFaceAction.LIVE_HEAD_LEFT_T:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_left), true,
                        false);
                break;
            case IFaceAction.LIVE_EYE_BLINK_T:
                roundMaskView
                        .setTipsMessage(getString(R.string.cw_live_action_blink_eye), false, false);
                break;
            case IFaceAction.LIVE_MOUTH_OPEN_T:
                roundMaskView
                        .setTipsMessage(getString(R.string.cw_live_action_open_mouth), false,
                                false);
                break;
            case IFaceAction.LIVE_HEAD_SHAKE_T:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_shake), false,
                        false);
                break;
            case IFaceAction.LIVE_FACE_MOVE_T:
                roundMaskView
                        .setTipsMessage(getString(R.string.cw_live_action_phone_forward_backward),
                                false, false);
                break;
            case IFaceAction.LIVE_HEAD_UP_T:
            case IFaceAction.LIVE_HEAD_DOWN_T:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_action_head_up_down), false,
                        false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void startTipsVoice(int ret) {
        super.startTipsVoice(ret);
        // Nothing plays when sound is off or the session is marked interrupted; the base method is
        // still called first.
        if (!mConfig.isPlaySound() || isInterruptedLive) {
            return;
        }
        switch (ret) {
            case IFaceAction.LIVE_PREPARE_T:
                VoiceUtil.playVoice(getContext(), R.raw.main);
                break;
            case IFaceAction.LIVE_HEAD_LEFT_T:
                VoiceUtil.playVoice(getContext(), R.raw.live_left);
                break;
            case IFaceAction.LIVE_HEAD_RIGHT_T:
                VoiceUtil.playVoice(getContext(), R.raw.live_right);
                break;
            case VOICE_TYPE_PASS:
                // The pass sound is skipped during the prepare step and when config disables a
                // voice after a finished action.
                if (getCurrentAction() == IFaceAction.LIVE_PREPARE_T
                        || !mConfig.isActionDonePlayVoice()) {
                    break;
                }
                VoiceUtil.playVoice(getContext(), R.raw.good);
                break;
            case IFaceAction.LIVE_EYE_BLINK_T:
                VoiceUtil.playVoice(getContext(), R.raw.live_eye);
                break;
            case IFaceAction.LIVE_MOUTH_OPEN_T:
                VoiceUtil.playVoice(getContext(), R.raw.live_mouth);
                break;
            case IFaceAction.LIVE_HEAD_UP_T:
            case IFaceAction.LIVE_HEAD_DOWN_T:
                VoiceUtil.playVoice(getContext(), R.raw.live_up_down);
                break;
            case IFaceAction.LIVE_HEAD_SHAKE_T:
                VoiceUtil.playVoice(getContext(), R.raw.live_shake);
                break;
            case IFaceAction.LIVE_FACE_MOVE_T:
                VoiceUtil.playVoice(getContext(), R.raw.live_forward_backward);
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
        super.showHackDialog();
        // Stops the action animation, switches the ring to animation 2, starts the rotating
        // process tips after one period with a counter of 0, and posts the message that shows the
        // mask image right away.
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
        // Undoes showHackDialog: stops the ring animation, hides the mask image, and drops any
        // pending rotating tip so the loop ends.
        roundMaskView.stopAnim();
        handler.sendEmptyMessage(MESSAGE_MASK_GONE);
        handler.removeMessages(MESSAGE_UPDATE_TIPS_TEXT);
    }

    @Override
    protected void dispatchHandleMessage(Message msg) {
        super.dispatchHandleMessage(msg);
        switch (msg.what) {
            case MESSAGE_UPDATE_TIPS_TEXT:
                // Each tick hides the timeout counter, so it stays hidden while the tips rotate.
                timeoutTextView.setVisibility(View.GONE);
                // The counter cycles the three process tips; for example arg1 = 4 gives 4 % 3 = 1,
                // which picks process_2.
                int arg = msg.arg1 % 3;
                if (arg == 0) {
                    tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_process_1));
                } else if (arg == 1) {
                    tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_process_2));
                } else {
                    tipsTextSwitcher.setCurrentText(getString(R.string.cw_live_tips_process_3));
                }
                // This message reschedules itself every UPDATE_TIPS_PERIOD. It only stops when
                // MESSAGE_UPDATE_TIPS_TEXT is removed from the handler, as dismissHackDialog and
                // tryAgain do.
                Message mess = handler.obtainMessage(MESSAGE_UPDATE_TIPS_TEXT, ++msg.arg1, 0);
                handler.sendMessageDelayed(mess, UPDATE_TIPS_PERIOD);
                break;
            case MESSAGE_SHOW_TIPS_DIALOG:
                // Runs on the handler for failures that dispatchFail routed to the dialog: it
                // reports the error and response codes, then shows the dialog for that error code.
                doFailCallback(msg.arg1, msg.arg2);
                showTipsDialog(msg.arg1);
                break;
            case MESSAGE_UPDATE_VIEW_DETECT_END:
                // Shown only when config enables the mask image; MESSAGE_MASK_GONE always hides
                // it.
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

    /**
     * 跳转到结果页面
     */
    @Override
    protected void start2ResultPage(int response) {
        super.start2ResultPage(response);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A response of 618 is checked against the success-page flag and any other response
        // against the fail-page flag. When the matching flag is off, the activity just finishes;
        // otherwise the result activity starts with the front-hack flag and best face, and then
        // this activity finishes.
        if (response == 618 && !mConfig.isShowSuccessResultPage()) {
            activity.finish();
            return;
        } else if (response != 618 && !mConfig.isShowFailResultPage()) {
            activity.finish();
            return;
        }
        LiveResultActivity.start2LiveFrontResultActivity(activity, response, mConfig.isFrontHack(),
                getBestFace());
        activity.finish();
    }

    /**
     * Inner class, so it reaches this fragment's config and tryAgain; registered in onAttach and
     * removed in onDetach.
     */
    public class LiveAntiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "actions" extra becomes the config's platform action sequence, and detection
            // restarts so the new sequence is used.
            String platformActionSequence = intent.getStringExtra("actions");
            LoggerUtil.d(
                    "CwLiveFragment.onReceive 接收到广播结果：  " + platformActionSequence);
            mConfig.platformActionSequence(platformActionSequence);
            tryAgain();
        }
    }


    /**
     * Resets the session for another run: it stops the rotating tips, hides the mask, restores the
     * full action group count and clears the per-run flags before restarting detection. The
     * interrupted flag is cleared only after restartActionDetect returns.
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
    public void onDetach() {
        super.onDetach();
        // Both checks cover a detach with no matching onAttach registration.
        if (localBroadcastManager != null && liveAntiBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(liveAntiBroadcastReceiver);
        }
    }
}
