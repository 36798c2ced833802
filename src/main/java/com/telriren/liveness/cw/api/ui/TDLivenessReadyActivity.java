package com.telriren.liveness.cw.api.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.api.TDLiveness;
import com.telriren.liveness.cw.api.LanguageHelper;
import com.telriren.liveness.cw.st.module.TDLivenessActivity;
import com.telriren.liveness.cw.st.util.ThreadHelper;
import com.telriren.liveness.cw.st.widget.window.ImmersiveHelper;

import java.util.Locale;

public class TDLivenessReadyActivity extends Activity {

    private TextView tvStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveHelper.setImmersiveMode(getWindow(), true);
        setContentView(R.layout.td_activity_liveness_ready);
        initView();
        initListener();
        boolean showReady = getIntent().getBooleanExtra(decodeBase64Xor(""), false);
        if (!showReady) {
            startLivenessActivity();
        } else if (android.os.Build.VERSION.SDK_INT >= 33) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    0,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            finishActivity();
                        }
                    }
            );
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = LanguageHelper.getInstance().getLocale(TDLiveness.getOption().getLanguage());
        if (locale != null) {
            super.attachBaseContext(updateLanguage(newBase, locale));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    protected final Context updateLanguage(Context context, Locale locale) {
        if (context == null || locale == null) return context;
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                configuration.setLocales(new android.os.LocaleList(locale));
            }
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }

    private void initView() {
        tvStart = findViewById(R.id.td_tv_start);
    }

    public void initListener() {
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLivenessActivity();
            }
        });
        findViewById(R.id.td_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
    }

    private void startLivenessActivity() {
        Intent intent = new Intent(this, TDLivenessActivity.class);
        startActivity(intent);
        finish();
    }

    private void finishActivity() {
        String value = decodeBase64Xor("");
        LanguageHelper.getInstance().notifyCancel(20711, value);
        LanguageHelper.getInstance().endSession(20711, value);
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            finishActivity();
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LanguageHelper.getInstance().active = false;
    }

    // Hex-decodes the input, then undoes a chained XOR with the given key.
    private static String decodeHexXor(String enc, int key) {
        try {
            byte[] bytes = new byte[enc.length() / 2];
            for (int j = 0; j < bytes.length; j++) {
                bytes[j] = (byte) ((("").indexOf(enc.charAt(2 * j)) << 4) | ("").indexOf(enc.charAt(2 * j + 1)));
            }
            byte keyByte = (byte) (key ^ 0x24);
            int length = bytes.length;
            byte prev = bytes[0] ^= (byte) 21;
            for (int i = 1; i < length; i++) {
                final byte tmp = bytes[i];
                bytes[i] = (byte) (bytes[i] ^ prev ^ keyByte);
                prev = tmp;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Base64-decodes the input, then XORs it with a repeating key.
    private static String decodeBase64Xor(String enc) {
        try {
            byte[] bytes = Base64.decode(enc, Base64.DEFAULT);
            final int length = bytes.length;
            final byte[] keyBytes = "".getBytes();
            final int keyLength = keyBytes.length;
            for (int i = 0; i < length; ++i) {
                bytes[i] ^= keyBytes[i % keyLength];
            }
            return new String(bytes, "");
        } catch (Exception e) {
            return null;
        }
    }
}
