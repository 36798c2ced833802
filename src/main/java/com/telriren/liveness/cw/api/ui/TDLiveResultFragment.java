/*
 * Shows the screen that follows a liveness check, picking a success or failure layout from the
 * integer "result_code" argument. On success it shows a face image, runs a bounce animation and
 * loads a success sound; on failure it loads a sound that depends on the code. Button and
 * back-arrow handlers report an outcome code through the configured ResultPageCallback, then
 * finish the host activity, and the restart path first relaunches the start screen. The
 * MediaPlayer and AnimatorSet are fields so that the click handlers and onDestroyView can stop
 * them.
 */
package com.telriren.liveness.cw.api.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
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

/**
 * 结果页
 * Liveness detection finished page, success or fail
 */

public class TDLiveResultFragment extends CwBaseFragment {
    /**
     * Only created on the success path; held so onDestroyView can end it if it is still running.
     */
    private AnimatorSet animatorSet;
    /**
     * Created in initView; set back to null after every release so that later cleanup never
     * touches a released player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Kept so onResultPageFinish can pass the raw result alongside its own process code.
     */
    private int resultCode;
    private byte[] bestFace;
    /**
     * Also read by onBackPressed to choose between codes 722 and 721.
     */
    private boolean isSuccess;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here; if "result_code" is absent, getInt returns 0 and
        // the failure layout is shown.
        resultCode = getArguments().getInt("result_code");
        bestFace = getArguments().getByteArray("best_face");
        // Only 618 counts as success; any other value, such as 703 or 0, takes the failure layout
        // and branch.
        isSuccess = resultCode == 618;
        View view;

        if(isSuccess){
            view = inflater.inflate(R.layout.td_fragment_live_result_success, container, false);
        }else{
            view = inflater.inflate(R.layout.td_fragment_live_result_fail, container, false);
        }
        initView(isSuccess, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the player here stops any sound that is still playing once the view is gone.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }

