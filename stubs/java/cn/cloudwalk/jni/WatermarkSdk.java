package cn.cloudwalk.jni;

/**
 * Stand-in for the vendor's watermark SDK (native). Only its release is called, and the project
 * never creates one; releasing marks the instance as released.
 */
public class WatermarkSdk {
    private boolean released;

    /** @return 0 when released now, -1 when it already was */
    public int cwUninit() {
        if (released) {
            return -1;
        }
        released = true;
        return 0;
    }
}
