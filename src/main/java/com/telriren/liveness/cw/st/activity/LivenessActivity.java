/*
 * Abstract activity that drives the camera side of a liveness check. It inflates the layout and
 * finds the hint and stage views, opens a front-facing camera on every resume, and releases it on
 * pause and destroy. Each preview frame arrives in onPreviewFrame and goes to the STLiveness
 * detector in mSTLiveness as NV21 data, along with the fixed preview size and an orientation code
 * worked out when the camera opened. Nothing here creates that detector, so frames are dropped
 * until a subclass assigns it. Before any resources load, the base context is rewrapped with the
 * language set in the SDK options.
 */
package com.telriren.liveness.cw.st.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SizeF;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.api.TDLiveness;
import com.telriren.liveness.cw.api.LanguageHelper;
import com.telriren.liveness.cw.st.widget.window.ImmersiveHelper;
import com.telriren.liveness.cw.st.widget.camera.SenseCamera;
import com.telriren.liveness.cw.st.widget.finder.FaceFinderView;
import com.telriren.sdk.liveness.STLiveness;
import com.telriren.sdk.liveness.constants.STImageOrientation;
import com.telriren.sdk.liveness.constants.STPixelFormat;

import java.util.Locale;

/**
 * Implements the preview callback itself, so the camera delivers frames straight to
 * onPreviewFrame.
 */
public abstract class LivenessActivity extends BaseActivity implements Camera.PreviewCallback {
    /**
     * Camera id chosen by getCameraID on each initCamera. It starts at 0 via the initializer
     * block.
     */
    private int mCameraID;
    protected TextView mTxtStage;
    protected FaceFinderView mFaceFinderView;
    protected TextView mTxtHint;// 显示提示内容
    /**
     * Orientation code passed with every frame. It is recomputed on each initCamera from the
     * display rotation and the camera's mounting angle.
     */
    @STImageOrientation
    private int mFaceOrientation;
    private SenseCamera mSenseCamera;
    /**
     * Frame consumer. It is destroyed and cleared in onDestroy.
     */
    protected STLiveness mSTLiveness;

    {
        mCameraID = 0;
        mFaceOrientation = 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveHelper.setImmersiveMode(getWindow(),true);
        setContentView(getContentLayoutResID());

        // Must follow setContentView, because initView looks up views in the inflated layout.
        initView();

    }

    /**
     * Subclasses may supply another layout. It must contain a view with id back, which initView
     * uses without a null check. The finder and hint views may be missing, since later uses check
     * for null.
     */
    protected @LayoutRes int getContentLayoutResID() {
        return R.layout.td_activity_liveness;
    }

    protected abstract void initLivenessDetector();

    protected void initView() {
        // The back button routes to iconBack, which does nothing unless overridden.
        findViewById(R.id.back).setOnClickListener((v) -> iconBack());

        mTxtStage = (TextView) findViewById(R.id.hint);
        mFaceFinderView = (FaceFinderView) findViewById(R.id.faceFinderView);
        // The hint view belongs to the finder view. Without a finder view, mTxtHint stays null and
        // the changeHint methods do nothing.
        mTxtHint = mFaceFinderView != null ? mFaceFinderView.getStage() : null;

    }

