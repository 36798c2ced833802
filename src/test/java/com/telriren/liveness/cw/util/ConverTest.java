package com.telriren.liveness.cw.util;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;

public class ConverTest {
    /** A 4x2 frame: luma 0..7 row by row, then the two 2x1 chroma planes 8,9 and 10,11. */
    private static byte[] rotated270() {
        byte[] frame = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        return Conver.yv12(frame, 4, 2, Conver.ROTATE_270, Conver.MIRROR_NONE);
    }

    @Test
    public void rotate270TurnsTheLumaAQuarterCounterClockwise() {
        assertArrayEquals(new byte[]{3, 7, 2, 6, 1, 5, 0, 4}, Arrays.copyOf(rotated270(), 8));
    }

    @Test
    public void rotate270TurnsBothChromaPlanes() {
        assertArrayEquals(new byte[]{9, 8, 11, 10}, Arrays.copyOfRange(rotated270(), 8, 12));
    }
}
