/*
 * Strokes one oval guide centered in the view, 4px wide, in a color set once in init. The oval's
 * box is worked out on the first draw after each size change. It starts as a square of the smaller
 * padded side minus twice the stroke width, then is narrowed to 0.6363636 of its width and
 * 0.8181818 of its height about the same center. onSizeChanged clears the cached box so the next
 * draw works it out again.
 */
package com.telriren.liveness.cw.st.widget.finder.childs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

/**
 * Draws an oval outline centered in the view as a guide for positioning the face.
 */
public class PostingView extends View {
    private Paint mPaint;
    /**
     * A null value means the box has to be worked out again on the next draw.
     */
    private RectF mOvalRect;
    private final static int PAINT_WIDTH = 4;

    public PostingView(Context context) {
        super(context);
        init();
    }

    public PostingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(PAINT_WIDTH);
        mPaint.setColor(Color.parseColor(decodeWithKey("", 118)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the oval is worked out again for the new size at the next draw
        mOvalRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == mOvalRect) {
            // Subtracting PAINT_WIDTH * 2 leaves 4px on each side, more than the 2px half of the
            // stroke that falls outside the outline, so the stroke stays inside the square.
            int dstWidth = (int) Math.min((double) getWidth() - getPaddingLeft() - getPaddingRight() - PAINT_WIDTH * 2
                    , (double) getHeight() - getPaddingTop() - getPaddingBottom() - PAINT_WIDTH * 2);
            int lt = (getWidth() - dstWidth) / 2;
            int tp = (getHeight() - dstWidth) / 2;
            mOvalRect = new RectF(lt, tp, lt + dstWidth, tp + dstWidth);
            // Worked case: a 360x640 view with no padding gives dstWidth = min(352, 632) = 352, a
            // square at (4,144) with center (180,320), and an oval about 224 wide by 288 tall
            // spanning (68,176)-(292,464).
            float dstWidthO = mOvalRect.width() * 0.6363636f;
            float dstHeightO = mOvalRect.height() * 0.8181818f;
            float ltO = mOvalRect.centerX() - dstWidthO / 2;
            float topO = mOvalRect.centerY() - dstHeightO / 2;
            float rtO = mOvalRect.centerX() + dstWidthO / 2;
            float btO = mOvalRect.centerY() + dstHeightO / 2;
            mOvalRect.set(ltO, topO, rtO, btO);
        }
        // After the first draw the cached box is reused, so each draw costs only the stroke.
        canvas.drawOval(mOvalRect, mPaint);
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
            byte xori = (byte) (k ^ 0x36);
            int len = ci.length;
            ci[0] ^= 0x38;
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
