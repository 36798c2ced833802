/*
 * Builds, in code, a layered capture screen over a camera preview. The layers are added in this
 * order: the preview inset by 26dp, a stage banner, an oval guide, a full-frame result image, the
 * text prompt, an opaque mask with a circular hole, a ring of progress dots and a verification
 * view. Views added later draw on top of earlier ones. Callers start frames with startCamera,
 * drive the dot ring with setProgress, and call verifying to freeze the last preview frame behind
 * the verification view. getHollowedOutRect maps the mask's hole into preview coordinates, and the
 * prompt text and its banner are kept at the same visibility.
 */
package com.telriren.liveness.cw.st.widget.finder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.st.widget.camera.SenseCamera;
import com.telriren.liveness.cw.st.widget.camera.SenseCameraPreview;
import com.telriren.liveness.cw.st.widget.finder.childs.DotCircularProgressView;
import com.telriren.liveness.cw.st.widget.finder.childs.HollowedOutDetectingView;
import com.telriren.liveness.cw.st.widget.finder.childs.PostingView;
import com.telriren.liveness.cw.st.widget.finder.childs.VerifyView;

import java.io.IOException;

/**
 * Face finder: Display preview, detect face ocs, and load related prompts.
 */
public class FaceFinderView extends ConstraintLayout {
    /**
     * Source of frames: verifying() snapshots it and getHollowedOutRect() converts the hole
     * rectangle into its coordinates.
     */
    private SenseCameraPreview mSenseCameraPreview;
    /**
     * The mask that covers everything under it except a circle; its hole rectangle is what
     * getHollowedOutRect() maps.
     */
    private HollowedOutDetectingView mHollowedOutDetectingView;
    private PostingView mPostingView;
    private DotCircularProgressView mDotCircularProgressView;
    /**
     * Banner drawn behind mStage; its visibility is made to follow mStage's through the override
     * in createView, setStageVisibility and onAttachedToWindow.
     */
    private View mStageBackground;
    private TextView mStage;
    /**
     * Holds the frozen frame shown by verifying(); it stays GONE until then.
     */
    private ImageView mResultPreview;
    private VerifyView mVerifyView;

    /**
     * Every constructor builds the whole child tree immediately, so all fields are non-null once
     * construction returns.
     */
    public FaceFinderView(@NonNull Context context) {
        super(context);
        createView();
    }

