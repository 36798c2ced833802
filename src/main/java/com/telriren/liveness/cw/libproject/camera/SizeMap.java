/*
 * Groups camera sizes by aspect ratio, keeps each group sorted by area, and reports which ratios
 * have a size of at least 640 by 480.
 */
package com.telriren.liveness.cw.libproject.camera;

import android.support.v4.util.ArrayMap;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 比例size的类
 */
class SizeMap {
    private final ArrayMap<AspectRatio, SortedSet<Size>> ratioSizes = new ArrayMap<>();
    private final int minArea = 640 * 480;

    /**
     * 增加新的尺寸类，映射成比例的形式
     */
    public boolean add(Size size) {

        // A size joins the first existing ratio that matches it. The method returns false only
        // when the size is already in that group.
        for (AspectRatio ratio : ratioSizes.keySet()) {
            if (ratio.matches(size)) {
                final SortedSet<Size> sizes = ratioSizes.get(ratio);
                if (sizes.contains(size)) {
                    return false;
                }else {
                    sizes.add(size);
                    return true;
                }
            }
        }

        //没有匹配的比例时，新建比例并放入尺寸
        SortedSet<Size> sizes = new TreeSet<>();
        // A new group is keyed by AspectRatio.of, built from this size's own width and height.
        sizes.add(size);
        ratioSizes.put(AspectRatio.of(size.getWidth(),size.getHeight()),sizes);
        return true;
    }

    public void remove(AspectRatio ratio) {
        ratioSizes.remove(ratio);
    }

    /**
     * 去除不足一帧尺寸的, 比如小于640x480
     * @return The supported ratios
     */
    Set<AspectRatio> getSupportedRatios() {
        // Works on a sorted copy, so removing ratios leaves the map untouched. The last element of
        // each group has the largest area, so a ratio survives only if its largest size reaches
        // 307200 pixels: a group topped by 800:600 stays, and one topped by 320:240 is dropped.
        TreeSet<AspectRatio> ratios = new TreeSet<>(ratioSizes.keySet());
        for (Iterator<AspectRatio> it = ratios.iterator();it.hasNext();){
            final AspectRatio ratio = it.next();
            //先排序的，过滤最后一个元素
            final Size size = ratioSizes.get(ratio).last();
            //面积小的去除
            if (size.getWidth() * size.getHeight() < minArea){
                it.remove();
            }
        }
        return ratios;
    }

    SortedSet<Size> getSizes(AspectRatio ratio) {
        // Returns the stored set itself, or null for a ratio that was never added.
        return ratioSizes.get(ratio);
    }

    // 清空所有尺寸
    void clear() {
        ratioSizes.clear();
    }

    boolean isEmpty() {
        return ratioSizes.isEmpty();
    }
}
