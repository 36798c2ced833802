/*
 * Holds display settings for the liveness screens and overrides each accessor of CwBaseUiConfig
 * with a plain backing field and a default. Colors are stored as packed ARGB ints from
 * Color.parseColor. For btnBackColor and liveBackgroundColor, -1 means "use the default", and the
 * fragments check for -1 before applying the button color. Setters store values exactly as given,
 * with no range or unit checks. showActionbar is a public field with no accessor, so callers read
 * and write it directly.
 */
package com.telriren.liveness.cw.ui;

import android.graphics.Color;

import com.telriren.liveness.cw.libproject.config.CwBaseUiConfig;

public class CwLiveUiConfig extends CwBaseUiConfig {

    /**
     * activity 是否显示actionbar，默认true
     */
    public boolean showActionbar = true;

    /**
     * 动作直播界面背景（不在视频范围内）颜色  -1为默认
     */
    private int liveBackgroundColor = -1;

    /**
     * 动作提示文字大小
     */
    private int actionTipsTextSize = 22;


    /**
     * 动作提示文字颜色
     */
    private int actionTipsTextColor = Color.parseColor("#202020");


    /**
     * 超时提示大字体大文字大小
     */
    private int timeoutBigTextSize = 20;


    /**
     * 超时提示正常文字大小
     */
    private int timeoutNormalTextSize = 18;

    /**
     * 超时提示大字体文字颜色
     */
    private int timeoutTextBigColor = Color.parseColor("#fffbc400");

    /**
     * 超时提示正常文字颜色
     */
    private int timeoutTextNormalColor = Color.parseColor("#202020");

    /**
     * 超时提示文字距离底部距离,单位:dp
     */
    private int timeoutTextMarginBottom = 0;



    /**
     * Returns -1 unless a color was set, and the start and result screens then leave the button
     * background unchanged.
     */
    @Override
    public int getBtnBackColor() {
        return btnBackColor;
    }

    @Override
    public void setBtnBackColor(int btnBackColor) {
        this.btnBackColor = btnBackColor;
    }

    /**
     * Declared after its accessors; the -1 default marks "no custom color".
     */
    private int btnBackColor = -1;

    /**
     * -1 here also means the default background, as the field note says.
     */
    @Override
    public int getLiveBackgroundColor() {
        return liveBackgroundColor;
    }

    @Override
    public void setLiveBackgroundColor(int liveBackgroundColor) {
        this.liveBackgroundColor = liveBackgroundColor;
    }

    /**
     * Text sizes are returned as raw ints; no unit conversion happens in this class.
     */
    @Override
    public int getActionTipsTextSize() {
        return actionTipsTextSize;
    }

    @Override
    public void setActionTipsTextSize(int actionTipsTextSize) {
        this.actionTipsTextSize = actionTipsTextSize;
    }

    @Override
    public int getActionTipsTextColor() {
        return actionTipsTextColor;
    }

    @Override
    public void setActionTipsTextColor(int actionTipsTextColor) {
        this.actionTipsTextColor = actionTipsTextColor;
    }

    @Override
    public int getTimeoutBigTextSize() {
        return timeoutBigTextSize;
    }

    @Override
    public void setTimeoutBigTextSize(int timeoutBigTextSize) {
        this.timeoutBigTextSize = timeoutBigTextSize;
    }

    @Override
    public int getTimeoutNormalTextSize() {
        return timeoutNormalTextSize;
    }

    @Override
    public void setTimeoutNormalTextSize(int timeoutNormalTextSize) {
        this.timeoutNormalTextSize = timeoutNormalTextSize;
    }

    /**
     * The color for the large timeout text, kept separate from the normal-size text color below.
     */
    @Override
    public int getTimeoutTextBigColor() {
        return timeoutTextBigColor;
    }

    @Override
    public void setTimeoutTextBigColor(int timeoutTextBigColor) {
        this.timeoutTextBigColor = timeoutTextBigColor;
    }

    @Override
    public int getTimeoutTextNormalColor() {
        return timeoutTextNormalColor;
    }

    @Override
    public void setTimeoutTextNormalColor(int timeoutTextNormalColor) {
        this.timeoutTextNormalColor = timeoutTextNormalColor;
    }

    /**
     * The field note gives the unit as dp; the value is stored unconverted, so the caller must
     * convert it to pixels.
     */
    @Override
    public int getTimeoutTextMarginBottom() {
        return timeoutTextMarginBottom;
    }

    /**
     * Any int is accepted, including negative values.
     */
    @Override
    public void setTimeoutTextMarginBottom(int timeoutTextMarginBottom) {
        this.timeoutTextMarginBottom = timeoutTextMarginBottom;
    }
}
