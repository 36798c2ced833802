/*
 * Runs one liveness session end to end. start picks the server from the option's country and
 * fetches a config by session id or by partner code and key, then launchLiveness opens the capture
 * activity. frontDetectCallback receives the capture result and passes hack params to
 * submitLiveness, and handleResponse stores the server's best face and notifies the caller. All
 * state is static and shared across these asynchronous callbacks, and sessionActive blocks a
 * second start until the session ends. Every error reaches the caller through reportError and
 * dispatchError, and many are also uploaded with ReportClient.uploadFailure.
 */
package com.telriren.liveness.cw.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.telriren.liveness.cw.api.errors.ErrorMessages;
import com.telriren.liveness.cw.api.ui.TDLiveFragment;
import com.telriren.liveness.cw.api.ui.TDLiveStartFragment;
import com.telriren.liveness.cw.api.ui.TDLiveUiConfig;
import com.telriren.liveness.cw.api.network.HttpCallback;
import com.telriren.liveness.cw.api.network.ReportClient;
import com.telriren.liveness.cw.libproject.Builder;
import com.telriren.liveness.cw.libproject.LiveStartActivity;
import com.telriren.liveness.cw.libproject.callback.FrontDetectCallback;
import com.telriren.liveness.cw.libproject.config.CwLiveConfig;
import com.telriren.liveness.cw.libproject.entity.ErrorInfo;
import com.telriren.liveness.cw.libproject.entity.LiveInfo;
import com.telriren.liveness.cw.util.Base64Util;

import java.util.Locale;

import org.json.JSONObject;

public class LivenessStarter {
    private static final String decodedValue = decodeXor("", 45);
    /**
     * Set by start and cleared by dispatchError, by a successful verification and by a result page
     * code other than 618; while it is true, start returns at once.
     */
    public static boolean sessionActive = false;
    /**
     * Kept across sessions, because start replaces it only when it is given a non-null callback,
     * so a null argument reuses the previous one.
     */
    private static TDShowLivenessCallback callback;
    private static String actionSequence = "";
    /**
     * Token from the config answer, passed to capture as the platform session id, to verification
     * and to every failure upload.
     */
    private static String authToken = "";
    private static String sessionId = "";

