/*
 * Holds the integer result and prompt codes of liveness detection: 618 for success and 700 to 753
 * for failures, cancellations, face-position hints, page actions and wrong-action warnings.
 * getMessageByCode maps these codes to Chinese display text. A nested class defines the action
 * codes 600 to 610, and cwActionCodeByAction translates IFaceAction action constants into them.
 * Both lookups are static, keep no state and never fail: an unmatched result code yields a message
 * carrying its own number, and an unmatched action yields the prepare code 607.
 */
package com.telriren.liveness.cw.libproject.code;

import com.telriren.liveness.cw.live.define.IFaceAction;

public class CwLiveCode {
    /**
     * 618 stands apart from the contiguous 700 to 753 block, so a check like code >= 700 separates
     * success from every other result code here, and the next free value in the block is 754.
     */
    public static final int SUCCESS = 618;              // 检测成功
    public static final int NO_FACE = 700;              // 没有检测到人脸
    public static final int MULTIPLE_FACE = 701;        // 检测到多个人脸
    public static final int CHANGE_FACE = 702;          // 检测到换人
    public static final int TIME_OUT = 703;             // 检测超时
    public static final int ACTION_NOT_STANDARD = 704;  // 检测到了做了要求以外的其它动作
    public static final int RESTART_LIVE = 705;         // 检测过程中锁屏或退出后台
    public static final int FAIL = 706;                 // 活体检测失败
    public static final int HIJACK = 707;               // 设备相机不安全
    public static final int OTHER_ATTACK = 708;         // 其他攻击
    public static final int UNSAFE_ENVIRONMENT = 709;   // 设备存在安全隐患
    public static final int NOT_CAMERA_PERMISSION = 710;// 没有相机权限
    public static final int LIVE_START_CANCEL = 711;    // 引导页面用户主动取消检测
    public static final int LIVE_CANCEL = 712;          // 活体页面用户主动取消检测
    public static final int NETWORK_ERR = 713;          // 网络请求错误
    public static final int INIT_FAIL = 714;            // sdk初始化失败
    public static final int LIVE_INIT_MODEL_FAIL = 715; // sdk加模型失败
    public static final int LIVE_INIT_OTHER_FAIL = 716; // sdk初始化其他失败
    public static final int UI_NOT_SUPPORT = 717;       // ui不被支持
    public static final int PACKAGE_NAME_NOT_SUPPORT = 718;// 包名未授权
    public static final int FACE_ATTACK = 719;          // 检测到攻击

    /**
     * 720 to 722 and 743 to 744 report which button was pressed on a result page or dialog, in the
     * same numbering as detection outcomes.
     */
    public static final int FAIL_RESULT_PAGE_RESTART = 720; // 失败页面重试
    public static final int FAIL_RESULT_PAGE_EXIT = 721;    // 失败页面退出
    public static final int SUCCESS_RESULT_PAGE_EXIT = 722; // 成功页面退出

    public static final int FACE_STAGE_SMALL = 723;         // 人脸偏小
    public static final int FACE_STAGE_BIG = 724;           // 人脸偏大
    public static final int FACE_STAGE_LEFT = 725;          // 人脸偏左
    public static final int FACE_STAGE_TOP = 726;           // 人脸偏上
    public static final int FACE_STAGE_RIGHT = 727;         // 人脸偏右
    public static final int FACE_STAGE_BOTTOM = 728;        // 人脸偏下
    public static final int FACE_STAGE_SHAKE = 729;         // 人脸晃动
    public static final int FACE_STAGE_CENTER = 730;        // 人脸已经居中
    public static final int FACE_STAGE_NO_CENTER = 731;     // 人脸未居中
    public static final int FACE_STAGE_FRONTAL = 732;       // 人脸未正对屏幕

    public static final int NOT_AUDIO_RECOD_PERMISSION = 733;// 没有录音权限

    /**
     * Not every non-618 value is a failure: 734 reports that a face was found, and 722 marks
     * leaving the success page.
     */
    public static final int HAS_FACE = 734;             // 检测到人脸

