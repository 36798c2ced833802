/*
 * Owns one process-wide thread pool that runs JsonRequestTask and FormRequestTask instances in the
 * background. init() must be called before any submit method; until then submissions are dropped
 * and their callbacks never fire. Every worker thread gets the same name.
 */
package com.telriren.liveness.cw.st.http;

import android.util.Base64;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestExecutor {
    /**
     * Created by init and never shut down or replaced in this class.
     */
    private static ExecutorService executor;
    private static final String threadName = decodeBase64Xor("");

    /**
     * Repeated calls keep the first pool because of the null check.
     */
    public static synchronized void init() {
        if (executor == null) {
            // With an unbounded LinkedBlockingDeque the pool never grows past its 3 core threads,
            // because extra tasks queue instead. The maximum of 10 and the 8-second keep-alive for
            // extra threads therefore never take effect.
            executor = new ThreadPoolExecutor(3, 10, 8, TimeUnit.SECONDS, new LinkedBlockingDeque(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, threadName);
                }
            });
        }
    }

    public static void submitJsonRequest(String url, String jsonStr, int timeout, HttpRequests.ResponseCallback callback) {
        // Passes a null listener, so this request cannot be canceled.
        submitJsonRequestWithListener(url, jsonStr, timeout, callback, null);
    }

    public static void submitJsonRequestWithListener(String url, String jsonStr, int timeout, HttpRequests.ResponseCallback callback, HttpRequestUtil.ConnectionListener listener) {
        if (executor != null) {
            JsonRequestTask task = new JsonRequestTask(url, jsonStr, callback, timeout, listener);
            // The returned Future is discarded, so an exception thrown by the task is held in it
            // and never surfaces.
            executor.submit(task);
        }
    }

    public static void submitFormRequest(String url, Map<String, FormPart> params, int timeout, HttpRequests.ResponseCallback callback, HttpRequestUtil.ConnectionListener listener) {
        if (executor != null) {
            FormRequestTask task = new FormRequestTask(url, params, callback, timeout, listener);
            executor.submit(task);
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
