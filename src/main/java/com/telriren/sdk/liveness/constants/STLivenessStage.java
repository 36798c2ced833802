/*
 * Models liveness stages as a closed hierarchy, so only the nested classes can extend the base.
 * Each motion stage carries the current motion and the full motion array. The color stage carries
 * the current color, its index and the color array.
 */
package com.telriren.sdk.liveness.constants;

public abstract class STLivenessStage {

    /**
     * Private, so no class outside this file can subclass the base; the nested classes can still
     * call it.
     */
    private STLivenessStage() {
    }

    public static class BLINK extends STLivenessMotionStage {
        public BLINK(int currentMotion, int[] motions) {
            super(currentMotion, motions);
        }
    }

    public static class MOUTH extends STLivenessMotionStage {
        public MOUTH(int currentMotion, int[] motions) {
            super(currentMotion, motions);
        }
    }

    public static class NOD extends STLivenessMotionStage {
        public NOD(int currentMotion, int[] motions) {
            super(currentMotion, motions);
        }
    }

    public static class YAW extends STLivenessMotionStage {
        public YAW(int currentMotion, int[] motions) {
            super(currentMotion, motions);
        }
    }

    public static class COLOR extends STLivenessStage {

        public final int currentColor;
        public final int index;
        public final int[] colors;

        public COLOR(int currentColor, int index, int[] colors) {
            this.currentColor = currentColor;
            this.index = index;
            this.colors = colors;
        }
    }

    /**
     * Shared base for the four motion stages, which add only their own type.
     */
    public abstract static class STLivenessMotionStage extends STLivenessStage {
        public final int currentMotion;
        public final int[] motions;

        public STLivenessMotionStage(int currentMotion, int[] motions) {
            this.currentMotion = currentMotion;
            this.motions = motions;
        }
    }
}
