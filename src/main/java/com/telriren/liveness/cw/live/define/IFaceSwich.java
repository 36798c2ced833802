/*
 * The stage constants are distinct bits from 2 to 64. CW_FACE_DET is 0, so it cannot be detected
 * with &.
 */
package com.telriren.liveness.cw.live.define;

public interface IFaceSwich {
	/**
	 * 活体检测过程
	 */
	int CW_FACE_DET = 0;
	int CW_FACE_TRACK = 0x01 << 1;
	int CW_FACE_KEYPT = 0x01 << 2;
	int CW_FACE_ALIGN = 0x01 << 3;
	int CW_FACE_QUALITY = 0x01 << 4;
	int CW_FACE_LIVENESS = 0x01 << 5;
	int CW_FACE_SILENCE_LIVENESS = 0x01 << 6;
}
