/*
 * Hosts the liveness fragment in a full-screen window kept at full brightness and a fixed
 * orientation. onCreate reads the shared config from Builder and the launch Bundle, removes any
 * live fragments restored by the system and checks camera permission. initFragment then creates
 * the configured fragment class, or the default UI by name, and attaches a LivePresenter to it. If
 * no fragment or no permission can be obtained, the failure is reported through the config's
 * FrontDetectCallback with an error code and the activity finishes. Back presses go to the
 * fragment while one exists.
 */
package com.telriren.liveness.cw.libproject;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.libproject.base.CwBaseActivity;
import com.telriren.liveness.cw.libproject.code.CwLiveCode;
import com.telriren.liveness.cw.libproject.entity.ErrorInfo;
import com.telriren.liveness.cw.libproject.live.CwBaseLiveFragment;
import com.telriren.liveness.cw.libproject.live.LiveContract;
import com.telriren.liveness.cw.libproject.live.LivePresenter;
import com.telriren.liveness.cw.util.LoggerUtil;
import com.telriren.liveness.cw.util.TranslucentStatusUtil;

import java.util.List;

/* 活体主页面 */
public class LiveActivity extends CwBaseActivity {
    private static final String FRAGMENT_TAG = "CwLiveFragment";
    private static final String FRAGMENT_CLASS_NAME = "com.telriren.liveness.cw.ui.CwLiveFragment";
    protected Bundle bundle;
    private CwBaseLiveFragment cwBaseLiveFragment;
    protected boolean isRequestPermission;
    /**
     * Same test as Builder.isPad: large and extra-large screens count as tablets.
     */
    public static boolean isPad(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, while the config may still be null, hence the null checks; the
        // configured locale is applied to the base context so that resources load in that
        // language.
        if(Builder.getCwLiveConfig()!=null && Builder.getCwLiveConfig().getLocale()!=null){
            super.attachBaseContext(updateLanguage(newBase,Builder.getCwLiveConfig().getLocale()));
        }else{
            super.attachBaseContext(newBase);
        }

    }

    private void checkRoot() {
    }

    private void setScreenBrightness(float value) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window brightness ranges from 0 to 1; the value 1 passed from onCreate forces full
        // brightness for this window only.
        params.screenBrightness = value;
        getWindow().setAttributes(params);
    }

    /**
     * 移除已有的活体fragment，并创建、添加新的活体fragment
     */
    private void initFragment(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments!=null && !fragments.isEmpty()) {//如果fragment不为空，需要删除该fragment
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            for (Fragment f : fragments) {
                // Only live fragments are removed, and each one still gets a LivePresenter before
                // the removal commits.
                if(f instanceof CwBaseLiveFragment) {
                    trans.remove(f);
                    new LivePresenter(getContext(), Builder.getCwLiveConfig(), (LiveContract.View) f);
                }
            }
            trans.commit();
        }
        Class fragmentClass= Builder.getCwLiveConfig().getFragmentClass();
        if(fragmentClass!=null){
            try {
                // Reflection failures are swallowed here and leave the field null, which the check
                // below turns into UI_NOT_SUPPORT.
                cwBaseLiveFragment =(CwBaseLiveFragment) fragmentClass.newInstance();
            } catch (IllegalAccessException | InstantiationException | ClassCastException e) {
            }
        }else{
            cwBaseLiveFragment =(CwBaseLiveFragment) createFragment(FRAGMENT_CLASS_NAME);//人脸
        }
        if(cwBaseLiveFragment ==null){
            if(Builder.getCwLiveConfig().getFrontDetectCallback()!=null){
                Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessFail(new ErrorInfo(CwLiveCode.UI_NOT_SUPPORT));
            }
            LoggerUtil.e("LiveActivity.onCreate：使用了不受支持的UI");
            finish();
            return;
        }
        // bundle comes from the launching intent and may be null.
        cwBaseLiveFragment.setArguments(bundle);
        new LivePresenter(getContext(), Builder.getCwLiveConfig(), cwBaseLiveFragment);
        getSupportFragmentManager().beginTransaction().add(R.id.cwFragmentLayout, cwBaseLiveFragment, FRAGMENT_TAG)
                .commitAllowingStateLoss();

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 隐藏标题栏
        TranslucentStatusUtil.translucentStatusBar(this, true);
        TranslucentStatusUtil.setTextDark(this, true);
        /*设置屏幕方向*/
        if (isPad(this)) { // 平板
            // Only tablets honour the landscape setting; phones are locked to portrait.
            if (Builder.getCwLiveConfig().isLandscape())
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横版
            else
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖版
        }
        // Read before super.onCreate so that initFragment can hand it to the fragment.
        bundle = getIntent().getBundleExtra(Builder.KEY_LIVE_PARAMS);
        if(bundle!=null){
            LoggerUtil.i("LiveActivity.onCreate:接收到参数："+bundle.toString());
        }
        super.onCreate(savedInstanceState);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments!=null && !fragments.isEmpty()) {//如果fragment不为空，需要删除该fragment
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            for (Fragment f : fragments) {
                if(f instanceof CwBaseLiveFragment) {
                    trans.remove(f);
                    new LivePresenter(getContext(), Builder.getCwLiveConfig(), (LiveContract.View) f);
                }
            }
            trans.commit();
        }
        setScreenBrightness(1.f); //设置最高亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.cw_activity_live);
        if(VersionUtil.isBODLLVersion()){
            findViewById(R.id.cwFragmentLayout).setBackgroundColor(Color.parseColor(""));
        }
        // With an empty licence, missing camera permission aborts at once with
        // NOT_CAMERA_PERMISSION; with a licence set, execution continues to requestPermissions.
        if (TextUtils.isEmpty(Builder.getCwLiveConfig().getLicence())) {
            if (checkPermissions() == false){  // 授权文件为空&&没有获取权限，会阻断程序运行
                if(Builder.getCwLiveConfig().getFrontDetectCallback()!=null){
                    Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessFail(new ErrorInfo(CwLiveCode.NOT_CAMERA_PERMISSION));
                }
                finish();
                return;
            }
        }
        checkRoot();
        requestPermissions();
        // Runs last, after setContentView has created cwFragmentLayout, the container the fragment
        // is added to.
        initFragment();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onResume, so isRequestPermission still holds the value from the
        // previous resume. The flag is required in both halves of the test, so the error-dialog
        // setting does not change the result.
        if(cwBaseLiveFragment!=null && isRequestPermission &&
                (Builder.getCwLiveConfig().isErrorDialog() || isRequestPermission) ){
            cwBaseLiveFragment.onActivityRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached for onRestart on the next return to the foreground.
        isRequestPermission = checkPermissions(); // 当前已有权限
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void passPermissions() {
        super.passPermissions();
    }

    @Override
    protected void forbidPermissions() {
        super.forbidPermissions();
        // Reports the denial through the config callback, if one is set, before closing.
        if(Builder.getCwLiveConfig().getFrontDetectCallback()!=null){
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
        // While a fragment exists, it decides what back does; the activity's default handling is
        // used only when no fragment was created.
        if(cwBaseLiveFragment!=null){
            cwBaseLiveFragment.onBackPressed();
        }else{
            super.onBackPressed();
        }

    }
}
