/*
 * Stand-in for the native liveness library that CwApiLive loads last. Each JNI function of
 * CwNativeLive hands its arguments to the static method of the same name of the Java stand-in
 * com.telriren.stub.liveengine.LiveEngine (stubs/java) and returns its answer.
 */
#include <jni.h>

#define ENGINE "com/telriren/stub/liveengine/LiveEngine"
#define NAME(m) Java_com_telriren_liveness_cw_live_api_CwNativeLive_##m
#define S "Ljava/lang/String;"
#define O "Ljava/lang/Object;"

/* FindClass from a native method uses the class loader of CwNativeLive. */
static jclass engine(JNIEnv *env, const char *name, const char *sig, jmethodID *m) {
    jclass c = (*env)->FindClass(env, ENGINE);
    *m = c == NULL ? NULL : (*env)->GetStaticMethodID(env, c, name, sig);
    return *m == NULL ? NULL : c;
}

#define CALL(Type, fail, name, sig, ...) \
    jmethodID m; jclass c = engine(env, name, sig, &m); \
    if (c == NULL) return fail; \
    return (*env)->CallStatic##Type##Method(env, c, m, __VA_ARGS__);

#define CALL_VOID(name, sig, ...) \
    jmethodID m; jclass c = engine(env, name, sig, &m); \
    if (c != NULL) (*env)->CallStaticVoidMethod(env, c, m, __VA_ARGS__);

JNIEXPORT void JNICALL NAME(enableLogger)(JNIEnv *env, jobject self, jboolean enable) {
    CALL_VOID("enableLogger", "(Z)V", enable)
}

JNIEXPORT jint JNICALL NAME(getLastErrorCode)(JNIEnv *env, jobject self) {
    jmethodID m; jclass c = engine(env, "getLastErrorCode", "()I", &m);
    return c == NULL ? -1 : (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jlong JNICALL NAME(cwCreateDetector)(JNIEnv *env, jobject self, jint type, jstring key,
        jstring det, jstring trk1, jstring trk2, jstring anti1, jstring anti2, jstring quality,
        jstring pose, jstring background, jstring failParam) {
    CALL(Long, 0, "cwCreateDetector", "(I" S S S S S S S S S S ")J", type, key, det, trk1, trk2,
         anti1, anti2, quality, pose, background, failParam)
}

JNIEXPORT void JNICALL NAME(cwReleaseDetector)(JNIEnv *env, jobject self, jlong handle) {
    CALL_VOID("cwReleaseDetector", "(J)V", handle)
}

JNIEXPORT jstring JNICALL NAME(cwGetVersionInfo)(JNIEnv *env, jobject self, jlong handle) {
    CALL(Object, NULL, "cwGetVersionInfo", "(J)" S, handle)
}

JNIEXPORT void JNICALL NAME(setLogAndSaveImage)(JNIEnv *env, jobject self, jlong handle,
        jboolean saveLog, jstring path, jboolean saveImage) {
    CALL_VOID("setLogAndSaveImage", "(JZ" S "Z)V", handle, saveLog, path, saveImage)
}

JNIEXPORT jfloat JNICALL NAME(cwGetParam)(JNIEnv *env, jobject self, jlong handle, jstring key) {
    CALL(Float, 0, "cwGetParam", "(J" S ")F", handle, key)
}

JNIEXPORT jint JNICALL NAME(cwSetParam)(JNIEnv *env, jobject self, jlong handle, jstring key, jfloat value) {
    CALL(Int, -1, "cwSetParam", "(J" S "F)I", handle, key, value)
}

JNIEXPORT jint JNICALL NAME(checkPlatformAuth)(JNIEnv *env, jobject self, jlong handle, jstring appId,
        jstring cloudKey, jstring cloudSecret, jstring url) {
    CALL(Int, -1, "checkPlatformAuth", "(J" S S S S ")I", handle, appId, cloudKey, cloudSecret, url)
}

JNIEXPORT void JNICALL NAME(resetLivenessTarget)(JNIEnv *env, jobject self, jlong handle) {
    CALL_VOID("resetLivenessTarget", "(J)V", handle)
}

JNIEXPORT jobject JNICALL NAME(cwVerifyBestImg)(JNIEnv *env, jobject self, jlong handle) {
    CALL(Object, NULL, "cwVerifyBestImg", "(J)" O, handle)
}

JNIEXPORT jobject JNICALL NAME(cwFaceDetectTrack)(JNIEnv *env, jobject self, jlong handle, jbyteArray data,
        jint width, jint height, jint format, jint angle, jint mirror, jint coord, jint flag, jlong timestamp,
        jint r, jint g, jint b, jfloat alpha, jint maxFaceNum, jint ops) {
    CALL(Object, NULL, "cwFaceDetectTrack", "(J[BIIIIIIIJIIIFII)" O, handle, data, width, height, format,
         angle, mirror, coord, flag, timestamp, r, g, b, alpha, maxFaceNum, ops)
}

JNIEXPORT jobject JNICALL NAME(cwGetLivingImageSample)(JNIEnv *env, jobject self, jlong handle, jint type,
        jint frameLen, jint flagLen) {
    CALL(Object, NULL, "cwGetLivingImageSample", "(JIII)" O, handle, type, frameLen, flagLen)
}

JNIEXPORT jobject JNICALL NAME(cwScreenCheck)(JNIEnv *env, jobject self, jlong handle, jobject images) {
    CALL(Object, NULL, "cwScreenCheck", "(J" O ")" O, handle, images)
}

JNIEXPORT jstring JNICALL NAME(cwInfoToTheBackend)(JNIEnv *env, jobject self, jlong handle, jint imageCount,
        jfloat verifyScore, jstring extra, jint reserved, jint code) {
    CALL(Object, NULL, "cwInfoToTheBackend", "(JIF" S "II)" S, handle, imageCount, verifyScore, extra,
         reserved, code)
}

JNIEXPORT jstring JNICALL NAME(cwSm4Enc)(JNIEnv *env, jobject self, jstring org, jstring key) {
    CALL(Object, NULL, "cwSm4Enc", "(" S S ")" S, org, key)
}

JNIEXPORT jint JNICALL NAME(cwCheckFrame)(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint width,
        jint height, jint format, jint angle, jint mirror, jint coordMap, jint stage, jlong timestamp,
        jint r, jint g, jint b, jfloat alpha) {
    CALL(Int, -1, "cwCheckFrame", "(J[BIIIIIIIJIIIF)I", handle, data, width, height, format, angle, mirror,
         coordMap, stage, timestamp, r, g, b, alpha)
}
