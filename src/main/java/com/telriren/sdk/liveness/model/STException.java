/*
 * Runtime exception carrying an integer result code. Its static block loads the llvmliveness
 * native library, and getCode is implemented natively rather than in Java. The two constructors
 * differ only in argument order.
 */
package com.telriren.sdk.liveness.model;

public class STException extends RuntimeException {

    private final int code;

    static {
        System.loadLibrary("llvmliveness");
    }

    public STException(String message, int code) {
        super(message);
        this.code = code;
    }

    public STException(int code, String message) {
        super(message);
        this.code = code;
    }

    public native int getCode();

}
