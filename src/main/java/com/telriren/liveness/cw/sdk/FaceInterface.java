/*
 * Collects the SDK's public constants and base types under one interface. Nested interfaces hold
 * int codes for liveness states, result and error codes, attack modes and action flags. Nested
 * abstract classes re-expose the image and error types from the define package under FaceInterface
 * names. Interface fields are implicitly public static final, and these int literals are
 * compile-time constants copied into callers, so changing a value needs those callers rebuilt.
 */
package com.telriren.liveness.cw.sdk;

import com.telriren.liveness.cw.live.define.CwFaceErrcode;
import com.telriren.liveness.cw.live.define.CwImageAngle;
import com.telriren.liveness.cw.live.define.CwImageFormat;
import com.telriren.liveness.cw.live.define.CwImageMirror;
import com.telriren.liveness.cw.live.define.IFaceAction;
import com.telriren.liveness.cw.live.define.IFaceSwich;

public interface FaceInterface {

    /**
     * The values run from 0 to 6 with no gaps.
     */
    interface LivenessState {
        int STATE_ZERO = 0;
        int STATE_ONE = 1;
        int STATE_TWO = 2;
        int STATE_THREE = 3;
        int STATE_FOUR= 4;
        int STATE_FIVE= 5;
        int STATE_SIX = 6;
    }
    /**
     * Every value in this group is distinct, so all the codes can appear together in one switch; a
     * duplicate would make such a switch fail to compile. The positive values up to 16 skip 11 and
     * 12. PACKAGE_NAME_ERR is -704, the negation of ATTACK_PICTURE's 704, so the sign must be kept
     * when comparing.
     */
    interface CW_LivenessCode{
        int CW_FACE_INFO_WAIT_NEXT_FRAME = 0;
        int CW_FACE_INFO_ALGORITHM_OK = 1;
        int CW_FACE_INFO_TOO_FAR = 2;
        int CW_FACE_INFO_TOO_CLOSE = 3;
        int CW_FACE_INFO_NOT_FRONTAL = 4;
        int CW_FACE_INFO_NOT_STABLE = 5;
        int CW_FACE_INFO_TOO_DARK = 6;
        int CW_FACE_INFO_TOO_BRIGHT = 7;
        int CW_FACE_INFO_NOT_CENTER = 8;
        int CW_FACE_INFO_NO_FACE = 9;
        int CW_FACE_INFO_FACE_SHIELD = 10;
        int CW_FACE_INFO_MOUTH = 13;
        int CW_FACE_INFO_EYE = 14;
        int CW_FACE_INFO_GLASS = 15;
        int CW_FACE_INFO_MASK = 16;
        int CW_FACE_INFO_ALGORITHM_FRONT = 20000;

        //花式攻击
        int CW_FACE_INFO_FACECHANGE_ATTACK = -1;
        int CW_FACE_INFO_MOUTH_DEDUCTION = -2;
        int CW_FACE_INFO_EYES_DEDUCTION = -3;
        int CW_FACE_INFO_ALGORITHM_PICTURE_ATTACK = -4;
        int CW_FACE_INFO_BORDER_ATTACK = -5;
        int CW_FACE_INFO_PAPER_ATTACK =  -6;
        int CW_FACE_INFO_PEOPLECHANGED_ATTACK = -7;
        //动作不合格
        int CW_FACE_ACTION_NOT_STANDARD = -8;

        //张嘴不合格
        int CW_FACE_ACTION_NOT_STANDARD_MOUTH = -100;
        //左偏不合格
        int CW_FACE_ACTION_NOT_STANDARD_HEAD_LEFT = -101 ;
        //右偏不合格
        int CW_FACE_ACTION_NOT_STANDARD_HEAD_RIGHT = -102;
        //上扬不合格
        int CW_FACE_ACTION_NOT_STANDARD_HEAD_UP = -103;
        //点头不合格
        int CW_FACE_ACTION_NOT_STANDARD_HEAD_DOWN = -104;

        //未识别到人物
        int CW_FACE_LIVENESS_NOPEOPLE = 700;
        //多人
        int CW_FACE_LIVENESS_MULTIPEOPLE = 701;
        //人物变化
        int CW_FACE_LIVENESS_PEOPLECHANGED = 702;
        //超时
        int CW_FACE_LIVENESS_OVERTIME = 703;
        //图片攻击
        int CW_FACE_LIVENESS_ATTACK_PICTURE = 704;
        //张嘴点头
        int CW_FACE_LIVENESS_OCK_AND_TOBACK = 705;
        //人脸检测||人物变化现象
        int CW_FACE_LIVENESS_FACEDEC_ERR = 706;
        //网络异常
        int CW_FACE_NETWORK_ERR = 708;
        //活体判断ok
        int CW_FACE_LIVENESS_FACEDEC_OK = 618;
        //用户信息初始化错误
        int CW_FACE_LIVENESS_AUTH_ERROR = 720;
        //手机root
        int CW_FACE_LIVENESS_ROOT_DEVICE = 30000;
        //不支持的UI模式
        int CW_FACE_LIVENESS_UI_NOT_SUPPORT = 30001;

        int CW_FACE_LIVENESS_NOT_CAMERA_PERMISSION = 30002;
        //包名错误
        int CW_FACE_LIVENESS_PACKAGE_NAME_ERR = -704;

    }
    /**
     * Classes nested in an interface are implicitly public and static. These are abstract, so they
     * can only be subclassed, never created directly.
     */
    abstract class FaceErrcodeBase extends CwFaceErrcode {
    }

    abstract class ImageMirrorBase extends CwImageMirror {
        /**
         * Passes the int straight to the superclass constructor without checking it.
         */
        public ImageMirrorBase(int value) {
            super(value);
        }
    }

    abstract class ImageAngleBase extends CwImageAngle {
        public ImageAngleBase(int value) {
            super(value);
        }
    }

    abstract class ImageFormatBase extends CwImageFormat {
        public ImageFormatBase(int value) {
            super(value);
        }
    }

    /**
     * 攻击模式
     */
    interface HackMode {
        /**
         * 本地检查
         */
        int CW_LIVE_FRONT_HACK = 0b00000000000000000000000000000001;
        /**
         * 服务端返回的结果
         */
        int CW_LIVE_SERVER_HACK = 0b00000000000000000000000000000010;

    }

    /**
     * Inherits every constant of IFaceAction and adds FACE_FRAME_DETECT as -1.
     */
    interface LivessFlag extends IFaceAction {
        int FACE_FRAME_DETECT = -1;
    }

    /**
     * Each flag is a distinct power of two, so several can be combined with the | operator: FLAG_2
     * | FLAG_8 gives 10, and (10 & FLAG_8) != 0 tests for one of them. The value 1 is not among
     * them.
     */
    interface FaceActionFlags {
        int FLAG_2 = 2;
        int FLAG_4 = 4;
        int FLAG_8 = 8;
        int FLAG_16 = 0x10;
    }

    /**
     * Declares no members of its own and only inherits those of IFaceSwich under this name.
     */
    interface FaceSwitchBase extends IFaceSwich {
    }


}
