/*
 * A camera view that, when beauty is on, passes each preview frame through the beauty SDK and
 * draws the processed image on a GL surface added as a full-size child. Settings come from XML
 * attributes in the constructor. setLicence then creates the native beauty handle and applies the
 * stored level. Each frame from onPreviewFrame is wrapped in a BeautyInputImage and handed to
 * renderFrame, which maps its angle and mirror codes to a rotation and flips, with overrides for
 * the back camera and two device models. Detaching releases the display, drops the surface and
 * destroys the handle.
 */
package com.telriren.liveness.cw.libproject.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.cloudwalk.sdk.entity.beauty.BeautyInputImage;
import cn.cloudwalk.sdk.entity.beauty.BeautyOutputImage;
import cn.cloudwalk.sdk.gldisplay.CWGLDisplay;
import cn.cloudwalk.sdk.gldisplay.GLFrameSurface;
import cn.cloudwalk.sdk.sdk.beauty.BeautySdk;

import com.telriren.liveness.cw.R;
import com.telriren.liveness.cw.util.DeviceUtil;
import com.telriren.liveness.cw.util.LoggerUtil;

public class BeautyPreview extends CwCameraView {

    private static final String LOG_TAG = "CwBeautyPreview";

    /**
     * Volatile fields are read in onPreviewFrame and renderFrame; volatile makes updates from the
     * setters visible to whichever thread delivers the frames.
     */
    protected volatile boolean beautyEnabled = true;
    /**
     * Passed to doFaceBeautyFrame as the operation type for every frame.
     */
    protected volatile int beautyType = 4;
    /**
     * Read from XML and applied only inside setLicence once a handle exists; setBeautyLevel does
     * not update this field.
     */
    protected int beautyLevel = 2;

    /**
     * A value of 0 means no native instance. setLicence creates one only while the value is 0, and
     * setBeautyLevel and renderFrame do nothing while it is 0.
     */
    protected volatile long             faceBeautyHandle;
    protected BeautySdk                 beautySdk;
    protected CWGLDisplay               display;
    protected GLFrameSurface            surface;

    // =============================================================================================

    public BeautyPreview(Context context) {
        this(context,null);
    }

    public BeautyPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        beautySdk = new BeautySdk();

