/*
 * Result codes as int constants, with 0 meaning OK and failures grouped by range. Codes 1000 to
 * 1100 are general and input errors, 3000 to 3023 are timeouts and 6005 to 6037 are license
 * errors.
 */
package com.telriren.sdk.liveness.constants;

/**
 * [返回结果] 通用返回结果，包含授权返回值和错误返回值
 * 返回值代码说明
 */
public @interface STResultCode {

    int OK = 0;
    int LICENSE_NOT_FOUND = 1000;
    int SYSTEM_ERROR = 1010;
    int UNSUPPORTED_SYSTEM_ARCH = 1020;
    int TRACKING_LOST = 1030;
    int INVALID_INPUT_DATA = 1040;
    int SAMPLE_COLOR_FAILED = 1050;
    int OTHER_ERROR = 1100;

    int ONLINE_TIME_OUT = 3000;
    int READY_TIME_OUT = 3001;
    int SILENT_TIME_OUT = 3002;
    int LIVE_COLOR_TIME_OUT = 3010;
    int LIVE_MOUTH_TIMEOUT = 3020;
    int LIVE_NOD_TIMEOUT = 3021;
    int LIVE_BLINK_TIMEOUT = 3022;
    int LIVE_YAW_TIMEOUT = 3023;

    int LOAD_LICENSE_FAILED = 6005;
    int LICENSE_NO_MATCH_CAPABILITY = 6006;
    int LICENSE_MISS_CRITICAL_KEY = 6008;
    int LICENSE_EXPIRED = 6031;
    int LICENSE_APPID_NOT_MATCH = 6033;
    int LICENSE_PLATFORM_UNSUPPORTED = 6035;
    /**
     * This constant is declared out of numeric order, so code must match result codes by value,
     * not by position.
     */
    int LICENSE_NO_MATCH_UUID = 6032;
    int LICENSE_NOT_ACTIVE = 6036;
    int LICENSE_NOT_ACTIVATED = 6037;
}
