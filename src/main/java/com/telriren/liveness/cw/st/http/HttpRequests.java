/*
 * Builds the form and JSON bodies for the liveness flow's server calls and hands them to
 * RequestExecutor with the timeout from TDLiveness.getOption(). Three methods build their URL from
 * the shared ErrorMessages.baseUrl, written by setBaseUrl, plus a path formatted with a language
 * code, so setBaseUrl has to run before they are used. Field names and some fixed values are
 * stored encoded and decoded on each call by the two private helpers. Replies come back through
 * ResponseCallback, and the form methods also pass a ConnectionListener. Three of the requests add
 * the identifier from DeviceIdReflector.
 */
package com.telriren.liveness.cw.st.http;

import android.text.TextUtils;
import android.util.Base64;

import com.telriren.liveness.cw.api.LanguageHelper;
import com.telriren.liveness.cw.api.TDLiveness;
import com.telriren.liveness.cw.api.device.DeviceIdReflector;
import com.telriren.liveness.cw.api.message.ErrorMessages;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 流程接口
 */
public class HttpRequests {

    /**
     * Writes a static field, so the new value applies to every URL built afterwards in this class.
     */
    static public void setBaseUrl(String baseUrl) {
        ErrorMessages.baseUrl = baseUrl;
    }

    /**
     * Uses the caller's url rather than baseUrl. It sends the partner code, package name, SDK and
     * app versions, and one fixed decoded value, but no device identifier.
     */
    static public void postForm(String url, String partnerCode, String packageName, final ResponseCallback callback, final HttpRequestUtil.ConnectionListener listener) {
        Map<String, FormPart> form = new HashMap<>();
        form.put(decodeBase64Xor(""), FormPart.ofString(partnerCode));
        form.put(decodeHexXor("", 89), FormPart.ofString(packageName));
        form.put(decodeHexXor("", 5), FormPart.ofString(TDLiveness.getSDKVersion()));
        form.put(decodeHexXor("", 98), FormPart.ofString(TDLiveness.getAppVersion()));
        form.put(decodeBase64Xor(""), FormPart.ofString(decodeHexXor("",27)));
        RequestExecutor.submitFormRequest(url, form, TDLiveness.getOption().getHttpTimeout(), callback, listener);
    }

    static public void postFormWithBytes(String customerId, String token, byte[] imageData, String extraParam, final ResponseCallback callback, final HttpRequestUtil.ConnectionListener listener) {
        // The path is formatted with the current language from LanguageHelper. A path with no
        // format specifier is used unchanged, because String.format ignores extra arguments.
        String url = String.format(ErrorMessages.baseUrl + ErrorMessages.sessionInitPath, LanguageHelper.getInstance().getLanguage());
        Map<String, FormPart> form = new HashMap<>();
        form.put(decodeHexXor("", 91), FormPart.ofString(customerId));
        form.put(decodeHexXor("", 63), FormPart.ofString(TDLiveness.getPackageName()));
        form.put(decodeBase64Xor(""), FormPart.ofString(token));
        form.put(decodeBase64Xor(""), FormPart.ofString(decodeBase64Xor("")));
        form.put(decodeBase64Xor(""), FormPart.ofString(TDLiveness.getSDKVersion()));
        form.put(decodeBase64Xor(""), FormPart.ofString(TDLiveness.getAppVersion()));
        String deviceId = DeviceIdReflector.getDeviceId(TDLiveness.mContext);
        // TextUtils.isEmpty treats both null and "" as empty, so the part is sent only when an
        // identifier was actually obtained.
        if (!TextUtils.isEmpty(deviceId)) {
            form.put(decodeBase64Xor(""), FormPart.ofString(deviceId));
        }
        // A non-empty extraParam adds two parts: a fixed decoded value and the parameter itself.
        if (!TextUtils.isEmpty(extraParam)) {
            form.put(decodeBase64Xor(""), FormPart.ofString(decodeBase64Xor("")));
            form.put(decodeBase64Xor(""), FormPart.ofString(extraParam));
        }
        form.put(decodeBase64Xor(""), FormPart.ofBinary(imageData));
        RequestExecutor.submitFormRequest(url, form, TDLiveness.getOption().getHttpTimeout(), callback, listener);
    }

