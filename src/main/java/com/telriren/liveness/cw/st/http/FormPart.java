/*
 * Holds one value for a multipart form field, tagged as text, a file path or raw bytes.
 * HttpRequestUtil.writeParts switches on getType to send a part either as a plain field or as a
 * file upload with a filename and an octet-stream body. Binary parts get a generated filename that
 * embeds the current time in milliseconds. Fields are final and set only by the private
 * constructor, and the byte array is stored as passed in, not copied.
 */
package com.telriren.liveness.cw.st.http;

import android.util.Base64;

public class FormPart {
    private final PartType type;
    private final String stringValue;
    private final String fileName;
    private final byte[] binaryValue;

    public static FormPart ofString(String value) {
        return new FormPart(PartType.STRING, value, null, null);
    }

    public static FormPart ofBinary(byte[] bytes) {
        // The middle of the name is System.currentTimeMillis(), so two binary parts created in the
        // same millisecond get the same filename.
        String fileName = decodeHexXor("", 126) + System.currentTimeMillis() + decodeBase64Xor("");
        // Arguments follow the constructor's order (binaryValue, then fileName), which differs
        // from the field declaration order.
        return new FormPart(PartType.BINARY, null, bytes, fileName);
    }

    private FormPart(PartType type, String stringValue, byte[] binaryValue, String fileName) {
        this.type = type;
        this.stringValue = stringValue;
        this.binaryValue = binaryValue;
        this.fileName = fileName;
    }

    public PartType getType() {
        return this.type;
    }

    public String getStringValue() {
        return this.stringValue;
    }

    public byte[] getBinaryValue() {
        return this.binaryValue;
    }

    public String getFileName() {
        return this.fileName;
    }

    @Override
    public String toString() {
        // STRING and FILE_PATH fall back to an empty string when their value is null; BINARY
        // reports only the array length around a fixed label, never the bytes.
        switch (this.type) {
            case STRING:
                return this.stringValue != null ? this.stringValue : "";
            case FILE_PATH:
                return this.fileName != null ? this.fileName : "";
            case BINARY:
                return this.binaryValue != null ? decodeHexXor("", 73) + this.binaryValue.length + decodeBase64Xor("") : decodeHexXor("", 119);
            default:
                return "";
        }
    }

    public enum PartType {
        STRING,
        /**
         * For this type HttpRequestUtil.writeParts opens the file named by getStringValue() and
         * sends getFileName() as the upload filename.
         */
        FILE_PATH,
        BINARY;

        /**
         * Returns a fresh copy of values(), so callers can change the array without affecting
         * later calls.
         */
        public static PartType[] cloneValues() {
            return values().clone();
        }
    }

    // Decodes an obfuscated string constant (custom hex alphabet, then chained XOR).
    private static String decodeHexXor(String str, int seed) {
        try {
            // Each output byte takes two input characters, high nibble first, looked up by their
            // index in the alphabet string; an odd trailing character is ignored.
            byte[] bytes = new byte[(str.length() / 2)];
            char[] chars = str.toCharArray();
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) ((
                        "".indexOf(chars[i * 2]) << 4) |
                        "".indexOf(chars[i * 2 + 1]));
            }
            // Example: seed 126 gives ft = 126 ^ 71 = 57. Each later byte is XORed with ft and
            // with the previous byte's still-encoded value, which is why cur is saved before
            // bytes[i2] is overwritten.
            int ft = seed ^ 71;
            int length = bytes.length;
            // If str has fewer than two characters the array is empty, this index throws, and the
            // catch returns null.
            bytes[0] = (byte) (bytes[0] ^ 29);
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
                // The key repeats across the data through i modulo the key length; malformed
                // Base64 or a charset error is caught and gives null.
                decode[i] = (byte) (decode[i] ^ bytes[i % keyLength]);
            }
            return new String(decode, "");
        } catch (Exception e) {
            return null;
        }
    }
}
