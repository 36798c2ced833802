/*
 * Each action constant other than LIVE_DONOTHING_T is a distinct power of two from 1 to 1024, so
 * actions can be combined with | and tested with &.
 */
package com.telriren.liveness.cw.live.define;

public interface IFaceAction {
	/**
	 * 活体检测动作
	 */
	int LIVE_DONOTHING_T = 0;
	int LIVE_PREPARE_T = 1;
	int LIVE_HEAD_LEFT_T = 2;
	int LIVE_HEAD_RIGHT_T = 4;
	int LIVE_EYE_BLINK_T = 8;
	int LIVE_MOUTH_OPEN_T = 16;
	int LIVE_HEAD_UP_T = 32;
	int LIVE_HEAD_DOWN_T = 64;
	int LIVE_TALK_T = 128;
	int LIVE_HEAD_SHAKE_T = 256;
	int LIVE_LIGHT_T = 512;
	int LIVE_FACE_MOVE_T = 1024;
}
