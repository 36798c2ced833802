package com.telriren.liveness.cw.libproject.config;

/**
 * Look of the liveness screens. Each UI set (the default one in the ui package, the TD one) has
 * its own subclass with its own defaults.
 */
public abstract class CwBaseUiConfig {

    private static final String DEFAULT_UI_CONFIG = "com.telriren.liveness.cw.ui.CwLiveUiConfig";

    /**
     * activity 是否显示actionbar，默认true
     */
    public boolean showActionbar = true;

    /**
     * The default UI's settings, made by class name as the default screens are. Null when that
     * class is not in the build.
     */
    public static CwBaseUiConfig getDefaultUiConfig() {
        try {
            return (CwBaseUiConfig) Class.forName(DEFAULT_UI_CONFIG).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public abstract int getBtnBackColor();

    public abstract void setBtnBackColor(int btnBackColor);

    public abstract int getLiveBackgroundColor();

    public abstract void setLiveBackgroundColor(int liveBackgroundColor);

    public abstract int getActionTipsTextSize();

    public abstract void setActionTipsTextSize(int actionTipsTextSize);

    public abstract int getActionTipsTextColor();

    public abstract void setActionTipsTextColor(int actionTipsTextColor);

    public abstract int getTimeoutBigTextSize();

    public abstract void setTimeoutBigTextSize(int timeoutBigTextSize);

    public abstract int getTimeoutNormalTextSize();

    public abstract void setTimeoutNormalTextSize(int timeoutNormalTextSize);

    public abstract int getTimeoutTextBigColor();

    public abstract void setTimeoutTextBigColor(int timeoutTextBigColor);

    public abstract int getTimeoutTextNormalColor();

    public abstract void setTimeoutTextNormalColor(int timeoutTextNormalColor);

    public abstract int getTimeoutTextMarginBottom();

    public abstract void setTimeoutTextMarginBottom(int timeoutTextMarginBottom);
}
