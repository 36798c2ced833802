package cn.cloudwalk.sdk.sdk.beauty;

import cn.cloudwalk.sdk.entity.beauty.BeautyInputImage;
import cn.cloudwalk.sdk.entity.beauty.BeautyOutputImage;

/**
 * Stand-in for the vendor's face beauty engine (a native renderer that can't be had here).
 * Creating an instance is the engine's licence step; no licence can be checked here, so, like a
 * licence server stand-in, it always refuses and hands back no instance (0). A frame given for a
 * handle comes back unchanged (format 1 = the input bytes as they are).
 */
public class BeautySdk {

    public String getBeautySdkVersion() {
        return "stand-in";
    }

    /** The licence step: always refused, 0 means no instance. */
    public long createFaceBeauty(String uuid, String licence, String licenceUrl, String modelPath) {
        return 0L;
    }

    public int setFaceBeautyParam(long handle, String key, float value) {
        return handle == 0L ? -1 : 0;
    }

    public int destroyFaceBeauty(long handle) {
        return handle == 0L ? -1 : 0;
    }

    public BeautyOutputImage doFaceBeautyFrame(long handle, BeautyInputImage in, int beautyType) {
        if (handle == 0L || in == null) {
            return null;
        }
        return new BeautyOutputImage(in.getData(), in.getWidth(), in.getHeight());
    }
}