    public FaceFinderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public FaceFinderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    /**
     * Order matters twice here: ids are set before later layout params refer to them, and the add
     * order sets the stacking, so the mask covers the preview and result image while the dot ring
     * and verify view are drawn above the mask.
     */
    private void createView() {
        //初始化camerapreview
        mSenseCameraPreview = new SenseCameraPreview(getContext());
        mSenseCameraPreview.setId(R.id.td_senseCameraPreview);
        // MATCH_PARENT with a 26dp margin on every side; at a density of 2.0 each margin is 52px.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = dpToPx(getContext(), 26);
        // A constraint target of 0 is the parent id in ConstraintLayout, so all four edges pin to
        // this layout.
        params.leftToLeft = 0;
        params.topToTop = 0;
        params.rightToRight = 0;
        params.bottomToBottom = 0;
        params.setMargins(margin, margin, margin, margin);
        addView(mSenseCameraPreview, params);

        mStageBackground = new View(getContext());
        mStageBackground.setId(R.id.stageBackground);
        mStageBackground.setBackgroundColor(Color.parseColor(decodeBase64Xor("")));
        // Width 0 means match constraints, so the banner stretches between the preview's left and
        // right edges; its height is a fixed 80dp and it sits 16dp below this layout's top.
        ConstraintLayout.LayoutParams stageBackgroundParams = new ConstraintLayout.LayoutParams(
                0, dpToPx(getContext(), 80));
        stageBackgroundParams.leftToLeft = R.id.td_senseCameraPreview;
        stageBackgroundParams.topToTop = 0;
        stageBackgroundParams.rightToRight = R.id.td_senseCameraPreview;
        int margin16 = dpToPx(getContext(), 16);
        stageBackgroundParams.setMargins(0, margin16, 0, 0);
        addView(mStageBackground, stageBackgroundParams);

        mPostingView = new PostingView(getContext());
        mPostingView.setId(R.id.td_postingView);
        // Same size and 26dp margins as the preview, so the oval guide is laid out over the camera
        // image.
        params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftToLeft = R.id.td_senseCameraPreview;
        params.topToTop = R.id.td_senseCameraPreview;
        params.rightToRight = R.id.td_senseCameraPreview;
        params.bottomToBottom= R.id.td_senseCameraPreview;
        params.setMargins(margin, margin, margin, margin);
        addView(mPostingView, params);

        // The override copies every visibility change of the prompt onto mStageBackground, so
        // showing or hiding the text also shows or hides its banner; the changedView == this check
        // ignores changes that come from an ancestor.
        mStage = new AppCompatTextView(getContext()) {
            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                if (null != mStageBackground && changedView == this) {
                    mStageBackground.setVisibility(visibility);
                }
            }
        };
        mStage.setId(R.id.stage);
        mStage.setTextColor(Color.WHITE);
        mStage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mStage.setTypeface(null, Typeface.BOLD);
        mStage.setGravity(Gravity.CENTER);
        mStage.setSingleLine(false);
        mStage.setMaxLines(2);
        int paddingHorizontal = dpToPx(getContext(), 15);
        mStage.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        // Width 0 stretches the text between the banner's edges; the 45dp top margin puts it in
        // the lower part of the 80dp banner, and 16dp margins plus 15dp padding keep it off the
        // sides, with at most two lines.
        ConstraintLayout.LayoutParams textStageParams = new ConstraintLayout.LayoutParams(
                0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        textStageParams.leftToLeft = R.id.stageBackground;
        textStageParams.topToTop = R.id.stageBackground;
        textStageParams.rightToRight = R.id.stageBackground;
        textStageParams.setMargins(margin16, dpToPx(getContext(), 45), margin16, 0);
        addView(mStage, textStageParams);
        // Hiding the text here also hides the banner through the override above.
        mStage.setVisibility(View.GONE);

        mResultPreview = new ImageView(getContext());
        mResultPreview.setBackgroundColor(Color.parseColor(decodeBase64Xor("")));
        mResultPreview.setId(R.id.td_resultPreview);
        // CENTER_CROP fills the frame with the captured bitmap without distorting it, cropping
        // whatever overflows.
        mResultPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftToLeft = R.id.td_senseCameraPreview;
        params.topToTop = R.id.td_senseCameraPreview;
        params.rightToRight = R.id.td_senseCameraPreview;
        params.bottomToBottom= R.id.td_senseCameraPreview;
        addView(mResultPreview, params);
        mResultPreview.setVisibility(View.GONE);

        //初始化HollowedOutDetectingView
        mHollowedOutDetectingView = new HollowedOutDetectingView(getContext());
        // The 26dp padding matches the preview's 26dp inset, so the hole that buildPath sizes from
        // the padded area has the same diameter as the preview's shorter side.
        int margin1 = dpToPx(getContext(), 26);
        //在dotCircularProgressView上已经根据外部圆留出了边距，这里需要把圆变小再show dot
        mHollowedOutDetectingView.setPadding(margin1,margin1,margin1,margin1);
        mHollowedOutDetectingView.setId(R.id.td_hollowedOutDetectingView);
        params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftToLeft = 0;
        params.topToTop = 0;
        params.rightToRight = 0;
        params.bottomToBottom = 0;
        addView(mHollowedOutDetectingView, params);
        // setBackgroundColor is overridden in the mask view to set the fill drawn around the hole,
        // not a View background; changeColor replaces it later.
        mHollowedOutDetectingView.setBackgroundColor(getResources().getColor(R.color.td_background));

        mDotCircularProgressView = new DotCircularProgressView(getContext());
        mDotCircularProgressView.setId(R.id.td_dotCircularProgressView);
        params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //dotCircularProgressView完全填充HollowedOutDetectingView，其默认是一个镂空的圈，圈中留有小一点的相机显示圈
        params.leftToLeft = 0;
        params.topToTop = 0;
        params.rightToRight = 0;
        params.bottomToBottom = 0;
        addView(mDotCircularProgressView, params);
        // Kept GONE until the first setProgress call makes it visible.
        mDotCircularProgressView.setVisibility(View.GONE);

        mVerifyView = new VerifyView(getContext());
        mVerifyView.setId(R.id.td_verifyView);
        params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftToLeft = 0;
        params.topToTop = 0;
        params.rightToRight = 0;
        params.bottomToBottom = 0;
        int margin8 = dpToPx(getContext(), 8);
        mVerifyView.setPadding(margin8, margin8, margin8
                , margin8);
        addView(mVerifyView, params);
        // Stays hidden until verifying() shows it on top of the frozen frame.
        mVerifyView.setVisibility(View.GONE);
    }

