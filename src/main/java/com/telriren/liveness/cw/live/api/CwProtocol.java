/*
 * Copies a string-keyed result map into a LivingImageFrame, then fills the frame's CwFaceQuality
 * from the same map. fillFrame reads scalar fields by fixed keys and parses a packed keypoint
 * string into CwFacePoint objects. It then calls fillQuality with an empty prefix, so quality
 * values must sit under keys of the form "_quality.<name>". Numeric fields are read through
 * CwUtils with 0 given as the fallback value.
 */
package com.telriren.liveness.cw.live.api;

import android.text.TextUtils;

import com.telriren.liveness.cw.live.struct.CwFacePoint;
import com.telriren.liveness.cw.live.struct.CwFaceQuality;
import com.telriren.liveness.cw.live.struct.LivingImageFrame;
import com.telriren.liveness.cw.util.CwUtils;

import java.util.Map;

class CwProtocol {

    /**
     * Returns false only when the map or the frame is null, and then leaves the frame untouched.
     * Otherwise it overwrites every listed field, including the quality object, and returns true.
     * The data and enc_data entries are cast directly, so a value of another type throws
     * ClassCastException, while a missing entry leaves the field null.
     */
    protected static boolean fillFrame(Map<String, Object> jsonRet, LivingImageFrame imgFrame) {
        if (jsonRet == null || imgFrame == null) {
            return false;
        }

        imgFrame.nChannels = CwUtils.getIntVal(jsonRet.get("nChannels"), 0);
        imgFrame.width = CwUtils.getIntVal(jsonRet.get("width"), 0);
        imgFrame.height = CwUtils.getIntVal(jsonRet.get("height"), 0);
        imgFrame.data = (byte[]) (jsonRet.get("data"));
        imgFrame.encData = (String) (jsonRet.get("enc_data"));
        imgFrame.timestamp = CwUtils.getLongVal(jsonRet.get("timestamp"), 0);
        imgFrame.pitch = CwUtils.getFloatVal(jsonRet.get("pitch"), 0);
        imgFrame.roll = CwUtils.getFloatVal(jsonRet.get("roll"), 0);
        imgFrame.yaw = CwUtils.getFloatVal(jsonRet.get("yaw"), 0);
        imgFrame.faceId = CwUtils.getIntVal(jsonRet.get("faceId"), 0);
        imgFrame.rect_x = CwUtils.getIntVal(jsonRet.get("rect_x"), 0);
        imgFrame.rect_y = CwUtils.getIntVal(jsonRet.get("rect_y"), 0);
        imgFrame.rect_width = CwUtils.getIntVal(jsonRet.get("rect_width"), 0);
        imgFrame.rect_height = CwUtils.getIntVal(jsonRet.get("rect_height"), 0);
        imgFrame.stage = CwUtils.getIntVal(jsonRet.get("stage"), 0);
        imgFrame.r = CwUtils.getIntVal(jsonRet.get("r"), 0);
        imgFrame.g = CwUtils.getIntVal(jsonRet.get("g"), 0);
        imgFrame.b = CwUtils.getIntVal(jsonRet.get("b"), 0);
        imgFrame.alpha = CwUtils.getFloatVal(jsonRet.get("alpha"), 0);
        imgFrame.keypoint_score = CwUtils.getFloatVal(jsonRet.get("keypoint_score"), 0);
        imgFrame.nkeypt = CwUtils.getIntVal(jsonRet.get("nkeypt"), 0);
        // keypoint
        String strKp = "keypoints";
        // Concatenating with an empty string turns a missing entry into the text "null". That text
        // has no ';', so it yields null keypoints rather than an exception.
        strKp = "" + jsonRet.get(strKp);
        CwFacePoint[] cw_FacePoints = null;
        // Points are parsed only when at least one ';' is present: "1.5,2;3,4;" splits into two
        // entries and gives two points, while a lone "1.5,2" gives no points at all.
        if (!TextUtils.isEmpty(strKp) && -1 != strKp.indexOf(";")) {
            String[] strKeypoints = strKp.split(";");
            // String.split drops trailing empty strings, so an input of just ";" produces an empty
            // array and the keypoints stay null.
            if (strKeypoints != null && strKeypoints.length > 0) {
                cw_FacePoints = new CwFacePoint [strKeypoints.length];
                for (int i = 0; i < strKeypoints.length; ++i) {
                    String[] strKeypoint = strKeypoints[i].split(",");
                    // An entry with fewer than two comma-separated values, such as "7" or the
                    // empty middle entry of "1,2;;3,4", leaves its slot null. The array length
                    // therefore counts the ';'-separated entries, not the valid points.
                    if (strKeypoint != null && strKeypoint.length >= 2) {
                        float x = CwUtils.getFloatVal(strKeypoint[0], 0);
                        float y = CwUtils.getFloatVal(strKeypoint[1], 0);
                        CwFacePoint cw_FacePoint = new CwFacePoint(x, y);
                        cw_FacePoints[i] = cw_FacePoint;
                    }
                }
            }

        }
        imgFrame.keypoints = cw_FacePoints;
        // quality
        CwFaceQuality quality = new CwFaceQuality();
        imgFrame.quality = quality;
        fillQuality(jsonRet, "", quality);

        return true;
    }

    /**
     * Builds each key as prefix, "_", then the field key, so prefix "" reads "_quality.clarity"
     * and prefix "best" would read "best_quality.clarity". Returns false without touching quality
     * when any argument is null.
     */
    protected static boolean fillQuality(Map<String, Object> jsonRet, String prefix, CwFaceQuality quality) {
        if (jsonRet == null || prefix == null || quality == null) {
            return false;
        }

        quality.confidence = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.confidence")), 0);
        quality.clarity = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.clarity")), 0);
        quality.brightness = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.brightness")), 0);
        quality.yaw = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.yaw")), 0);
        quality.pitch = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.pitch")), 0);
        quality.roll = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.roll")), 0);
        quality.mouthOpening = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.mouthOpening")), 0);
        quality.leftEyeOpening = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.leftEyeOpening")), 0);
        quality.rightEyeOpening = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.rightEyeOpening")), 0);
        quality.blackframeglassProb = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.blackframeglassProb")), 0);
        quality.sunglassProb = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.sunglassProb")), 0);
        quality.skinScore = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.skinScore")), 0);
        quality.proceduremask = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.proceduremask")), 0);
        quality.occlusion = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.occlusion")), 0);
        quality.occlusion_face = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.occlusion_face")), 0);
        quality.occlusion_nose = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.occlusion_nose")), 0);
        quality.occlusion_lefteye = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.occlusion_lefteye")), 0);
        quality.occlusion_righteye = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.occlusion_righteye")), 0);
        quality.occlusion_mouth = CwUtils.getFloatVal(jsonRet.get(String.format("%s_%s", prefix, "quality.occlusion_mouth")), 0);

        return true;
    }
}
