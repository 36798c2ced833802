/*
 * Builds STResult objects from numeric result codes, pairing each known code with a fixed readable
 * message. create serves general results and passes the caller's detail text through;
 * createInitError serves initialization results, with a partly different code set and an empty
 * detail. Both use a default message for codes they do not list.
 */
package com.telriren.sdk.liveness;

import com.telriren.sdk.liveness.constants.STResultCode;
import com.telriren.sdk.liveness.model.STResult;

public abstract class ResultCodes {

    /**
     * A prebuilt result for the unsupported-architecture code, with an empty detail string.
     */
    public static STResult unsupportedArch = new STResult(STResultCode.UNSUPPORTED_SYSTEM_ARCH, "unsupported system arch", "");
    /**
     * The code is kept in the result, except 6003, which is rewritten to
     * STResultCode.SYSTEM_ERROR; the caller's message becomes the third field unchanged. A code
     * not listed uses its decimal form as the message, so code 42 gives "42".
     */
    public static STResult create(int code, String message) {
        String errorMessage;
        switch (code){
            case STResultCode.OK:{
                errorMessage = "OK";
                break;
            }
            case 6003:{
                errorMessage = "system error";
                code = STResultCode.SYSTEM_ERROR;
                break;
            }
            case STResultCode.INVALID_INPUT_DATA:{
                errorMessage = "invalid input data";
                break;
            }
            case STResultCode.TRACKING_LOST:{
                errorMessage = "tracking lost";
                break;
            }
            case STResultCode.SAMPLE_COLOR_FAILED:{
                errorMessage = "sample color failed";
                break;
            }
            case STResultCode.ONLINE_TIME_OUT:{
                errorMessage = "online time out";
                break;
            }
            case STResultCode.READY_TIME_OUT:{
                errorMessage = "ready time out";
                break;
            }
            case STResultCode.SILENT_TIME_OUT:{
                errorMessage = "silent time out";
                break;
            }

            case STResultCode.LIVE_COLOR_TIME_OUT:{
                errorMessage = "live color time out";
                break;
            }
            case STResultCode.LIVE_MOUTH_TIMEOUT:{
                errorMessage = "mouth time out";
                break;
            }
            case STResultCode.LIVE_NOD_TIMEOUT:{
                errorMessage = "nod time out";
                break;
            }
            case STResultCode.LIVE_BLINK_TIMEOUT:{
                errorMessage = "blink time out";
                break;
            }

            case STResultCode.LIVE_YAW_TIMEOUT:{
                errorMessage = "yaw time out";
                break;
            }

            default:{
                errorMessage = String.valueOf(code);
            }
        }
        return new STResult(code, errorMessage, message);
    }

    /**
     * Unlike create, it keeps every code as given, including 6003, always leaves the detail empty,
     * and gives any code not listed, such as 6010, the message "init failed" instead of its
     * number.
     */
    public static STResult createInitError(int code) {
        String errorMessage;
        switch (code){
            case 0:{
                errorMessage = "OK";
                break;
            }
            case 6003: {
                errorMessage = "system error";
                break;
            }
            case 6008:
            {
                errorMessage = "license miss critical key";
                break;
            }
            case 6006:
            {
                errorMessage = "license no match capability";
                break;
            }
            case 6033:{
                errorMessage = "license appid not match";
                break;
            }
            case 6031:{
                errorMessage = "license expired";
                break;
            }
            case 6035:{
                errorMessage = "license platform unsupported";
                break;
            }
            default:{
                errorMessage = "init failed";
            }
        }
        return new STResult(code, errorMessage, "");
    }

}
