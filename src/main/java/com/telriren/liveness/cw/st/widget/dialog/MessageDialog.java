/*
 * Builds a DialogFragment that carries an optional message in its arguments. The no-argument
 * factory delegates to the one-argument factory with null, and the text is stored under
 * ARG_MESSAGE only when it is non-empty. ARG_MESSAGE is computed once, at class load, by the
 * private decoder below.
 */
package com.telriren.liveness.cw.st.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public class MessageDialog extends DialogFragment {

    public static final String ARG_MESSAGE = decodeString("", 83);

    public static MessageDialog newInstance() {
        return newInstance(null);
    }

    public static MessageDialog newInstance(String message) {
        MessageDialog fragment = new MessageDialog();
        // A null or empty message leaves getArguments() null rather than an empty bundle, so code
        // reading ARG_MESSAGE must handle a missing bundle.
        if(!TextUtils.isEmpty(message)) {
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            fragment.setArguments(args);
        }
        return fragment;
    }

    // Decodes a hex-encoded, chained-XOR obfuscated string
    private static String decodeString(String str, int b) {
        try {
            final int key = 12;
            // Two input characters make one byte, so an odd trailing character is ignored.
            int len = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                int s = i * 2;
                data[i] = (byte) (("".indexOf(chars[s]) << 4) | ("".indexOf(chars[s + 1])));
            }
            // The mask is the fixed key XOR the caller's b; here 12 ^ 83 = 95.
            byte k = (byte) (key ^ b);
            byte p;
            byte t = k;
            int n = data.length;
            byte c = (byte) 0x72;
            // The first byte only takes the fixed constant. c then holds that decoded byte, so the
            // second byte chains on plain output and every later byte chains on the previous
            // encoded byte.
            data[0] = (byte) (data[0] ^ c);
            c = data[0];
            for (int i = 1; i < n; i++) {
                // p keeps the encoded byte before it is overwritten, because the next iteration
                // needs the encoded value, not the decoded one.
                p = data[i];
                data[i] = (byte) (data[i] ^ c ^ t);
                c = p;
            }
            return new String(data, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