    /**
     * Both branches tint their main button from config, wire its click handler and assign
     * mediaPlayer, so the shared start() call at the end has a player to act on.
     */
    private void initView(boolean isSuccess, View view) {
        if (isSuccess) {
            View passButton = view.findViewById(R.id.td_live_result_pass);
            int btnColor = Builder.getCwLiveConfig().getCwBaseUiConfig().getBtnBackColor();
            // A value of -1 means no colour is configured, and the layout's own background is
            // kept.
            if(-1 != btnColor){
                passButton.setBackgroundColor(btnColor);
            }
            passButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Stops the sound before leaving; setting the field to null keeps
                    // onDestroyView from calling stop() on a released player, which MediaPlayer
                    // rejects.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    FragmentActivity activity = getActivity();
                    // If the fragment is already detached, the handler does nothing and no
                    // callback is sent.
                    if (activity == null) {
                        return;
                    }
                    onResultPageFinish(722);
                    activity.finish();
                }
            });

            RoundImageView faceImageView = view.findViewById(R.id.td_live_success_imageview);
            ViewGroup.LayoutParams maskParam = view.findViewById(R.id.td_live_success_mask).getLayoutParams();
            ViewGroup.LayoutParams faceParam = faceImageView.getLayoutParams();
            // Shrinks the face 50 px in each dimension inside the mask, so a 300x300 mask gives a
            // 250x250 face.
            faceParam.width = maskParam.width - 50;
            faceParam.height = maskParam.height - 50;
            faceImageView.setLayoutParams(faceParam);

            byte[] facepic = null;
            // An image set on Builder takes priority over the "best_face" argument bytes.
            if(Builder.serverBestFace != null){
                facepic = Builder.serverBestFace;
            }else{
                facepic = bestFace;
            }
            if (facepic != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(facepic, 0, facepic.length);
                if(bitmap != null){
                    faceImageView.setImageBitmap(bitmap);
                }else{
                    // Bytes that BitmapFactory cannot decode fall back to a plain white drawable,
                    // the same as having no bytes at all.
                    faceImageView.setImageDrawable(getResources().getDrawable(R.color.td_white));
                }
            }else{
                faceImageView.setImageDrawable(getResources().getDrawable(R.color.td_white));
            }

            View circleProgress = view.findViewById(R.id.td_live_success_view);
            animatorSet = new AnimatorSet();
            // Both animators move a float property, whose name comes from decodeBase64Xor, from 0
            // to 1 over 1500 ms on the same view.
            ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(circleProgress, decodeBase64Xor(""), 0, 1f).setDuration(1500);
            ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(circleProgress, decodeBase64Xor(""), 0, 1f).setDuration(1500);

            //设置动画运动的插值器：弹跳插值器
            animatorSet.setInterpolator(new BounceInterpolator());
            //设置动画的播放顺序：层叠效果
            animatorSet.play(firstAnimator).with(secondAnimator);
            animatorSet.start();

            mediaPlayer = MediaPlayer.create(this.getContext(), R.raw.td_success);
        } else {
            View restartButton = view.findViewById(R.id.td_live_restart);
            int btnColor = Builder.getCwLiveConfig().getCwBaseUiConfig().getBtnBackColor();
            if(-1 != btnColor){
                restartButton.setBackgroundColor(btnColor);
            }
            restartButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    onResultPageFinish(720);
                    // Relaunches the start screen in the orientation config asks for, then
                    // finishes this activity so the result page is not left on the back stack.
                    Builder.startActivity(activity,
                            Builder.getCwLiveConfig().isLandscape() ? LiveStartActivityLandscape.class : LiveStartActivity.class);
                    activity.finish();
                }
            });

            // Reads the argument again instead of the resultCode field; the value is the same.
            // Codes 703, 706 and 713 each get their own sound, and every other failure code uses
            // the generic one.
            switch (getArguments().getInt("result_code")) {
                case 703:
                    mediaPlayer = MediaPlayer.create(this.getContext(), R.raw.td_failed_timeout);
                    break;
                case 706:
                    mediaPlayer = MediaPlayer.create(this.getContext(), R.raw.td_verfy_fail);
                    break;
                case 713:
                    mediaPlayer = MediaPlayer.create(this.getContext(), R.raw.td_net_fail);
                    break;
                default:
                    mediaPlayer = MediaPlayer.create(this.getContext(), R.raw.td_failed);
                    break;
            }

            int color = getResources().getColor(R.color.td_black);
            ImageView ivBack = view.findViewById(R.id.td_live_back);
            // SRC_ATOP tints only the icon's non-transparent pixels black.
            ivBack.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            ivBack.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    TDLiveResultFragment.this.onBackPressed();
                }
            });
        }

        // The sound is loaded on both branches, but it plays only when config enables sound.
        if (Builder.getCwLiveConfig().isPlaySound()) {
            mediaPlayer.start();
        }
    }

    /**
     * Does nothing when no callback is set; otherwise it sends the process code (720, 721 or 722)
     * together with the original result code.
     */
    private void onResultPageFinish(int resultProcessCode){
        ResultPageCallback resultPageCallback = Builder.getCwLiveConfig().getResultPageCallback();
        if(resultPageCallback == null){
            return;
        }
        resultPageCallback.onResultPageFinish(resultProcessCode, resultCode);
    }

    @Override
    public void onBackPressed() {
        // The success path reports 722, the same code as the pass button, while the failure path
        // reports 721, which differs from restart's 720.
        super.onBackPressed();
        if(isSuccess){
            onResultPageFinish(722);
        }else{
            onResultPageFinish(721);
        }
    }

    /**
     * Turns each pair of characters into one byte, using each character's index in an alphabet
     * string as a 4-bit value, high nibble first. It XORs the first byte with 63 and every later
     * byte with the previous encoded byte and with mask ^ 125. Returns null if anything throws.
     */
    private static String decodeHexXor(String strIn, int mask) {
        try {

            int lenth = strIn.length() / 2;
            char[] compressedBytes = strIn.toCharArray();
            byte[] uncompressedBytes = new byte[lenth];
            for (int i = 0, j = 0; i < lenth; i++, j += 2) {
                uncompressedBytes[i] = (byte) ("".indexOf(compressedBytes[j]) << 4 | "".indexOf(compressedBytes[j + 1]));
            }
            // With mask 125 this key is 0, so byte i becomes just encoded[i] ^ encoded[i-1].
            byte xor = (byte) (mask ^ 125);
            int len = uncompressedBytes.length;
            uncompressedBytes[0] = (byte) (uncompressedBytes[0] ^ 63);
            byte temp = uncompressedBytes[0];
            for (int i = 1; i < len; i++) {
                byte u = uncompressedBytes[i];
                uncompressedBytes[i] = (byte) (uncompressedBytes[i] ^ temp ^ xor);
                // temp holds the byte as read before XOR, so each step chains on encoded input
                // rather than on decoded output.
                temp = u;
            }
            return new String(uncompressedBytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input and XORs byte i with key byte i % key length, so the key repeats;
     * any exception is swallowed and null is returned.
     */
    private static String decodeBase64Xor(String input) {
        try {

            byte[] base64Decode = Base64.decode(input, Base64.DEFAULT);


            int len = base64Decode.length;
            byte[] target = "fyOuml".getBytes();
            int lent = target.length;

            for (int i = 0; i < len; i++) {
                base64Decode[i] = (byte) (base64Decode[i] ^ target[i % lent]);
            }

            return new String(base64Decode,"utf-8");
        } catch (Exception e) {
        }

        return null;
    }

}
