/*
 * A base activity for the liveness screens that puts each subclass layout under a custom action
 * bar, sets window flags and a default resource configuration in onCreate, and runs the camera
 * permission flow. The action bar is built in onCreate and joined to the content only when
 * setContentView is called later, so both steps rely on hasActionBar giving the same answer.
 * requestPermissions either reports success through passPermissions or asks the system.
 * onRequestPermissionsResult then shows one reused dialog that asks again, opens the app settings
 * page, or calls forbidPermissions. Coming back from settings arrives in onActivityResult with the
 * same request code, which restarts the check.
 */
package com.telriren.liveness.cw.libproject.base;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.libproject.Builder;
import com.telriren.liveness.cw.libproject.dialog.BaseDialog;
import com.telriren.liveness.cw.libproject.dialog.LiveTimeOutDialog;
import com.telriren.liveness.cw.libproject.dialog.OnDialogClickListener;
import com.telriren.liveness.cw.util.NoDoubleClickListener;
import com.telriren.liveness.cw.util.TranslucentStatusUtil;
import com.telriren.liveness.cw.util.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CwBaseActivity extends FragmentActivity {
    //申请相机权限
    private static final int REQUEST_CODE = 0x88;

    /**
     * The permissions are checked and requested as a group; only the camera is listed, so each
     * request asks for the camera alone.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA};

    private LinearLayout mContainer;
    private View mActionBar;
    private TextView mActionBarTitle;
    private ImageView mActionBarLeftButton;
    private ImageView mActionBarRightButton;
    /**
     * Created by the first result that needs a dialog and reused after that; its click listener is
     * replaced on every such result.
     */
    private LiveTimeOutDialog permissionDialog;

    //actionbar 相关
    protected boolean hasActionBar() {
        // Subclasses return false to use their own layout as it is. No action bar views then
        // exist, and the four action bar getters return null.
        return true;
    }

    /**
     * Adds the inflated layout below the action bar, filling the rest of the vertical container.
     * It needs the mContainer built by this class's onCreate, so subclasses must call it after
     * super.onCreate.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (hasActionBar()) {
            View v = getLayoutInflater().inflate(layoutResID, null);
            mContainer.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            super.setContentView(mContainer);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set only when the live config asks for it; it keeps the window out of
        // screenshots and non-secure displays.
        if (Builder.getCwLiveConfig().isSecureOn()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        TranslucentStatusUtil.translucentStatusBar(this, true);
        TranslucentStatusUtil.setTextDark(this, true);

        //显示不受系统更改字体样式的影响
        Resources res = getResources();
        // The whole configuration, not only the font scale, is reset to its defaults before any
        // view here is inflated.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        if (hasActionBar()) {
            mContainer = new LinearLayout(this);
            mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mContainer.setOrientation(LinearLayout.VERTICAL);
            mActionBar = getLayoutInflater().inflate(R.layout.cw_actionbar_layout, null);
            mActionBarTitle = (TextView) mActionBar.findViewById(R.id.cw_action_bar_title);
            mActionBarLeftButton = (ImageView) mActionBar.findViewById(R.id.cw_action_bar_left_image);
            mActionBarRightButton = (ImageView) mActionBar.findViewById(R.id.cw_action_bar_right_image);
            mActionBarTitle.setOnClickListener(listener);
            mActionBarLeftButton.setOnClickListener(listener);
            mActionBarRightButton.setOnClickListener(listener);
            // The bar is added first, at 45dp converted by UiUtil.dip2px, so the content that
            // setContentView adds later sits below it.
            mContainer.addView(mActionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dip2px(45.0F)));
        }
    }

    /**
     * Clicks pass through NoDoubleClickListener's filtering and are then sent by view id to
     * onLeftClick or onRightClick. Subclasses change the behaviour by overriding those hooks, not
     * this listener.
     */
    private final View.OnClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.cw_action_bar_left_image) {
                onLeftClick(v);
            } else if (id == R.id.cw_action_bar_right_image) {
                onRightClick(v);
            }
        }
    };

    /**
     * Hides the platform ActionBar if one is attached, not the custom bar built in onCreate. It
     * then makes the window full screen and keeps the screen on while the window is shown.
     */
    protected final void hideUiMenu() {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * On API 21 and up it clears translucency, resets the system UI flags and paints the status
     * bar with color. On API 23 and up the second setSystemUiVisibility call replaces the first,
     * giving dark status bar icons and a layout drawn under the bar. On API 19–20 it only makes
     * the bar translucent and ignores color; below 19 nothing changes.
     */
    protected void setTranslucentStatus(int color) {
        int version = Build.VERSION.SDK_INT;

        if (version >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_VISIBLE;
                decorView.setSystemUiVisibility(option);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (version >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Returns false at the first denied permission, and true only when every listed permission is
     * granted.
     */
    public final boolean checkPermissions() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * This no-argument method is separate from the platform's requestPermissions(String[], int).
     * When everything is already granted it calls passPermissions without asking the system, so
     * subclasses get the same callback either way.
     */
    public final void requestPermissions() {
        if (checkPermissions()) {
            passPermissions();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
        }
    }

    /**
     * These getters return null before onCreate and whenever hasActionBar is false.
     */
    protected final TextView getActionBarTitleView() {
        return mActionBarTitle;
    }

    protected final View getActionBarView() {
        return mActionBar;
    }

    protected ImageView getActionBarLeftView() {
        return mActionBarLeftButton;
    }

    protected ImageView getActionBarRightImageView() {
        return mActionBarRightButton;
    }

    protected void onRightClick(View v) {
    }

    /**
     * By default the left image closes the activity.
     */
    protected void onLeftClick(View v) {
        finish(); // 默认点击左边返回
    }

    protected final Context getContext() {
        return this;
    }

    /**
     * Creates a fragment from its fully qualified class name through a public no-argument
     * constructor. A missing class or a failed instantiation returns null. A class that is not a
     * CwBaseFragment throws ClassCastException here.
     */
    protected final <T extends CwBaseFragment> T createFragment(
            String fragment) {
        T val = null;
        try {
            val = (T) Class.forName(fragment).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            return null;
        }
        return val;
    }

    /**
     * Only REQUEST_CODE is handled, and the result code is not read. The settings page is opened
     * with that code, so coming back re-runs requestPermissions, which reports success or asks
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                requestPermissions();
                break;
        }
    }

    /**
     * Empty hooks: passPermissions runs once every permission is granted, and forbidPermissions
     * runs when the user presses cancel on the permission dialog.
     */
    protected void passPermissions(){}
    protected void forbidPermissions(){}
    /**
     * Denied permissions are split in two. Those that still allow a rationale can be asked again.
     * The rest can only be granted in the app settings. An empty grantResults is ignored.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays mean the request was interrupted: nothing was granted or refused.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        List<String> forbidden = new ArrayList<>(permissions.length + 1);
        List<String> prompt = new ArrayList<>(permissions.length + 1);
        // Example: a camera permission that was denied but still shows the rationale goes to
        // prompt, and pass asks the system again. A denial without the rationale goes to
        // forbidden, and pass opens the settings page.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    prompt.add(permissions[i]);
                }else{
                    forbidden.add(permissions[i]);
                }
            }
        }
        // No entry was denied, so every result in grantResults was a grant.
        if (prompt.isEmpty() && forbidden.isEmpty()) {
            passPermissions();
            return;
        }

        if (permissionDialog == null) {
            permissionDialog = new LiveTimeOutDialog(getContext(), R.layout.cw_dialog_premission);
        }
        // The dialog can't be cancelled, so it closes only through its listener, and every click
        // the listener receives dismisses it.
        permissionDialog.setCancelable(false);
        // When any permission can still be prompted, this branch wins even if others are in
        // forbidden, and pass re-requests the whole group.
        if (!prompt.isEmpty()) {
            permissionDialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog, int which) {
                    if (which == R.id.cw_cancel) {
                        forbidPermissions();
                    } else if (which == R.id.cw_pass) {
                        requestPermissions();
                    }
                    permissionDialog.dismiss();
                }
            });
        } else {
            permissionDialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog, int which) {
                    if (which == R.id.cw_cancel) {
                        forbidPermissions();
                    } else if (which == R.id.cw_pass) {
                        // Opens this app's details page in system settings. It is started for a
                        // result with REQUEST_CODE, so onActivityResult checks again when the user
                        // returns.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                    permissionDialog.dismiss();
                }
            });
        }
        permissionDialog.show(LiveTimeOutDialog.SHOW_CENTER);
    }

    /**
     * Sets the JVM default locale and returns a context whose resources use locale. On API 17 and
     * up a new context is created and the given one is left unchanged, so callers must use the
     * returned context. Below 17 the given context's resources are updated in place and that same
     * context is returned.
     */
    protected final Context updateLanguage(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The current configuration is copied so that the result differs from it only in the
        // locale.
        Configuration configuration = new Configuration(resources.getConfiguration());

        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }
}
