/*
 * Handler bound to the main looper; messages reach only the supplied callback, since handleMessage
 * does nothing.
 */
package com.telriren.liveness.cw.libproject;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在主线程，用于回调
 */
public class MainHandler extends Handler {

    public MainHandler(Callback callback){
        super(Looper.getMainLooper(),callback);
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
