/*
 * Defines what a camera preview view offers its host: starting and stopping preview, focus,
 * facing, aspect ratio and resolution, taking pictures, orientation and mirroring, and flash.
 */
package com.telriren.liveness.cw.libproject.camera;

/**
 * 摄像头展示从view组件
 */
public interface ICameraView {

    /**
     * 设置摄像头和UI的交互回调
     */
    void setCallbackBridge(CwCameraView.CallbackBridge callback);

    /**
     * 开始预览
     */
    boolean start();

    /**
     * 停止预览或者释放相关资源
     */
    void stop();

    void focus();

    /**
     * 摄像头是否已打开
     */
    boolean isCameraOpened();

    /**摄像头朝向*/
    int getFacing();
    void setFacing(int facing);

    /**宽高相关的设置*/
    boolean setAspectRatio(AspectRatio ratio);

    boolean setResolutionSize(Size resolutionSize);

    Size getResolutionSize();

    /**拍照相关配置*/
    boolean getAutoFocus();

    void setAutoFocus(boolean autoFocus);

    void takePicture();

    /**方向和镜像得处理*/
    int getDisplayOrientation();
    void setDisplayOrientation(int displayOrientation);

    /**
     * FaceTrackPreview reads these values as indices: an angle of 0 to 3 counts quarter turns, and
     * a mirror of 0 to 3 selects none, horizontal, vertical or both.
     */
    int getPreviewAngle();
    int getPreviewMirror();

    boolean setFlashOpen(boolean open);

    String getFlashMode();


}
