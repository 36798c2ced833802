/*
 * Runs one JSON POST on a worker thread and maps the envelope returned by HttpRequestUtil.postJson
 * to a single success or error callback. postJson returns an empty string only on cancellation,
 * and then no callback fires. A null callback also suppresses all reporting. A value of 200 in a
 * numeric envelope field selects onSuccess, and anything else selects onError.
 */
package com.telriren.liveness.cw.st.http;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

class JsonRequestTask implements Runnable {
    private final HttpRequests.ResponseCallback callback;
    private final HttpRequestUtil.ConnectionListener listener;
    private final String jsonStr;
    private final int timeout;
    private final String url;

    public JsonRequestTask(String url, String jsonStr, HttpRequests.ResponseCallback callback, int timeout, HttpRequestUtil.ConnectionListener listener) {
        this.callback = callback;
        this.jsonStr = jsonStr;
        this.url = url;
        this.timeout = timeout;
        this.listener = listener;
    }

    @Override
    public void run() {
        String response = HttpRequestUtil.postJson(this.url, this.jsonStr, this.timeout, this.listener);
        if (!TextUtils.isEmpty(response) && this.callback != null) {
            JSONObject jsonObject = null;
            try {
                // Unlike FormRequestTask, a parse failure passes only the parser message, with no
                // prefix.
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                this.callback.onError(e.getMessage());
                return;
            }
            // If the envelope lacks the numeric field read here, optInt returns 0 and the error
            // branch runs; this happens when postJson failed before any status was read.
            if (jsonObject.optInt(decodeBase64Xor("")) == 200) {
                this.callback.onSuccess(jsonObject.optString(decodeBase64Xor("")));
            } else {
                // optString with no fallback returns an empty string for a missing field, so
                // onError can receive an empty message.
                this.callback.onError(jsonObject.optString(decodeBase64Xor("")));
            }
        }
    }

    // Decodes an obfuscated string constant (Base64, then repeating-key XOR).
    private static String decodeBase64Xor(String str) {
        try {
            byte[] decode = Base64.decode(str, 0);
            int length = decode.length;
            byte[] bytes = "".getBytes();
            int keyLength = bytes.length;
            for (int i = 0; i < length; i++) {
                // The key byte is chosen by i modulo the key length, so the key repeats over
                // longer data.
                decode[i] = (byte) (decode[i] ^ bytes[i % keyLength]);
            }
            return new String(decode, "");
        } catch (Exception e) {
            return null;
        }
    }
}
