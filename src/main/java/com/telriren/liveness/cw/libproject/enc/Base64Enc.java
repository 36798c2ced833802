/*
 * Implements IEnc by turning image bytes into Base64 text through Base64Util with NO_WRAP and
 * decoding them back the same way. Strings pass through unchanged, and the two splicing marks are
 * fixed separators.
 */
package com.telriren.liveness.cw.libproject.enc;

import android.util.Base64;

import com.telriren.liveness.cw.util.Base64Util;

@Deprecated
public class Base64Enc implements IEnc {
    @Override
    public String encodeImage(byte[] data) {
        // NO_WRAP leaves out line breaks, and decodeImage must use the same flag to read the
        // result back.
        return Base64Util.encode(data, Base64.NO_WRAP);
    }

    @Override
    public String encodeString(String msg) {
        return msg;
    }

    @Override
    public byte[] decodeImage(String str) {
        return Base64Util.decode(str, Base64.NO_WRAP);
    }

    @Override
    public String decodeString(String str) {
        return str;
    }

    @Override
    public String getFaceSplicingMark() {
        return "_";
    }

    @Override
    public String getFaceInfoSplicingMark() {
        return ",";
    }
}
