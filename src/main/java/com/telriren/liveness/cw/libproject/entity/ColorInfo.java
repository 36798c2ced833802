/*
 * Holds three colour values that are fixed at construction: a default colour, an RGB array and a
 * low-version colour. It has getters and no setters.
 */
package com.telriren.liveness.cw.libproject.entity;

import java.util.Arrays;

/**
 * 发色实体类
 *
 */
public class ColorInfo {
    private int defaultColor;
    private int[] rgbColor;

    private int lowVersionColor;

    public ColorInfo(int defaultColor, int[] rgbColor, int lowVersionColor) {
        this.defaultColor = defaultColor;
        this.rgbColor = rgbColor;
        this.lowVersionColor = lowVersionColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * Returns the array passed to the constructor itself, not a copy, so a caller writing into it
     * changes this object.
     */
    public int[] getRgbColor() {
        return rgbColor;
    }

    public int getLowVersionColor() {
        return lowVersionColor;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each element, or prints null when the array is null.
        return "ColorInfo{" +
                "defaultColor=" + defaultColor +
                ", rgbColor=" + Arrays.toString(rgbColor) +
                ", lowVersionColor=" + lowVersionColor +
                '}';
    }
}
