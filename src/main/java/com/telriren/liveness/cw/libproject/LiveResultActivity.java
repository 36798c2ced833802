/*
 * Shows the liveness result screen. The launchers pick the portrait or landscape class from the
 * global config and put the result code, hack-mode flag and best-face bytes in the intent.
 * onCreate then sets window flags and orientation and inflates the container, and initFragment
 * clears leftover fragments, builds the result fragment by class name and passes those extras on
 * as its arguments.
 */
package com.telriren.liveness.cw.libproject;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.libproject.base.CwBaseActivity;
import com.telriren.liveness.cw.libproject.code.CwLiveCode;
import com.telriren.liveness.cw.libproject.base.CwBaseFragment;
import com.telriren.liveness.cw.libproject.entity.ErrorInfo;
import com.telriren.liveness.cw.util.LoggerUtil;
import com.telriren.liveness.cw.util.TranslucentStatusUtil;

import java.util.List;

public class LiveResultActivity extends CwBaseActivity {

    /**
     * These extra keys are reused unchanged as the fragment's argument keys.
     */
    public static final String KEY_RESULT_CODE = "result_code";
    public static final String KEY_HACK_MODE = "hack_mode";
    public static final String KEY_BEST_FACE = "best_face";
    /**
     * Loaded by name through createFragment; a null result sends initFragment into its failure
     * path.
     */
    private static final String FRAGMENT_CLASS_NAME = "com.telriren.liveness.cw.ui.CwLiveResultFragment";

    private CwBaseFragment fragment;

    /**
     * The landscape flag selects LiveResultActivityLandscape, an empty subclass. A null bestface
     * is passed through and reaches the fragment as null.
     */
    public static void start2LiveFrontResultActivity(Context context, int result_code, boolean hack_mode, byte[] bestface) {
        Class<?> clazz;
        if (Builder.getCwLiveConfig().isLandscape()) {
            //横屏
            clazz = LiveResultActivityLandscape.class;
        } else {
            clazz = LiveResultActivity.class;
        }
        Intent intent = new Intent(context, clazz);
        intent.putExtra(KEY_RESULT_CODE, result_code);
        intent.putExtra(KEY_HACK_MODE, hack_mode);
        intent.putExtra(KEY_BEST_FACE, bestface);
        context.startActivity(intent);
    }

    /**
     * Adds the live params under Builder.KEY_LIVE_PARAMS. initFragment copies only the three
     * result keys into the fragment arguments, so the params stay on the intent.
     */
    public static void start2LiveFrontResultActivity(Context context, int result_code, boolean hack_mode, byte[] bestface, Bundle liveparams) {
        Class<?> clazz;
        if (Builder.getCwLiveConfig().isLandscape()) {
            //横屏
            clazz = LiveResultActivityLandscape.class;
        } else {
            clazz = LiveResultActivity.class;
        }
        Intent intent = new Intent(context, clazz);
        intent.putExtra(KEY_RESULT_CODE, result_code);
        intent.putExtra(KEY_HACK_MODE, hack_mode);
        intent.putExtra(KEY_BEST_FACE, bestface);
        intent.putExtra(Builder.KEY_LIVE_PARAMS, liveparams);
        context.startActivity(intent);
    }


    /**
     * 判断是否是Pad
     */
    public static boolean isPad(Context context) {
        // The size bits are compared as numbers: large (3) and xlarge (4) count as a pad, while
        // normal (2) and small (1) don't.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    @Override
    protected boolean hasActionBar() {
        return false;
    }

    private void initFragment() {
        // Fragments restored after recreation are removed so only the new one shows; the check
        // allows a null or empty list on a first launch.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commit();
        }
        //显示识别结果
        Intent intent = getIntent();
        this.fragment = createFragment(FRAGMENT_CLASS_NAME);
        // Without the UI fragment class the flow fails with 717 (when a front detect callback is
        // set) and closes.
        if (fragment == null) {
            LoggerUtil.e("LiveResultActivity.onCreate：使用了不受支持的UI");
            if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
                Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessFail(new ErrorInfo(CwLiveCode.UI_NOT_SUPPORT));
            }
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        // Missing extras default to a failed result code and hack mode true.
        bundle.putInt(KEY_RESULT_CODE, intent.getIntExtra(KEY_RESULT_CODE, CwLiveCode.FAIL));
        bundle.putBoolean(KEY_HACK_MODE, intent.getBooleanExtra(KEY_HACK_MODE, true));
        bundle.putByteArray(KEY_BEST_FACE, intent.getByteArrayExtra(KEY_BEST_FACE));
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.cwFragmentLayout, fragment).commit();
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Runs before onCreate, when the config may still be null. Without a config or locale the
        // base context is used as is; otherwise updateLanguage wraps it.
        if (Builder.getCwLiveConfig() == null || Builder.getCwLiveConfig().getLocale() == null) {
            super.attachBaseContext(baseContext);
            return;
        }
        super.attachBaseContext(updateLanguage(baseContext, Builder.getCwLiveConfig().getLocale()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Has to precede setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TranslucentStatusUtil.translucentStatusBar(this, true);
        TranslucentStatusUtil.setTextDark(this, true);
        // Phones stay portrait even when landscape is configured; pads use landscape or free
        // sensor rotation as the config says.
        boolean isPad = isPad(this);
        if (isPad) {
            if (Builder.getCwLiveConfig().isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Provides R.id.cwFragmentLayout, so it must be set before initFragment adds into it.
        setContentView(R.layout.cw_activity_live);
        initFragment();
    }

    @Override
    protected void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The default back action runs first and the fragment is told afterwards, unlike the start
        // screen, where the fragment replaces it.
        super.onBackPressed();
        if (fragment != null) {
            fragment.onBackPressed();
        }
    }
}
