/*
 * Draws progress as a circular ring: a full circle in the unreached style, an arc over it whose
 * sweep follows progress over max, and the progress number centred inside. onMeasure turns the
 * available square into the radius and maxStrokeWidth that onDraw uses, so a measure pass must
 * come before drawing.
 */
package com.telriren.liveness.cw.libproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RoundProgressBarWidthNumber extends HorizontalProgressBarWithNumber {

    private int radius = dpToPx(30);
    private int maxStrokeWidth;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Makes the reached arc 2.5 times as thick as the unreached ring; an unreachedBarHeight of
        // 4 gives (int)(4 * 2.5f) = 10.
        reachedBarHeight = (int)(unreachedBarHeight * 2.5f);

        radius = 60;

        // Stroke style draws ring outlines rather than filled discs; onDraw sets STROKE again each
        // frame because it switches to FILL for the text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);  // 消除锯齿
        paint.setDither(true); // 防抖动
        paint.setStrokeCap(Paint.Cap.ROUND); // 圆角笔触
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxStrokeWidth = Math.max(reachedBarHeight, unreachedBarHeight);
        // The wanted side is the ring diameter plus one full stroke (half on each side) plus
        // horizontal padding; radius 60, strokes 10 and 4 and no padding give 130.
        int expect = radius * 2 + maxStrokeWidth + getPaddingLeft() + getPaddingRight();
        int widthSize = resolveSize(expect, widthMeasureSpec);
        int heightSize = resolveSize(expect, heightMeasureSpec);

        // 取宽高较小者为直径，并据此（扣除内边距和最大边框线）重新计算半径
        int diameter = Math.min(widthSize, heightSize);
        // The radius is recomputed from the smaller resolved side so the ring, its stroke and the
        // padding fit the square; a 130 px square with no padding and stroke 10 gives radius 60.
        radius = (diameter - getPaddingLeft() - getPaddingRight() - maxStrokeWidth) / 2;
        setMeasuredDimension(diameter, diameter);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        String text = getProgress() + "";
        float textWidth = paint.measureText(text);
        float textHeightOffset = (paint.descent() + paint.ascent()) / 2;

        canvas.save();
        // Moves the origin by the padding plus half the thickest stroke, so a circle centred at
        // (radius, radius) keeps its stroke inside the view.
        canvas.translate(getPaddingLeft() + maxStrokeWidth / 2, getPaddingTop() + maxStrokeWidth / 2);
        // 绘制1:原始背景
        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(unreachedGradient);
        paint.setStrokeWidth(unreachedBarHeight);
        canvas.drawCircle(radius, radius, radius, paint);
        // 绘制2：动态画弧
        paint.setShader(reachedGradient);
        paint.setStrokeWidth(reachedBarHeight);
        // Fraction of a full turn, drawn clockwise from 0 degrees; progress 25 of max 100 gives 90
        // degrees.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), 0, sweepAngle, false, paint);
        // 绘制3：进度文字
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        // Subtracting the mean of descent and ascent (ascent is negative) moves the baseline so
        // the text sits vertically centred on the ring centre.
        canvas.drawText(text, radius - textWidth / 2, radius - textHeightOffset, paint);
        canvas.restore();
    }
}