    /**
     * 735 to 737 and 748 to 753 split the general ACTION_NOT_STANDARD (704) by the movement
     * actually seen, and each one gets its own text in getMessageByCode.
     */
    public static final int ACTION_NOT_STANDARD_MOUTH = 735;//动作不一致做出张嘴动作
    public static final int ACTION_NOT_STANDARD_HEAD_LEFT = 736;//动作不一致做出左转动作
    public static final int ACTION_NOT_STANDARD_HEAD_RIGHT = 737;//动作不一致做出右转动作
    public static final int CW_MESSAGE_ERR = 738;               //活体检测失败
    public static final int CW_USER_AUTH_ERR = 739;             //用户授权信息验证失败-sessionId验证失败
    public static final int CW_FACE_INFO_TOO_BRIGHT = 740;      //光线过强
    public static final int CW_FACE_INFO_TOO_DARK = 741;        //光线太弱
    public static final int CW_FACE_INFO_FACE_SHIELD = 742;     //人脸有遮挡或（眼镜）反光

    public static final int FAIL_DIALOG_EXIT = 743;            // 弹框页面退出
    public static final int FAIL_DIALOG_RESTART = 744;         // 弹框页面重试
    public static final int FAIL_OUTOF_RETRY = 745;            // 重试次数用完
    public static final int FAIL_ENCRYPT_ERROR = 746;          // 第三方加密失败

    public static final int FAIL_PAD_ROTATION = 747;          // PAD倾斜

    public static final int ACTION_NOT_STANDARD_HEAD_UP = 748;//动作不一致做出抬头动作
    public static final int ACTION_NOT_STANDARD_HEAD_DOWN = 749;//动作不一致做出低头动作
    public static final int ACTION_NOT_STANDARD_NEED_HEAD_UP = 750; //上下点头阶段检测到低头，需要继续抬头
    public static final int ACTION_NOT_STANDARD_NEED_HEAD_DOWN = 751; //上下点头阶段检测到抬头，需要继续低头
    public static final int ACTION_NOT_STANDARD_NEED_HEAD_LEFT = 752;//左右摇头阶段检测到右转，需要继续左转
    public static final int ACTION_NOT_STANDARD_NEED_HEAD_RIGHT = 753;//左右摇头阶段检测到左转，需要继续右转


