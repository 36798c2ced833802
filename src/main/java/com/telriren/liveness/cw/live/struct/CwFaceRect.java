/*
 * Holds a serializable face box as an integer position and size.
 */
package com.telriren.liveness.cw.live.struct;

import java.io.Serializable;

public class CwFaceRect implements Serializable {
    public int x;
    public int y;
    public int width;
    public int height;
}
