package com.telriren.liveness.cw.live.struct;

import com.telriren.liveness.cw.live.define.CwImageAngle;
import com.telriren.liveness.cw.live.define.CwImageFormat;
import com.telriren.liveness.cw.live.define.CwImageMirror;

import java.io.Serializable;

/**
 * One image handed to the engine, with its layout and the flash colour it was taken under.
 */
public class CwImage implements Serializable {
    public byte[] data;
    public int dataLen;
    public int width;
    public int height;
    public CwImageFormat format;
    public CwImageAngle angle;
    public CwImageMirror mirror;
    public int coordMap;
    public int stageflag;
    public long timestamp;
    public int r;
    public int g;
    public int b;
    public float alpha;
}
