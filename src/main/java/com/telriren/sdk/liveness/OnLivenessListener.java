/*
 * Callbacks an app implements to receive liveness events. EventDispatcher invokes them on the main
 * thread, while STLiveness.init also calls onInit directly on the caller's thread when the
 * architecture is unsupported or the config fails its check.
 */
package com.telriren.sdk.liveness;

import com.telriren.sdk.liveness.constants.STLivenessStage;
import com.telriren.sdk.liveness.model.Location;
import com.telriren.sdk.liveness.model.STResult;

public interface OnLivenessListener {

    void onInit(STResult result);

    void uploadData(int requestCode, byte[] data, OnlineCallback callback);

    void onUpdateFaceRect(Location[] rects);

    void onUpdateFaceCount(int count);

    void onUpdateQualityStatus(int status);

    void onUpdateStage(STLivenessStage stage);

    void onResult(STResult result);

    void onOptionalServerResult(STResult resultOptional);
}
