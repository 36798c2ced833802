/*
 * Holds an immutable width and height pair for camera sizes. It can be parsed from and printed as
 * a "width:height" string, is ordered by pixel area, and can be passed between Android components
 * as a Parcelable.
 */
package com.telriren.liveness.cw.libproject.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * 摄像头像素类
 */
public class Size implements Parcelable, Comparable<Size> {
    private final int width;
    private final int height;

    public Size(int width,int height){
        this.width = width;
        this.height = height;
    }

    //从string 获取像素
    public static Size parse(String size){

        // Splits at the first colon. A missing colon or a non-integer part throws
        // IllegalArgumentException, so "1280:720" parses while "1280x720" does not.
        int position = size.indexOf(':');
        if (position == -1){
            throw new IllegalArgumentException("Malformed preview size: " + size);
        }
        try {
            int width = Integer.parseInt(size.substring(0,position));
            int height = Integer.parseInt(size.substring(position+1));
            return new Size(width,height);
        }catch (NumberFormatException e){
            throw new IllegalArgumentException("Malformed preview size: " + size, e);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    //是否相等
    @Override
    public boolean equals(Object obj) {

        //为空
        if (obj == null) {
            return false;
        }
        //指向同一内存
        if (this == obj) {
            return true;
        }
        if (obj instanceof Size) {
            Size s = (Size) obj;
            return width == s.width && height == s.height;
        } else {
            return false;
        }
    }

    //重写toString方法
    @Override
    public String toString() {
        // Uses the same colon format that parse accepts, so parsing the result gives back an equal
        // Size.
        return String.format(Locale.CHINA,"%d:%d", width, height);
    }

    //获取宽高比例得小数形式
    public float toFloat() {
        // Uses float division, so 1920:1080 gives about 1.778. A zero height gives infinity or NaN
        // rather than throwing.
        return (float) width / height;
    }

    //重写hashcode 方法
    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public int compareTo(Size another) {
        // Orders by area only, so 1280:720 and 720:1280 compare as equal even though equals
        // returns false, and a TreeSet keeps only one of them.
        return width * height - another.width * another.height;
    }

    //翻转预览宽/高
    public Size inverse() {
        return new Size(height, width);
    }

    //-------------------------以下为Parcelable方法------------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes width before height, and createFromParcel reads them back in the same order.
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Size> CREATOR = new Creator<Size>() {

        @Override
        public Size createFromParcel(Parcel source) {
            int width = source.readInt();
            int height = source.readInt();
            return new Size(width, height);
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
