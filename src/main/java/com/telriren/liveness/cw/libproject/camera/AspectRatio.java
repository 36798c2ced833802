/*
 * Width-to-height ratios are reduced to lowest terms and interned, so of, parse, inverse and
 * parcel reads all return one shared instance for each reduced ratio. of divides both sides by
 * their greatest common divisor and looks the result up in a two-level cache keyed by x and then
 * y. matches applies the same reduction to a camera Size before comparing. compareTo orders ratios
 * by their float value.
 */
package com.telriren.liveness.cw.libproject.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;

/**
 * An immutable class for describing proportional relationship between width and height.
 */
public class AspectRatio implements Parcelable,Comparable<AspectRatio> {

    /**
     * The outer key is the reduced x and the inner key is the reduced y; entries are never
     * removed.
     */
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> CACHE =
            new SparseArrayCompat<>(16);

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Example: of(1920, 1080) finds gcd 120 and returns the cached 16:9, the same instance as
     * of(16, 9). of(5, 0) gives 1:0. When x and y are both 0 the gcd is 0, and the division throws
     * ArithmeticException.
     */
    public static AspectRatio of(int x, int y) {
        final int gcd = gcd(x, y);
        x /= gcd;
        y /= gcd;
        SparseArrayCompat<AspectRatio> arrayX = CACHE.get(x);
        if (arrayX == null) {
            AspectRatio ratio = new AspectRatio(x, y);
            arrayX = new SparseArrayCompat<>();
            arrayX.put(y, ratio);
            CACHE.put(x, arrayX);
            return ratio;
        } else {
            AspectRatio ratio = arrayX.get(y);
            if (ratio == null) {
                ratio = new AspectRatio(x, y);
                arrayX.put(y, ratio);
            }
            return ratio;
        }
    }

    /**
     * Splits at the first colon, so "4:3" gives of(4, 3). Text with no colon, with spaces, or with
     * non-numeric parts throws IllegalArgumentException.
     */
    public static AspectRatio parse(String ratio) {
        final int position = ratio.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + ratio);
        }
        try {
            int x = Integer.parseInt(ratio.substring(0, position));
            int y = Integer.parseInt(ratio.substring(position + 1));
            return AspectRatio.of(x, y);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + ratio, e);
        }
    }

    /**
     * This is Euclid's algorithm. For gcd(1920, 1080), b takes the values 840, 240, 120 and then
     * 0, and 120 is returned; gcd(a, 0) returns a.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Example: 1280x720 has gcd 80 and reduces to 16:9, so it matches AspectRatio.of(16, 9).
     */
    public boolean matches(Size size) {
        final int gcd = gcd(size.getWidth(), size.getHeight());
        final int x = size.getWidth() / gcd;
        final int y = size.getHeight() / gcd;
        return this.x == x && this.y == y;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) o;
            return x == ratio.x && y == ratio.y;
        }
        return false;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }

    public float toFloat() {
        return x / (float)y;
    }

    @Override
    public int hashCode() {
        // XORs y with x rotated by 16 bits, so 16:9 and 9:16 get different hashes.
        return y ^ (x << (Integer.SIZE / 2) | (x >>> (Integer.SIZE / 2)));
    }

    @Override
    public int compareTo(AspectRatio other) {
        // Unequal ratios compare by toFloat, so 4:3 (about 1.33) sorts before 16:9 (about 1.78).
        if (equals(other)){
            return 0;
        }else{
            float diff = toFloat() - other.toFloat();
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * 16:9 becomes 9:16, which is also taken from the cache.
     */
    public AspectRatio inverse() {
        return AspectRatio.of(y, x);
    }


    // Parcelable Code

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
    }

    public static final Parcelable.Creator<AspectRatio> CREATOR =
            new Parcelable.Creator<AspectRatio>() {
                @Override
                public AspectRatio createFromParcel(Parcel in) {
                    // Reads x and then y, in the order writeToParcel wrote them. It goes through
                    // of, so the cached instance is returned.
                    return AspectRatio.of(in.readInt(), in.readInt());
                }

                @Override
                public AspectRatio[] newArray(int size) {
                    return new AspectRatio[size];
                }
            };
}
