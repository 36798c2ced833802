/*
 * Hosts the liveness start screen and its camera permission step. onCreate sets window flags and
 * orientation, detaches restored live fragments while giving each a new LivePresenter, and
 * inflates the container. It then requests permissions and shows the start fragment. That fragment
 * comes from the config's guide fragment class when one is set, or else from a class name loaded
 * by reflection. If neither yields a fragment, or permission is refused, a front-detect callback
 * (when set) gets the failure code and the screen finishes.
 */
package com.telriren.liveness.cw.libproject;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.libproject.base.CwBaseActivity;
import com.telriren.liveness.cw.libproject.code.CwLiveCode;
import com.telriren.liveness.cw.libproject.base.CwBaseFragment;
import com.telriren.liveness.cw.libproject.entity.ErrorInfo;
import com.telriren.liveness.cw.libproject.live.CwBaseLiveFragment;
import com.telriren.liveness.cw.libproject.live.LiveContract;
import com.telriren.liveness.cw.libproject.live.LivePresenter;
import com.telriren.liveness.cw.util.LoggerUtil;
import com.telriren.liveness.cw.util.TranslucentStatusUtil;

import java.util.List;

public class LiveStartActivity extends CwBaseActivity {

    private static final String FRAGMENT_CLASS_NAME = "com.telriren.liveness.cw.ui.CwLiveStartFragment";

    private CwBaseFragment fragment;

    /**
     * 判断是否是Pad
     */
    public static boolean isPad(Context context) {
        // Same size test as the result screen: large and xlarge layouts count as a pad.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void initFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commit();
        }
        // A configured guide class wins over the default name. newInstance needs a public
        // no-argument constructor, and any reflective or cast failure is only logged, leaving
        // fragment null for the check below.
        Class autoFragment = Builder.getCwLiveConfig().getGuideFragmentClass();
        if (autoFragment != null) {
            try {
                this.fragment = (CwBaseFragment) autoFragment.newInstance();
            } catch (IllegalAccessException | InstantiationException | ClassCastException e) {
                LoggerUtil.e("LiveStartActivity.onCreate：" + e);
            }
        } else {
            this.fragment = createFragment(FRAGMENT_CLASS_NAME);
        }
        if (fragment == null) {
            // Reports UI_NOT_SUPPORT before finishing, the same as the result screen.
            if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
                Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessFail(new ErrorInfo(CwLiveCode.UI_NOT_SUPPORT));
            }
            LoggerUtil.e("LiveStartActivity.onCreate：使用了不受支持的UI");

            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.cwFragmentLayout, fragment).commit();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Runs before onCreate, so the config is checked for null; without a locale the base
        // context is used as is.
        if (Builder.getCwLiveConfig() == null || Builder.getCwLiveConfig().getLocale() == null) {
            super.attachBaseContext(baseContext);
            return;
        }
        super.attachBaseContext(updateLanguage(baseContext, Builder.getCwLiveConfig().getLocale()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TranslucentStatusUtil.translucentStatusBar(this, true);
        TranslucentStatusUtil.setTextDark(this, true);
        // Phones are always portrait; on a pad the config picks landscape or sensor rotation.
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
        // Restored live fragments are removed, and each is passed as the view to a new
        // LivePresenter along with the global config. initFragment later removes every remaining
        // fragment as well.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment instanceof CwBaseLiveFragment) {
                    fragmentTransaction.remove(fragment);
                    new LivePresenter(getContext(), Builder.getCwLiveConfig(), (LiveContract.View) fragment);
                }
            }
            fragmentTransaction.commit();
        }
        setContentView(R.layout.cw_activity_live);
        // isBODLLVersion is constant false, so the container keeps the layout's own background.
        if (VersionUtil.isBODLLVersion()) {
            findViewById(R.id.cwFragmentLayout).setBackgroundColor(Color.parseColor("#273b6d"));
        }
        // Permissions are asked before the fragment is added; a refusal ends in forbidPermissions.
        requestPermissions();
        initFragment();
    }

    @Override
    protected void passPermissions() {
        // Nothing extra on grant; the base activity's handling is kept.
        super.passPermissions();
    }

    @Override
    protected void forbidPermissions() {
        // A refusal reports NOT_CAMERA_PERMISSION, when a callback is set, and closes the screen.
        if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
            Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessFail(new ErrorInfo(CwLiveCode.NOT_CAMERA_PERMISSION));
        }
        finish();
    }

    @Override
    protected void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The fragment takes over back handling completely; the activity falls back to the default
        // only when no fragment was built.
        if (fragment != null) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
