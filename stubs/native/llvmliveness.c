/*
 * STAND-IN for the vendor's native liveness engine libllvmliveness.so: the natives of
 * com.telriren.sdk.liveness.LD, E, model.STResult and model.STException. Each hands its work to
 * the Java stand-in llvmliveness.LivenessEngine (stubs/java), which refuses every licence.
 */
#include <jni.h>

#define ENGINE "llvmliveness/LivenessEngine"
#define RESULT_SIG "(Lcom/telriren/sdk/liveness/model/STResult;Landroid/os/Parcel;)V"

static jclass engine(JNIEnv *env) {
    return (*env)->FindClass(env, ENGINE);
}

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
    return (*env)->GetStaticMethodID(env, engine(env), name, sig);
}

/* the engine's session held by the detector */
static jlong handle(JNIEnv *env, jobject ld) {
    jclass cls = (*env)->GetObjectClass(env, ld);
    return (*env)->GetLongField(env, ld, (*env)->GetFieldID(env, cls, "handle", "J"));
}

/* the stand-in has nothing to set up before its first detector; the last release frees all sessions */
JNIEXPORT void JNICALL Java_com_telriren_sdk_liveness_E_ni(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_telriren_sdk_liveness_E_ndi(JNIEnv *env, jclass cls) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "stop", "()V"));
}

JNIEXPORT jint JNICALL Java_com_telriren_sdk_liveness_LD_nc(JNIEnv *env, jobject ld, jobject config) {
    return (*env)->CallStaticIntMethod(env, engine(env), method(env, "create", "(Landroid/os/Parcelable;)I"), config);
}

JNIEXPORT void JNICALL Java_com_telriren_sdk_liveness_LD_nr(JNIEnv *env, jobject ld) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "reset", "(J)V"), handle(env, ld));
}

JNIEXPORT void JNICALL Java_com_telriren_sdk_liveness_LD_nd(JNIEnv *env, jobject ld) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "close", "(J)V"), handle(env, ld));
}

/* the challenge goes to the server through the detector's upload(1, challenge) */
JNIEXPORT jint JNICALL Java_com_telriren_sdk_liveness_LD_ngc(JNIEnv *env, jobject ld, jbyteArray key) {
    jobject challenge = (*env)->CallStaticObjectMethod(env, engine(env), method(env, "challenge", "(J[B)[B"),
                                                       handle(env, ld), key);
    if (challenge == NULL || (*env)->ExceptionCheck(env)) {
        return 1040;
    }
    (*env)->CallVoidMethod(env, ld, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ld), "upload", "(I[B)V"),
                           1, challenge);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_telriren_sdk_liveness_LD_nvc(JNIEnv *env, jobject ld, jbyteArray answer) {
    return (jstring) (*env)->CallStaticObjectMethod(env, engine(env), method(env, "scene", "(J[B)Ljava/lang/String;"),
                                                    handle(env, ld), answer);
}

JNIEXPORT void JNICALL Java_com_telriren_sdk_liveness_LD_nst(JNIEnv *env, jobject ld, jint left, jint top,
                                                             jint right, jint bottom) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "target", "(JIIII)V"), handle(env, ld),
                                 left, top, right, bottom);
}

JNIEXPORT jintArray JNICALL Java_com_telriren_sdk_liveness_LD_nf(JNIEnv *env, jobject ld, jbyteArray data,
                                                                 jint format, jint width, jint height,
                                                                 jint orientation, jint motion) {
    return (jintArray) (*env)->CallStaticObjectMethod(env, engine(env), method(env, "frame", "(J[BIIIII)[I"),
                                                      handle(env, ld), data, format, width, height,
                                                      orientation, motion);
}

/* the colour stage starts with the detector's currentColor */
JNIEXPORT void JNICALL Java_com_telriren_sdk_liveness_LD_nstc(JNIEnv *env, jobject ld) {
    jint color = (*env)->GetIntField(env, ld, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, ld),
                                                                 "currentColor", "I"));
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "color", "(JIZ)V"), handle(env, ld), color,
                                 JNI_TRUE);
}

JNIEXPORT void JNICALL Java_com_telriren_sdk_liveness_LD_nswc(JNIEnv *env, jobject ld, jint color) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "color", "(JIZ)V"), handle(env, ld), color,
                                 JNI_FALSE);
}

JNIEXPORT jbyteArray JNICALL Java_com_telriren_sdk_liveness_LD_ngp(JNIEnv *env, jobject ld) {
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, engine(env), method(env, "record", "(J)[B"),
                                                       handle(env, ld));
}

JNIEXPORT jint JNICALL Java_com_telriren_sdk_liveness_LD_nvr(JNIEnv *env, jobject ld, jbyteArray answer) {
    return (*env)->CallStaticIntMethod(env, engine(env), method(env, "verdict", "(J[B)I"), handle(env, ld), answer);
}

JNIEXPORT jint JNICALL Java_com_telriren_sdk_liveness_model_STException_getCode(JNIEnv *env, jobject e) {
    return (*env)->GetIntField(env, e, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, e), "code", "I"));
}

JNIEXPORT jstring JNICALL Java_com_telriren_sdk_liveness_model_STResult_toString(JNIEnv *env, jobject result) {
    return (jstring) (*env)->CallStaticObjectMethod(env, engine(env),
            method(env, "describe", "(Lcom/telriren/sdk/liveness/model/STResult;)Ljava/lang/String;"), result);
}

JNIEXPORT jint JNICALL Java_com_telriren_sdk_liveness_model_STResult_describeContents(JNIEnv *env, jobject result) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_telriren_sdk_liveness_model_STResult_writeToParcel(JNIEnv *env, jobject result,
                                                                                   jobject parcel, jint flags) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "write", RESULT_SIG), result, parcel);
}

JNIEXPORT void JNICALL Java_com_telriren_sdk_liveness_model_STResult_readFromParcel(JNIEnv *env, jobject result,
                                                                                    jobject parcel) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "read", RESULT_SIG), result, parcel);
}