    static public void uploadBytes(String scene, String token, byte[] imageData, final ResponseCallback callback, final HttpRequestUtil.ConnectionListener listener) {
        // The same scheme as postFormWithBytes but with the upload path; it adds the scene and
        // sends no extra parameter.
        String url = String.format(ErrorMessages.baseUrl + ErrorMessages.resultUploadPath, LanguageHelper.getInstance().getLanguage());
        Map<String, FormPart> form = new HashMap<>();
        form.put(decodeHexXor("", 59), FormPart.ofString(token));
        form.put(decodeBase64Xor(""), FormPart.ofString(TDLiveness.getSDKVersion()));
        form.put(decodeBase64Xor(""), FormPart.ofString(TDLiveness.getPackageName()));
        form.put(decodeBase64Xor(""), FormPart.ofString(TDLiveness.getAppVersion()));
        form.put(decodeHexXor("", 18), FormPart.ofString(decodeHexXor("",55)));
        form.put(decodeHexXor("", 45), FormPart.ofString(scene));
        String deviceId = DeviceIdReflector.getDeviceId(TDLiveness.mContext);
        if (!TextUtils.isEmpty(deviceId)) {
            form.put(decodeBase64Xor(""), FormPart.ofString(deviceId));
        }
        form.put(decodeHexXor("", 101), FormPart.ofBinary(imageData));
        RequestExecutor.submitFormRequest(url, form, TDLiveness.getOption().getHttpTimeout(), callback, listener);
    }

    /**
     * Unlike the form methods, the language comes from the caller. If it is null or empty, nothing
     * is sent and the callback is never called, so the caller gets no signal at all.
     */
    static public void postJson(int retryCount, String customerId, String eventName, String token, String language, final ResponseCallback callback) {
        if (!TextUtils.isEmpty(language)) {
            String url = String.format(ErrorMessages.baseUrl + ErrorMessages.eventPath, language);
            JSONObject jsonObject = new JSONObject();
            try {
                // JSONObject.put with a null value removes the key, so a null device identifier
                // leaves that field out. If any put throws, the keys after it are skipped, yet the
                // request is still sent with whatever was added.
                jsonObject.put(decodeBase64Xor(""), eventName).put(decodeHexXor("", 34), retryCount).put(decodeBase64Xor(""), customerId).put(decodeBase64Xor(""), TDLiveness.getSDKVersion())
                        .put(decodeBase64Xor(""), TDLiveness.getAppVersion()).put(decodeHexXor("", 53), decodeBase64Xor("")).put(decodeBase64Xor("")
                        , TDLiveness.getPackageName()).put(decodeHexXor("", 88), DeviceIdReflector.getDeviceId(TDLiveness.mContext)).put(decodeBase64Xor(""), token);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            RequestExecutor.submitJsonRequest(url, jsonObject.toString(), TDLiveness.getOption().getHttpTimeout(), callback);
        }
    }

    /**
     * HTTP 请求回调类
     */
    public interface ResponseCallback {

        void onSuccess(String result);

        void onError(String error);
    }

    // Hex-decodes the input, then undoes an XOR chained with the previous cipher byte.
    static private String decodeHexXor(String data, int key) {
        // Uses the same chained scheme as DeviceIdReflector.decodeHexXor, but with 92 for the
        // first byte and acc = key ^ 118. For key 89, acc is 0x59 ^ 0x76 = 47. The missing & 0xFF
        // makes no difference, because each result is cast back to a byte.
        try {
            int len = data.length() / 2;
            char[] chars = data.toCharArray();
            String pass = "";
            byte[] result = new byte[len];
            for (int i = 0; i < len; i++) {
                int p = i * 2;
                int x0 = pass.indexOf(chars[p]) << 4 | pass.indexOf(chars[p + 1]);
                result[i] = (byte) x0;
            }
            int acc = key ^ 118;
            int first = result[0] ^ 92;
            result[0] = (byte) first;
            byte buff = result[0];
            for (int i = 1, n = result.length; i < n; i++) {
                int curr = result[i];
                result[i] = (byte) (curr ^ buff ^ acc);
                buff = (byte) curr;
            }
            return new String(result, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input, then XORs it with a repeating key.
    static private String decodeBase64Xor(String data) {
        try {
            // Malformed Base64 returns null. Each byte is then XORed with the key byte at i %
            // keyLen.
            byte[] result = Base64.decode(data, Base64.DEFAULT);
            int dataLen = result.length;
            byte[] key = "".getBytes();
            int keyLen = key.length;
            for (int i = 0; i < dataLen; i++) {
                result[i] ^= key[i % keyLen];
            }

            return new String(result, "");
        } catch (Exception e) {
            return null;
        }
    }
}
