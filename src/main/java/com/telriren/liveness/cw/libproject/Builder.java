/*
 * Holds one static liveness configuration and launches the liveness screen, either as an activity
 * or as a fragment inside a caller's activity. Every start method stores its config in the shared
 * static field and clears serverBestFace before launching, and LiveActivity later reads that same
 * config through getCwLiveConfig. Results and updated action sequences reach the running screen as
 * local broadcasts. The deprecated instance setters all write into the static config, so a Builder
 * instance holds no state of its own, and constructing one resets the config to a fresh
 * CwLiveConfig.
 */
package com.telriren.liveness.cw.libproject;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;

import com.telriren.liveness.cw.libproject.callback.FrontDetectCallback;
import com.telriren.liveness.cw.libproject.callback.FrontLiveCallback;
import com.telriren.liveness.cw.libproject.callback.ResultCallBack;
import com.telriren.liveness.cw.libproject.config.CwLiveConfig;
import com.telriren.liveness.cw.libproject.live.CwBaseLiveFragment;
import com.telriren.liveness.cw.libproject.live.LivePresenter;
import com.telriren.liveness.cw.sdk.sdk.live.FaceDetectSdk;
import com.telriren.liveness.cw.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 入口类，用来构建相关参数
 */
public class Builder {

    /**
     * 该Key用于启动Activity时传递参数的key。value：Bundle类型
     */
    public static String KEY_LIVE_PARAMS="bundle";

    /**
     * Same value as FACE_LIVE_PASS, so either constant produces the same result code.
     */
    @Deprecated
    public static final int FACE_VERFY_PASS=1;
    @Deprecated
    public static final int FACE_VERFY_FAIL=2;

    public static final int FACE_LIVE_PASS=1;
    public static final int FACE_LIVE_FAIL=2;
    public static final int FACE_STOP=3;
    public static final int FACE_RESTART=4;

    /**
     * Shared by every start method and read by LiveActivity; it is null after clear(true) until a
     * start method or setCwLiveConfig stores a new one.
     */
    private static CwLiveConfig config = new CwLiveConfig();
    /**
     * Returned by getLiveActivityClass; the start methods update it only in the branches shown
     * below.
     */
    private static Class liveActivityClass = LiveActivity.class;
    public static byte[] serverBestFace;

    /**
     * Constructing a Builder discards any config set earlier, so chained deprecated setters start
     * from defaults.
     */
    public Builder(){
        clear(false);
    }

    /**
     * Launches with whatever config is currently stored; clearFaceInfo runs again inside
     * startLiveActivty.
     */
    public static void startActivity(Context context, Class<?> activity){
        clearFaceInfo();
        startLiveActivty(context,config,activity);
    }

