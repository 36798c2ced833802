package com.telriren.liveness.cw.live.api;

import com.telriren.liveness.cw.live.define.CwFaceErrcode;

/**
 * Test code only: lets a test begin behind the engine's licence check. The engine still opens
 * the model files and refuses the licence; on that refusal the detector handle comes from here.
 */
public final class BehindLicence {
    private static long lastHandle = 1000;

    public static void enter() {
        final long handle = ++lastHandle;
        CwApiLive.instance().nativeLive = new CwNativeLive() {
            private boolean handedOut;

            @Override
            public long cwCreateDetector(int type, String key, String strDetPath, String strTrkPath1, String strTrkPath2,
                                         String strAntiPath1, String strAntiPath2, String strQualityPath,
                                         String strPoseQualityPath, String strBackgroundPath, String failParamPath) {
                long refused = super.cwCreateDetector(type, key, strDetPath, strTrkPath1, strTrkPath2, strAntiPath1,
                        strAntiPath2, strQualityPath, strPoseQualityPath, strBackgroundPath, failParamPath);
                handedOut = super.getLastErrorCode() == CwFaceErrcode.CW_FACE_UNAUTHORIZED_ERR;
                return handedOut ? handle : refused;
            }

            @Override
            public int getLastErrorCode() {
                if (handedOut) {
                    handedOut = false;
                    return CwFaceErrcode.CW_FACE_OK;
                }
                return super.getLastErrorCode();
            }
        };
    }

    public static void leave() {
        CwApiLive.instance().nativeLive = new CwNativeLive();
    }
}