    /**
     * Works asynchronously, so the outcome reaches the caller only through the callback and never
     * through a return value.
     */
    public static void start(Context context, String sessionId, TDShowLivenessCallback outerCallback) {
        TDLivenessOption option = TDLiveness.getOption();

        if (sessionActive) return;

        if (outerCallback != null) {
            callback = outerCallback;
        }

        sessionActive = true;
        LivenessStarter.sessionId = sessionId;

        // Must run before the fetch so that ReportClient uses the base url for this country.
        configureServerUrl(option);

        String requestUrl;
        // A non-empty session id selects the session path formatted with that id; otherwise the
        // partner path is formatted with the partner code, then the key.
        if (!TextUtils.isEmpty(LivenessStarter.sessionId)) {
            requestUrl = String.format(ErrorMessages.baseUrl+ErrorMessages.configPathBySession, LivenessStarter.sessionId);
        } else {
            requestUrl = String.format(ErrorMessages.baseUrl+ErrorMessages.configPathByPartner, option.getPartnerCode(), option.getPartnerKey());
        }

        // Cleared before the fetch so that an early failure upload does not carry a token from an
        // earlier session.
        authToken = "";
        ReportClient.fetchConfig(context.getPackageName(), requestUrl, option.getHttpTimeout(), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    // optString returns the second key's value when the first key is missing, so
                    // either field name can carry the code.
                    String code = root.optString(decodeXor("", 80), root.optString(decodeXor("", 68)));
                    // Either of two success values leads into the data object; any other code goes
                    // to dispatchError with a message and an extra field read from the root.
                    if (decodeBase64("").equals(code) || code.equals(decodeXor("", 2))) {
                        JSONObject data = root.getJSONObject(decodeBase64(""));
                        authToken = data.optString(decodeBase64(""));
                        actionSequence = data.optString(decodeXor("", 84));
                        String sceneId = data.optString(decodeXor("", 40));
                        String flowId = root.optString(decodeBase64(""));
                        // Verification needs the token, so an empty one is reported as 50003
                        // instead of launching capture.
                        if (TextUtils.isEmpty(authToken)) {
                            reportError(50003, "");
                        } else {
                            launchLiveness(context, actionSequence, authToken, flowId, sceneId);
                        }
                    } else {
                        // The server answered with an error code
                        dispatchError(code, root.optString(decodeXor("", 60), root.optString(decodeBase64(""))), root.optString(decodeBase64("")));
                    }
                } catch (Throwable e) {
                    // Parse errors, including a missing data object that makes getJSONObject
                    // throw, are both reported to the caller and uploaded as 60003.
                    reportError(60003, e.getMessage());
                    ReportClient.uploadFailure(60003, e.getMessage(), "", authToken, LivenessStarter.sessionId, option.getPartnerCode(), option.getPartnerKey(), option.getHttpTimeout(), emptyCallback);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A network failure of the config fetch is reported and uploaded as 60001.
                reportError(60001, error);
                ReportClient.uploadFailure(60001, error, "", authToken, LivenessStarter.sessionId, option.getPartnerCode(), option.getPartnerKey(), option.getHttpTimeout(), emptyCallback);
            }
        });
    }

    /**
     * Leaves ReportClient's base url unchanged when no country is set.
     */
    private static void configureServerUrl(TDLivenessOption option) {
        String country = option.getCountry();
        if (TextUtils.isEmpty(country)) return;

        String url;
        if (TDLiveness.COUNTRY_US.equals(country) || TDLiveness.COUNTRY_FRA.equals(country)) {
            url = ErrorMessages.serverUrl;
        } else if (TDLiveness.COUNTRY_TEST.equals(country)) {
            url = ErrorMessages.testServerUrl;
        } else if (TDLiveness.COUNTRY_CN.equals(country)) {
            url = ErrorMessages.serverUrl;
        } else if (TDLiveness.COUNTRY_IDNA.equals(country)) {
            url = ErrorMessages.idnaServerUrl;
        } else if (TDLiveness.COUNTRY_SG.equals(country)) {
            url = ErrorMessages.serverUrl;
        } else {
            url = ErrorMessages.serverUrl;
        }

        // replaceAll treats the pattern as a regular expression and the env value as a replacement
        // string, in which $ and backslash are special.
        if (!TextUtils.isEmpty(option.getEnv())) {
            url = url.replaceAll(decodeBase64(""), option.getEnv());
        }

        ReportClient.setBaseUrl(url);
    }

    /**
     * Builds the verify path the same way start builds the config path, by session id or else by
     * partner code and key.
     */
    private static void submitLiveness(String hackParams, String token) {
        String requestUrl;
        TDLivenessOption option = TDLiveness.getOption();
        if (!TextUtils.isEmpty(sessionId)) {
            requestUrl = String.format(ErrorMessages.baseUrl+ErrorMessages.verifyPathBySession, sessionId);
        } else {
            requestUrl = String.format(ErrorMessages.baseUrl+ErrorMessages.verifyPathByPartner, option.getPartnerCode(), option.getPartnerKey());
        }

        ReportClient.submitVerification(requestUrl, hackParams, token, option.getHttpTimeout(), option.getDetectionThreshold(), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    handleResponse(new JSONObject(response));
                } catch (Throwable e) {
                    // Face result 2 is recorded on any parse or network failure, which becomes
                    // 60005 or 60002; unlike config failures, these are not uploaded.
                    Builder.setFaceResult(TDLiveness.mContext, 2);
                    reportError(60005, e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Builder.setFaceResult(TDLiveness.mContext, 2);
                reportError(60002, error);
            }
        });
    }

    /**
     * Reads the code the same way the config answer does, and only a success code goes on to the
     * image.
     */
    private static void handleResponse(JSONObject response) {
        // The answer carries its code as the config answer does; only a success code passes.
        String code = response.optString(decodeXor("", 80), response.optString(decodeXor("", 68)));
        if (!decodeBase64("").equals(code) && !code.equals(decodeXor("", 2))) {
            Builder.setFaceResult(TDLiveness.mContext, 2);
            dispatchError(code, response.optString(decodeXor("", 60), response.optString(decodeBase64(""))), response.optString(decodeBase64("")));
            return;
        }
        String imageBase64 = response.optString(decodeBase64(""));
        // Cleared before decoding, so the session ends even when the decode fails.
        sessionActive = false;
        try {
            // A decode failure sets face result 2, reports 50006 and returns before the caller's
            // onSuccess.
            byte[] imageData = Base64Util.decode(imageBase64);
            Builder.serverBestFace = imageData;
            Builder.setFaceResult(TDLiveness.mContext, 1);
        } catch (Throwable e) {
            Builder.setFaceResult(TDLiveness.mContext, 2);
            reportError(50006, e.getMessage());
            return;
        }

        // The caller receives the whole response text only after serverBestFace and face result 1
        // are stored.
        if (callback != null) {
            callback.onSuccess(response.toString());
        }
    }

    /**
     * Called by start once the config succeeds, with the action sequence, token, flow id and scene
     * id from that answer.
     */
    public static void launchLiveness(Context context, String actionSequence, String authToken, String flowId, String sceneId) {
        TDLivenessOption option = TDLiveness.getOption();

        // Timeouts, sound, page and language settings come from the option; facing 1, landscape
        // off, compression 90, no video and no environment or screen checks are fixed. Results
        // return through frontDetectCallback and resultPageCallback.
        new CwLiveConfig()
                .licence(ErrorMessages.sentinelMessage)
                .platformActionSequence(actionSequence)
                .platformSessionId(authToken)
                .platformSceneId(sceneId)
                .platformFlowId(flowId)
                .facing(1)
                .prepareStageTimeout(option.getPrepareStageTimeout())
                .actionStageTimeout(option.getActionStageTimeout())
                .faceMissingMillisecond(option.getFaceMissingInterval())
                .playSound(option.isPlayAudio())
                .actionDonePlayVoice(option.isPlayAudio())
                .showReadyPage(option.isShowReadyPage())
                .showSuccessResultPage(option.isShowSuccessResultPage())
                .locale(parseLocale(option.getLanguage()))
                .showFailRestartButton(option.isShowFailResultPage())
                .checkRuntimeEnvironment(false, false)
                .imageCompressionRatio(90)
                .landscape(false, context)
                .encryptType(0)
                .recordVideo(false)
                .openActionDetectConsistent(false)
                .checkScreen(false)
                .actionInconsistentInterrupt(false)
                .frontDetectCallback(frontDetectCallback)
                .faceStageCallback((stage, status) -> {})
                .resultPageCallback((messageCode, resultCode) -> {
                    // Any other result code ends the session and is reported shifted by 20000, so
                    // code 5 becomes 20005, with its message looked up by the message code.
                    if (resultCode != 618) {
                        sessionActive = false;
                        reportError(20000 + resultCode, ErrorMessages.getMessage(messageCode));
                    }
                })
                .guideUi(TDLiveStartFragment.class)
                .liveUiConfig(new TDLiveUiConfig())
                .ui(TDLiveFragment.class)
                .startActivty(context, LiveStartActivity.class);
    }

    /**
     * An empty language gives the device default, and three groups of recognized values map to
     * fixed locales.
     */
    private static Locale parseLocale(String lang) {
        Locale locale;
        if (TextUtils.isEmpty(lang)) {
            locale = Locale.getDefault();
        } else if (TDLiveness.LANG_CN.equals(lang) || decodeBase64("").equalsIgnoreCase(lang)) {
            locale = new Locale(decodeBase64(""), decodeXor("", 76));
        } else if (decodeBase64("").equalsIgnoreCase(lang) || decodeXor("", 101).equalsIgnoreCase(lang)) {
            locale = new Locale(decodeBase64(""), decodeBase64(""));
        } else if (decodeBase64("").equalsIgnoreCase(lang)) {
            locale = new Locale(decodeXor("", 54));
        } else {
            // Any unrecognized value is used directly as the language code of a new Locale.
            locale = new Locale(lang);
        }
        return locale;
    }

    private static void reportError(int code, String message) {
        // Numeric codes become strings with an empty extra field.
        dispatchError(String.valueOf(code), message, "");
    }

    private static void dispatchError(String code, String message, String extra) {
        // Clears the session before notifying, so the caller may start again from inside onError.
        sessionActive = false;
        TDShowLivenessCallback cb = callback;
        if (cb != null) {
            // With an empty message, the text is looked up from ErrorMessages by the code; with no
            // registered callback, nothing is notified.
            if (TextUtils.isEmpty(message)) {
                cb.onError(String.valueOf(code), ErrorMessages.getMessage(code), extra);
            } else {
                cb.onError(String.valueOf(code), message, extra);
            }
        }
    }

    /**
     * Failure uploads are fire-and-forget; their outcome is ignored.
     */
    private static final HttpCallback emptyCallback = new HttpCallback() {
        @Override
        public void onSuccess(String response) {}
        @Override
        public void onFailure(String error) {}
    };

    /**
     * Success with hack params leads to submitLiveness; missing params, a failure or a cancel is
     * reported to the caller and also uploaded.
     */
    private static final FrontDetectCallback frontDetectCallback = new FrontDetectCallback() {
        @Override
        public void onLivenessSuccess(LiveInfo info) {
            // Without hack params there is nothing to verify, so face result 2 is set and 50004 is
            // reported and uploaded.
            if (info == null || TextUtils.isEmpty(info.getHackParams())) {
                Builder.setFaceResult(TDLiveness.mContext, 2);
                reportError(50004, "");
                TDLivenessOption option = TDLiveness.getOption();
                ReportClient.uploadFailure(50004, decodeXor("", 73), "", authToken, sessionId, option.getPartnerCode(), option.getPartnerKey(), option.getHttpTimeout(), emptyCallback);
            } else {
                submitLiveness(info.getHackParams(), authToken);
            }
        }

        @Override
        public void onLivenessFail(ErrorInfo info) {
            int cwErrorCode = info.getErrorCode();
            Builder.setFaceResult(TDLiveness.mContext, 2);
            // The capture code is shifted into the 20000 range, so 3 becomes 20003, while the
            // message is looked up by the unshifted code.
            int errorCode = 20000 + cwErrorCode;
            String msg = ErrorMessages.getMessage(cwErrorCode);
            reportError(errorCode, msg);
            TDLivenessOption option = TDLiveness.getOption();
            ReportClient.uploadFailure(errorCode, msg, info.getHackParams(), authToken, sessionId, option.getPartnerCode(), option.getPartnerKey(), option.getHttpTimeout(), emptyCallback);
        }

        @Override
        public void onLivenessCancel(int cancelCode) {
            // Handled like a failure, except that no face result is set and null is uploaded in
            // place of hack params.
            int errorCode = 20000 + cancelCode;
            String msg = ErrorMessages.getMessage(cancelCode);
            reportError(errorCode, msg);
            TDLivenessOption option = TDLiveness.getOption();
            ReportClient.uploadFailure(errorCode, msg, null, authToken, sessionId, option.getPartnerCode(), option.getPartnerKey(), option.getHttpTimeout(), emptyCallback);
        }
    };

    // Decodes a hex string, then undoes a chained XOR keyed by the given number
    private static String decodeXor(String hexEncoded, int key) {
        try {
            // Two characters make one byte, high nibble first; because of the halved length, an
            // odd trailing character is ignored.
            byte[] bytes = new byte[hexEncoded.length() / 2];
            char[] chars = hexEncoded.toCharArray();
            for (int i = 0; i < bytes.length; i++) {
                int high = "".indexOf(chars[2 * i]) << 4;
                bytes[i] = (byte) (high | "".indexOf(chars[2 * i + 1]));
            }

            // The mask is 73 XOR key, so key 45 gives 1001001 XOR 0101101 = 1100100, which is 100.
            byte xorKey = (byte) (73 ^ key);
            int len = bytes.length;
            // The first byte is XORed only with 47 and then seeds the chain.
            bytes[0] ^= 47;
            byte prev = bytes[0];
            // Each later byte is XORed with the previous byte as it was before decoding, saved in
            // temp first, and with the mask, so the loop must run from left to right.
            for (int i = 1; i < len; i++) {
                byte temp = bytes[i];
                bytes[i] = (byte) (bytes[i] ^ prev ^ xorKey);
                prev = temp;
            }

            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes, then XORs with a repeating key
    private static String decodeBase64(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            int len = bytes.length;
            byte[] key = "".getBytes();
            int keyLen = key.length;
            // Byte i is XORed with key byte i modulo the key length, so the key repeats over
            // longer input.
            for (int i = 0; i < len; i++) {
                bytes[i] = (byte) (bytes[i] ^ key[i % keyLen]);
            }
            return new String(bytes, "");
        } catch (Exception e) {
            return null;
        }
    }
}
