/*
 * Holds a rotation code as a serializable int; toString gives the bare number, and nothing checks
 * the range.
 */
package com.telriren.liveness.cw.live.define;

import java.io.Serializable;

/**
 * Image rotation code: 0, 1, 2, 3 for 0, 90, 180, 270 degrees.
 */
public class CwImageAngle implements Serializable {
    public final int value;

    public CwImageAngle(int val){
        value = val;
    }

    @Override
    public String toString(){
        return value + "";
    }

    public int getValue(){
        return value;
    }
}