    /**
     * Returns the display text for a result code through one switch over the constants above. For
     * example, 725 matches FACE_STAGE_LEFT and returns its left-offset text, while 999 matches no
     * case, falls to default and returns the unknown-error prefix followed by 999. The result is
     * never null, and the action codes 600 to 610 have no case here, so they also get the default
     * text.
     */
    public static String getMessageByCode(int code) {
        // Assigned in every branch, including default, so it is definitely set before the return
        // without an initial value.
        String msg;
        switch (code) {
            case SUCCESS:
                msg = "活体检测成功";
                break;
            case NO_FACE:
                msg = "没有检测到人脸";
                break;
            case MULTIPLE_FACE:
                msg = "检测到多个人";
                break;
            case CHANGE_FACE:
                msg = "检测到换人";
                break;
            case TIME_OUT:
                msg = "检测超时";
                break;
            case ACTION_NOT_STANDARD:
                msg = "检测到做了要求以外的其他动作";
                break;
            case RESTART_LIVE:
                msg = "检测过程中锁屏或退出后台";
                break;
            case FAIL:
                msg = "活体验证失败";
                break;
            case HIJACK:
                msg = "设备相机不安全";
                break;
            case OTHER_ATTACK:
                msg = "其他攻击";
                break;
            case UNSAFE_ENVIRONMENT:
                msg = "设备存在安全隐患";
                break;
            case NOT_CAMERA_PERMISSION:
                msg = "没有相机权限";
                break;
            case NOT_AUDIO_RECOD_PERMISSION:
                msg = "没有录音权限";
                break;
            // Cases are not in numeric order. A code is matched only by its value, so a new
            // constant needs its own case somewhere in the switch, or it gets the default text.
            case LIVE_CANCEL:
                msg = "活体页面用户主动取消检测";
                break;
            case LIVE_INIT_MODEL_FAIL:
                msg = "SDK模型文件加载失败";
                break;
            case NETWORK_ERR:
                msg = "网络请求错误";
                break;
            case INIT_FAIL:
                msg = "SDK初始化失败";
                break;
            case LIVE_INIT_OTHER_FAIL:
                msg = "SDK初始化其他失败";
                break;
            case UI_NOT_SUPPORT:
                msg = "UI不被支持";
                break;
            case PACKAGE_NAME_NOT_SUPPORT:
                msg = "包名未授权";
                break;
            case FACE_ATTACK:
                msg = "检测到攻击";
                break;
            case FACE_STAGE_SMALL:
                msg = "人脸偏小";
                break;
            case FACE_STAGE_BIG:
                msg = "人脸偏大";
                break;
            case FACE_STAGE_LEFT:
                msg = "人脸偏左";
                break;
            case FACE_STAGE_TOP:
                msg = "人脸偏上";
                break;
            case FACE_STAGE_RIGHT:
                msg = "人脸偏右";
                break;
            case FACE_STAGE_BOTTOM:
                msg = "人脸偏下";
                break;
            case FACE_STAGE_SHAKE:
                msg = "人脸晃动";
                break;
            case FACE_STAGE_FRONTAL:
                msg = "人脸未正对屏幕";
                break;
            case FACE_STAGE_CENTER:
                msg = "人脸已经居中";
                break;
            case FACE_STAGE_NO_CENTER:
                msg = "人脸未居中";
                break;
            case LIVE_START_CANCEL:
                msg = "引导页面用户主动取消检测";
                break;
            case FAIL_RESULT_PAGE_RESTART:
                msg = "失败页面重试";
                break;
            case FAIL_RESULT_PAGE_EXIT:
                msg = "失败页面退出";
                break;
            case SUCCESS_RESULT_PAGE_EXIT:
                msg = "成功页面退出";
                break;
            case HAS_FACE:
                msg = "检测到人脸";
                break;
            case ACTION_NOT_STANDARD_MOUTH:
                msg = "动作不一致做出张嘴动作";
                break;
            case ACTION_NOT_STANDARD_HEAD_LEFT:
                msg = "动作不一致做出左转动作";
                break;
            case ACTION_NOT_STANDARD_HEAD_RIGHT:
                msg = "动作不一致做出右转动作";
                break;
            case CW_MESSAGE_ERR:
                msg = "活体检测失败";
                break;
            case CW_USER_AUTH_ERR:
                msg = "用户授权信息验证失败-sessionId验证失败";
                break;
            case CW_FACE_INFO_TOO_BRIGHT:
                msg = "光线过强";
                break;
            case CW_FACE_INFO_TOO_DARK:
                msg = "光线太弱";
                break;
            case CW_FACE_INFO_FACE_SHIELD:
                msg = "人脸有遮挡或（眼镜）反光";
                break;
            case FAIL_DIALOG_EXIT:
                msg = "弹框页面退出";
                break;
            case FAIL_DIALOG_RESTART:
                msg = "弹框页面重试";
                break;
            case FAIL_OUTOF_RETRY:
                msg = "重试次数用完";
                break;
            case FAIL_ENCRYPT_ERROR:
                msg = "第三方加密失败";
                break;
            case ACTION_NOT_STANDARD_HEAD_UP:
                msg = "动作不一致做出抬头动作";
                break;
            case ACTION_NOT_STANDARD_HEAD_DOWN:
                msg = "动作不一致做出低头动作";
                break;
            case ACTION_NOT_STANDARD_NEED_HEAD_UP:
                msg = "上下点头阶段检测到低头，需要继续抬头";
                break;
            case ACTION_NOT_STANDARD_NEED_HEAD_DOWN:
                msg = "上下点头阶段检测到抬头，需要继续低头";
                break;
            case ACTION_NOT_STANDARD_NEED_HEAD_LEFT:
                msg = "左右摇头阶段检测到右转，需要继续左转";
                break;
            case ACTION_NOT_STANDARD_NEED_HEAD_RIGHT:
                msg = "左右摇头阶段检测到左转，需要继续右转";
                break;
            // The number is appended in decimal so the caller can still see which value had no
            // message. Duplicate case labels would not compile, so all constants listed in this
            // switch must keep distinct values.
            default:
                msg = "未知错误:" + code;
                break;
        }
        return msg;
    }

