/*
 * Runs one multipart POST on a worker thread and turns the JSON envelope from
 * HttpRequestUtil.postMultipart into a single success or error callback. postMultipart returns an
 * empty string when the listener reports cancellation, and then no callback fires. A null callback
 * also suppresses all reporting. A numeric field read from the envelope picks the branch, with 200
 * meaning success.
 */
package com.telriren.liveness.cw.st.http;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class FormRequestTask implements Runnable {
    private final HttpRequests.ResponseCallback callback;
    private final HttpRequestUtil.ConnectionListener listener;
    private final Map<String, FormPart> params;
    private final int timeout;
    private final String url;

    public FormRequestTask(String url, Map<String, FormPart> params, HttpRequests.ResponseCallback callback, int timeout, HttpRequestUtil.ConnectionListener listener) {
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.timeout = timeout;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Blocks for the whole request; postMultipart catches Exception and puts the failure into
        // the envelope, so network errors do not escape run().
        String response = HttpRequestUtil.postMultipart(this.url, this.params, this.timeout, this.listener);
        if (!TextUtils.isEmpty(response) && this.callback != null) {
            JSONObject jsonObject = null;
            try {
                // A body that is not valid JSON goes to onError as a prefix plus the parser
                // message, and the code check is skipped.
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                this.callback.onError(decodeHexXor("", 88) + e.getMessage());
                return;
            }
            // optInt returns 0 when the field is missing or not numeric, so such envelopes take
            // the error branch.
            int code = jsonObject.optInt(decodeHexXor("", 33));
            if (code == 200) {
                this.callback.onSuccess(jsonObject.optString(decodeHexXor("", 41)));
            } else {
                // When the message field is absent, the fallback is a prefix joined with the code;
                // for example code 404 with no message gives that prefix followed by 404.
                this.callback.onError(jsonObject.optString(decodeHexXor("", 47), decodeBase64Xor("") + code));
            }
        }
    }

    // Decodes an obfuscated string constant (custom hex alphabet, then chained XOR).
    private static String decodeHexXor(String str, int seed) {
        try {
            byte[] bytes = new byte[(str.length() / 2)];
            char[] chars = str.toCharArray();
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) ((
                        "".indexOf(chars[i * 2]) << 4) |
                        "".indexOf(chars[i * 2 + 1]));
            }
            // Same scheme as FormPart's helper with other constants; for example seed 88 gives ft
            // = 88 ^ 44 = 116.
            int ft = seed ^ 44;
            int length = bytes.length;
            bytes[0] = (byte) (bytes[0] ^ 96);
            byte prev = bytes[0];
            for (int i2 = 1; i2 < length; i2++) {
                byte cur = bytes[i2];
                bytes[i2] = (byte) (bytes[i2] ^ prev ^ ft);
                prev = cur;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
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
                // The key byte is chosen by i modulo the key length, so a short key repeats over
                // longer data.
                decode[i] = (byte) (decode[i] ^ bytes[i % keyLength]);
            }
            return new String(decode, "");
        } catch (Exception e) {
            return null;
        }
    }
}
