/*
 * A view that draws progress as an arc around a centre taken from its width, either as a stroked
 * ring segment or as a filled pie wedge depending on style. setProgress clamps the value and
 * triggers a redraw. invalidate is overridden so that redraw can be requested from any thread.
 */
package com.telriren.liveness.cw.libproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View {

    private Paint paint = new Paint();

    private int circleColor = 0xFFFF0000;
    private int circleProgressColor = 0xFF00FF00;
    private int textColor = 0xFF00FF00;
    private float textSize = 15;
    private float roundWidth = 5;
    /**
     * Default maximum; onDraw sweeps progress * 360 / max degrees.
     */
    private int max = 90;
    private int progress;
    private int style = STROKE;
    private boolean circleVisible;

    public static final int STROKE = 0;
    public static final int FILL = 1;
    private boolean textVisible = false;


    public RoundProgressBar(Context context) {
        this(context, null);

    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        circleVisible = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both centre coordinates come from the width, and the radius subtracts half the stroke so
        // the ring stays inside the view. A 100 px wide view with roundWidth 5 gives centre 50 and
        // radius (int) 47.5 = 47.
        int mcenter = getWidth() / 2;
        float center = mcenter;
        int r = (int) (center - roundWidth / 2);
        if (circleVisible) {
            paint.setColor(circleColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(roundWidth);
            paint.setAntiAlias(true);
            canvas.drawCircle(center, center, r, paint);
        }
        int percent = 0;
        if (textVisible) {
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            percent = (int) (((float) progress / (float) max) * 100);
            float textWidth = paint.measureText(percent + "%");
            if (percent != 0 && style == STROKE) {
                canvas.drawText(percent + "%", center - textWidth / 2, center + textSize / 2, paint);
            }
        }
        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleProgressColor);
        // The arc's bounds are a square of side 2r around the centre.
        RectF rectf = new RectF(mcenter - r, mcenter - r, mcenter + r, mcenter + r);
        switch (style) {
            case STROKE: {
                paint.setAntiAlias(true);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG); // 设置画笔为抗锯齿
                paint.setStyle(Paint.Style.STROKE);
                // The sweep uses integer arithmetic and starts at 0 degrees on the right, going
                // clockwise, so progress 45 of max 90 gives 180. The max check avoids dividing by
                // zero, since setMax accepts 0.
                if (max != 0)
                    canvas.drawArc(rectf, 0, (progress * 360) / max, false, paint);
                break;
            }
            case FILL: {
                paint.setAntiAlias(true);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG); // 设置画笔为抗锯齿
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter true closes the arc through the centre into a wedge; nothing is drawn
                // at zero progress.
                if (progress != 0 && max != 0)
                    canvas.drawArc(rectf, 0, (progress * 360) / max, true, paint); // 根据进度画圆弧
                break;
            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        // Negative values are rejected. Zero is accepted, and onDraw then skips the arc.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // Values whose magnitude exceeds max become max, so with max 90 both 100 and -100 store
        // 90, while -30 is stored unchanged. The value is then stored and a redraw is requested.
        if (Math.abs(progress) > max) {
            progress = max;
        }
        if (Math.abs(progress) <= max) {
            this.progress = progress;
            invalidate();
        }

    }

    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int circleColor) {
        // Sets the ring and the progress arc to the same colour, as setArcColor does.
        this.circleColor = circleColor;
        this.circleProgressColor = circleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setArcColor(int color) {
        this.circleProgressColor = this.circleColor = color;
    }

    @Override
    public void invalidate() {
        // On the main thread this redraws directly; on any other thread it posts the redraw, so
        // setProgress can be called from worker threads.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.invalidate();
        } else {
            postInvalidate();
        }
    }

}
