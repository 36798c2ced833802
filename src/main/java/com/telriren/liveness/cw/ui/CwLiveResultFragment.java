/*
 * Shows the outcome screen after a liveness run, choosing a pass or fail layout from the
 * "result_code" argument and wiring its buttons, animation and sound. onCreateView reads the
 * arguments into fields, inflates one of two layouts and passes it to initView. initView applies
 * the configured button color, builds a MediaPlayer for a sound clip and starts it only when the
 * shared config enables sound. The button handlers, onBackPressed and onDestroyView share the
 * mediaPlayer field and release it, and each exit path reports a type code plus resultCode to the
 * configured ResultPageCallback, if one is set.
 */
package com.telriren.liveness.cw.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.libproject.Builder;
import com.telriren.liveness.cw.libproject.LiveStartActivity;
import com.telriren.liveness.cw.libproject.LiveStartActivityLandscape;
import com.telriren.liveness.cw.libproject.base.CwBaseFragment;
import com.telriren.liveness.cw.libproject.callback.ResultPageCallback;
import com.telriren.liveness.cw.libproject.view.RoundImageView;
import com.telriren.liveness.cw.util.NoDoubleClickListener;

public class CwLiveResultFragment extends CwBaseFragment {

    /**
     * True only when result_code is 618; set in onCreateView and read again by onBackPressed to
     * pick the reported type.
     */
    private boolean isSuccess;
    /**
     * Kept as a field so onDestroyView can end the scale animation if it is still running.
     */
    private AnimatorSet animatorSet;
    /**
     * Passed unchanged as the second argument of every ResultPageCallback call.
     */
    private int resultCode;
    /**
     * Set to null after release so later handlers and onDestroyView skip it instead of touching a
     * released player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Fallback face bytes, used only when Builder.serverBestFace is null.
     */
    private byte[] bestFace;

    private void initView(boolean isSuccess, View view) {
        if (isSuccess) {
            View success = view.findViewById(R.id.cw_live_result_pass);
            int btnBackColor = Builder.getCwLiveConfig().getCwBaseUiConfig().getBtnBackColor();
            // A value of -1 means no custom color, so the layout's own background is kept.
            if (-1 != btnBackColor) {
                success.setBackgroundColor(btnBackColor);
            }
            // Releases the sound, then reports type 722 and closes the activity; if the fragment
            // is already detached, the player is still released but nothing is reported.
            success.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    onResultPageFinish(722);
                    activity.finish();
                }
            });

            RoundImageView imageView = view.findViewById(R.id.cw_live_success_imageview);

            View mask = view.findViewById(R.id.cw_live_success_mask);
            ViewGroup.LayoutParams maskParam = mask.getLayoutParams();
            ViewGroup.LayoutParams imageViewParam = imageView.getLayoutParams();
            // Shrinks the face image by 50 px in each dimension relative to the mask; for example,
            // a 300x300 mask gives a 250x250 image.
            imageViewParam.width = maskParam.width - 50;
            imageViewParam.height = maskParam.height - 50;
            imageView.setLayoutParams(imageViewParam);

            // The server-supplied face takes priority over the argument bytes; if both are null,
            // or the bytes do not decode to a bitmap, a plain white drawable is shown instead.
            byte[] decode = Builder.serverBestFace;
            if (null == decode) {
                decode = bestFace;
            }
            if (null != decode) {
                Bitmap face = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                if (null != face) {
                    imageView.setImageBitmap(face);
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(R.color.cw_white));
                }
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.color.cw_white));
            }
            View success_view = view.findViewById(R.id.cw_live_success_view);
            // Both axes scale from 0 to 1 over 1500 ms at the same time, with a bounce
            // interpolator set on the whole set.
            animatorSet = new AnimatorSet();
            ObjectAnimator success_x = ObjectAnimator.ofFloat(success_view, "scaleX", 0.0f, 1.0f).setDuration(1500);
            ObjectAnimator success_y = ObjectAnimator.ofFloat(success_view, "scaleY", 0.0f, 1.0f).setDuration(1500);
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.play(success_x).with(success_y);
            animatorSet.start();
            // Created here but started only at the end of initView, and only when sound is
            // enabled.
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.success);
        } else {
            View restart = view.findViewById(R.id.cw_live_restart);
            int btnBackColor = Builder.getCwLiveConfig().getCwBaseUiConfig().getBtnBackColor();
            if (-1 != btnBackColor) {
                restart.setBackgroundColor(btnBackColor);
            }
            // Releases the sound, reports type 720, opens the start screen that matches the
            // configured orientation, then finishes the current activity.
            restart.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    //重新开始
                    onResultPageFinish(720);
                    Class clazz;
                    if (Builder.getCwLiveConfig().isLandscape()) {
                        clazz = LiveStartActivityLandscape.class;
                    } else {
                        clazz = LiveStartActivity.class;
                    }
                    Builder.startActivity(activity, clazz);
                    activity.finish();
                }
            });
            // Selects a dedicated clip for 703, 713 and 706; any other failure code falls back to
            // the generic clip.
            int result_code = getArguments().getInt("result_code");
            switch (result_code) {
                case 703:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.failed_timeout);
                    break;
                case 713:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.net_fail);
                    break;
                case 706:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.verfy_fail);
                    break;
                default:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.failed);
                    break;
            }
            // The back icon is tinted black with SRC_ATOP, and tapping it goes through
            // onBackPressed so that the exit is reported.
            int colorBlack = getResources().getColor(R.color.cw_black);
            ImageView back = view.findViewById(R.id.cw_live_back);
            back.setColorFilter(colorBlack, PorterDuff.Mode.SRC_ATOP);
            back.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Both branches assign mediaPlayer above, so this plays whichever clip was chosen.
        if (Builder.getCwLiveConfig().isPlaySound()) {
            mediaPlayer.start();
        }
    }

    /**
     * Does nothing when no callback is configured; type tells which exit path was taken.
     */
    private void onResultPageFinish(int type) {
        ResultPageCallback resultPageCallback = Builder.getCwLiveConfig().getResultPageCallback();
        if (resultPageCallback == null) {
            return;
        }
        resultPageCallback.onResultPageFinish(type, resultCode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle; a missing "result_code" reads as
        // 0, which takes the failure path.
        resultCode = getArguments().getInt("result_code");

        bestFace = getArguments().getByteArray("best_face");

        isSuccess = resultCode == 618;
        View view;
        if (isSuccess) {
            view = inflater.inflate(R.layout.cw_fragment_live_result_success, container, false);
        } else {
            view = inflater.inflate(R.layout.cw_fragment_live_result_fail, container, false);
        }
        initView(isSuccess, view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player when the view goes away without a button press.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // end() jumps the animators to their final values rather than leaving them mid-bounce.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports 722 on pass, matching the pass button, and 721 on failure, distinct from the
        // restart button's 720.
        if (isSuccess) {
            onResultPageFinish(722);
        } else {
            onResultPageFinish(721);
        }
    }
}
