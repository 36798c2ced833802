/*
 * Draws a full-view overlay: an opaque disc with a transparent circular hole cut out of it, a ring
 * of tick marks around the hole, optional gradient arcs, a tip message on a filled band with
 * optional side arrows, and a timeout line below the tip. onSizeChanged sets the square drawing
 * area, the radius and the text positions that onDraw and the setters rely on, so drawing before
 * the first layout uses zero sizes. Animations run as a chain that reschedules itself: startAnim
 * sets animType and running and posts the view, and each run() call advances the state for that
 * type, invalidates, and posts the next step until it stops itself or stopAnim clears running. A
 * start-preview animation also spins the whole view through View rotation animators and reports
 * start, end and cancel through an optional callback.
 */
package com.telriren.liveness.cw.libproject.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.telriren.liveness.cw.R;

/**
 * Implements Runnable so a single object serves as every queued step; getRunnable returns this, so
 * one removeCallbacks call drops all pending steps of any type at once.
 */
public class RoundMaskView extends View implements Runnable {
    /**
     * Constants describing the current animation
     */
    public static final int ANIM_TYPE_START_PREVIEW = 0;
    public static final int ANIM_TYPE_NEXT_ACTION = 1;
    public static final int ANIM_TYPE_WAIT = 2;
    public static final int ANIM_TYPE_PROGRESS_ACTION = 4;

    /**
     * Defaults for tick count, length and width. Length and width are used as raw pixels, because
     * they go straight into canvas coordinates and the stroke width with no dp conversion.
     */
    private static final int DEFAULT_TICK_COUNT = 40;
    private static final int DEFAULT_TICK_LENGTH = 40;
    private static final int DEFAULT_TICK_WIDTH = 6;

    /**
     * Size of green line window
     */
    private static final int GREEN_WINDOW_SIZE = 9;
    /**
     * View should display an outer circle.
     */
    private boolean showOuterCircle;

    /**
     * View should display an inner circle.
     */
    private boolean showInnerCircle;

    /**
     * Rectangle describing the surface we will be drawing
     */
    private Rect bounds;

    /**
     * The paint used to clear the inner circle
     */
    private Paint maskPaint;

    /**
     * The paint used to draw the outer circle
     */
    private Paint outerCirclePaint;

    /**
     * The radius of the outer circle (the overall size)
     */
    private int outerRadius;

    /**
     * The radius of the inner mask
     */
    private float innerRadius;

    private int tickWidth;

    private int tickColor;
    private int tickProgressColor;

    private boolean showTickMarks;

    private int tickCount;

    private int tickLength;

    /**
     * Rotation applied after each tick in drawTickMarks, so tickCount ticks close the full circle.
     */
    private float tickAngle;
    private int tickDelay;

    private Paint tickPaint;

    private boolean showText = true;

    private int textBackgroundColor;

    /**
     * Start and sweep of the filled arc behind the tips. The end value is passed to drawArc as a
     * sweep, so the defaults -30 and -120 cover -30 to -150 degrees, which is the top of the
     * circle.
     */
    private int textStartAngle;

    private int textEndAngle;

    private boolean showStaticRing;
    private boolean showDynamicsRing;

    private int ringWidth;

    private int staticRingStartColor;
    private int dynamicsRingStartColor;

    private int staticRingEndColor;
    private int dynamicsRingEndColor;

    /**
     * ringStartAngle is the arc start. ringEndAngle is passed as the sweep of the static ring and
     * also caps dynamicsSweepAngle, which grows by 10 degrees per fill step.
     */
    private int ringStartAngle;
    private int ringEndAngle;
    private int dynamicsSweepAngle;
    private int ringOffset;

    private RectF ringRect;

    private Paint staticRingPaint;

    private Paint dynamicsRingPaint;

    /**
     * An empty tips or timeout string makes drawTips or drawTimeout return without drawing.
     */
    private String tipsMessage = "";

    private String timeoutText = "";
    private int timeoutX;
    private int timeoutY;

    private Paint tipsPaint;

    private Paint timeoutPaint;

    private int textColor;

    /**
     * Converted through dpToPx when the tips paint is created; 16 is also the default when the
     * attribute is absent.
     */
    private int textSize = 16;

    private RectF textArcRect;

    private int tipsX;
    private int tipsY;

    private Paint textBackgroundPaint;

    /**
     * Current animation type. It is -1 after stopAnim or resetAnimType, a value that matches no
     * case in run() or drawTickMarks, so the view is idle with grey ticks.
     */
    private int animType;

    /**
     * Volatile gate checked at the top of run(); a step that fires after stopAnim returns without
     * reposting, which ends the chain.
     */
    private volatile boolean running;

    /**
     * One-shot flag consumed by the next onSizeChanged, which then sets innerRadius to the inner
     * end of the outer ticks.
     */
    private boolean needResetInnerRadius = false;

    /**
     * The paint used to draw the masked circle
     */
    private Paint highlightPaint;

