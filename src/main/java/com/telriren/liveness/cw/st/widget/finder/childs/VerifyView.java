/*
 * Draws a spinning ring of two gradient arcs. Each onDraw fits a square circle inside the padding
 * and the stroke inset, advances mAngle by SPEED, and rotates the canvas about the circle's
 * centre. It then draws both arcs and posts a delayed invalidate, so the view keeps redrawing
 * itself. Every constructor calls init, which sets up the one stroke paint that onDraw reuses,
 * giving it a new shader before each arc.
 */
package com.telriren.liveness.cw.st.widget.finder.childs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

public class VerifyView extends View {
    /**
     * Stroke width in pixels. onDraw also shrinks the diameter by twice this, so the round-capped
     * stroke stays inside the view.
     */
    private int PAINT_STROKE_WIDTH = 20;
    private RectF mCircleRect;
    private Paint mSweepGradientPaint;
    SweepGradient mSweepGradient;
    /**
     * Degrees added per frame, which also sets the delay between frames.
     */
    private int SPEED = 20;
    /**
     * Current rotation. onDraw's modulo keeps it in 0..359.
     */
    private int mAngle = SPEED;

    public VerifyView(Context context) {
        super(context);
        init();
    }

    public VerifyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCircleRect = new RectF();
        mSweepGradientPaint = new Paint();
        mSweepGradientPaint.setStyle(Paint.Style.STROKE);
        mSweepGradientPaint.setAntiAlias(true);
        mSweepGradientPaint.setStrokeCap(Paint.Cap.ROUND);
        mSweepGradientPaint.setStrokeWidth(PAINT_STROKE_WIDTH);
    }

    /**
     * Builds the gradient on the first call and returns the same instance after that. The centre
     * is half the shorter side minus the padding: a 300x400 view with 10 px padding on each side
     * gives (140, 140).
     */
    private SweepGradient getSweepGradient() {
        if (mSweepGradient == null) {
            int centerX = (Math.min(getWidth(), getHeight()) - getPaddingLeft() - getPaddingRight()) / 2;
            int centerY = (Math.min(getWidth(), getHeight()) - getPaddingTop() - getPaddingBottom()) / 2;
            mSweepGradient = new SweepGradient(centerX, centerY, new int[]{Color.TRANSPARENT, Color.parseColor(decodeBase64Xor(""))}, new float[]{0f, 0.1f});
        }
        return mSweepGradient;
    }


    /**
     *     可以调整蒙层颜色
     * @param color
     */
    public void setMaskPathColor(@ColorInt int color) {
        // With a shader set, the shader supplies the arc colours. onDraw installs a new shader on
        // this same paint each frame.
        mSweepGradientPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 400x300 view with no padding gives min(400-40, 300-40) = 260, then left =
        // (400-260)/2 = 70 and top = (300-260)/2 = 20.
        int diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight() - 2 * PAINT_STROKE_WIDTH, getHeight() - getPaddingTop() - getPaddingBottom() - 2 * PAINT_STROKE_WIDTH);
        int left = (getWidth() - diameter) / 2;
        int top = (getHeight() - diameter) / 2;
        mCircleRect.set(left, top, left + diameter, top + diameter);
        float start = 10;
        float sweep = 100;
        canvas.save();
        // mAngle starts at SPEED, so the first frame is drawn at 40 degrees, then 60, and so on,
        // wrapping at 360.
        mAngle = (mAngle + SPEED) % 360;
        // Rotating the canvas, rather than the arc angles, turns both arcs together. restore()
        // below undoes it for any later drawing.
        canvas.rotate(mAngle, mCircleRect.centerX(), mCircleRect.centerY());
        // Gradient stops are fractions of a full turn. The colour is transparent up to 10 degrees,
        // reaches full at 100 degrees, and holds for the rest of the arc, which spans 10 to 110
        // degrees.
        mSweepGradientPaint.setShader(new SweepGradient(mCircleRect.centerX(), mCircleRect.centerY(), new int[]{Color.TRANSPARENT, Color.parseColor(decodeString("", 79))}, new float[]{start / 360, sweep / 360}));
        canvas.drawArc(mCircleRect, start, sweep, false, mSweepGradientPaint);

        // The second arc runs from 10 to 290 degrees. Its stops are 190/360 and 280/360, so the
        // first 180 degrees stay transparent and the colour ramps in over the last part.
        mSweepGradientPaint.setShader(new SweepGradient(mCircleRect.centerX(), mCircleRect.centerY(), new int[]{Color.TRANSPARENT, Color.parseColor(decodeBase64Xor(""))}, new float[]{(start + 180) / 360, (sweep + 180) / 360}));
        canvas.drawArc(mCircleRect, start, sweep + 180, false, mSweepGradientPaint);
        canvas.restore();
        // Delay = 20*1000*20/3600 = 111 ms after integer division. At 20 degrees a frame, a full
        // turn takes 18 frames, about 2 s.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 20*1000 * SPEED / 3600);
    }

    // Decodes a hex-encoded, chained-XOR obfuscated string
    private static String decodeString(String str, int b) {
        try {
            final int key = 6;
            int len = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                int s = i * 2;
                data[i] = (byte) (("".indexOf(chars[s]) << 4) | ("".indexOf(chars[s + 1])));
            }
            // The mask here is 6 ^ 79 = 73, and the fixed first-byte constant is 0x67. The rest
            // matches the chained decode: each byte is XORed with the previous encoded byte and
            // the mask.
            byte k = (byte) (key ^ b);
            byte p;
            byte t = k;
            int n = data.length;
            byte c = (byte) 0x67;
            data[0] = (byte) (data[0] ^ c);
            c = data[0];
            for (int i = 1; i < n; i++) {
                p = data[i];
                data[i] = (byte) (data[i] ^ c ^ t);
                c = p;
            }
            return new String(data, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string XORed with a repeating key
    private static String decodeBase64Xor(String str) {
        try {
            // The bytes are Base64-decoded first, then each byte is XORed with the key byte at
            // index i mod key length, so the key repeats over the data.
            byte[] b = Base64.decode(str, Base64.DEFAULT);
            int l = b.length;
            byte[] key = "".getBytes();
            int lk = key.length;
            for (int i = 0; i < l; i++) {
                b[i] ^= key[(i % lk)];
            }
            return new String(b, "");
        } catch (Exception e) {
            return null;
        }
    }
}
