package com.westone.wvcm.jce.skf.wrapper;

/**
 * Stand-in for the crypto card's native SKF interface; only the log setting is called. The
 * stand-in card writes no log, so the setting is accepted and not used.
 */
public class WVCMSKFApi {

    /** @return 0 (accepted) for a folder name, -1 for none */
    public static long SKFE_SetLogPara(String logDir, long logLevel) {
        return logDir == null || logDir.isEmpty() ? -1L : 0L;
    }
}
