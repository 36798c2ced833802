package com.telriren.liveness.cw.api;

import android.text.TextUtils;

import com.telriren.liveness.cw.st.http.HttpRequests;

import java.util.Locale;

/**
 * State of the check started by {@link TDLiveness#showLiveness}: the screens' locale, the session id,
 * the caller's callback (answered once) and the failure reports to the server.
 */
public class LanguageHelper {
    private static final LanguageHelper instance = new LanguageHelper();

    /** The ready page is open. */
    public boolean active = false;
    /** A check is running. */
    public boolean sessionActive = false;
    private TDShowLivenessCallback callback;
    private String sessionId = "";

    public static LanguageHelper getInstance() {
        return instance;
    }

    synchronized boolean begin(TDShowLivenessCallback callback) {
        if (active || sessionActive) return false;
        active = sessionActive = true;
        this.callback = callback;
        return true;
    }

    /** The locale of the given language, or null for the device's own. */
    public Locale getLocale(String language) {
        if (TextUtils.isEmpty(language)) return null;
        return TDLiveness.LANG_CN.equals(language) ? Locale.SIMPLIFIED_CHINESE : new Locale(language);
    }

    /** The language code put into the server's URLs. */
    public String getLanguage() {
        Locale locale = getLocale(TDLiveness.getOption().getLanguage());
        return (locale != null ? locale : Locale.getDefault()).getLanguage();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return sessionId;
    }

    public void notifySuccess(String json) {
        TDShowLivenessCallback cb = takeCallback();
        if (cb != null) cb.onSuccess(json);
    }

    public void notifyErrorDetail(String code, String message, String detail) {
        TDShowLivenessCallback cb = takeCallback();
        if (cb != null) cb.onError(code, message, detail);
    }

    /** Reports a failure to the server's event log. */
    public void notifyError(int code, String message) {
        HttpRequests.postJson(0, TDLiveness.getOption().getPartnerCode(), code + " " + message, getToken(), getLanguage(), null);
    }

    /** The ready page was left: the caller gets the code. */
    public void notifyCancel(int code, String message) {
        notifyErrorDetail(String.valueOf(code), message, "");
    }

    /** The ready page was left: the check ends. */
    public void endSession(int code, String message) {
        sessionActive = false;
    }

    private synchronized TDShowLivenessCallback takeCallback() {
        TDShowLivenessCallback cb = callback;
        callback = null;
        return cb;
    }
}