    /**
     * Set the progress of video recording
     *
     * @param progress The progress of video recording ([0,100])
     */
    public void setProgress(int progress) {
        // Each call makes the ring visible, so the first progress update reveals it; the dots then
        // animate toward the value rather than jumping to it.
        mDotCircularProgressView.setVisibility(VISIBLE);
        mDotCircularProgressView.setProgress(progress);
    }

    /**
     * Same as setProgress(int), with the listener told when the animation reaches the value,
     * unless a newer setProgress call cancels it first.
     */
    public void setProgress(int progress, DotCircularProgressView.OnProgressAnimatorListener listener) {
        mDotCircularProgressView.setVisibility(VISIBLE);
        mDotCircularProgressView.setProgress(progress, listener);
    }

    /**
     * Any failure while taking the snapshot is caught and ignored, so the ring is still hidden and
     * the verify view still shown; a null bitmap leaves the result image hidden and the live
     * preview visible underneath.
     */
    public void verifying() {
        try {
            Bitmap bitmap = mSenseCameraPreview.getCameraDrawingCache(true);
            if (bitmap != null) {
                mResultPreview.setImageBitmap(bitmap);
                mResultPreview.setVisibility(VISIBLE);
            }
        } catch (Throwable th) {
            //ignore
        }
        // INVISIBLE, not GONE, keeps the ring's place in the layout while it is hidden.
        mDotCircularProgressView.setVisibility(INVISIBLE);
        mVerifyView.setVisibility(VISIBLE);
    }

    /**
     * The cast truncates toward zero: 26dp at a density of 2.75 gives 71.5, returned as 71.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * @param camera The camera whose frames are shown in the preview
     */
    public void startCamera(SenseCamera camera) throws IOException {
        // Any IOException from starting the preview reaches the caller.
        mSenseCameraPreview.start(camera);
    }

    /**
     * Get the rectangle of the mask
     *
     * @return the mask rectangle in camera preview coordinates
     */
    public Rect getHollowedOutRect() {
        //Map the rectangle on the view to the rectangle on the picture, determine the rectangle of the mask to intercept
        return mSenseCameraPreview.convertViewRectToCameraPreview(mHollowedOutDetectingView.getHollowedOutRect());
    }

    /**
     * Show or hide the oval guide drawn over the preview
     */
    public void setPostingViewVisibility(int visibility) {
        // Only the oval guide is affected; the mask, dots and prompt keep their state.
        mPostingView.setVisibility(visibility);
    }

    /**
     * The mask redraws with the new fill around the hole, replacing the td_background color set in
     * createView.
     */
    public void changeColor(int color) {
        mHollowedOutDetectingView.setBackgroundColor(color);
    }


    /**
     * Callers set the prompt text through this view; changing its visibility also changes the
     * banner through the override in createView.
     */
    public TextView getStage() {
        return mStage;
    }


    /**
     * The banner is set directly as well, which matters when the text already has the requested
     * visibility and so no change callback fires to resync the banner.
     */
    public void setStageVisibility(int visibility) {
        if (mStage != null) {
            mStage.setVisibility(visibility);
        }
        if (mStageBackground != null) {
            mStageBackground.setVisibility(visibility);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On attach the banner takes the text's current visibility, so they match even if either
        // was changed separately while detached.
        if (mStage != null && mStageBackground != null) {
            mStageBackground.setVisibility(mStage.getVisibility());
        }
    }

    private static String decodeWithKey(String mi, int k) {
        try {
            int halfLen = mi.length() / 2;
            char[] chars = mi.toCharArray();

            byte[] ci = new byte[halfLen];
            String biMi = "";
            for (int i = 0; i < halfLen; i++) {
                int pos = i * 2;
                ci[i] = (byte) ((biMi.indexOf(chars[pos]) << 4) | (biMi.indexOf(chars[pos + 1])));
            }
            byte xori = (byte) (k ^ 0x56);
            int len = ci.length;
            ci[0] ^= 0x3C;
            // each byte is xored with the previous byte as it was before decoding
            byte prev = ci[0];
            for (int i = 1; i < len; i++) {
                byte cur = ci[i];
                ci[i] = (byte) (ci[i] ^ prev ^ xori);
                prev = cur;
            }
            return new String(ci, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private static String decodeBase64Xor(String mi) {

        try {
            byte[] cis = Base64.decode(mi, Base64.DEFAULT);
            int cisLen = cis.length;
            byte[] keys = ("").getBytes();
            int keyLen = keys.length;
            for (int i = 0; i < cisLen; i++) {
                cis[i] = (byte) (cis[i] ^ keys[i % keyLen]);
            }
            String m = new String(cis, "");
            return m;
        } catch (Exception e) {
            return null;
        }
    }

}