    /**
     * Fraction of the inner tip radius by which tipsY sits above the centre.
     */
    private float textVerticalRatio = 0.5f;

    private CwPreviewAnimCallback previewAnimCallback;
    private AnimatorSet rotateAnimSet;
    private AnimatorSet waitAnimSet;

    /**
     * Tick index shared by all tick animations: fill and progress light the ticks below it, and
     * wait lights a window that starts at it.
     */
    private int greenLineIndex = 0;

    /**
     * Time of the last accepted tip change, used for the 500 ms throttle in setTipsMessage.
     */
    private long lastTipsTime;
    private boolean tipsLeftArrow = false;
    private boolean tipsRightArrow = false;

    /**
     * When set, drawRings fills a disc inside the hole with the text background colour.
     */
    private boolean maskShown = false;

    /**
     * Progress inputs for PROGRESS_ACTION. A total of zero makes updateProgressAnim return before
     * reposting.
     */
    private int progressTotal;
    private int progressCurrent;
    private int progressInterval;

    /**
     * Hides the tips while the hole opens. Each preview step in run() clears it, and the final
     * spin's end or stopAnim sets it again.
     */
    private volatile boolean canDrawText = true;

    /**
     * Preview callbacks: start fires from startAnim, while end and cancel come from the listener
     * on the final spin.
     */
    public interface CwPreviewAnimCallback {
        void CwPreviewAnimStart();

        void CwPreviewAnimEnd();

        void CwPreviewAnimCancel();
    }

