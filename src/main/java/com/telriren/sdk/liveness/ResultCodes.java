package com.telriren.sdk.liveness;

import com.telriren.sdk.liveness.model.STResult;

public abstract class ResultCodes {

    public static STResult unsupportedArch = new STResult(1020, "unsupported system arch", "");
    public static STResult create(int code, String message) {
        String errorMessage;
        switch (code){
            case 0:{
                errorMessage = "OK";
                break;
            }
            case 6003:{
                errorMessage = "system error";
                code = 1010;
                break;
            }
            case 1040:{
                errorMessage = "invalid input data";
                break;
            }
            case 1030:{
                errorMessage = "tracking lost";
                break;
            }
            case 1050:{
                errorMessage = "sample color failed";
                break;
            }
            case 3000:{
                errorMessage = "online time out";
                break;
            }
            case 3001:{
                errorMessage = "ready time out";
                break;
            }
            case 3002:{
                errorMessage = "silent time out";
                break;
            }

            case 3010:{
                errorMessage = "live color time out";
                break;
            }
            case 3020:{
                errorMessage = "mouth time out";
                break;
            }
            case 3021:{
                errorMessage = "nod time out";
                break;
            }
            case 3022:{
                errorMessage = "blink time out";
                break;
            }

            case 3023:{
                errorMessage = "yaw time out";
                break;
            }

            default:{
                errorMessage = String.valueOf(code);
            }
        }
        return new STResult(code, errorMessage, message);
    }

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