        initView(context, attrs);
    }

    // =============================================================================================

    /**
     * 初始化参数
     */
    @SuppressWarnings("deprecation")
    private void initView(Context context, AttributeSet attrs) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Without attrs, as for views created in code, the defaults stay: beauty enabled, type 4,
        // level 2.
        if (attrs != null) {
            TypedArray a    = context.obtainStyledAttributes(attrs, R.styleable.CwBeautyPreview);
            beautyEnabled   = a.getBoolean(R.styleable.CwBeautyPreview_enable_beauty, true);
            beautyType      = a.getInt(R.styleable.CwBeautyPreview_beauty_type, 4);
            beautyLevel     = a.getInt(R.styleable.CwBeautyPreview_beauty_level, 2);
            a.recycle();
        }

        surface = new GLFrameSurface(context);
        display = new CWGLDisplay();
        LoggerUtil.i(LOG_TAG, "face beauty version:" + beautySdk.getBeautySdkVersion());
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Sets the surface's visibility from the enabled attribute.
        setEnableBeauty(beautyEnabled);
    }

    // =============================================================================================

    public boolean setLicence(String uuid, String licence) {
        return setLicence(uuid, licence, "", "", true);
    }

    /**
     * 设置美颜 licence
     * @return  licence 生成成功则 true 否则 false
     */
    public boolean setLicence(String uuid, String licence, String licenceUrlSchema
            , String aarFileSchemal, boolean debug) {
        // Creates the handle only while none exists, so a call made when one exists returns true
        // and changes nothing. If creation yields 0 it returns false, and the next call tries
        // again. The stored level is applied right after creation, because setBeautyLevel has no
        // effect until a handle exists.
        if (beautySdk != null && faceBeautyHandle == 0L) {
            faceBeautyHandle = beautySdk.createFaceBeauty(uuid, null, null, null);
            beautySdk.getBeautySdkVersion();
            setBeautyLevel(beautyLevel);
        }
        return faceBeautyHandle != 0L;
    }

    /**
     * 开关 beauty
     * @param enable  true 开启
     */
    @SuppressWarnings("deprecation")
    public void setEnableBeauty(boolean enable) {
        // After onDetachedFromWindow the surface is null, so this returns without changing
        // anything, beautyEnabled included.
        if (surface == null) return;

        surface.setVisibility(enable ? View.VISIBLE : View.GONE);
        this.beautyEnabled = enable;

        // For one device model only, the children's z-order also changes. Enabling brings the
        // surface and then each child to the front; disabling brings the superclass preview to the
        // front.
        if ("OPPO A57".equals(DeviceUtil.getSystemModel())) {

            if (enable) {
                surface.bringToFront();
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).bringToFront();
                }
            }
            else {
                ((View) preview).bringToFront();
            }
        }
    }

    /**
     * 设置美颜 ops
     * @param type
     */
    public void setBeautyOps(int type) {
        // Takes effect on the next frame; no range check is made here.
        this.beautyType = type;
    }

    /**
     * 设置美颜等级
     * @param level 0~2
     */
    public void setBeautyLevel(int level) {
        // Does nothing until setLicence has created a handle. The level is clamped, so -1 becomes
        // 0 and 5 becomes 2, and the same value is sent for smoothing and whitening.
        if (faceBeautyHandle == 0L || beautySdk == null) return;

        if (level < 0) {
            level = 0;
        }
        if (level > 2) {
            level = 2;
        }

        beautySdk.setFaceBeautyParam(faceBeautyHandle, "smooth_intensity", level);
        beautySdk.setFaceBeautyParam(faceBeautyHandle, "whiten_intensity", level);
    }

    // =============================================================================================

    @Override
    protected synchronized void onDetachedFromWindow() {
        // Resets the handle to 0 so that renderFrame stops and a later setLicence can create a new
        // instance. Like renderFrame it holds this view's lock, so a frame being drawn ends first.
        super.onDetachedFromWindow();

        // Display and surface are not recreated. Even if setLicence creates a new handle later,
        // renderFrame returns early and nothing is drawn.
        if (display != null) {
            display.release();
            display = null;
        }
        if (surface != null) {
            surface = null;
        }
        if (beautySdk != null) {
            beautySdk.destroyFaceBeauty(faceBeautyHandle);
            faceBeautyHandle = 0L;
        }
    }

    @Override
    protected void onPreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror) {
        // The superclass handling runs first, whether or not beauty is on.
        super.onPreviewFrame(data, width, height, format, angle, mirror);

        // Only the flag is checked here; renderFrame checks the handle, display and surface while
        // holding this view's lock.
        if (beautyEnabled && beautySdk != null) {
            BeautyInputImage inputImage = new BeautyInputImage();
            inputImage.setData(data);
            inputImage.setWidth(width);
            inputImage.setHeight(height);
            inputImage.setDataLen(data.length);
            inputImage.setFormat(format);
            inputImage.setOutputFormat(1);
            // Milliseconds modulo 1,000,000, so the timestamp stays below one million and wraps
            // every 1,000 seconds.
            inputImage.setTimestamp(System.currentTimeMillis() % 1000000);
            inputImage.setDataMirror(mirror);
            inputImage.setDataAngle(angle);

            // render frame
            renderFrame(inputImage);
        }
    }

    protected final synchronized void renderFrame(BeautyInputImage inputImage) {
        if (faceBeautyHandle == 0L || beautySdk == null || display == null || surface == null) return;

        BeautyOutputImage outputImage
                = beautySdk.doFaceBeautyFrame(faceBeautyHandle, inputImage, beautyType);

        // onDetachedFromWindow can't null display and surface meanwhile: it waits for this view's
        // lock, so only the output needs checking.
        if (outputImage == null || outputImage.getData() == null || outputImage.getData().length <= 0) return;

        // Angle codes 0 to 3 map to 0, 90, 180 and 270 degrees; any other code leaves 0.
        int beautyAngle = 0;
        // 数据角度索引转换为渲染角度
        switch (inputImage.getDataAngle()) {
            case 0:
                beautyAngle = 0;
                break;
            case 1:
                beautyAngle = 90;
                break;
            case 2:
                beautyAngle = 180;
                break;
            case 3:
                beautyAngle = 270;
                break;
        }

        // Mirror code 1 flips horizontally and code 2 flips vertically; any other value draws the
        // frame unflipped.
        boolean beautyMirrorHorizontal = false;
        boolean beautyMirrorVertical = false;
        switch (inputImage.getDataMirror()) {
            case 1:
                beautyMirrorHorizontal = true;
                break;
            case 2:
                beautyMirrorVertical = true;
                break;
        }

        // Device overrides replace the mapped values. On two models with a single camera the angle
        // is forced to 90. On the back camera mirroring is cleared and the angle is 0, or 90 when
        // the display orientation is 0.
        if (Camera.getNumberOfCameras() == 1
                && ("ATH-AL00".equals(DeviceUtil.getSystemModel()) || "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
            beautyAngle = 90;
        }
        else if (getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            beautyAngle = 0;
            if (getDisplayOrientation() == 0){
                beautyAngle = 90;
            }
            beautyMirrorHorizontal = false;
            beautyMirrorVertical = false;
        }

        display.render(surface,beautyAngle,
                beautyMirrorHorizontal,beautyMirrorVertical,
                outputImage.getData(),outputImage.getWidth(),outputImage.getHeight(),1);

    }

}
