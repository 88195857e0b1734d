/*
 * Stand-in for the absent native library libupdatejni (class com.pelsavio.tmmssuite.update.UpdateJni),
 * the ActiveUpdate engine that fetches product, pattern and module updates from the vendor's update
 * server. No such server and no client for its protocol exist here, so every request ends as the
 * engine's requests end when the server cannot be reached:
 *  - doGetUpdateInfo / doUpdate: report the failure through UpdateJni.cb_tmmsGetUpdateMessage and
 *    return -8 (network failure); no "NewVersion" is written, so no update is ever offered.
 *  - getUpdateInfo (social scanner's pattern check): -4, "failed to get update info".
 *  - fpsaUpdate: 7, update failed. getProductUpdateInfo / updateProduct: -8.
 *  - cancelUpdate / cancelProductUpdate: 0 (nothing runs). originVersion: 0 (no origin known).
 */
#include <jni.h>

#define AU_ERROR_NETWORK (-8)

static void report(JNIEnv *env, jclass cls, const char *msg, jint code) {
    jmethodID cb = (*env)->GetStaticMethodID(env, cls, "cb_tmmsGetUpdateMessage", "(Ljava/lang/String;I)V");
    if (cb == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallStaticVoidMethod(env, cls, cb, (*env)->NewStringUTF(env, msg), code);
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_doGetUpdateInfo(JNIEnv *env, jclass cls, jobject map, jobject props) {
    report(env, cls, "update server unreachable", AU_ERROR_NETWORK);
    return AU_ERROR_NETWORK;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_doUpdate(JNIEnv *env, jclass cls, jobject map, jobject props) {
    report(env, cls, "update server unreachable", AU_ERROR_NETWORK);
    return AU_ERROR_NETWORK;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_getUpdateInfo(JNIEnv *env, jclass cls,
        jstring compNames, jint doNotKeep, jstring account, jstring proxy, jint verbose, jstring source,
        jint forAllUsers, jstring serverPaths, jstring userDirectory) {
    return -4;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_fpsaUpdate(JNIEnv *env, jclass cls,
        jstring account, jint useGui, jstring productVer, jstring patternVer, jint spyVer, jstring wrsVer,
        jint useWinGui, jstring serverPaths, jstring lang, jstring userDirectory) {
    return 7;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_getProductUpdateInfo(JNIEnv *env, jclass cls,
        jstring account, jint useGui, jstring productVer, jstring lang, jint servVersion, jstring serverPaths,
        jstring proxy, jstring source, jstring userDirectory, jint doNotKeep) {
    return AU_ERROR_NETWORK;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_updateProduct(JNIEnv *env, jclass cls,
        jstring account, jint useGui, jstring productVer, jstring lang, jint servVersion, jstring serverPaths,
        jstring savePath, jstring userDirectory, jstring proxy, jstring source, jint doNotKeep) {
    return AU_ERROR_NETWORK;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_cancelUpdate(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_cancelProductUpdate(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_originVersion(JNIEnv *env, jclass cls, jstring account) {
    return 0;
}
