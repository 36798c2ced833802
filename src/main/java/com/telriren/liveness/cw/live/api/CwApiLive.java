/*
 * Wraps the native liveness detector behind a lazily created singleton whose constructor loads the
 * native libraries, chosen by API level and BuildConfig flags, before creating the CwNativeLive
 * bridge. Callers create a detector to get a long handle, pass it to the other calls, and free it
 * with cwReleaseDetector. Native results come back either as a status read through
 * getLastErrorCode right after the call, or as a flat String-keyed map that is unpacked into the
 * CwFace, CwFloat, CwBoolean and frame objects the caller passes in. The screen check goes the
 * other way and flattens its images into a map with index-prefixed keys.
 */
package com.telriren.liveness.cw.live.api;

import android.os.Build;
import android.text.TextUtils;

import com.telriren.liveness.cw.live.define.CwFaceErrcode;
import com.telriren.liveness.cw.live.struct.CwBoolean;
import com.telriren.liveness.cw.live.struct.CwFace;
import com.telriren.liveness.cw.live.struct.CwFaceAligned;
import com.telriren.liveness.cw.live.struct.CwFaceHeadPose;
import com.telriren.liveness.cw.live.struct.CwFaceKeypt;
import com.telriren.liveness.cw.live.struct.CwFaceLiveness;
import com.telriren.liveness.cw.live.struct.CwFacePoint;
import com.telriren.liveness.cw.live.struct.CwFaceQuality;
import com.telriren.liveness.cw.live.struct.CwFaceRect;
import com.telriren.liveness.cw.live.struct.CwFloat;
import com.telriren.liveness.cw.live.struct.CwImage;
import com.telriren.liveness.cw.live.struct.CwInt;
import com.telriren.liveness.cw.live.struct.LivingImageFrame;
import com.telriren.liveness.cw.util.CwUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CwApiLive {
	/**
	 * Volatile so the double-checked locking in instance() hands other threads a fully constructed
	 * object.
	 */
	static volatile CwApiLive sInstance = null;
	CwNativeLive nativeLive = null;

	private CwApiLive(){
		// Only on API level 17 and below are these libraries loaded, ahead of the optional and
		// main libraries below.
		if (Build.VERSION.SDK_INT <= 17) {
			System.loadLibrary("log");
			System.loadLibrary("m");
			System.loadLibrary("z");
			System.loadLibrary("c");
			System.loadLibrary("dl");
			System.loadLibrary("stdc++");
			System.loadLibrary("DeepNetV2");
		}
		// Optional libraries follow BuildConfig flags; a flag that is absent counts as false, so
		// its loads are skipped.
		if (isFeatureEnabled("LIBRARY_SHARED")) {
			System.loadLibrary("activeliveness");
			System.loadLibrary("CWFaceDetTrack");
		}
		
		if (isFeatureEnabled("UNION_PAY")) {
			System.loadLibrary("up_sign");
		}
		
        // The main library is always loaded, after any of the libraries above and before
        // CwNativeLive is created, since its native methods need the library bound.
        System.loadLibrary("cloudwalk_live_sdk");

		nativeLive = new CwNativeLive();
	}

	/**
	 * Reads a static Boolean field of BuildConfig by reflection, so a flag need not exist at
	 * compile time; any failure, such as a missing class or field, a non-Boolean value or a null
	 * value, is swallowed and gives false.
	 */
	private boolean isFeatureEnabled(String s) {
		try {
			Class<?> cls = CwApiLive.class.getClassLoader().loadClass("com.telriren.liveness.cw.BuildConfig");
			Field f = cls.getDeclaredField(s);
			f.setAccessible(true);
			return (Boolean) f.get(cls);
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * The first unlocked check keeps the common path lock-free; the second, inside the lock, stops
	 * two threads from both constructing the object and loading the libraries twice.
	 */
	public static CwApiLive instance() {
		if (sInstance == null) {
			synchronized (CwApiLive.class) {
				if (sInstance == null) {
					sInstance = new CwApiLive();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 活体检测器创建
	 *
	 * @param errcode 出参: 错误码
	 * @return 检测器句柄
	 */
	public long cwCreateDetector(CwFaceErrcode errcode, int type, String moduleMap,
			String strDetPath, String strTrkPath1, String strTrkPath2,
			String strAntiPath1, String strAntiPath2,
			String strQualityPath, String strPoseQualityPath, String strBackgroundPath, String failParamPath) {

		long recognizer = nativeLive.cwCreateDetector(type, moduleMap, strDetPath, strTrkPath1, strTrkPath2, strAntiPath1, strAntiPath2, strQualityPath, strPoseQualityPath, strBackgroundPath, failParamPath);
		// The handle is returned unchanged; errcode is taken from the native last error right
		// after creation, so it describes this call.
		errcode.setValue(nativeLive.getLastErrorCode());
		return recognizer;
	}

	/**
	 * 活体检测器释放
	 */
	public void cwReleaseDetector(long recognizer) {
		nativeLive.cwReleaseDetector(recognizer);
	}

	/**
	 * 获取SDK版本信息
	 * @return version
	 */
	public String cwGetVersionInfo(long recognizer) {
		return nativeLive.cwGetVersionInfo(recognizer);
	}

	/**
	 * 设置日志与图片保存
	 */
	public void cwSetLogAndSaveImage(long recognizer, boolean needSaveLog, String strLogPath, boolean needSaveImg) {
		nativeLive.setLogAndSaveImage(recognizer, needSaveLog, strLogPath, needSaveImg);
		// The same needSaveLog flag also switches native logging on or off.
		nativeLive.enableLogger(needSaveLog);
	}

	/**
	 * 取出检测器参数
	 * @return 错误码, 失败返回null
	 */
	public CwFaceErrcode cwGetParam(long recognizer, String key , CwFloat value) {
		// A null holder gives null instead of an error code, and so does any non-zero native
		// error; value is written only on success, so after a failure it keeps its old content.
		if (value == null)
			return null;
		
		float floatValue = nativeLive.cwGetParam(recognizer, key);
		int errcode = nativeLive.getLastErrorCode();
		if (errcode != 0)
			return null;
		value.setValue(floatValue);
		return new CwFaceErrcode(errcode);
	}

	/**
	 * 修改算法参数
	 * 
	 * @return 错误码
	 */
	public CwFaceErrcode cwSetParam(long recognizer, String key, CwFloat input) {
		if (input == null)
			return null;
		
		// Unlike cwGetParam, the status comes straight from the native return value, and a
		// non-zero code is wrapped rather than turned into null.
		int errcode = nativeLive.cwSetParam(recognizer, key, input.getValue());
		return new CwFaceErrcode(errcode);
	}

	/**
	 * 重置活体检测目标
	 */
	public void cwResetLivenessTarget(long recognizer) {
		nativeLive.resetLivenessTarget(recognizer);
	}


	/**
	 * 校验最佳图片
	 * 
	 * @param objScore image score
	 * @return 错误码, 失败返回-1
	 */
	public int cwVerifyBestImg(long recognizer, CwFloat objScore) {
		// The native map holds code and score; a null map gives -1, a missing code also gives -1,
		// a missing score gives 0.0, and objScore may be null to skip the score.
		Map<String, Object> map = (Map<String, Object>)nativeLive.cwVerifyBestImg(recognizer);
		if (map == null) {
			return -1;
		}
		int code = CwUtils.getIntVal(map.get("code"), -1);
		float score = CwUtils.getFloatVal(map.get("score"), 0.0f);
		if (objScore != null) {
			objScore.setValue(score);
		}
		return code;
	}

	/**
	 * 人脸检测跟踪
	 * @param faces 用于接收识别结果 faces
	 * @param objFaceNum 识别出人脸个数
	 * @param objOut 是否进入下一阶段
	 * @return 错误码
	 */
	public CwFaceErrcode cwFaceDetectTrack(long recognizer,
											CwImage objImage,
											CwFace[] faces,
											int max_face_num,
											CwInt objFaceNum, CwInt objOut, int system_time) {
		// Each CwImage field is passed unpacked as a primitive; format, angle and mirror are read
		// through getValue, so those must be non-null.
		Map<String, Object> map = (Map<String, Object>)nativeLive.cwFaceDetectTrack(recognizer,
				objImage.data,
				objImage.width,
				objImage.height,
				objImage.format.getValue(),
				objImage.angle.getValue(),
				objImage.mirror.getValue(),
				objImage.coordMap,
				objImage.stageflag,
				objImage.timestamp,
				objImage.r,
				objImage.g,
				objImage.b,
				objImage.alpha,
				max_face_num,
				system_time);

		// The last-error code is only the fallback: when a map comes back, its errcode entry
		// replaces it, or -1 if that entry is missing.
		int errcode = nativeLive.getLastErrorCode();
		
		if (map != null) {
			errcode = CwUtils.getIntVal(map.get("errcode"), -1);
			// nFace drives the loop below, which writes faces from index 0 to nFace - 1, so the
			// caller's array needs at least that many slots; slots past nFace are left as they
			// were.
			objFaceNum.value = CwUtils.getIntVal(map.get("nFace"), 0);
			objOut.value = CwUtils.getIntVal(map.get("to_next_stage"), 0);
			
			for (int i = 0; i < objFaceNum.value; i++) {
				CwFace face = new CwFace();
				faces[i] = face;
				
				// Each face's values sit under keys with the prefix cw_face_<i>_, so face 1's rect
				// x is read from cw_face_1_faceRect.x; missing keys fall back to 0 or 0.0.
				final String cw_face_key = String.format("cw_face_%d", i);

				face.detected = CwUtils.getIntVal(map.get(String.format("%s_%s", cw_face_key, "detected")), 0);
				face.faceId = CwUtils.getIntVal(map.get(String.format("%s_%s", cw_face_key, "faceId")), 0);

				//rect
				face.faceRect = new CwFaceRect();
				String faceRectKey = String.format("%s_%s", cw_face_key, "faceRect.x");
				face.faceRect.x = CwUtils.getIntVal(map.get(faceRectKey) , 0);
				faceRectKey = String.format("%s_%s", cw_face_key, "faceRect.y");
				face.faceRect.y = CwUtils.getIntVal(map.get(faceRectKey), 0);
				faceRectKey = String.format("%s_%s", cw_face_key, "faceRect.width");
				face.faceRect.width = CwUtils.getIntVal(map.get(faceRectKey), 0);
				faceRectKey = String.format("%s_%s", cw_face_key, "faceRect.height");
				face.faceRect.height = CwUtils.getIntVal(map.get(faceRectKey), 0);

				//keypt
				face.keypt = new CwFaceKeypt();
				String keyptKey = String.format("%s_%s", cw_face_key, "keypt.keyptScore");
				face.keypt.keyptScore = CwUtils.getFloatVal(map.get(keyptKey), 0.0f);
				keyptKey = String.format("%s_%s", cw_face_key, "keypt.nkeypt");
				face.keypt.nkeypt = CwUtils.getIntVal(map.get(keyptKey), 0);
				// Keypoint coordinates are parsed only for the first face; the other faces get no
				// points assigned here.
				if (i == 0) {
					//keypt.points
					keyptKey = String.format("%s_%s", cw_face_key, "keypt.points");
					Object objPoints = map.get(keyptKey);
					//格式: x1,y1;x2,y2...
					String strPoints = objPoints == null ? "" : "" + objPoints;
					CwFacePoint[] points = null;
					if (!TextUtils.isEmpty(strPoints)) {
						// The string x1,y1;x2,y2 gives one CwFacePoint per pair, so 10.5,20;30,40
						// gives (10.5, 20) and (30, 40); a pair with fewer than two comma parts
						// leaves its slot null, and a missing or empty string leaves points null.
						String[] pairs = strPoints.split(";");
						if (pairs != null && pairs.length > 0) {
							points = new CwFacePoint[pairs.length];
							for (int j = 0; j < pairs.length; j++) {
								String[] xy = pairs[j].split(",");
								if (xy != null && xy.length >= 2) {
									float x = CwUtils.getFloatVal(xy[0], 0.0f);
									float y = CwUtils.getFloatVal(xy[1], 0.0f);
									points[j] = new CwFacePoint(x, y);
								}
							}
						}
					}
					face.keypt.points = points;
				}

				//cwFaceHeadPose
				face.headPose = new CwFaceHeadPose();
				String headPoseKey = String.format("%s_%s", cw_face_key, "headPose.pitch");
				face.headPose.pitch = CwUtils.getFloatVal(map.get(headPoseKey), 0.0f);
				headPoseKey = String.format("%s_%s", cw_face_key, "headPose.roll");
				face.headPose.roll = CwUtils.getFloatVal(map.get(headPoseKey), 0.0f);
				headPoseKey = String.format("%s_%s", cw_face_key, "headPose.yaw");
				face.headPose.yaw = CwUtils.getFloatVal(map.get(headPoseKey), 0.0f);

				//cwFaceAligned
				face.faceAligned = new CwFaceAligned();
				String faceAlignedKey = String.format("%s_%s", cw_face_key, "faceAligned.nChannels");
				face.faceAligned.nChannels = CwUtils.getIntVal(map.get(faceAlignedKey), 0);
				faceAlignedKey = String.format("%s_%s", cw_face_key, "faceAligned.width");
				face.faceAligned.width = CwUtils.getIntVal(map.get(faceAlignedKey), 0);
				faceAlignedKey = String.format("%s_%s", cw_face_key, "faceAligned.height");
				face.faceAligned.height = CwUtils.getIntVal(map.get(faceAlignedKey), 0);
				faceAlignedKey = String.format("%s_%s", cw_face_key, "faceAligned.data");
				// The aligned face bytes are cast straight from the map, so a missing key gives
				// null data.
				face.faceAligned.data = (byte[])map.get(faceAlignedKey);

				//quality
				face.quality = new CwFaceQuality();
				// Quality fields are unpacked by CwProtocol.fillQuality under the same per-face
				// key prefix.
				CwProtocol.fillQuality(map, cw_face_key, face.quality);

				//liveness
				face.liveness = new CwFaceLiveness();
				String livenessKey = String.format("%s_%s", cw_face_key, "liveness.timeStamp");
				face.liveness.timeStamp = CwUtils.getLongVal(map.get(livenessKey), 0);
				livenessKey = String.format("%s_%s", cw_face_key, "liveness.video");
				face.liveness.video = CwUtils.getFloatVal(map.get(livenessKey), 0.0f);
				livenessKey = String.format("%s_%s", cw_face_key, "liveness.paper");
				face.liveness.paper = CwUtils.getFloatVal(map.get(livenessKey), 0.0f);
				livenessKey = String.format("%s_%s", cw_face_key, "liveness.border");
				face.liveness.border = CwUtils.getFloatVal(map.get(livenessKey), 0.0f);
				livenessKey = String.format("%s_%s", cw_face_key, "liveness.mask");
				face.liveness.mask = CwUtils.getFloatVal(map.get(livenessKey), 0.0f);
				livenessKey = String.format("%s_%s", cw_face_key, "liveness.card");
				face.liveness.card = CwUtils.getFloatVal(map.get(livenessKey), 0.0f);
				livenessKey = String.format("%s_%s", cw_face_key, "liveness.mask3d");
				face.liveness.mask3d = CwUtils.getFloatVal(map.get(livenessKey), 0.0f);
				livenessKey = String.format("%s_%s", cw_face_key, "liveness.liveness_confidence");
				face.liveness.liveness_confidence = CwUtils.getFloatVal(map.get(livenessKey), 0.0f);
			}
		}
		// With a null map, objFaceNum, objOut and faces are left untouched and only the last-error
		// code is returned.
		return new CwFaceErrcode(errcode);
	}

	/**
	 * 活体检测结果样本获取
	 * @return error code
	 */
    public CwFaceErrcode cwGetLivingImageSample(long recognizer,
    		int type,
    		LivingImageFrame frame,
    		int frameLen,
    		int flaglen)  {

    	// CwProtocol.fillFrame copies the returned map into frame; the status always comes from
    	// the last error, and frame stays unchanged when the map is null.
    	Map<String, Object> map = (Map<String, Object>)nativeLive.cwGetLivingImageSample(recognizer,
    			type, frameLen, flaglen);
    	int errcode = nativeLive.getLastErrorCode();
    	
    	if (map != null) {
			CwProtocol.fillFrame(map, frame);
		}
    	return new CwFaceErrcode(errcode);
    }

    /**
     * 屏摄检测(屏幕翻拍)
     * @return error code
     */
	public CwFaceErrcode cwScreenCheck(long recognizer, List<CwImage> imagelist, CwBoolean objCheckRst) {
		// A zero handle or a null list returns null without calling native code.
		if ((0 == recognizer) || (imagelist == null))
    		return null;
    	
    	Map<String, Object> input = new HashMap<String, Object>();
    	// The native side reads count first, then each image's fields under keys prefixed by its
    	// index, such as 0_width or 1_data.
    	input.put("count", imagelist.size());
    	for (int i = 0; i < imagelist.size(); i++)  {
    		CwImage image = imagelist.get(i);
    		
    		input.put(String.format("%d_%s", i, "data"), image.data);
    		input.put(String.format("%d_%s", i, "width"), image.width);
    		input.put(String.format("%d_%s", i, "height"), image.height);
    		input.put(String.format("%d_%s", i, "format"), image.format.getValue());
    		input.put(String.format("%d_%s", i, "angle"), image.angle.getValue());
    		input.put(String.format("%d_%s", i, "mirror"), image.mirror.getValue());
    		input.put(String.format("%d_%s", i, "coordMap"), image.coordMap);
    		input.put(String.format("%d_%s", i, "stageflag"), image.stageflag);
    		input.put(String.format("%d_%s", i, "timestamp"), image.timestamp);
    		input.put(String.format("%d_%s", i, "r"), image.r);
    		input.put(String.format("%d_%s", i, "g"), image.g);
    		input.put(String.format("%d_%s", i, "b"), image.b);
    		input.put(String.format("%d_%s", i, "alpha"), image.alpha);
        }

    	@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>)nativeLive.cwScreenCheck(recognizer, input);
    	if (map != null) {
    		int errcode = CwUtils.getIntVal(map.get("errcode"), -1);
    		// check_passed is -1 when missing; objCheckRst is written only for 0 or 1, so any
    		// other value leaves it unchanged, and a null map returns null.
    		int check_passed = CwUtils.getIntVal(map.get("check_passed"), -1);
    		if (0 == check_passed)
    			objCheckRst.setValue(false);
    		if (1 == check_passed)
    			objCheckRst.setValue(true);
    		return new CwFaceErrcode(errcode);
    	}
    	return null;
    }

	/**
	 * 平台鉴权
	 */
	public int checkPlatformAuth(long recognizer, String appId, String cloudKey, String cloudSecret, String url){
		// A zero handle returns the fixed code 20009 without calling native code; otherwise the
		// native result is returned unchanged.
		if (0 == recognizer) {
			return 20009;
		}
		return nativeLive.checkPlatformAuth(recognizer, appId, cloudKey, cloudSecret, url);
    }
    
    /**
     * 获取发往后台的信息
     * @param errcode error code
     * @return 去除换行后的结果字符串
     */
	public String cwInfoToTheBackend(long recognizer,
			CwFaceErrcode errcode, int image_count, float verify_score,
			String extra, int reserved) {
    	if (0 == recognizer) {
    		return null;
    	}
    	
    	// errcode works both ways: a zero value on entry is sent as code 0 and any other value as
    	// 1, and afterwards it is overwritten with the native last error.
    	String output = nativeLive.cwInfoToTheBackend(recognizer,
    			image_count, verify_score, extra, reserved, (errcode.getValue() == 0) ? 0 : 1);
    	errcode.setValue(nativeLive.getLastErrorCode());
    	// Line breaks of each style (CRLF, CR or LF) are removed; null or empty output is returned
    	// as it is.
    	if (!TextUtils.isEmpty(output)) {
			return output.replaceAll("\r\n|\r|\n", "");
		}
    	return output;
    }
    
    public CwFaceErrcode cwCheckFrame(long recognizer, CwImage image) {
    	// Takes the same unpacked image arguments as cwFaceDetectTrack, but the status comes
    	// directly from the native return value and no map is involved.
    	int errcode = nativeLive.cwCheckFrame(recognizer,
    			image.data,
    			image.width,
    			image.height,
    			image.format.getValue(),
    			image.angle.getValue(),
    			image.mirror.getValue(),
    			image.coordMap,
    			image.stageflag,
    			image.timestamp,
    			image.r,
    			image.g,
    			image.b,
    			image.alpha);
    	return new CwFaceErrcode(errcode);
    }

	/**
	 * 字符串SM4加密
	 * @param org 待加密的字符串
	 * @param key 密钥
	 */
    public String cwSm4Enc(String org, String key) {
    	// Delegates directly; org and key are not checked here.
    	return nativeLive.cwSm4Enc(org, key);
    }
}