    public static void startLiveActivty(Context context, CwLiveConfig config, Class liveActy){
        Builder.config=Util.checkNotNull(config);
        // Without a ready page, the passed class is ignored and the built-in portrait or landscape
        // activity is launched and remembered. With a ready page, the caller's class is launched
        // and liveActivityClass keeps its previous value.
        if(!config.isShowReadyPage()){   //不显示准备页
            if(config.isLandscape()){
                liveActy=LiveActivityLandscape.class;
            }else{
                liveActy=LiveActivity.class;
            }
            liveActivityClass=liveActy;
        }
        clearFaceInfo();
        Intent intent = new Intent(context, liveActy);
        // Activities are ContextThemeWrapper subclasses; any other context, such as an application
        // context, needs FLAG_ACTIVITY_NEW_TASK or Android refuses to start the activity.
        if (!(context instanceof ContextThemeWrapper) && !(context instanceof android.support.v7.view.ContextThemeWrapper)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startLiveActivity(Context context, CwLiveConfig config, Class<?> liveActy, Class<?> fullActy, Bundle bundle){
        Class startActity;
        Builder.config=Util.checkNotNull(config);
        // With a ready page, liveActy is launched first and fullActy is recorded as the live
        // screen for later lookup through getLiveActivityClass; without one, the built-in activity
        // is both launched and recorded.
        if(!config.isShowReadyPage()){   //不显示准备页
            if(config.isLandscape()){
                startActity=LiveActivityLandscape.class;
            }else{
                startActity=LiveActivity.class;
            }
            Builder.liveActivityClass=startActity;
        }else{
            Builder.liveActivityClass=fullActy;
            startActity=liveActy;
        }
        clearFaceInfo();
        Intent intent = new Intent(context, startActity);
        // LiveActivity reads this Bundle back under the same key and passes it to its fragment as
        // arguments; a null bundle is passed through as null.
        intent.putExtra(KEY_LIVE_PARAMS,bundle);
        if (!(context instanceof ContextThemeWrapper) && !(context instanceof android.support.v7.view.ContextThemeWrapper)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 设置人脸结果
     * @param context 上下文
     * @param resultCode 人脸结果
     */
    public static void setFaceResult(Context context, int resultCode){
        // Delivered only within this process through LocalBroadcastManager; receivers registered
        // for this action read the code from the resultCode extra, for example FACE_LIVE_PASS (1)
        // or FACE_RESTART (4).
        Intent intent = new Intent(Constants.ACTION_BROADCAST_LIVE);
        intent.setClassName(context.getPackageName(), "LiveBroadcastReceiver");
        intent.putExtra("resultCode", resultCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 更新动作序列
     * @param context 上下文
     * @param actions 动作序列
     */
    public static void setAntiSpoofingActionSequence(Context context,String actions){
        // Uses the same local-broadcast path as setFaceResult and carries the new sequence,
        // unchanged, in the actions extra.
        Intent actIntent = new Intent(Constants.ACTION_BROADCAST_LIVE_ANTI);
        actIntent.setClassName(context.getPackageName(), "LiveAntiBroadcastReceiver");
        actIntent.putExtra("actions",actions);
        LocalBroadcastManager.getInstance(context).sendBroadcast(actIntent);
    }

    /**
     * 清除信息
     */
    public static void clear(boolean isClearConfig){
        clearFaceInfo();
        clearConfig(isClearConfig);
    }

    /**
     * 清除人脸信息
     */
    public static void clearFaceInfo(){
        serverBestFace=null;
    }

    public static void clearConfig(boolean isClearConfig){
        // true leaves the config null, so getCwLiveConfig returns null until another config is
        // stored; false installs defaults.
        if(isClearConfig){
            config=null;
        }else{
            config=new CwLiveConfig();
        }
    }

    /**
     * 获取当前人脸活体界面
     * @return
     */
    public static Class getLiveActivityClass(){
        // Falls back to LiveActivity when the field is null, for example when fullActy was passed
        // as null, so this never returns null.
        return liveActivityClass==null?LiveActivity.class:liveActivityClass;
    }

    public static String getSdkVersion(){
        return "CWS-northwind-liveness-SU-Android-M1.7.7.20241024-platform";
    }

    /**
     * Creates a temporary FaceDetectSdk only to read its version, then releases it. Any exception,
     * including a failed init, is swallowed and yields an empty string; if only release throws,
     * the version already appended is still returned.
     */
    public static String getAlgorithmVersion(Context context,String modelDir,String qualityFileName,String attackFileName,String detectorFileName,boolean isUseOpenCL) {
        StringBuilder lib = new StringBuilder();
        try {
            FaceDetectSdk faceDetectSdk = new FaceDetectSdk();
            faceDetectSdk.cwInit(context,modelDir,qualityFileName,attackFileName,detectorFileName,1,isUseOpenCL);
            lib.append(faceDetectSdk.cwGetVersion());
            faceDetectSdk.cwRelease();
        } catch (Exception e) {
        }
        return lib.toString();
    }


    //----------配置---------------
    public static CwLiveConfig getCwLiveConfig(){
        return config;
    }

    /**
     * 设置配置信息
     * @param config
     */
    public static void setCwLiveConfig(CwLiveConfig config){
        Builder.config=Util.checkNotNull(config);
    }

    /**
     * A given fragment class must have an accessible no-argument constructor, and any failure is
     * rethrown as IllegalArgumentException naming the class. With null, the default UI class is
     * loaded by name and may come back null.
     */
    public static void startFragment(int viewLayout, FragmentActivity activity,Class<? extends CwBaseLiveFragment> fragmentClass,CwLiveConfig cnfig){
        CwBaseLiveFragment containerFragment=null;
        if(fragmentClass!=null){
            try {
                containerFragment=fragmentClass.newInstance();
            } catch (IllegalAccessException | InstantiationException | ClassCastException e) {
                throw new IllegalArgumentException(fragmentClass.getName(), e);
            }
        }else{
            containerFragment=createFragment("com.telriren.liveness.cw.ui.CwLiveFragment");//人脸
        }
        // The config is stored before the presenter is built, because the presenter receives it
        // through getCwLiveConfig.
        Builder.config=Util.checkNotNull(cnfig);
        clearFaceInfo();
        // The presenter is not kept here; it is given the activity, the config and the fragment
        // when it is constructed.
        new LivePresenter(activity,Builder.getCwLiveConfig(), containerFragment);
        FragmentManager manager=activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(viewLayout,containerFragment);
        transaction.show(containerFragment);
        // Runs synchronously, so the fragment is attached when this returns, and it does not throw
        // if the activity has already saved its state.
        transaction.commitNowAllowingStateLoss();
    }

    private static final <T extends CwBaseLiveFragment> T createFragment(String className){
        try {
            // Because of erasure, this cast checks against CwBaseLiveFragment inside the method,
            // so a loaded class of another type throws ClassCastException, which this catch does
            // not handle.
            return (T) Class.forName(className).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            return null;
        }
    }

    /**
     * 判断是否平板
     * @param context
     * @return
     */
    public static boolean isPad(Context context) {
        // Compares only the size bits of screenLayout: LARGE (3) and XLARGE (4) count as a tablet,
        // while NORMAL (2) and SMALL (1) do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 设置license
     * @param licence
     * @return
     */
    @Deprecated
    public Builder setLicence(String licence) {
        // Like every deprecated setter, this writes into the shared static config, not into state
        // held by this instance.
        config.licence(licence);
        return this;
    }

    /**
     * 设置防攻击手段
     */
    @Deprecated
    public Builder setAntiHackMethod(int antiHackMethod){
        config.hackMode(antiHackMethod);
        return this;
    }

    /**
     * 动作活体过程中的结果页是否显示
     * @param show true:显示 false:不显示
     * @return
     */
    @Deprecated
    public Builder isResultPage(boolean show) {
        // One flag drives both the success and the failure result pages.
        config.showSuccessResultPage(show);
        config.showFailResultPage(show);
        return this;
    }

    /**
     * 是否播放声音
     * @param playSound True播放；False:不播放。
     * @return
     */
    @Deprecated
    public Builder setPlaySound(boolean playSound){
        config.playSound(playSound);
        return this;
    }

    //超时时间
    @Deprecated
    public Builder setLiveTime(int time){
        config.actionStageTimeout(time);
        return this;
    }

    /**
     * 设置日志图片路径
     *
     * @param path
     *
     * @return
     */
    @Deprecated
    public Builder setLogImagePath(String path){
        config.saveLogoPath(path);
        return this;
    }

    /**
     * 正面活体实时回调给业务
     * @param callback 回调接口，回调实时人脸数据
     * @return
     */
    @Deprecated
    public Builder setFrontLiveFace(FrontLiveCallback callback) {
        config.frontLiveCallback(callback);
        return this;
    }

    /**
     * 旧版回调
     */
    @Deprecated
    public Builder setResultCallBack(ResultCallBack callBack) {
        config.resultCallBack(callBack);
        return this;
    }

    /**
     * 正面活体结果回调
     */
    @Deprecated
    public Builder setFrontDetectCallback(FrontDetectCallback callback){
        config.frontDetectCallback(callback);
        return this;
    }

    /**
     *
     * 设置活体动作
     * @param actions 动作List
     * @param count 动作数量
     * @param order 是否乱序
     * @param containsPic 是否返回动作图片
     * @param timeout 未使用
     */
    @Deprecated
    public Builder setLives(List<Integer> actions, int count, boolean order,boolean containsPic,int timeout) {
        // timeout is accepted but not forwarded; order is passed to randomAction as it is.
        config.actionList(actions).actionCount(count).randomAction(order).returnActionPic(containsPic);
        return this;
    }

    @Deprecated
    public void setFaceResult(Context context, int id, double confidence, String liveness, String message) {
        // Only id is forwarded, as the result code; confidence, liveness and message are dropped.
        setFaceResult(context, id);
    }

    /**
     * @deprecated 使用{@link #setFaceResult(Context, int)}
     * @param context 上下文
     * @param mode 模式
     * @param resultCode 活体结果
     */
    @Deprecated
    public void setFaceLiveResult(Context context, int mode, int resultCode) {
        // mode is ignored.
        setFaceResult(context, resultCode);
    }

    /**
     * 启动后是否加载准备页
     * @param enterGuidPage True：显示准备页 False：不显示准备页
     * @retrun Builder
     */
    @Deprecated
    public Builder setEnterGuidePage(boolean enterGuidPage) {
        config.showReadyPage(enterGuidPage);
        return this;
    }

    /**
     * 是否服务器检测攻击
     * @param isServerLive True：服务器检测，False：不是服务器检测
     * @return
     */
    @Deprecated
    public Builder isServerLive(boolean isServerLive){
        // true maps to hack mode 2 and false to 1; isFrontHack below uses the opposite mapping, so
        // whichever of the two is called last decides the mode.
        config.hackMode(isServerLive?2:1);
        return this;
    }

    /**
     * 是否正面加切图的方式检测攻击
     * @param isFrontHack True：切图版，False：非切图版
     * @return
     */
    @Deprecated
    public Builder isFrontHack(boolean isFrontHack) {
        config.hackMode(isFrontHack?1:2);
        return this;
    }

    /**
     * 活体动作
     * @param orderList   有序的人脸动作
     * @return
     */
    @Deprecated
    public Builder setLiveList(ArrayList<Integer> orderList) {
        config.actionList(orderList);
        return this;
    }

    /**
     * 活体动作个数
     * @param count 所需要的人脸动作个数
     * @retrun
     */
    @Deprecated
    public Builder setLiveCount(int count) {
        config.actionCount(count);
        return this;
    }

    /**
     * 是否返回活体动作图片
     *
     * @param picReturn
     * @return
     */
    @Deprecated
    public Builder setLivesPicReturn(boolean picReturn){
        config.returnActionPic(picReturn);
        return this;
    }
}