    protected void iconBack() {
        ///back does nothing
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so wrapping the context here makes every later
        // resource lookup use the configured language. A null locale keeps the system language.
        Locale locale = LanguageHelper.getInstance().getLocale(TDLiveness.getOption().getLanguage());
        if (locale != null) {
            super.attachBaseContext(updateLanguage(newBase, locale));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * 更新view 的 语言
     * @param ctx 上下文
     * @param locale 语言 locale
     * @return 使用该语言的上下文
     */

    protected final Context updateLanguage(Context ctx, Locale locale) {
        if (null == ctx || null == locale) {
            return ctx;
        }
        // Also changes the JVM default locale, which the manufacturer lowercasing in
        // getMaxPhysicalSizeCamera then uses.
        Locale.setDefault(locale);
        Resources res = ctx.getResources();
        Configuration conf = new Configuration(res.getConfiguration());//当前系统设置语言
        // From API 17 a new context is created from the copied configuration. Older versions can
        // only update the existing resources in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
            // Android N以上特殊处理
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // On API 24 and up, the locale list is replaced so the chosen locale is the only
                // entry.
                conf.setLocales(new LocaleList(locale));
            }
            ctx = ctx.createConfigurationContext(conf);
        } else {
            conf.locale = locale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened on every resume and released in onPause, so the camera is not held while the
        // activity is in the background.
        initCamera(CameraInfo.CAMERA_FACING_FRONT);//初始化相机
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume opens the camera again
        releaseCamera();
    }

    /**
     * Can run more than once: after a release the field is null, so onDestroy after onPause has
     * nothing left to release.
     */
    private void releaseCamera() {
        if (mSenseCamera != null) {
            try {
                mSenseCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSenseCamera = null;
        }
    }

    private void initCamera(int cameraType) {
        // The orientation is computed after the id is resolved, because it depends on that
        // camera's mounting angle.
        mCameraID = getCameraID(cameraType);
        mFaceOrientation = getCameraOrientation(this, mCameraID);

        // Any earlier camera is released before a new one is built, so only one instance is open.
        if (mSenseCamera != null) {
            try {
                mSenseCamera.release();
            } catch (Exception e) {
            }
            mSenseCamera = null;
        }

        try {
            // Requests the same fixed WIDTH by HEIGHT that onPreviewFrame reports to the detector.
            mSenseCamera = new SenseCamera.Builder(this)
                    .setCameraId(mCameraID)
                    .setRequestedPreviewSize(WIDTH, HEIGHT)
                    .build();
            // Frames are only delivered when the finder view exists. Without it, the camera is
            // built but no preview callback is registered.
            if (mFaceFinderView != null && mSenseCamera != null) {
                mFaceFinderView.startCamera(mSenseCamera);
                mSenseCamera.setOnPreviewFrameCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the field stays null, so later releases and frame delivery skip it.
            mSenseCamera = null;
        }
    }

    private int getCameraID(int cameraType) {
        // On API 21 and up the id may come from a Camera2 lookup. Otherwise the facing constant
        // itself is the id (back is 0, front is 1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getMaxPhysicalSizeCamera(cameraType);
        }
        return cameraType;
    }

    private int getMaxPhysicalSizeCamera(int cameraType) {
        int cameraID = cameraType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return cameraType;
        }

        if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
            // The lookup runs only when the lowercased manufacturer name contains the decoded
            // marker. On other devices the facing constant is returned unchanged.
            if (manufacturer.contains(decodeXorString("",95))) {
                int lensFacing = -1;
                // Maps the legacy facing constant to its Camera2 counterpart. Any other value
                // leaves -1 and skips the search.
                if (cameraType == CameraInfo.CAMERA_FACING_FRONT) {
                    lensFacing = CameraCharacteristics.LENS_FACING_FRONT;
                } else if (cameraType == CameraInfo.CAMERA_FACING_BACK) {
                    lensFacing = CameraCharacteristics.LENS_FACING_BACK;
                }
                String findCameraID = String.valueOf(cameraType);
                if (lensFacing != -1) {
                    try {
                        CameraManager cm = (CameraManager)getSystemService(CAMERA_SERVICE);
                        float maxCameraSize = 0.0f;
                        String[] cameraIDs = cm.getCameraIdList();
                        // Among cameras facing the right way, keeps the one with the largest
                        // physical sensor area. For example, sensors of 4.8 by 3.6 (17.28) and 3.2
                        // by 2.4 (7.68) pick the first. Cameras without size data are skipped, and
                        // because of the strict greater-than, a tie keeps the earlier camera.
                        for (String id: cameraIDs) {
                            CameraCharacteristics cc = cm.getCameraCharacteristics(id);
                            Integer facing = cc.get(CameraCharacteristics.LENS_FACING);
                            if (facing != null && facing == lensFacing) {
                                SizeF cameraSize = cc.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                                if (cameraSize != null) {
                                    float cameraPixelSize = cameraSize.getWidth() * cameraSize.getHeight();
                                    if (cameraPixelSize > maxCameraSize) {
                                        maxCameraSize = cameraPixelSize;
                                        findCameraID = id;
                                    }
                                }
                            }
                        }
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Camera2 ids are strings, while the legacy Camera API needs an int. If no
                        // camera matched, this parses the original facing value. A non-numeric id
                        // leaves cameraID unchanged.
                        cameraID = Integer.parseInt(findCameraID);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cameraID;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mSTLiveness != null) {
            // Null or empty frames are skipped. The orientation was captured at camera open, so a
            // later rotation only takes effect after the next resume.
            if (data != null && data.length > 0) {
                mSTLiveness.input(data, STPixelFormat.NV21, WIDTH, HEIGHT, mFaceOrientation);
            }
        }
    }

    public void changeHintColor(@ColorInt int color) {
        if (mTxtHint != null) {
            mTxtHint.setTextColor(color);
        }
    }

    public void changeHint(@StringRes int resid) {
        changeHint(getString(resid));
    }

    public void changeHint(String text) {
        if (mTxtHint != null) {
            mTxtHint.setText(text);
            if (mFaceFinderView != null) {
                // Hides the stage area when the hint text is empty and shows it otherwise.
                mFaceFinderView.setStageVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Updates the view looked up by id hint in initView.
     */
    public void changeStage(String text) {
        if (mTxtStage != null) {
            mTxtStage.setText(text);
        }
    }


    public void changeStageColor(@ColorInt int color) {
        if (mTxtStage != null) {
            mTxtStage.setTextColor(color);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the camera if onPause has not already done so. The detector is then destroyed
        // and nulled, so no later frame reaches it.
        releaseCamera();

        if (mSTLiveness != null) {
            try {
                mSTLiveness.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSTLiveness = null;
        }
    }


    /**
     * Fixed when the class loads from the camera's default preview size, and shared by the camera
     * request and the frame input.
     */
    protected static final int WIDTH = SenseCamera.DEFAULT_PREVIEW_SIZE.getWidth();
    protected static final int HEIGHT = SenseCamera.DEFAULT_PREVIEW_SIZE.getHeight();

    @STImageOrientation
    public static int getCameraOrientation(Context context, int cameraID) {
        int surfaceRotation = 0;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm != null && wm.getDefaultDisplay() != null ? wm.getDefaultDisplay() : null;
        // Falls back to ROTATION_0 when there is no window manager or display.
        int rotation = display != null ? display.getRotation() : Surface.ROTATION_0;

        switch (rotation) {
            case Surface.ROTATION_90:
                surfaceRotation = 90;
                break;
            case Surface.ROTATION_180:
                surfaceRotation = 180;
                break;
            case Surface.ROTATION_270:
                surfaceRotation = 270;
                break;
        }

        CameraInfo mCameraInfo = new CameraInfo();
        try {
            // If the lookup fails, CameraInfo keeps its default fields: facing 0 (back) and
            // orientation 0.
            Camera.getCameraInfo(cameraID, mCameraInfo);
        } catch (Exception e) {
        }

        int rotationDegree;
        // For a front camera the display rotation is added; for a back camera it is subtracted;
        // both are normalized to 0–359. For example, a front camera at 270 with the display at 90
        // gives (270+90)%360 = 0, which maps to UP.
        if (mCameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            rotationDegree = (mCameraInfo.orientation + surfaceRotation) % 360;
        } else {
            rotationDegree = (mCameraInfo.orientation - surfaceRotation + 360) % 360;
        }

        // map the degree to the orientation code: 0, 90, 180, 270 -> 0, 1, 2, 3
        switch (rotationDegree) {
            case 0:
                return STImageOrientation.UP;
            case 90:
                return STImageOrientation.LEFT;
            case 180:
                return STImageOrientation.DOWN;
            case 270:
                return STImageOrientation.RIGHT;
        }

        // Any angle that is not a multiple of 90 falls back to RIGHT.
        return STImageOrientation.RIGHT;
    }

    /**
     * 通过查找表解码十六进制字符串,然后进行链式Xor
     *
     * @param data 编码后的字符串
     * @param c 密钥
     */
    private static String decodeXorString(String data,int c) {
        try {
            // Every two characters become one byte, with nibbles taken from the characters'
            // positions in the lookup string.
            int size = data.length() / 2;
            char[] hexChars = data.toCharArray();
            byte[] resultBytes = new byte[size];

            String preIndex = "";

            for (int i = 0; i < size; i++) {
                resultBytes[i] = (byte) (preIndex.indexOf(hexChars[i * 2]) << 4 | preIndex.indexOf(hexChars[i * 2 + 1]));
            }

            // Same chained XOR as in BaseActivity, but with different constants for the key byte
            // and the first-byte mask.
            byte eb = (byte) (c ^ 0x1a);

            int b = 0;
            int len = resultBytes.length;
            resultBytes[0] ^= 0x3e;
            byte a = resultBytes[0];

            for (int i = 1; i < len; i++) {
                b = resultBytes[i];
                resultBytes[i] = (byte) (resultBytes[i] ^ (eb ^ a));
                a = (byte) b;
            }

            // Decodes as UTF-8. Any failure is printed and returns null.
            return new String(resultBytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeBase64Xor(String bodyString) {

        try {
            // Base64-decodes the text, then XORs each byte with the repeating key byte at index i
            // mod key length.
            byte[] bytes = Base64.decode(bodyString, Base64.DEFAULT);

            int size = bytes.length;
            byte[] xorBytes =  "".getBytes();
            int xorLen = xorBytes.length;

            for (int i = 0; i < size; i++) {
                bytes[i] = (byte) (bytes[i] ^ xorBytes[i % xorLen]);
            }
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            // Do nothing;
        }
        return null;
    }
}
