/*
 * Sets up immersive window mode before the activity is created. It keeps the screen on only while
 * the activity is in the foreground, and manages one progress dialog fragment for subclasses. Each
 * showProgress variant posts to the UI thread, dismisses any tracked dialog that is still
 * attached, then builds and shows a new MessageDialog and stores it in a shared field that
 * dismissProgress later dismisses. Any Throwable thrown in these UI runnables is caught and
 * ignored. Two private static helpers turn encoded strings back into text, and one of them
 * supplies the dialog's fragment tag.
 */
package com.telriren.liveness.cw.st.activity;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.WindowManager;

import com.telriren.liveness.cw.st.widget.dialog.MessageDialog;
import com.telriren.liveness.cw.st.widget.window.ImmersiveHelper;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Immersive mode is applied before super.onCreate, so it is already in place when the base
        // class sets up the activity.
        ImmersiveHelper.setImmersiveMode(getWindow(), true);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added here and cleared in onPause, so the display stays awake only while this activity
        // is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The one progress dialog this activity tracks. Each showProgress call replaces it and
     * dismissProgress reads it. It stays null until the first showProgress.
     */
    protected MessageDialog mProgressDialogFragment;


    protected void showProgress() {
        // Posted with runOnUiThread so callers on background threads can request progress, since
        // fragment transactions must run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A dialog that is still attached is dismissed first, so repeated calls leave
                    // one tracked dialog on screen. One that was never added is simply replaced.
                    if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                        mProgressDialogFragment.dismiss();
                    }
                    mProgressDialogFragment = MessageDialog.newInstance();
                    FragmentManager fragmentManage = getSupportFragmentManager();
                    mProgressDialogFragment.show(fragmentManage,decodeBase64Xor(""));
                } catch (Throwable t) {
                }
            }
        });
    }


    protected void showProgress(@StringRes int resId) {
        // Resolves the string resource, then delegates to the String overload.
        showProgress(getString(resId));
    }

    /**
     * 显示进度条
     */
    protected void showProgress(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                        mProgressDialogFragment.dismiss();
                    }
                    // Same dismiss-then-show sequence as the no-argument overload, but the new
                    // dialog carries the given message.
                    mProgressDialogFragment = MessageDialog.newInstance(message);
                    mProgressDialogFragment.show(getSupportFragmentManager(),decodeBase64Xor(""));
                } catch (Throwable t) {
                }
            }
        });

    }

    /**
     * 消除进度条
     */
    protected void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Dismisses whatever the field holds. If showProgress was never called the
                    // field is null, and the resulting exception is caught below.
                    mProgressDialogFragment.dismiss();
                } catch (Throwable t) {
                }
            }
        });

    }

    /**
     * 通过查找表解码十六进制字符串,然后进行链式Xor
     *
     * @param data 编码后的字符串
     * @param c 密钥
     */
    private static String decodeXorString(String data,int c) {
        try {
            // Every two input characters become one byte: the position of each character in the
            // lookup string gives the high and the low nibble.
            int size = data.length() / 2;
            char[] hexChars = data.toCharArray();
            byte[] resultBytes = new byte[size];

            String preIndex = "";

            for (int i = 0; i < size; i++) {
                resultBytes[i] = (byte) (preIndex.indexOf(hexChars[i * 2]) << 4 | preIndex.indexOf(hexChars[i * 2 + 1]));
            }

            // The key byte comes from the caller's int c mixed with a fixed constant.
            byte eb = (byte) (c ^ 0x2f);

            int b = 0;
            int len = resultBytes.length;
            // The first byte is unmasked with a fixed constant alone. Each later byte is XORed
            // with the key byte combined with the previous encoded byte, saved in b before it is
            // overwritten. For example, key 0x10 and previous encoded byte 0x05 give mask 0x15.
            resultBytes[0] ^= 0x46;
            byte a = resultBytes[0];

            for (int i = 1; i < len; i++) {
                b = resultBytes[i];
                resultBytes[i] = (byte) (resultBytes[i] ^ (eb ^ a));
                a = (byte) b;
            }

            return new String(resultBytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure while decoding is printed and turns into a null result.
        return null;
    }

    private static String decodeBase64Xor(String bodyString) {

        try {
            // The Base64 text is decoded first. Byte i is then XORed with key byte i mod key
            // length, so the key repeats across the data.
            byte[] bytes = Base64.decode(bodyString, Base64.DEFAULT);

            int size = bytes.length;
            byte[] xorBytes = "".getBytes();
            int xorLen = xorBytes.length;

            for (int i = 0; i < size; i++) {
                bytes[i] = (byte) (bytes[i] ^ xorBytes[i % xorLen]);
            }
            return new String(bytes, "");
        } catch (Exception e) {
            // Do nothing;
        }
        // Any failure yields null, with nothing logged.
        return null;
    }
}
