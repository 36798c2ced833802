/*
 * Holds a face's head pose as three serializable float angles.
 */
package com.telriren.liveness.cw.live.struct;

import java.io.Serializable;

public class CwFaceHeadPose implements Serializable {
    public float pitch;
    public float roll;
    public float yaw;
}
