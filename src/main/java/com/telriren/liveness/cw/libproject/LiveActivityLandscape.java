package com.telriren.liveness.cw.libproject;

/**
 * 横屏活体页面
 */
public class LiveActivityLandscape extends LiveActivity {
}
