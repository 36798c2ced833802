/*
 * Paints a mask in one color over the whole view, with a circular hole cut out so that whatever
 * lies beneath shows only through the circle. Each draw rebuilds the hole from the current size
 * and padding: its diameter is the smaller padded side, centered in the view. The same pass
 * records a square around the circle's center that getHollowedOutRect returns, so that rectangle
 * stays empty until the first draw. setBackgroundColor is taken over to set the mask color, and
 * setMaskPathColor colors a stroked outline on the hole's edge.
 */
package com.telriren.liveness.cw.st.widget.finder.childs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

/**
 * Covering the view of the screen always appears as a circular effect on the screen
 */
public class HollowedOutDetectingView extends View {
    /**
     * Stroke width in raw pixels for the outline around the hole.
     */
    private int PAINT_STROKE_WIDTH = 4;
    private Paint mPaint;
    private Path mPath;

    private int mBackgroundColor = Color.RED;

    public HollowedOutDetectingView(Context context) {
        super(context);
        init();
    }

    public HollowedOutDetectingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HollowedOutDetectingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        // Transparent by default, so no outline is visible until setMaskPathColor is called.
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(PAINT_STROKE_WIDTH);
        mPath = new Path();
        // Every constructor runs init, so the mask starts white, not with the field's initial red.
        mBackgroundColor = Color.WHITE;
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        mBackgroundColor = color;
        invalidate();
    }

    public void setMaskPathColor(@ColorInt int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // The path object is reused, so it has to be reset each frame; otherwise circles from
        // earlier draws would pile up.
        mPath.reset();
        buildPath(mPath, getWidth(), getHeight());

        // On API 26 and up clipOutPath is used, and before that a DIFFERENCE clip; both allow
        // drawing only outside the circle. Below KITKAT no clip is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(mPath);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        }
        // Fills everything outside the hole with the mask color.
        canvas.drawColor(mBackgroundColor);
        // The outline has the same center and radius as the hole, and because the clip is still
        // active only the outer half of the 4px stroke is drawn.
        canvas.drawCircle(mBoundingRectangle.centerX(), mBoundingRectangle.centerY(), mBoundingRectangle.width() / 2
                , mPaint);
        // Drops the clip so later drawing on this canvas is not affected.
        canvas.restore();
    }

    /**
     * Recomputed on every draw, and getHollowedOutRect returns this same instance, so callers hold
     * a live object that changes with later draws.
     */
    private Rect mHollowedOutRect = new Rect();
    private Rect mBoundingRectangle = new Rect();

    private void buildPath(@NonNull Path path, int width, int height) {
        // With padding the hole fits the padded area: a 400x600 view with 26px padding on each
        // side gives min(348, 548) = 348, so the bounding square spans (26,126)-(374,474).
        int dstWidth = Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom());
        mBoundingRectangle.set((width - dstWidth) / 2, (height - dstWidth) / 2
                , (width - dstWidth) / 2 + dstWidth, (height - dstWidth) / 2 + dstWidth);
        // sqrt(r*r/2) is r/√2, half the side of the square inscribed in a circle of radius r, and
        // 1.2 enlarges it by 20%. With r = 174, 174*174/2 = 15138, sqrt ≈ 123.0 and × 1.2 ≈ 147.6,
        // truncated to 147, so the rectangle is 294px square, larger than the inscribed square.
        int expandRadius = (int) (1.2 * Math.sqrt((mBoundingRectangle.width() / 2) * (mBoundingRectangle.width() / 2) / 2));
        //Extract the picture rectangle corresponding to the mask
        mHollowedOutRect.set(mBoundingRectangle.centerX() - expandRadius, mBoundingRectangle.centerY() - expandRadius
                , mBoundingRectangle.centerX() + expandRadius, mBoundingRectangle.centerY() + expandRadius);
        // The hole is centered on the same point as the rectangle, with radius dstWidth / 2, the
        // radius of the bounding square.
        path.addCircle(mHollowedOutRect.centerX(), mHollowedOutRect.centerY()
                , (dstWidth / 2), Path.Direction.CCW);
    }

    /**
     * In this view's pixel coordinates and empty before the first draw; FaceFinderView converts it
     * to preview coordinates.
     */
    public Rect getHollowedOutRect() {
        return mHollowedOutRect;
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
            byte xori = (byte) (k ^ 0x6A);
            int len = ci.length;
            ci[0] ^= 0x76;
            // each byte is xored with the previous byte as it was before decoding
            byte prev = ci[0];
            for (int i = 1; i < len; i++) {
                byte cur = ci[i];
                ci[i] = (byte) (ci[i] ^ prev ^ xori);
                prev = cur;
            }
            return new String(ci, "utf-8");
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
            String m = new String(cis, "utf-8");
            return m;
        } catch (Exception e) {
            return null;
        }
    }
}
