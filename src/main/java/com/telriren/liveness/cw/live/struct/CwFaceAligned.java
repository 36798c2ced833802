package com.telriren.liveness.cw.live.struct;

import java.io.Serializable;

/**
 * The aligned face image the engine cuts out.
 */
public class CwFaceAligned implements Serializable {
    public int nChannels;
    public int width;
    public int height;
    public byte[] data;
}
