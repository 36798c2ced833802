/*
 * Holds a mirror code as a serializable int; toString gives the bare number, and nothing checks
 * the range.
 */
package com.telriren.liveness.cw.live.define;

import java.io.Serializable;

/**
 * Image mirror code: 0 none, 1 horizontal, 2 vertical, 3 both.
 */
public class CwImageMirror implements Serializable {
    public final int value;

    public CwImageMirror(int val){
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
