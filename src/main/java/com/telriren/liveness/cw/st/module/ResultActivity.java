/*
 * Shows the outcome of a liveness check. start puts a Result into the launching Intent, and
 * onCreate reads it back, shows the business ID, and picks an icon, text colour and message from
 * the result code. Result is a Parcelable, so its Parcel constructor and writeToParcel must handle
 * the fields in the same order. The extra's key and the separators in the failure text are stored
 * encoded and decoded by the private helpers.
 */
package com.telriren.liveness.cw.st.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.st.activity.BaseActivity;

/**
 * 结果页
 */
public class ResultActivity extends BaseActivity {

    /**
     * Decoded once when the class loads; start and onCreate both depend on it being the same key.
     */
    private static final String EXTRA_RESULT = decodeXorString("", 118);

    /**
     * A null context makes this return silently. A context that is not an Activity has no task to
     * join, so FLAG_ACTIVITY_NEW_TASK is needed, or startActivity throws.
     */
    public static void start(Context context, Result result) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ResultActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_RESULT, result);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.td_activity_result);
        // Only finishes this screen, which returns to whatever launched it.
        findViewById(R.id.goHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null when the extra is missing. The screen then keeps its layout defaults, with only the
        // home button wired up.
        Result result = getIntent().getParcelableExtra(EXTRA_RESULT);
        if (result == null) {
            return;
        }
        int resultCode = result.resultCode;
        ((TextView) findViewById(R.id.businessID)).setText(result.businessId);
        // Code 0 is the only success. The six listed codes get their own failure text, and any
        // other code, including the default -1, gets the cancel text with failure styling. For
        // example, 3002 shows td_resultFailTimeOut in dark pink, followed by the separators, the
        // code and resultMessage.
        switch (resultCode) {
            case 0:
                showSuccessMessage(R.string.td_resultSuccess, result);
                break;
            case 1030:
                showFailMessage(R.string.td_resultFailLost, result);
                break;
            case 3000:
                showFailMessage(R.string.td_resultFailOnlineTimeOut, result);
                break;
            case 3002:
                showFailMessage(R.string.td_resultFailTimeOut, result);
                break;
            case 3010:
                showFailMessage(R.string.td_resultFailColorTimeOut, result);
                break;
            case 6005:
                showFailMessage(R.string.td_resultFailLicense, result);
                break;
            case 6006:
                showFailMessage(R.string.td_resultFailLicenseDisable, result);
                break;
            default:
                showFailMessage(R.string.td_resultCancel, result);
        }
    }

    private void showSuccessMessage(@StringRes int messageId, Result result) {
        AppCompatImageView resultIcon = (AppCompatImageView) findViewById(R.id.resultIcon);
        resultIcon.setImageResource(R.drawable.td_icon_result_success);
        TextView resultMessage = (TextView) findViewById(R.id.resultMessage);
        resultMessage.setTextColor(getResources().getColor(R.color.td_black));
        resultMessage.setText(getString(messageId));
    }

    private void showFailMessage(@StringRes int messageId, Result result) {
        AppCompatImageView resultIcon = (AppCompatImageView) findViewById(R.id.resultIcon);
        resultIcon.setImageResource(R.drawable.td_icon_result_fail);
        TextView resultMessage = (TextView) findViewById(R.id.resultMessage);
        resultMessage.setTextColor(getResources().getColor(R.color.td_darkPink));
        // The visible text joins the message, a separator, the numeric code, a second separator
        // and the server-side description.
        resultMessage.setText(getString(messageId) + decodeXorString("", 77) + result.resultCode + decodeBase64Xor("") + result.resultMessage);
    }

    /**
     * 检测结果
     */
    public static class Result implements Parcelable {

        /**
         * 检测结果码
         */
        public int resultCode = -1;

        /**
         * 检测结果描述
         */
        public String resultMessage = "";

        /**
         * 业务ID
         */
        public String businessId = "";

        /**
         * 用户唯一标识
         */
        public String userId = "";

        /**
         * Defaults are resultCode -1 and empty strings, so a bare Result falls to the default
         * branch in onCreate.
         */
        public Result() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; reordering either side
         * would scramble the fields.
         */
        protected Result(Parcel in) {
            resultCode = in.readInt();
            resultMessage = in.readString();
            businessId = in.readString();
            userId = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 because the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeInt(resultCode);
            dest.writeString(resultMessage);
            dest.writeString(businessId);
            dest.writeString(userId);
        }

        /**
         * getParcelableExtra uses CREATOR to rebuild the object, so it must stay public, static
         * and named CREATOR.
         */
        public static final Parcelable.Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel source) {
                return new Result(source);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }

    // Hex-decodes the input, then undoes an XOR chained with the previous cipher byte.
    static private String decodeXorString(String data, int key) {
        // Uses the same chained scheme as the other hex helpers, with 104 for the first byte and
        // acc = key ^ 92. For key 118, acc is 0x76 ^ 0x5C = 42; for key 77 it is 17.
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
            int acc = key ^ 92;
            int first = result[0] ^ 104;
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
