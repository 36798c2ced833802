/*
 * A ProgressBar that paints its own horizontal track: a gradient line up to the current position,
 * the progress value with a percent sign just after it, and a second gradient line for the rest.
 * The constructor reads text and colour settings from XML attributes into the shared paint and two
 * gradients. onMeasure records the usable width in contentWidth, and onDraw relies on that width
 * to place every element.
 */
package com.telriren.liveness.cw.libproject.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.telriren.liveness.cw.R;

public class HorizontalProgressBarWithNumber extends ProgressBar {
    protected static final int DEFAULT_STYLE = 0;

    private static final int DEFAULT_TEXT_SIZE_SP = 22;
    private static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    private static final int UNREACHED_COLOR = 0xFFD3D6DA;
    private static final int DEFAULT_REACHED_BAR_HEIGHT_DP = 2;
    private static final int DEFAULT_UNREACHED_BAR_HEIGHT_DP = 2;
    private static final int DEFAULT_TEXT_OFFSET_DP = 10;
    private static final int REACHED_COLOR = 0xFF9AC79C;


    /**
     * One Paint is shared by the text and both lines; onDraw switches its shader and stroke width
     * before each part.
     */
    protected Paint paint = new Paint();
    protected int textColor = DEFAULT_TEXT_COLOR;
    /**
     * These defaults can call getResources because field initialisers run after the superclass
     * constructor has returned.
     */
    protected int textSize = spToPx(DEFAULT_TEXT_SIZE_SP);
    protected int textOffset = dpToPx(DEFAULT_TEXT_OFFSET_DP);

    protected int reachedBarHeight = dpToPx(DEFAULT_REACHED_BAR_HEIGHT_DP);

    protected LinearGradient reachedGradient;
    protected LinearGradient unreachedGradient;
    protected int unreachedBarHeight = dpToPx(DEFAULT_UNREACHED_BAR_HEIGHT_DP);
    protected int contentWidth;
    protected boolean textVisible = true;


    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_STYLE);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);

        // Attributes missing from XML fall back to the constants above. Each bar's start and end
        // colours default to the same constant, so a bar with neither set is one solid colour.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
        textColor = typedArray.getColor(R.styleable.HorizontalProgressBarWithNumber_cwProgressTextColor, DEFAULT_TEXT_COLOR);
        textSize = typedArray.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_cwProgressTextSize, spToPx(DEFAULT_TEXT_SIZE_SP));
        int reachedBarStartColor = typedArray.getColor(R.styleable.HorizontalProgressBarWithNumber_cwProgressBarReachedStartColor, REACHED_COLOR);
        int reachedBarEndColor = typedArray.getColor(R.styleable.HorizontalProgressBarWithNumber_cwProgressBarReachedEndColor, REACHED_COLOR);
        int unReachedBarStartColor = typedArray.getColor(R.styleable.HorizontalProgressBarWithNumber_cwProgressBarUnreachedStartColor, UNREACHED_COLOR);
        int unReachedBarEndColor = typedArray.getColor(R.styleable.HorizontalProgressBarWithNumber_cwProgressBarUnreachedEndColor, UNREACHED_COLOR);
        typedArray.recycle();

        // The gradients run from pixel (0,0) to (100,100) and repeat mirrored beyond that,
        // whatever the bar's width.
        reachedGradient = new LinearGradient(0, 0, 100, 100, reachedBarStartColor, reachedBarEndColor, Shader.TileMode.MIRROR);
        unreachedGradient = new LinearGradient(0, 0, 100, 100, unReachedBarStartColor, unReachedBarEndColor, Shader.TileMode.MIRROR);

        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }

    private void initAttributes(AttributeSet attrs) {
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // contentWidth excludes horizontal padding, and onDraw uses it as the full track length.
        contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * An EXACTLY spec is used as given. Otherwise the height is the vertical padding plus the
     * largest of the two bar heights and the text height, capped by the spec size only for
     * AT_MOST.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            float textHeight = (paint.descent() - paint.ascent());
            result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max(reachedBarHeight,
                    unreachedBarHeight), Math.abs(textHeight)));
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the left padding edge and the vertical centre, so every line below
        // is drawn at y = 0.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        boolean noNeedBg = false;
        // The position uses progress divided by max, while the label below is the raw progress
        // value followed by %.
        float ratio = getProgress() * 1.0f / getMax();
        float progressPosX = (int) (contentWidth * ratio);
        String text = getProgress() + "%";
        float textWidth = paint.measureText(text);
        // Ascent is negative, so with ascent -20 and descent 5 this gives -7.5. Drawing the
        // baseline at +7.5 then centres the glyphs on y = 0.
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        // Keeps the label inside the track. With contentWidth 500, progress 95 of 100 and a 40 px
        // label, x would be 475 and the label would end at 515, so x moves back to 460. The
        // unreached line is then skipped because the label already reaches the end.
        if (progressPosX + textWidth > contentWidth)  {
            progressPosX = contentWidth - textWidth;
            noNeedBg = true;
        }
        // Leaves half of textOffset as a gap before the label; textOffset / 2 is integer division.
        float endX = progressPosX - textOffset / 2;

        if (endX > 0) {
            paint.setShader(reachedGradient);
            paint.setStrokeWidth(reachedBarHeight);
            canvas.drawLine(0, 0, endX, 0, paint);
        }
        if (textVisible) {
            // Clears the shader so the text is painted in plain textColor rather than a gradient.
            paint.setShader(null);
            paint.setColor(textColor);
            canvas.drawText(text, progressPosX, -textHeight, paint);
        }
        if (!noNeedBg) {
            // The unreached line begins the other half-gap after the label's right edge.
            float start = progressPosX + textOffset / 2 + textWidth;
            paint.setShader(unreachedGradient);
            paint.setStrokeWidth(unreachedBarHeight);
            canvas.drawLine(start, 0, contentWidth, 0, paint);
        }
        canvas.restore();

    }


    /**
     * Converts using the display density and truncates the result toward zero.
     */
    protected int dpToPx(int dpi) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) dpi, getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                (float) sp, getResources().getDisplayMetrics());
    }
}