    /**
     * Action codes 600 to 610 for the movement asked of the user. The class is an inner,
     * non-static class, but its members are compile-time constants, so they are read as
     * CWLiveActionCode.NAME without an instance, as cwActionCodeByAction does.
     */
    public class CWLiveActionCode{
        public static final int CW_FACE_LIVENESS_OPENMOUTH = 600; //张嘴
        public static final int CW_FACE_LIVENESS_BLINK = 601; //眨眼
        public static final int CW_FACE_LIVENESS_HEADPITCH = 602; //头上下转动
        public static final int CW_FACE_LIVENESS_HEADDOWN = 603; //低头
        public static final int CW_FACE_LIVENESS_HEADLEFT = 604; //向左
        public static final int CW_FACE_LIVENESS_HEADRIGHT = 605; //向右
        public static final int CW_FACE_LIVENESS_LIGHT = 606; //亮度检测
        public static final int CW_FACE_LIVENESS_PREPARE = 607; //检测准备
        public static final int CW_FACE_LIVENESS_SHAKE = 608; //摇头
        public static final int CW_FACE_LIVENESS_HEAD_UP_DOWN = 609; //点头
        public static final int CW_FACE_LIVENESS_FACE_MOVE = 610; //移动
    }

    /**
     * Translates an IFaceAction action constant into a 600-range action code by comparing it with
     * each constant in turn, and the first equal one decides. Any value that matches none gets
     * 607, so an unknown action is reported as the preparation stage rather than as an error.
     */
    public static int cwActionCodeByAction (int actionCode) {
        // Default for unmatched input. The LIVE_PREPARE_T branch below sets the same value, so the
        // prepare action and unknown actions give the same result.
        int code = CWLiveActionCode.CW_FACE_LIVENESS_PREPARE;
        // If two IFaceAction constants shared a value, only the earlier branch could ever match.
        if (actionCode == IFaceAction.LIVE_PREPARE_T) {
            code = CWLiveActionCode.CW_FACE_LIVENESS_PREPARE;
        } else if (actionCode == IFaceAction.LIVE_HEAD_LEFT_T) {
            code = CWLiveActionCode.CW_FACE_LIVENESS_HEADLEFT;
        } else if (actionCode == IFaceAction.LIVE_HEAD_RIGHT_T) {
            code = CWLiveActionCode.CW_FACE_LIVENESS_HEADRIGHT;
        } else if (actionCode == IFaceAction.LIVE_EYE_BLINK_T) {
            code = CWLiveActionCode.CW_FACE_LIVENESS_BLINK;
        } else if (actionCode == IFaceAction.LIVE_MOUTH_OPEN_T) {
            code = CWLiveActionCode.CW_FACE_LIVENESS_OPENMOUTH;
        } else if (actionCode == IFaceAction.LIVE_HEAD_UP_T) {
            // Head-up input is reported as 609, the nod code, not as 602.
            code = CWLiveActionCode.CW_FACE_LIVENESS_HEAD_UP_DOWN;
        } else if (actionCode == IFaceAction.LIVE_HEAD_SHAKE_T) {
            code = CWLiveActionCode.CW_FACE_LIVENESS_SHAKE;
        } else if (actionCode == IFaceAction.LIVE_HEAD_DOWN_T) {
            // Head-down maps to 603, so the two head directions give different codes: up gives 609
            // and down gives 603.
            code = CWLiveActionCode.CW_FACE_LIVENESS_HEADDOWN;
        } else if (actionCode == IFaceAction.LIVE_LIGHT_T) {
            code = CWLiveActionCode.CW_FACE_LIVENESS_LIGHT;
        } else if (actionCode == IFaceAction.LIVE_FACE_MOVE_T) {
            code = CWLiveActionCode.CW_FACE_LIVENESS_FACE_MOVE;
        }
        return code;
    }
}
