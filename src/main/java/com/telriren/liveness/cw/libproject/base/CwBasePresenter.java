/*
 * A presenter contract: initSdk starts the SDK and returns an int, and releaseSdk frees it.
 */
package com.telriren.liveness.cw.libproject.base;

public interface CwBasePresenter {
     int initSdk();
     void releaseSdk();
}
