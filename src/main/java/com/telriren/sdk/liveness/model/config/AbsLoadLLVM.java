/*
 * Runs STLiveness.loadLLVM once at class initialization, which happens first whenever any subclass
 * is initialized.
 */
package com.telriren.sdk.liveness.model.config;

import com.telriren.sdk.liveness.STLiveness;

public class AbsLoadLLVM {
    static {
        STLiveness.loadLLVM();
    }
}
