package com.telriren.liveness.cw.libproject.live;

import android.graphics.Rect;

import com.telriren.liveness.cw.libproject.base.CwBasePresenter;
import com.telriren.liveness.cw.libproject.base.CwBaseView;
import com.telriren.liveness.cw.libproject.config.CwLiveConfig;
import com.telriren.liveness.cw.libproject.entity.LiveInfo;
import com.telriren.liveness.cw.live.struct.CwImage;
import com.telriren.liveness.cw.sdk.entity.live.FaceDetectFrame;
import com.telriren.liveness.cw.sdk.entity.live.FaceInfo;

import java.util.List;

/**
 * View gets detection results and tips from the Presenter. The Presenter takes camera frames and
 * user-facing commands.
 */
public interface LiveContract {

    /**
     * 检测视图
     */
    interface View extends CwBaseView<Presenter> {

        void setLiveConfig(CwLiveConfig config);

        Rect getRecogRect();

        void onSwitchTips(int info, int action);

        void onActionFinish(int action, FaceDetectFrame faceDetectFrame);

        void onLightFinish(int action, FaceDetectFrame faceDetectFrame);

        boolean isAllLightColor();

        void onFrontVerifyStart();

        void onFrontVerifyEnd(LiveInfo liveInfo, boolean hackResult);

        void onAttack(int attackCode);

        void onFaceInfo(FaceInfo[] faceinfo, int faceCount);
    }

    interface Presenter extends CwBasePresenter{

        void setSdkParam(String name, float value);

        void selectAction(int action);

        void reset();

        void start();

        /**
         * r, g and b are the colour the screen shows behind the preview while the frame is taken.
         */
        void processFrame(byte[] frameData, int dataWidth, int dataHeight, int format,
                          int angle, int mirror, int r, int g, int b);

        boolean checkScreenImages(List<CwImage> cwImageList);

        /**
         * The hack params reported with a failure that has this error code.
         */
        String getHackParams(int errorCode);

        /**
         * Takes the same hackParams and actions strings that encryptParams accepts, plus images.
         */
        int verifyInput(String hackParams, String actions, String images);

        String encryptParams(String hackParams, String actions);
    }
}
