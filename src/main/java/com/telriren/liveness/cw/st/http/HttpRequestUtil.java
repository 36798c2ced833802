/*
 * Performs blocking HTTP POSTs with HttpURLConnection, as a multipart/form-data body built from
 * FormPart values or as a raw JSON body, and returns the outcome as a JSON string instead of
 * throwing. The ConnectionListener receives each connection right after it is opened and is polled
 * for cancellation before sending, on failure and after cleanup. Once it reports cancellation the
 * methods return an empty string. For multipart, writeParts emits one boundary-delimited section
 * per map entry, and writeEndBoundary must come last to close and flush the body. readResponse
 * fills the status and body for both request kinds.
 */
package com.telriren.liveness.cw.st.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {
    /**
     * Fixed once per process at class load, so every multipart request in the process shares this
     * boundary.
     */
    private static final String boundary = ("----TelriRen" + System.currentTimeMillis());
    private static final String contentType = ("multipart/form-data; boundary=" + boundary);

    public static String postMultipart(String url, Map<String, FormPart> params, int timeout, ConnectionListener listener) {
        JSONObject resultObject = new JSONObject();
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The listener gets the connection before it is configured or written to.
            notifyConnectionCreated(listener, conn);
            // Any of the three cancellation checks that returns true discards the result and
            // yields an empty string.
            if (isCanceled(listener)) {
                conn.disconnect();
                return "";
            }
            configureConnection(conn, timeout);
            out = conn.getOutputStream();
            writeParts(params, out);
            writeEndBoundary(out);
            readResponse(conn, resultObject, inputStream, reader);
        } catch (Exception e) {
            if (isCanceled(listener)) {
                return "";
            }
            // A bad URL, a timeout or a missing file for a FILE_PATH part becomes code 500 with
            // the exception message, overwriting any status readResponse already stored.
            putError(resultObject, e);
        } finally {
            closeAll(out, inputStream, reader, conn);
        }
        if (isCanceled(listener)) {
            return "";
        }
        return resultObject.toString();
    }

    /**
     * Entries are written in the map's iteration order. A null part value throws
     * NullPointerException at getType, which postMultipart turns into a 500 result.
     */
    private static void writeParts(Map<String, FormPart> params, OutputStream out) throws IOException {
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, FormPart> entry : params.entrySet()) {
                String key = entry.getKey();
                FormPart part = entry.getValue();
                switch (part.getType()) {
                    case STRING:
                        writeTextPart(key, part.getStringValue(), out);
                        continue;
                    case FILE_PATH:
                        // The path comes from getStringValue and the filename header from
                        // getFileName; writeFilePart closes the stream it is given.
                        writeFilePart(key, part.getFileName(), new FileInputStream(part.getStringValue()), out);
                        break;
                    case BINARY:
                        writeBinaryPart(key, part.getFileName(), part.getBinaryValue(), out);
                        break;
                }
            }
        }
    }

    /**
     * Connect and read timeouts share one value in milliseconds, and 0 means no timeout. This must
     * run before getOutputStream, because HttpURLConnection rejects these settings once connected.
     */
    private static void configureConnection(HttpURLConnection conn, int timeout) throws IOException {
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType);
    }

    /**
     * Stores the HTTP status under code and the body under result. A status of 400 or more reads
     * the error stream, which can be null, so an empty stream replaces it and result becomes an
     * empty string. The reader is created and closed here, so the stream parameters are reassigned
     * only locally.
     */
    private static void readResponse(HttpURLConnection conn, JSONObject resultObject, InputStream inputStream, BufferedReader reader) throws IOException, JSONException {
        int code = conn.getResponseCode();
        resultObject.put("code", code);
        if (code < 400) {
            inputStream = conn.getInputStream();
        } else {
            inputStream = conn.getErrorStream();
        }
        if (inputStream == null) {
            inputStream = new ByteArrayInputStream(new byte[0]);
        }
        reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        try {
            StringBuilder responseBuilder = new StringBuilder();
            while (true) {
                // readLine drops line terminators, so a multi-line body is joined with no
                // separators; lines a and b give ab.
                String line = reader.readLine();
                if (line != null) {
                    responseBuilder.append(line);
                } else {
                    resultObject.put("result", responseBuilder.toString());
                    return;
                }
            }
        } finally {
            closeQuietly(reader);
        }
    }

    private static void putError(JSONObject resultObject, Exception e) {
        try {
            // Every client-side exception gets 500, so a caller cannot tell it from a real server
            // 500 by code alone.
            resultObject.put("code", 500);
            resultObject.put("result", e.getMessage());
        } catch (JSONException je) {
            je.printStackTrace();
        }
        e.printStackTrace();
    }

    /**
     * Each close swallows its own errors, so one failing close does not stop the others or the
     * disconnect.
     */
    private static void closeAll(OutputStream out, InputStream inputStream, BufferedReader reader, HttpURLConnection conn) {
        closeQuietly(out);
        closeQuietly(inputStream);
        closeQuietly(reader);
        if (conn != null) {
            conn.disconnect();
        }
    }

    private static void writeTextPart(String name, String value, OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"")
                .append(name).append("\"\r\n");
        sb.append("\r\n");
        // A null value is appended as the text null, since StringBuilder.append(String) does that.
        sb.append(value).append("\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    private static void writeFilePart(String name, String fileName, InputStream inputStream, OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"")
                .append(name).append("\"").append("; filename=\"")
                .append(fileName).append("\"\r\n");
        sb.append("Content-Type: application/octet-stream\r\n");
        sb.append("\r\n");
        try {
            out.write(sb.toString().getBytes("UTF-8"));
            // Copies in 4 KB chunks so the file is never fully in memory; the trailing CRLF
            // separates this part from the next boundary.
            byte[] buffer = new byte[4096];
            while (true) {
                int len = inputStream.read(buffer);
                if (len != -1) {
                    out.write(buffer, 0, len);
                } else {
                    out.write("\r\n".getBytes("UTF-8"));
                    return;
                }
            }
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Writes the whole array at once, unlike writeFilePart; a null array throws
     * NullPointerException and the request becomes a 500 result.
     */
    private static void writeBinaryPart(String name, String fileName, byte[] bytes, OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"")
                .append(name).append("\"").append("; filename=\"")
                .append(fileName).append("\"\r\n");
        sb.append("Content-Type: application/octet-stream\r\n");
        sb.append("\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
        out.write(bytes);
        out.write("\r\n".getBytes("UTF-8"));
    }

    private static void writeEndBoundary(OutputStream out) throws IOException {
        // The closing delimiter adds two hyphens after the boundary, and flush pushes buffered
        // body bytes out before the response is read.
        String foot = "--" + boundary + "--\r\n";
        out.write(foot.getBytes("UTF-8"));
        out.flush();
    }

    public static String postJson(String url, String json, int timeout, ConnectionListener listener) {
        try {
            // A null json or malformed url throws here. The catch then returns an object with only
            // a result field holding the exception text and no code.
            return postBytes(new URL(url), json.getBytes("UTF-8"), timeout, listener);
        } catch (Throwable th) {
            if (isCanceled(listener)) {
                return "";
            }
            try {
                JSONObject resultObj = new JSONObject();
                resultObj.put("result", th.toString());
                return resultObj.toString();
            } catch (Throwable e) {
                e.printStackTrace();
                return "{}";
            }
        }
    }

    /**
     * Catches only IOException and JSONException, so a runtime exception escapes to postJson's
     * Throwable handler.
     */
    private static String postBytes(URL url, byte[] json, int timeout, ConnectionListener listener) {
        JSONObject resultObject = new JSONObject();
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            notifyConnectionCreated(listener, conn);
            if (isCanceled(listener)) {
                conn.disconnect();
                return "";
            }
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.addRequestProperty("content-type", "application/json");
            conn.setRequestMethod("POST");
            out = conn.getOutputStream();
            out.write(json);
            out.flush();
            // Passing nulls lets readResponse open and close its own reader.
            readResponse(conn, resultObject, null, null);
        } catch (IOException | JSONException e) {
            if (isCanceled(listener)) {
                return "";
            }
            try {
                resultObject.put("code", 500);
                resultObject.put("result", e.getMessage());
            } catch (JSONException je) {
                je.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (isCanceled(listener)) {
            return "";
        }
        return resultObject.toString();
    }

    /**
     * InputStream is also Closeable; calls whose argument is statically an InputStream pick the
     * more specific overload below, others use this one.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    private static void notifyConnectionCreated(ConnectionListener listener, HttpURLConnection conn) {
        if (listener != null) {
            listener.onConnectionCreated(conn);
        }
    }

    private static boolean isCanceled(ConnectionListener listener) {
        // A null listener means the request can never be canceled.
        return listener != null && listener.isRequestCanceled();
    }

    /**
     * Supplied by the caller to receive each new connection and to signal cancellation;
     * isRequestCanceled may be polled several times per request.
     */
    public interface ConnectionListener {
        void onConnectionCreated(HttpURLConnection connection);

        boolean isRequestCanceled();
    }
}
