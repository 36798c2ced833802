/*
 * Turns alternating key and value arguments into one JSON body. Each request is posted on a single
 * worker thread, so requests run in the order they were queued. The reply is read as an envelope
 * whose "code" decides between onSuccess and onFailure. setBaseUrl writes a static field that
 * uploadFailure reads when it is called, so it must be set first.
 */
package com.telriren.liveness.cw.api.network;

import android.text.TextUtils;

import com.telriren.liveness.cw.api.errors.ErrorMessages;
import com.telriren.liveness.cw.st.http.HttpRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests of the CW flow ({@code LivenessStarter}): JSON POSTs through {@link HttpRequestUtil}, one at a time
 * on a worker thread; the callback runs there with the reply body (HTTP 200) or the error text.
 */
public class ReportClient {
    /**
     * The one thread runs queued requests one after another, and every callback runs on it, not on
     * the main thread.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void setBaseUrl(String url) {
        ErrorMessages.baseUrl = url;
    }

    public static void fetchConfig(String packageName, String url, int timeout, HttpCallback callback) {
        post(url, timeout, callback, "packageName", packageName);
    }

    public static void submitVerification(String url, String hackParams, String token, int timeout, float detectionThreshold, HttpCallback callback) {
        post(url, timeout, callback, "hackParams", hackParams, "token", token, "detectionThreshold", detectionThreshold);
    }

    public static void uploadFailure(int code, String message, String hackParams, String authToken, String sessionId,
                                     String partnerCode, String partnerKey, int timeout, HttpCallback callback) {
        // A null or empty sessionId picks the partner path, filled with partnerCode and
        // partnerKey; otherwise the session path is filled with sessionId.
        String url = TextUtils.isEmpty(sessionId)
                ? String.format(ErrorMessages.baseUrl + ErrorMessages.failurePathByPartner, partnerCode, partnerKey)
                : String.format(ErrorMessages.baseUrl + ErrorMessages.failurePathBySession, sessionId);
        post(url, timeout, callback, "code", code, "message", message, "hackParams", hackParams, "token", authToken);
    }

    /**
     * fields must hold an even count, with a String key at each even index. An odd count makes
     * fields[i + 1] read past the end and throw.
     */
    private static void post(final String url, final int timeout, final HttpCallback callback, Object... fields) {
        final JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                // With org.json, a null value leaves its key out. A NaN or infinite number throws
                // JSONException, which ends the loop, so the pairs after it are dropped but the
                // body is still sent.
                body.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        worker.execute(() -> {
            try {
                // A reply that is not a JSON object throws JSONException, and onFailure then gets
                // the parser's message.
                JSONObject reply = new JSONObject(HttpRequestUtil.postJson(url, body.toString(), timeout, null));
                // optInt gives 0 when "code" is missing. For example, {"code":200,"result":"ok"}
                // calls onSuccess("ok"), while a reply without "code" calls onFailure. optString
                // gives "" when "result" is missing.
                if (reply.optInt("code") == 200) {
                    callback.onSuccess(reply.optString("result"));
                } else {
                    callback.onFailure(reply.optString("result"));
                }
            } catch (JSONException e) {
                callback.onFailure(e.getMessage());
            }
        });
    }
}