    /**
     * Constructor
     *
     * @param context Context
     */
    public RoundMaskView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet from the layout containing this view
     */
    public RoundMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context  Context
     * @param attrs    AttributeSet from the layout containing this view
     * @param defStyle Default style for the view
     */
    public RoundMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(attrs);
    }

    /**
     * Reads the styled attributes and creates the paints
     *
     * @param attrs   Attributes from the layout containing this view
     */
    private void initAttributes(AttributeSet attrs) {
            // attrs is null when the one-argument constructor is used; the typed array then yields
            // every default given below.
            final TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.NewLiveMaskView);

            this.showOuterCircle = a.getBoolean(
                    R.styleable.NewLiveMaskView_cwShowOuterCircle, true);

            this.showInnerCircle = a.getBoolean(
                    R.styleable.NewLiveMaskView_cwShowInnerCircle, true);

            int circleColor = a.getInteger(
                    R.styleable.NewLiveMaskView_cwCircleColor, getResources().getColor(R.color.cw_black));

            this.showTickMarks = a.getBoolean(
                    R.styleable.NewLiveMaskView_cwShowTickMarks, true);

            this.tickCount = a.getInteger(
                    R.styleable.NewLiveMaskView_cwTickMarksCount, DEFAULT_TICK_COUNT);

            this.tickLength = a.getInteger(
                    R.styleable.NewLiveMaskView_cwTickMarksLength, DEFAULT_TICK_LENGTH);

            this.tickWidth = a.getInteger(
                    R.styleable.NewLiveMaskView_cwTickMarksWidth, DEFAULT_TICK_WIDTH);

            this.tickColor = a.getInteger(
                    R.styleable.NewLiveMaskView_cwTickMarksColor, getResources().getColor(R.color.cw_grey_A0A0A0));

            this.tickProgressColor = a.getInteger(
                    R.styleable.NewLiveMaskView_cwTickMarksColor2, getResources().getColor(R.color.cw_green_44d7b6));

            // Float division: 40 ticks give 9 degrees.
            this.tickAngle = 360f / tickCount;

            // Integer milliseconds per fill step, so a full fill takes about one second; 40 ticks
            // give 25 ms. tickCount must be positive, because zero makes this integer division
            // throw.
            this.tickDelay = 1000 / tickCount;

            this.showText = a.getBoolean(
                    R.styleable.NewLiveMaskView_cwShowText, true);

            this.textColor = a.getInteger(
                    R.styleable.NewLiveMaskView_cwTextColor, getResources().getColor(R.color.cw_white));
            this.textSize = a.getInteger(
                    R.styleable.NewLiveMaskView_cwTextSize, textSize);
            this.textBackgroundColor = a.getInteger(
                    R.styleable.NewLiveMaskView_cwTextBackground, getResources().getColor(R.color.cw_red_70f44e58));

            this.textStartAngle = a.getInteger(
                    R.styleable.NewLiveMaskView_cwTextStartAngle, -30);
            this.textEndAngle = a.getInteger(
                    R.styleable.NewLiveMaskView_cwTextEndAngle, -120);

            this.showStaticRing = a.getBoolean(
                    R.styleable.NewLiveMaskView_cwShowStaticRing, false);
            this.staticRingStartColor = a.getColor(
                    R.styleable.NewLiveMaskView_cwStaticRingStartColor,
                    Color.parseColor("#eeeeee"));
            this.staticRingEndColor = a.getColor(
                    R.styleable.NewLiveMaskView_cwStaticRingEndColor,
                    Color.parseColor("#eeeeee"));

            this.showDynamicsRing = a.getBoolean(
                    R.styleable.NewLiveMaskView_cwShowDynamicsRing, false);
            this.dynamicsRingStartColor = a.getColor(
                    R.styleable.NewLiveMaskView_cwDynamicsRingStartColor,
                    Color.parseColor("#5C78EB"));
            this.dynamicsRingEndColor = a.getColor(
                    R.styleable.NewLiveMaskView_cwDynamicsRingEndColor,
                    Color.parseColor("#54B8F4"));

            this.ringWidth = a.getInteger(
                    R.styleable.NewLiveMaskView_cwRingWidth, 10);
            this.ringStartAngle = a.getInteger(
                    R.styleable.NewLiveMaskView_cwRingStartAngle, 0);
            this.ringEndAngle = a.getInteger(
                    R.styleable.NewLiveMaskView_cwRingEndAngle, 360);
            this.ringOffset = a.getInteger(
                    R.styleable.NewLiveMaskView_cwRingOffset, 30);
            // Every value has been copied into fields, so the array can be returned to the pool.
            a.recycle();

        bounds = new Rect();

        // Draw in a software layer so the CLEAR xfermode applies
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Create the paint to clear the surface
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR sets covered pixels to transparent whatever the paint colour is, which is how
        // drawRings cuts the hole.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(
                PorterDuff.Mode.CLEAR);
        maskPaint.setXfermode(porterDuffXfermode);
        maskPaint.setAntiAlias(true);

        /**
         * Create the paints to draw the outer circle
         */
        outerCirclePaint = new Paint();
        outerCirclePaint.setAntiAlias(true);
        outerCirclePaint.setStrokeWidth(4f);
        outerCirclePaint.setColor(circleColor);
        outerCirclePaint.setStyle(Paint.Style.FILL);

        /**
         * Create paint to draw lines on
         */
        tickPaint = new Paint();
        tickPaint.setStrokeWidth(tickWidth);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(tickColor);

        textArcRect = new RectF();

        tipsPaint = new Paint();
        tipsPaint.setAntiAlias(true);
        tipsPaint.setStrokeWidth(5f);
        tipsPaint.setColor(textColor);
        tipsPaint.setStyle(Paint.Style.FILL);
        tipsPaint.setTextAlign(Paint.Align.CENTER);
        // Tips size is converted once here, while the timeout size is set on each setTimeout call.
        tipsPaint.setTextSize(dpToPx(textSize));

        timeoutPaint = new Paint();
        timeoutPaint.setAntiAlias(true);
        timeoutPaint.setStrokeWidth(4f);
        timeoutPaint.setColor(textColor);
        timeoutPaint.setStyle(Paint.Style.FILL);
        timeoutPaint.setTextAlign(Paint.Align.CENTER);

        textBackgroundPaint = new Paint();
        textBackgroundPaint.setAntiAlias(true);
        textBackgroundPaint.setStrokeWidth(4f);
        textBackgroundPaint.setColor(textBackgroundColor);
        textBackgroundPaint.setStyle(Paint.Style.FILL);

        // static ring
        ringRect = new RectF();
        // Ring shaders depend on ringRect's centre, so they are attached in onSizeChanged rather
        // than here.
        staticRingPaint = new Paint();
        staticRingPaint.setAntiAlias(true);
        staticRingPaint.setStrokeWidth(ringWidth);
        staticRingPaint.setStyle(Paint.Style.STROKE);

        // dynamics ring
        dynamicsRingPaint = new Paint();
        dynamicsRingPaint.setAntiAlias(true);
        dynamicsRingPaint.setStrokeWidth(ringWidth);
        dynamicsRingPaint.setStyle(Paint.Style.STROKE);

        // Shares textBackgroundColor with the tips band.
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(4f);
        highlightPaint.setColor(textBackgroundColor);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * draw ring
     *
     * @param canvas
     */
    private void drawRings(Canvas canvas) {
        // Each circle is drawn at bounds.left/top after translating by outerRadius, which lands on
        // the view centre. A portrait view of 1080x1920 gives (0+540, 420+540) = (540, 960).
        if (showOuterCircle) {
            canvas.save();
            canvas.translate(outerRadius, outerRadius);
            canvas.drawCircle(bounds.left, bounds.top, outerRadius,
                    outerCirclePaint);
            canvas.restore();
        }

        // Cuts the hole as transparent pixels. With showInnerCircle false the whole outer disc is
        // cleared, and this step runs even when the outer disc is not drawn.
        canvas.save();
        canvas.translate(outerRadius, outerRadius);
        canvas.drawCircle(
                bounds.left,
                bounds.top,
                showInnerCircle ? innerRadius : outerRadius,
                maskPaint
        );
        canvas.restore();

        // The highlight disc sits tickLength inside the hole edge; innerRadius 500 and tickLength
        // 40 give 460. The outerRadius branch applies only when innerRadius exceeds outerRadius by
        // more than 5.
        if (maskShown) {
            canvas.save();
            canvas.translate(outerRadius, outerRadius);
            canvas.drawCircle(
                    bounds.left,
                    bounds.top,
                    ((innerRadius - outerRadius > 5f) ? outerRadius : innerRadius)
                            - tickLength,
                    highlightPaint
            );
            canvas.restore();
        }

        // Gradient arcs use untranslated view coordinates because ringRect already holds them.
        if (showStaticRing) {
            canvas.drawArc(ringRect, ringStartAngle, ringEndAngle, false,
                    staticRingPaint);
        }

        // The growing arc is skipped at a sweep of zero, which is its state after any reset.
        if (showDynamicsRing && dynamicsSweepAngle != 0) {
            canvas.drawArc(ringRect, ringStartAngle, dynamicsSweepAngle, false,
                    dynamicsRingPaint);
        }
    }

    /**
     * draw TickMarks
     *
     * @param canvas
     */
    private void drawTickMarks(Canvas canvas) {
        // Each tick is a short radial segment near the local y axis, with x at bounds.left in
        // portrait and bounds.top in landscape. After the 180-degree turn it starts at the top,
        // and each tickAngle turn moves the next tick clockwise, so tick 0 is the topmost.
        canvas.save();
        // translate the canvas to the center
        canvas.translate(bounds.centerX(), bounds.centerY());
        // 180度
        canvas.rotate(180);
        int color = tickColor;
        for (int i = 0; i < tickCount; i++) {
            // Fill and progress light every i below greenLineIndex, so an index of 10 lights ticks
            // 0 to 9. Wait uses the wrapping window below, and any other type leaves all ticks
            // grey.
            if (animType == ANIM_TYPE_NEXT_ACTION) {
                if (i < greenLineIndex) {
                    color = tickProgressColor;
                } else {
                    color = tickColor;
                }
            } else if (animType == ANIM_TYPE_WAIT) {
                // WAIT lights a window of GREEN_WINDOW_SIZE ticks starting at greenLineIndex,
                // wrapping past the last tick. With 40 ticks and an index of 35, ticks 35 to 39
                // and 0 to 3 are lit (35 + 9 - 40 = 4).
                if (greenLineIndex + GREEN_WINDOW_SIZE < tickCount) {
                    if (i >= greenLineIndex && i < greenLineIndex + GREEN_WINDOW_SIZE) {
                        color = tickProgressColor;
                    } else {
                        color = tickColor;
                    }
                } else {
                    if (i < greenLineIndex + GREEN_WINDOW_SIZE - tickCount || i >= greenLineIndex) {
                        color = tickProgressColor;
                    } else {
                        color = tickColor;
                    }
                }
            } else if(animType == ANIM_TYPE_PROGRESS_ACTION) {
                if (i < greenLineIndex) {
                    color = tickProgressColor;
                } else {
                    color = tickColor;
                }
            } else {
                color = tickColor;
            }
            // The shared tickPaint is recoloured for each tick, so after drawing it holds the
            // colour of the last tick.
            setLineColor(color);
            // While the hole opens, the ticks ride just outside its edge, from innerRadius +
            // tickLength/2 to innerRadius + tickLength. Otherwise they run from outerRadius inward
            // by tickLength/2; outerRadius 540 and tickLength 40 give 540 to 520.
            if (running && animType == ANIM_TYPE_START_PREVIEW && innerRadius < outerRadius) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    canvas.drawLine(bounds.top, innerRadius + tickLength, bounds.top,
                            innerRadius + tickLength * 0.5f, tickPaint);
                } else {
                    canvas.drawLine(bounds.left, innerRadius + tickLength, bounds.left,
                            innerRadius + tickLength * 0.5f, tickPaint);
                }
            }else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    canvas.drawLine(bounds.top, outerRadius, bounds.top,
                            outerRadius * 1.0f - tickLength * 1.0f * 0.5f, tickPaint);
                } else {
                    canvas.drawLine(bounds.left, outerRadius, bounds.left,
                            outerRadius * 1.0f - tickLength * 1.0f * 0.5f, tickPaint);
                }
            }
            canvas.rotate(tickAngle);
        }
        canvas.restore();
    }

    /**
     * Draws the tips band, the text and at most one arrow. The band arc uses useCenter false with
     * a fill paint, so it fills the segment between the arc and its chord.
     */
    private void drawTips(Canvas canvas) {
        if (TextUtils.isEmpty(tipsMessage)) {
            return;
        }

        canvas.save();
        canvas.drawArc(textArcRect, textStartAngle, textEndAngle, false, textBackgroundPaint);
        canvas.drawText(tipsMessage, tipsX, tipsY, tipsPaint);

        // Arrows sit 7 dp above the text baseline. The left shaft runs from centre - 0.2 to centre
        // - 0.3 of the ringRect width and points outward; a width of 1020 gives centre - 204 to
        // centre - 306. The right arrow mirrors it, and the left one wins if both flags are set.
        int sideLineOffset = dpToPx(7.0f);
        int sideY = tipsY - sideLineOffset;
        if (tipsLeftArrow) {
            drawArrow(canvas, textColor, dpToPx(10),
                    ringRect.centerX() - ringRect.width() * 1.0f /5.0f, sideY,
                    ringRect.centerX() - ringRect.width() * 0.30f, sideY);
        } else if (tipsRightArrow) {
            drawArrow(canvas, textColor, dpToPx(10),
                    ringRect.centerX() + ringRect.width() * 1.0f / 5.0f, sideY,
                    ringRect.centerX() + ringRect.width() * 0.30f, sideY);
        }
        canvas.restore();
    }

    private void drawTimeout(Canvas canvas) {
        if (TextUtils.isEmpty(timeoutText)) {
            return;
        }

        canvas.save();
        canvas.drawText(timeoutText, timeoutX, timeoutY, timeoutPaint);
        canvas.restore();
    }

    /**
     * Sets greenLineIndex to the share of ticks for progressCurrent of progressTotal, adds one
     * tick for exactly 1 of 2, clamps the result to tickCount and reposts after progressInterval.
     * With 40 ticks, 2 of 3 gives 80/3 = 26, 1 of 2 gives 20 + 1 = 21, and 4 of 3 clamps to 40.
     */
    private void updateProgressAnim() {
        // resetProgress and stopAnim set the total to zero, so the next step returns here without
        // reposting, which also ends the chain.
        if (progressTotal == 0) {
            return;
        }
        greenLineIndex ++;
        if (animType == ANIM_TYPE_PROGRESS_ACTION ) {
            if (progressTotal == 2 && progressCurrent == 1) {
                greenLineIndex = (progressCurrent * tickCount) / progressTotal + 1;
                if (greenLineIndex >= (progressCurrent * tickCount / progressTotal + 1)) {
                    greenLineIndex = progressCurrent * tickCount / progressTotal + 1;
                }
            } else {
                greenLineIndex = (progressCurrent * tickCount) / progressTotal;
                if (greenLineIndex >= (progressCurrent * tickCount / progressTotal)) {
                    greenLineIndex = progressCurrent * tickCount / progressTotal;
                }
            }
        } else {
            greenLineIndex = (progressCurrent * tickCount) / progressTotal;
            if (greenLineIndex >= (progressCurrent * tickCount / progressTotal)) {
                greenLineIndex = progressCurrent * tickCount / progressTotal;
            }
        }
        if (greenLineIndex >= tickCount) {
            greenLineIndex = tickCount;
        }

        invalidate();

        postDelayed(getRunnable(), progressInterval);
    }

    /**
     * Opens the hole 5 px per step. post() has no delay, so the next step runs on the next
     * message-loop turn; from 0 to a radius of 500 takes 100 steps. Once the radius reaches
     * outerRadius, the wait spin ends and a one-second spin runs. That spin's end listener, and
     * stopAnim, turn canDrawText back on after run() switched it off.
     */
    private void advancePreviewAnim() {
        if (innerRadius >= outerRadius) {
            removeCallbacks(getRunnable());
            if (waitAnimSet != null && waitAnimSet.isRunning()) {
                waitAnimSet.end();
            }
            // The spin set and its listener are built once and reused, so later previews fire the
            // same listener, which reads whatever previewAnimCallback holds at that time.
            if (rotateAnimSet == null) {
                rotateAnimSet = new AnimatorSet();
                ObjectAnimator spinAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).setDuration(1000);
                rotateAnimSet.setInterpolator(new DecelerateInterpolator());
                rotateAnimSet.play(spinAnimator);
                spinAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        canDrawText = true;
                        invalidate();

                        if (previewAnimCallback != null) {
                            previewAnimCallback.CwPreviewAnimEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Reports a cancelled final spin, for example one cancelled by stopAnim.
                        if (previewAnimCallback != null) {
                            previewAnimCallback.CwPreviewAnimCancel();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
            rotateAnimSet.start();
            return;
        }
        float newRadius;
        // innerRadius 538 with outerRadius 540 gives 540 rather than 543, so the equality test
        // above ends the chain on the next step.
        if ((newRadius = innerRadius + 5.0f) > outerRadius) {
            // Don't go over the outer radius
            newRadius = outerRadius;
        }
        innerRadius = newRadius;

        invalidate();

        post(getRunnable());
    }

    /**
     * Fill animation: each step lights one more tick and grows the dynamic arc by 10 degrees,
     * every tickDelay ms. Once both reach their caps it resets them to zero and stops posting.
     * With 40 ticks and a 360 sweep, 40 steps fill everything and the 41st clears it.
     */
    private void advanceGreedLines() {
        if (greenLineIndex >= tickCount && dynamicsSweepAngle >= ringEndAngle) {
            removeCallbacks(getRunnable());
            greenLineIndex = 0;
            dynamicsSweepAngle = 0;
            setLineColor(tickColor);
            invalidate();
            return;
        }
        if (++greenLineIndex >= tickCount) {
            greenLineIndex = tickCount;
        }
        if ((dynamicsSweepAngle += 10) >= ringEndAngle) {
            dynamicsSweepAngle = ringEndAngle;
        }

        invalidate();

        postDelayed(getRunnable(), tickDelay);
    }

    /**
     * Moves the wait window one tick every 25 ms and wraps to 0, so with 40 ticks a lap takes one
     * second. It keeps reposting until the chain is stopped.
     */
    private void advanceWaitAnim() {
        if (++greenLineIndex >= tickCount) {
            greenLineIndex = 0;
        }
        invalidate();

        postDelayed(getRunnable(), 25);
    }

    private Runnable getRunnable() {
        return this;
    }

    /**
     * Uses scaledDensity, so the user's font scale also affects these sizes. Adding 0.5 before
     * truncating rounds positive values to the nearest pixel; 7 at 2.625 gives 18.375 + 0.5, which
     * becomes 18.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Rotates (px, py) by angle radians, normalises the result and scales it to length. Rotating
     * (10, 0) by 90 degrees with length 5 gives (0, 5). A zero input vector divides by zero length
     * and yields NaN.
     */
    private double[] computeArrowVector(float px, float py, double angle, double length) {
        double dx = px * Math.cos(angle) - py * Math.sin(angle);
        double dy = px * Math.sin(angle) + py * Math.cos(angle);

        double len = Math.sqrt(dx * dx + dy * dy);
        dx = dx / len;
        dy = dy / len;

        dx = dx * length;
        dy = dy * length;

        return new double[]{dx, dy};
    }

    /**
     * Stops the animation once the view is detached
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears queued steps and running, so no step runs after detach.
        this.stopAnim();
    }

    /**
     * Affects only the next tick drawn, because drawTickMarks sets the colour again for each tick.
     */
    public void setLineColor(int color) {
        tickPaint.setColor(color);
    }

    /**
     * Set tips during animation
     */
    public void setTipsMessage(String tips) {
        // Null is ignored. The arrow flags clear on every non-null call, even when the text is
        // unchanged. A different message within 500 ms of the last accepted one is dropped, not
        // queued.
        if (tips == null) return;

        tipsLeftArrow = false;
        tipsRightArrow = false;

        if (tips.equals(tipsMessage)) return;

        if (System.currentTimeMillis() - lastTipsTime < 500)
            return;
        lastTipsTime = System.currentTimeMillis();
        tipsMessage = tips;
        invalidate();
    }

    /**
     * Same as setTipsMessage without the 500 ms check, but it still restarts the throttle window.
     */
    public void setTipsMessageForceRefresh(String tips) {
        if (tips == null) return;

        tipsLeftArrow = false;
        tipsRightArrow = false;

        if (tips.equals(tipsMessage)) return;

        lastTipsTime = System.currentTimeMillis();
        tipsMessage = tips;
        invalidate();
    }

    /**
     * Places the timeout text under the tips, at the same x with a baseline 1.5 tip-text heights
     * below tipsY; a 40 px tall tip puts it 60 px lower. The height is measured on the current
     * tips, or on a fixed fallback string when there are none. It depends on the tipsX and tipsY
     * set by onSizeChanged.
     */
    public void setTimeout(String timeText, int color, int size) {
        timeoutX = tipsX;

        Rect bounds = new Rect();
        String tip = TextUtils.isEmpty(tipsMessage) ? "请正对屏幕" : tipsMessage;
        tipsPaint.getTextBounds(tip, 0, tip.length(), bounds);

        timeoutY = (int) (tipsY + (1.5f * bounds.height()));

        timeoutPaint.setTextSize(dpToPx(size));
        timeoutPaint.setColor(color);

        timeoutText = timeText;

        invalidate();
    }

    /**
     * The flags are set after the text call, so they apply even when the text was unchanged or
     * throttled. This method does not invalidate, so an arrow change with the same text appears on
     * the next redraw.
     */
    public void setTipsMessage(String tips, boolean showLeftArrow, boolean showRightArrow) {
        setTipsMessage(tips);
        this.tipsLeftArrow = showLeftArrow;
        this.tipsRightArrow = showRightArrow;
    }

    public int getOuterRadius() {
        return outerRadius;
    }

    /**
     * onSizeChanged replaces this value on the next size change.
     */
    public void setOuterRadius(int outerRadius) {
        this.outerRadius = outerRadius;
        invalidate();
    }

    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius;
        invalidate();
    }

    public void setRoundColor(int roundColor){
        outerCirclePaint.setColor(roundColor);
        maskPaint.setColor(roundColor);
        invalidate();
    }

    /**
     * Passes a null callback, which replaces any callback set by an earlier preview.
     */
    public void startAnim(int animType) {
        startAnim(animType, null);
    }

    public void startAnim(int animType, int total, int current) {
        progressTotal = total;
        progressCurrent = current;
        // Spreads total seconds over the ticks: a total of 3 with 40 ticks gives 75 ms, and a
        // total of 0 or less gives 1000 / tickCount.
        progressInterval = (total > 0) ? total * 1000 / tickCount : 1000 / tickCount;
        startAnim(animType, null);
    }

    public void startAnim(int animType, int total, int current, int progressInterval) {
        progressTotal = total;
        progressCurrent = current;
        this.progressInterval = progressInterval;
        startAnim(animType, null);
    }

    /**
     * Leaves greenLineIndex and any running chain as they are; a progress step then sees a total
     * of 0 and stops reposting.
     */
    public void resetProgress() {
        progressTotal = 0;
        progressCurrent = 0;
    }

    /**
     * Sets the type and its start state, then marks running and restarts the single step chain.
     * Preview reopens the hole from zero and spins the view once with a wait set built on first
     * use. The callback's start fires before that spin begins.
     */
    public void startAnim(int animType, final CwPreviewAnimCallback previewAnimCallback) {
        this.previewAnimCallback = previewAnimCallback;
        this.animType = animType;

        switch (animType) {
            case ANIM_TYPE_START_PREVIEW:
                innerRadius = 0;

                if (waitAnimSet == null) {
                    waitAnimSet = new AnimatorSet();
                    ObjectAnimator spinAnimator = ObjectAnimator
                            .ofFloat(this, "rotation",
                                    0f, 360f).setDuration(1000);
                    waitAnimSet.setInterpolator(new DecelerateInterpolator());
                    waitAnimSet.play(spinAnimator);
                }
                if (this.previewAnimCallback != null) {
                    this.previewAnimCallback.CwPreviewAnimStart();
                }
                waitAnimSet.start();
                break;
            case ANIM_TYPE_NEXT_ACTION:
            case ANIM_TYPE_WAIT:
                greenLineIndex = 0;
                break;
            case ANIM_TYPE_PROGRESS_ACTION:
                // Starts at the previous step's share, so 2 of 3 with 40 ticks gives 40 * 1 / 3 =
                // 13, and max clamps current 0 to 0. The first run(), which follows immediately,
                // moves the index on to the current share.
                greenLineIndex = progressTotal == 0 ? 0
                        : Math.max(0, tickCount * (progressCurrent - 1) / progressTotal);
                break;
        }
        running = true;
        // Drops a step still queued from an earlier start, so one chain runs.
        removeCallbacks(getRunnable());
        post(getRunnable());
    }

    /**
     * Stop the animation
     */
    public void stopAnim() {
        removeCallbacks(getRunnable());

        running = false;
        // The hole is left fully open below, so tips hidden while it opened are shown again.
        if (animType == ANIM_TYPE_START_PREVIEW) {
            canDrawText = true;
        }
        animType = -1;

        if (rotateAnimSet != null && rotateAnimSet.isRunning()) {
            rotateAnimSet.cancel();
        }
        greenLineIndex = 0;
        dynamicsSweepAngle = 0;
        // Leaves the hole fully open, so after a stop the view shows the whole window rather than
        // a partial hole.
        innerRadius = outerRadius;

        progressTotal = 0;
        progressCurrent = 0;

        invalidate();
    }

    /**
     * Size has changed
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Find our size
        int myWidth = this.getMeasuredWidth();
        int myHeight = this.getMeasuredHeight();

        int left = 0;
        int top;
        int right = myWidth;
        int bottom = 0;
        int newOuterRadius;

        // The drawing area is the largest centred square. Portrait 1080x1920 gives top 420, bottom
        // 1500 and radius 540.
        if (myHeight >= myWidth) {
            // Portrait
            top = (myHeight - myWidth) / 2;
            bottom = myHeight - top;
            newOuterRadius = myWidth / 2;
        } else {
            // Landscape
            left = (myWidth - myHeight) / 2;
            right = myWidth - left;
            left += 20;
            right -= 20;
            top = 0 + 20;
            bottom = myHeight - 20;
            newOuterRadius = (bottom - top) / 2;
        }

        /**
         * Set the bounds rect and outerRadius, then place the tips text and
         * the ring rect.
         */
        bounds.set(left, top, right, bottom);
        outerRadius = newOuterRadius;

        // The tips band circle sits tickLength inside the square.
        textArcRect.set(bounds.left + tickLength, bounds.top + tickLength,
                bounds.right - tickLength, bounds.bottom - tickLength);

        // Radius at the inner end of the outer ticks, 540 - 20 = 520 in the portrait example.
        // tipsY then sits textVerticalRatio of it above the centre, plus 8 dp: 960 - 260 - 8 dp.
        final int tipMinInnerRadius = outerRadius - tickLength / 2;
        tipsX = bounds.centerX();
        tipsY = bounds.centerY() - (int) (textVerticalRatio * tipMinInnerRadius) - dpToPx(8.0f);
        // The ring rect is inset by ringOffset, 30 by default, and both gradients are recentred on
        // it at each size change.
        ringRect.set(left + ringOffset, top + ringOffset, right - ringOffset,
                bottom - ringOffset);
        staticRingPaint.setShader(new SweepGradient(ringRect.centerX(),
                ringRect.centerY(), staticRingStartColor, staticRingEndColor));
        dynamicsRingPaint.setShader(new SweepGradient(ringRect.centerX(),
                ringRect.centerY(), dynamicsRingStartColor, dynamicsRingEndColor));
        if (needResetInnerRadius) {
            needResetInnerRadius = false;
            innerRadius = tipMinInnerRadius;
        }
    }

    /**
     * Makes run() idle and the ticks grey without touching running or queued steps; a queued step
     * then does nothing and does not repost.
     */
    public void resetAnimType() {
        animType = -1;
    }

    public void setNeedResetInnerRadius(boolean need) {
        needResetInnerRadius = need;
    }

    /**
     * Sets the tips gate directly; any later preview step clears it again.
     */
    public void setIsCanDrawText(boolean canDrawText) {
        this.canDrawText = canDrawText;
    }

    /**
     * Draws the mask, tick marks, tips and timeout text
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the hole is cut first, so the ticks and text drawn afterwards stay
        // visible over it.
        super.onDraw(canvas);

        // rings
        drawRings(canvas);

        // draw tick marks
        if (this.showTickMarks) {
            drawTickMarks(canvas);
        }

        if (showText  && canDrawText) {
            drawTips(canvas);
        }

        // Timeout text ignores both showText and canDrawText.
        drawTimeout(canvas);
    }

    public int getLineLength() {
        return tickLength;
    }

    /**
     * Advances the current animation by one step
     */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        switch (animType) {
            case ANIM_TYPE_START_PREVIEW:
                // Tips stay hidden through every preview step until the final spin ends or the
                // animation is stopped.
                canDrawText = false;
                advancePreviewAnim();
                break;
            case ANIM_TYPE_NEXT_ACTION:
                advanceGreedLines();
                break;
            case ANIM_TYPE_WAIT:
                advanceWaitAnim();
                break;
            case ANIM_TYPE_PROGRESS_ACTION:
                updateProgressAnim();
                break;
            default:
                break;
        }
    }

    /**
     * Draws a shaft from (sx, sy) to (ex, ey) plus two head strokes. Each head stroke starts
     * length back from the tip, turned atan(0.75), about 36.9 degrees, to either side of the
     * shaft. The strokes end 0.8 dp above and below the tip, with the sides swapped for a left
     * arrow.
     */
    void drawArrow(Canvas gc, int color, float length, float sx, float sy,
                   float ex, float ey) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(dpToPx(3.0f));
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);

        boolean isLeft = tipsLeftArrow;

        gc.drawLine(sx, sy, ex, ey, paint);

        // create arrowVector
        double angle = Math.atan(0.75);
        double[] arrowVector1 = computeArrowVector(ex - sx, ey - sy, angle,
                (double) length);
        double[] arrowVector2 = computeArrowVector(ex - sx, ey - sy, -angle,
                (double) length);

        // arrow x and y
        int x1 = Double.valueOf(ex - arrowVector1[0]).intValue();
        int y1 = Double.valueOf(ey - arrowVector1[1]).intValue();
        int x2 = Double.valueOf(ex - arrowVector2[0]).intValue();
        int y2 = Double.valueOf(ey - arrowVector2[1]).intValue();

        // Draw the arrow
        Path path = new Path();
        path.moveTo(ex, ey);
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
        path.close();

        int OFFSET = dpToPx(0.8f);

        if (isLeft) {
            gc.drawLine(x1, y1, ex, ey - OFFSET, paint);
            gc.drawLine(x2, y2, ex, ey + OFFSET, paint);
        } else {
            gc.drawLine(x1, y1, ex, ey + OFFSET, paint);
            gc.drawLine(x2, y2, ex, ey - OFFSET, paint);
        }
    }

    public boolean isShowMasked() {
        return maskShown;
    }

    /**
     * Repaints at once so the highlight appears or disappears on the next frame.
     */
    public void setShowMasked(boolean maskShown) {
        this.maskShown = maskShown;
        invalidate();
    }

    /**
     * Only onSizeChanged reads this, so it takes effect at the next size change.
     */
    public void setTextVerticalRatio(float textVerticalRatio) {
        this.textVerticalRatio = textVerticalRatio;
    }

    /**
     * Resets only the index; a running chain continues from zero on its next step.
     */
    public void resetGreedLineCount() {
        this.greenLineIndex = 0;
    }
}
