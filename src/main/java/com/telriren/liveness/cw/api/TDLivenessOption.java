/*
 * Holds the settings of a check as a chained builder, where each setter returns this.
 * TDLiveness.init keeps this same object, and readers such as LanguageHelper.getLanguage and
 * notifyError fetch it through TDLiveness.getOption. As a result, setter calls made after init are
 * still seen. The setters do no checks, so the caller owns every range.
 */
package com.telriren.liveness.cw.api;

/**
 * Settings of a liveness check, set by the host app before {@link TDLiveness#init}.
 */
public class TDLivenessOption {
    /**
     * The partner code is sent by LanguageHelper.notifyError with each failure it reports.
     */
    private String partnerCode = "";
    private String partnerKey = "";
    private String country = "";
    private String env = "";
    /**
     * setLanguage(null) and "" both give the device language, because TextUtils.isEmpty is true
     * for each, so getLocale returns null. "cn" gives Simplified Chinese, and "fr" gives new
     * Locale("fr").
     */
    private String language = "";
    /**
     * The default is 10000 ms, which is 10 seconds for connecting and 10 for reading.
     */
    private int httpTimeout = 10000;
    /**
     * Unset, the threshold is 0.0f, the float default.
     */
    private float detectionThreshold;
    /**
     * The stage timeouts carry no unit here; the prepare stage defaults to 0 and the action stage
     * to 8.
     */
    private int prepareStageTimeout = 0;
    private int actionStageTimeout = 8;
    /**
     * The default is 100 ms.
     */
    private int faceMissingInterval = 100;
    /**
     * Audio and all three pages default to on.
     */
    private boolean playAudio = true;
    private boolean showReadyPage = true;
    private boolean showSuccessResultPage = true;
    private boolean showFailResultPage = true;

    public String getPartnerCode() { return partnerCode; }
    public TDLivenessOption setPartnerCode(String partnerCode) { this.partnerCode = partnerCode; return this; }

    public String getPartnerKey() { return partnerKey; }
    public TDLivenessOption setPartnerKey(String partnerKey) { this.partnerKey = partnerKey; return this; }

    /** One of the {@code TDLiveness.COUNTRY_*} values; empty keeps the base URL that is set. */
    public String getCountry() { return country; }
    public TDLivenessOption setCountry(String country) { this.country = country; return this; }

    public String getEnv() { return env; }
    public TDLivenessOption setEnv(String env) { this.env = env; return this; }

    /** Empty means the device's language. */
    public String getLanguage() { return language; }
    public TDLivenessOption setLanguage(String language) { this.language = language; return this; }

    /** Connect and read timeout of each request, in milliseconds. */
    public int getHttpTimeout() { return httpTimeout; }
    /**
     * Any int is stored as given, including zero or a negative value.
     */
    public TDLivenessOption setHttpTimeout(int httpTimeout) { this.httpTimeout = httpTimeout; return this; }

    public float getDetectionThreshold() { return detectionThreshold; }
    public TDLivenessOption setDetectionThreshold(float detectionThreshold) { this.detectionThreshold = detectionThreshold; return this; }

    public int getPrepareStageTimeout() { return prepareStageTimeout; }
    public TDLivenessOption setPrepareStageTimeout(int prepareStageTimeout) { this.prepareStageTimeout = prepareStageTimeout; return this; }

    public int getActionStageTimeout() { return actionStageTimeout; }
    public TDLivenessOption setActionStageTimeout(int actionStageTimeout) { this.actionStageTimeout = actionStageTimeout; return this; }

    /** In milliseconds. */
    public int getFaceMissingInterval() { return faceMissingInterval; }
    public TDLivenessOption setFaceMissingInterval(int faceMissingInterval) { this.faceMissingInterval = faceMissingInterval; return this; }

    public boolean isPlayAudio() { return playAudio; }
    public TDLivenessOption setPlayAudio(boolean playAudio) { this.playAudio = playAudio; return this; }

    public boolean isShowReadyPage() { return showReadyPage; }
    public TDLivenessOption setShowReadyPage(boolean showReadyPage) { this.showReadyPage = showReadyPage; return this; }

    public boolean isShowSuccessResultPage() { return showSuccessResultPage; }
    public TDLivenessOption setShowSuccessResultPage(boolean showSuccessResultPage) { this.showSuccessResultPage = showSuccessResultPage; return this; }

    public boolean isShowFailResultPage() { return showFailResultPage; }
    public TDLivenessOption setShowFailResultPage(boolean showFailResultPage) { this.showFailResultPage = showFailResultPage; return this; }
}
