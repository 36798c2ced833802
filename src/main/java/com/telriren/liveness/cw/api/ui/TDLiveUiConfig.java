/*
 * Holds appearance settings for the liveness screens: background colour, text sizes and colours
 * for action tips and the timeout text, a bottom margin, and the button background colour. Each
 * setting has a default and a plain getter and setter that override the base config. The fragments
 * read getBtnBackColor and treat -1 as "not set". Three text colours are parsed at construction
 * from strings returned by decodeBase64Xor.
 */
package com.telriren.liveness.cw.api.ui;

import android.graphics.Color;
import android.util.Base64;

import com.telriren.liveness.cw.libproject.config.CwBaseUiConfig;

public class TDLiveUiConfig extends CwBaseUiConfig {
    /**
     * A public field with no accessor, so it is read and written directly; true by default.
     */
    public boolean showActionbar = true;
    /**
     * Defaults to opaque black.
     */
    private int liveBackgroundColor = Color.argb(255, 0, 0, 0);
    private int actionTipsTextSize = 22;
    /**
     * Parsed once for each instance during construction; Color.parseColor throws for text it
     * cannot parse, so construction depends on the decoded string being a valid colour.
     */
    private int actionTipsTextColor = Color.parseColor(decodeBase64Xor(""));
    private int timeoutBigTextSize = 20;
    private int timeoutNormalTextSize = 18;
    private int timeoutTextBigColor = Color.parseColor(decodeBase64Xor(""));
    private int timeoutTextNormalColor = Color.parseColor(decodeBase64Xor(""));
    /**
     * Defaults to no extra bottom margin.
     */
    private int timeoutTextMarginBottom = 0;
    /**
     * -1 is the "unset" marker that the fragments check before tinting buttons. As an int colour,
     * -1 equals opaque white (0xFFFFFFFF), so that value is also treated as unset.
     */
    private int btnBackColor = -1;

    @Override
    public int getBtnBackColor() {
        return btnBackColor;
    }

    @Override
    public void setBtnBackColor(int btnBackColor) {
        this.btnBackColor = btnBackColor;
    }

    @Override
    public int getLiveBackgroundColor() {
        return this.liveBackgroundColor;
    }

    @Override
    public void setLiveBackgroundColor(int color) {
        this.liveBackgroundColor = color;
    }

    @Override
    public int getActionTipsTextSize() {
        return this.actionTipsTextSize;
    }

    @Override
    public void setActionTipsTextSize(int actionTipsTextSize) {
        this.actionTipsTextSize = actionTipsTextSize;
    }

    @Override
    public int getActionTipsTextColor() {
        return this.actionTipsTextColor;
    }

    @Override
    public void setActionTipsTextColor(int actionTipsTextColor) {
        this.actionTipsTextColor = actionTipsTextColor;
    }

    @Override
    public int getTimeoutBigTextSize() {
        return this.timeoutBigTextSize;
    }

    @Override
    public void setTimeoutBigTextSize(int timeoutBigTextSize) {
        this.timeoutBigTextSize = timeoutBigTextSize;
    }

    @Override
    public int getTimeoutNormalTextSize() {
        return this.timeoutNormalTextSize;
    }

    @Override
    public void setTimeoutNormalTextSize(int timeoutNormalTextSize) {
        this.timeoutNormalTextSize = timeoutNormalTextSize;
    }

    @Override
    public int getTimeoutTextBigColor() {
        return this.timeoutTextBigColor;
    }

    @Override
    public void setTimeoutTextBigColor(int timeoutTextBigColor) {
        this.timeoutTextBigColor = timeoutTextBigColor;
    }

    @Override
    public int getTimeoutTextNormalColor() {
        return this.timeoutTextNormalColor;
    }

    @Override
    public void setTimeoutTextNormalColor(int timeoutTextNormalColor) {
        this.timeoutTextNormalColor = timeoutTextNormalColor;
    }

    @Override
    public int getTimeoutTextMarginBottom() {
        return this.timeoutTextMarginBottom;
    }

    @Override
    public void setTimeoutTextMarginBottom(int timeoutTextMarginBottom) {
        this.timeoutTextMarginBottom = timeoutTextMarginBottom;
    }


    /**
     * Turns each pair of characters into a byte through an alphabet index lookup, high nibble
     * first. It XORs the first byte with 18 and each later byte with the previous encoded byte and
     * with mask ^ 100, then builds a string using the named charset. Returns null after printing
     * the stack trace on any exception.
     */
    private static String decodeHexXor(String strIn, int mask) {
        try {

            int lenth = strIn.length() / 2;
            char[] compressedBytes = strIn.toCharArray();
            byte[] uncompressedBytes = new byte[lenth];
            for (int i = 0, j = 0; i < lenth; i++, j += 2) {
                uncompressedBytes[i] = (byte) ("".indexOf(compressedBytes[j]) << 4 | "".indexOf(compressedBytes[j + 1]));
            }
            // For mask 100 the extra key is 0, leaving encoded[i] ^ encoded[i-1] for each byte
            // after the first.
            byte xor = (byte) (mask ^ 100);
            int len = uncompressedBytes.length;
            uncompressedBytes[0] = (byte) (uncompressedBytes[0] ^ 18);
            byte temp = uncompressedBytes[0];
            for (int i = 1; i < len; i++) {
                byte u = uncompressedBytes[i];
                uncompressedBytes[i] = (byte) (uncompressedBytes[i] ^ temp ^ xor);
                temp = u;
            }
            return new String(uncompressedBytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, then XORs each byte with the key string's bytes, cycling by index
     * modulo key length. Any exception is swallowed and null is returned, which then reaches
     * Color.parseColor at the field initializers.
     */
    private static String decodeBase64Xor(String input) {
        try {

            byte[] base64Decode = Base64.decode(input, Base64.DEFAULT);


            int len = base64Decode.length;
            byte[] target = "".getBytes();
            int lent = target.length;

            for (int i = 0; i < len; i++) {
                base64Decode[i] = (byte) (base64Decode[i] ^ target[i % lent]);
            }

            return new String(base64Decode,"");
        } catch (Exception e) {
        }

        return null;
    }
}
