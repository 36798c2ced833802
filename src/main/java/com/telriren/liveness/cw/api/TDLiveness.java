/*
 * Keeps the SDK's process-wide static state: init stores the application context and the option
 * object, which getOption and the version and package helpers read later. showLiveness asks
 * LanguageHelper.begin for the single running check and only then starts the ready activity.
 * Because mContext and option stay null until init runs, init must come first.
 */
package com.telriren.liveness.cw.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telriren.liveness.cw.api.ui.TDLivenessReadyActivity;
import com.telriren.liveness.cw.libproject.Builder;
import com.telriren.liveness.cw.st.http.RequestExecutor;

/**
 * The SDK's entry point: {@link #init} once, then {@link #showLiveness} (or {@link LivenessStarter#start}).
 */
public class TDLiveness {
    /**
     * Country codes meant for TDLivenessOption.setCountry.
     */
    public static final String COUNTRY_US = "US";
    public static final String COUNTRY_FRA = "FRA";
    public static final String COUNTRY_TEST = "TEST";
    public static final String COUNTRY_CN = "CN";
    public static final String COUNTRY_IDNA = "IDNA";
    public static final String COUNTRY_SG = "SG";
    /**
     * LanguageHelper.getLocale maps this code to Locale.SIMPLIFIED_CHINESE; every other non-empty
     * code becomes new Locale(code).
     */
    public static final String LANG_CN = "cn";

    public static Context mContext;
    private static TDLivenessOption option;

    public static void init(Context context, TDLivenessOption option) {
        // The application context is stored when there is one, so a passed activity is not held
        // for the life of the process.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TDLiveness.option = option;
        RequestExecutor.init();
    }

    /**
     * Opens the ready page of a liveness check; the result goes to {@code callback} once.
     * Ignored while a check that was started here is running.
     */
    public static void showLiveness(Context context, TDShowLivenessCallback callback) {
        // begin returns false while the ready page or a check is still marked active, so a second
        // call returns here and the first callback is kept.
        if (!LanguageHelper.getInstance().begin(callback)) return;
        Intent intent = new Intent(context, TDLivenessReadyActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static TDLivenessOption getOption() {
        return option;
    }

    public static String getSDKVersion() {
        return Builder.getSdkVersion();
    }

    public static String getAppVersion() {
        // Any exception, including the NullPointerException thrown when init has not run, yields
        // an empty string.
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName() {
        return mContext.getPackageName();
    }
}
