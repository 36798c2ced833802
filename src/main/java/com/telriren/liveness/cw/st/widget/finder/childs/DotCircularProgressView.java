/*
 * Draws 90 dots spaced evenly around a circle as a progress ring, starting at the top and running
 * clockwise. Dots up to the progress are opaque, and a larger dot marks the leading edge.
 * setProgress starts a 500 ms linear animation from the previous target to the new one. Each frame
 * stores the interim value in mAnimatorProgress and invalidates, and onDraw reads only that value.
 * An optional listener is told only when an animation runs to its end.
 */
package com.telriren.liveness.cw.st.widget.finder.childs;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Use this attribute [progress] to determine the number of indicators that need to be filled.
 */
public class DotCircularProgressView extends View {
    private final int DURATION = 500;
    private final Paint mSelectedPaint = new Paint();
    private final Paint mPaint = new Paint();
    //盘外小点色值
    private final int mColor = 9934743;

    //盘外小点透明度
    private final int mAlpha = 63;
    //当前盘外小点滑动到的色值
    private final int mSelectedColor = 9934743;
    //当前盘外小点滑动到点的透明度
    private final int mSelectedAlpha = 255;
    /**
     * Radii in raw pixels, not dp: 6 for ordinary dots and 10 for the leading dot.
     */
    private final int mDotRadius = 6;
    private final int mSelectDotRadius = 10;
    //半径缩放比例
    private final float mRadiusChangeRate = 0.5f;
    //实际保存的进度
    private int mCurrentProgress = 0;
    /**
     * The value onDraw renders; it changes on every animation frame, while mCurrentProgress
     * already holds the target.
     */
    private int mAnimatorProgress = 0;

    public DotCircularProgressView(Context context) {
        super(context);
        init();
    }

    public DotCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSelectedPaint.setColor(mSelectedColor);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        setProgress(progress, null);
    }

    public void setProgress(int progress, OnProgressAnimatorListener progressAnimatorListener) {
        startAnimator(progress, progressAnimatorListener);
    }

    /**
     * 360 / 90 leaves exactly 4 degrees between neighbouring dots.
     */
    private static final int DOT_COUNT = 90;
    private static final int TRANSITION_DOT_COUNT = 5;
    private ValueAnimator animator;
    private final TimeInterpolator timeInterpolator = new LinearInterpolator();

    /**
     * Animates the drawn progress from the last set value to the given one; the listener hears
     * only an animation that reached it, not one cancelled by a newer value.
     */
    private void startAnimator(int progress, final OnProgressAnimatorListener progressAnimatorListener) {
        // Cancelling sets that run's canceled flag, so its listener is not told and its updates
        // stop.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // The start is the previous target, not the value currently drawn: setProgress(40) and
        // then setProgress(80) 100 ms later animates 40 to 80, although only about 8 had been
        // drawn.
        animator = ValueAnimator.ofInt(mCurrentProgress, progress).setDuration(DURATION);
        mCurrentProgress = progress;
        animator.setInterpolator(timeInterpolator);
        animator.addListener(new Animator.AnimatorListener() {
            // Each animation gets its own listener instance, so the flag belongs to one run only.
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator calls onAnimationEnd after onAnimationCancel as well, so this flag
                // is what keeps cancelled runs from reaching the listener.
                if (!canceled && null != progressAnimatorListener) {
                    progressAnimatorListener.onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimatorProgress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAlpha(255);
        mSelectedPaint.setAlpha(mSelectedAlpha);
        int countFull = DOT_COUNT;
        // Maps 0 to 100 onto 0 to 90 dots with truncation: 50 gives 45, 99 gives 89 and 100 gives
        // 90.
        int selected = (int) (mAnimatorProgress / 100.0 * countFull);
        // Taking 20px off the shorter side leaves a 10px margin, so a leading dot of radius 10 on
        // the circle just touches the edge of the view.
        int radius = (Math.min(getWidth(), getHeight()) - 20) / 2;

        Point center = new Point(getWidth() / 2, getHeight() / 2);
        int angleStep = 360 / countFull;
        int x;
        int y;
        for (int i = 0; i < countFull; i++) {
            //正余弦函数计算角度
            x = (int) (center.x + radius * Math.cos((i * angleStep - 90) * Math.PI / 180));
            y = (int) (center.y + radius * Math.sin((i * angleStep - 90) * Math.PI / 180));
            // With no progress all dots are faint; with full progress all are opaque and none is
            // enlarged; otherwise dots before selected are opaque, the dot at selected is enlarged
            // and the rest are faint. For example, selected 45 fills dots 0 to 44 and enlarges dot
            // 45 at the bottom.
            if (0 == selected) {
                mPaint.setAlpha(mAlpha);
                canvas.drawCircle(x, y, mDotRadius, mPaint);
            } else if (selected >= countFull) {
                mSelectedPaint.setAlpha(mSelectedAlpha);
                canvas.drawCircle(x, y, mDotRadius, mSelectedPaint);
            } else if (i < selected) {
                mSelectedPaint.setAlpha(mSelectedAlpha);
                canvas.drawCircle(x, y, mDotRadius, mSelectedPaint);
            } else if (i == selected) {
                mSelectedPaint.setAlpha(mSelectedAlpha);
                canvas.drawCircle(x, y, mSelectDotRadius, mSelectedPaint);
            } else {
                mPaint.setAlpha(mAlpha);
                canvas.drawCircle(x, y, mDotRadius, mPaint);
            }
        }
    }

    /**
     * Told once when a setProgress animation finishes without being cancelled.
     */
    public interface OnProgressAnimatorListener {
        void onAnimatorEnd();
    }
}
