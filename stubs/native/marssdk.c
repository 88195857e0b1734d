/*
 * Stand-in for the absent native MARS scan engine libmarssdk (class
 * com.pelsavio.mars.marssdk.scan.ScanEngine). It is not the vendor's engine: it matches each file
 * it is handed against the pattern file "mars.ptn" in the pattern folder of the ScanCtx given to
 * startEngine, and reports through the OnScanEventsListener given there.
 *  - Pattern file: a line "version=V", then one line per threat "NAME<TAB or space>VIRUS", where
 *    NAME is a package name or a file name; '#' starts a comment line.
 *  - scanFiles / scanFileBlocked: a task matches when its package name, or the last
 *    part of its path, equals a NAME; each task gives onScanResult(new ScanResult(path, pkg,
 *    virus or null)), then onScanCompleted(count). cancelScanJobs stops the rest of a batch.
 *  - updatePattern: fetches the ScanCtx domain (the pattern file's URL) through the Java
 *    HttpGet.httpGet, and installs the answer when it holds a pattern with another version:
 *    UPDATE_SUCCESS 1, UPDATE_ALREADY_LATEST 4, UPDATE_NETWORK_ERROR 5, UPDATE_NOPATTERNFOUND 9,
 *    UPDATE_ENGINESTOPPED 10, UPDATE_CANCELLED 100.
 *  - PTasks (sample upload, category query) have no server here: errno 1.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PATTERN_NAME "mars.ptn"

static jobject g_listener = NULL;
static char g_pattern_folder[1024];
static char g_domain[1024];
static char g_proxy[256], g_proxy_user[128], g_proxy_pwd[128];
static int g_timeout = 3000, g_retry = 3;
static int g_status = 0; /* ScanEngine.STATUS_* */
static volatile int g_cancel_scan = 0, g_cancel_update = 0;

static void copy_field(JNIEnv *env, jobject ctx, jclass cls, const char *getter, char *out, size_t size) {
    jmethodID m = (*env)->GetMethodID(env, cls, getter, "()Ljava/lang/String;");
    jstring s = m ? (jstring) (*env)->CallObjectMethod(env, ctx, m) : NULL;
    out[0] = '\0';
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
    }
}

static void pattern_path(char *out, size_t size) {
    snprintf(out, size, "%s/%s", g_pattern_folder, PATTERN_NAME);
}

/* Reads the version line of a pattern file into out; 0 when the file holds a pattern. */
static int read_version(const char *file, char *out, size_t size) {
    FILE *f = fopen(file, "r");
    char line[512];
    int found = -1;
    if (f == NULL) return -1;
    while (fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, "version=", 8) == 0) {
            line[strcspn(line, "\r\n")] = '\0';
            snprintf(out, size, "%s", line + 8);
            found = out[0] ? 0 : -1;
            break;
        }
    }
    fclose(f);
    return found;
}

/* Finds the virus name for pkg or the file name of path; 1 with virus filled when listed. */
static int match(const char *pkg, const char *path, char *virus, size_t size) {
    char file[1100], line[1024];
    const char *base = path ? strrchr(path, '/') : NULL;
    FILE *f;
    base = base ? base + 1 : path;
    pattern_path(file, sizeof file);
    if ((f = fopen(file, "r")) == NULL) return 0;
    while (fgets(line, sizeof line, f) != NULL) {
        char *name, *rest;
        line[strcspn(line, "\r\n")] = '\0';
        if (line[0] == '#' || strncmp(line, "version=", 8) == 0) continue;
        name = line;
        rest = name + strcspn(name, " \t");
        if (*rest == '\0') continue;
        *rest++ = '\0';
        rest += strspn(rest, " \t");
        if (*rest == '\0') continue;
        if ((pkg && strcmp(pkg, name) == 0) || (base && strcmp(base, name) == 0)) {
            snprintf(virus, size, "%s", rest);
            fclose(f);
            return 1;
        }
    }
    fclose(f);
    return 0;
}

static jstring task_string(JNIEnv *env, jobject task, const char *getter) {
    jclass cls = (*env)->GetObjectClass(env, task);
    jmethodID m = (*env)->GetMethodID(env, cls, getter, "()Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, cls);
    return (jstring) (*env)->CallObjectMethod(env, task, m);
}

static jobject scan_task(JNIEnv *env, jobject task) {
    jstring jpath = task_string(env, task, "getPath");
    jstring jpkg = task_string(env, task, "getPkgName");
    const char *path = jpath ? (*env)->GetStringUTFChars(env, jpath, NULL) : NULL;
    const char *pkg = jpkg ? (*env)->GetStringUTFChars(env, jpkg, NULL) : NULL;
    char virus[512];
    jstring jvirus = match(pkg, path, virus, sizeof virus) ? (*env)->NewStringUTF(env, virus) : NULL;
    jclass rc = (*env)->FindClass(env, "com/pelsavio/mars/marssdk/scan/ScanResult");
    jmethodID init = (*env)->GetMethodID(env, rc, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jobject result = (*env)->NewObject(env, rc, init, jpath, jpkg, jvirus);
    if (path) (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (pkg) (*env)->ReleaseStringUTFChars(env, jpkg, pkg);
    return result;
}

static void report(JNIEnv *env, jobject result) {
    jclass cls;
    if (g_listener == NULL) return;
    cls = (*env)->GetObjectClass(env, g_listener);
    (*env)->CallVoidMethod(env, g_listener, (*env)->GetMethodID(env, cls,
            "onScanResult", "(Lcom/pelsavio/mars/marssdk/scan/ScanResult;)V"), result);
    (*env)->DeleteLocalRef(env, cls);
}

static void completed(JNIEnv *env, int count) {
    jclass cls;
    if (g_listener == NULL) return;
    cls = (*env)->GetObjectClass(env, g_listener);
    (*env)->CallVoidMethod(env, g_listener, (*env)->GetMethodID(env, cls, "onScanCompleted", "(I)V"), count);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT jboolean JNICALL Java_com_pelsavio_mars_marssdk_scan_ScanEngine_startEngine(JNIEnv *env, jobject self, jobject ctx, jobject listener) {
    jclass cls;
    jmethodID m;
    if (ctx == NULL) return JNI_FALSE;
    cls = (*env)->GetObjectClass(env, ctx);
    copy_field(env, ctx, cls, "getPatternFolder", g_pattern_folder, sizeof g_pattern_folder);
    copy_field(env, ctx, cls, "getDomain", g_domain, sizeof g_domain);
    copy_field(env, ctx, cls, "getProxy", g_proxy, sizeof g_proxy);
    copy_field(env, ctx, cls, "getProxyUser", g_proxy_user, sizeof g_proxy_user);
    copy_field(env, ctx, cls, "getProxyPwd", g_proxy_pwd, sizeof g_proxy_pwd);
    m = (*env)->GetMethodID(env, cls, "getTimeout", "()I");
    g_timeout = (*env)->CallIntMethod(env, ctx, m);
    m = (*env)->GetMethodID(env, cls, "getRetry", "()I");
    g_retry = (*env)->CallIntMethod(env, ctx, m);
    if (g_pattern_folder[0] == '\0') return JNI_FALSE;
    if (g_listener != NULL) (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
    g_status = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_pelsavio_mars_marssdk_scan_ScanEngine_stopEngine(JNIEnv *env, jobject self) {
    if (g_listener != NULL) (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = NULL;
    g_status = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_pelsavio_mars_marssdk_scan_ScanEngine_cancelScanJobs(JNIEnv *env, jobject self) {
    g_cancel_scan = 1;
}

JNIEXPORT void JNICALL Java_com_pelsavio_mars_marssdk_scan_ScanEngine_cancelUpdate(JNIEnv *env, jobject self) {
    g_cancel_update = 1;
}

JNIEXPORT jstring JNICALL Java_com_pelsavio_mars_marssdk_scan_ScanEngine_getPatternVersion(JNIEnv *env, jobject self) {
    char file[1100], version[256];
    pattern_path(file, sizeof file);
    if (g_pattern_folder[0] == '\0' || read_version(file, version, sizeof version) != 0) return NULL;
    return (*env)->NewStringUTF(env, version);
}

JNIEXPORT jboolean JNICALL Java_com_pelsavio_mars_marssdk_scan_ScanEngine_scanFiles(JNIEnv *env, jobject self, jobjectArray tasks, jint num, jint lvl) {
    int i, done = 0;
    if (g_status == 0 || tasks == NULL) return JNI_FALSE;
    g_cancel_scan = 0;
    g_status = 4;
    for (i = 0; i < num && i < (*env)->GetArrayLength(env, tasks) && !g_cancel_scan; i++) {
        jobject task = (*env)->GetObjectArrayElement(env, tasks, i);
        jobject result = scan_task(env, task);
        report(env, result);
        (*env)->DeleteLocalRef(env, result);
        (*env)->DeleteLocalRef(env, task);
        if ((*env)->ExceptionCheck(env)) break;
        done++;
    }
    g_status = 1;
    if (!(*env)->ExceptionCheck(env)) completed(env, done);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL Java_com_pelsavio_mars_marssdk_scan_ScanEngine_scanFileBlocked(JNIEnv *env, jobject self, jobject task, jint priority, jint lvl) {
    if (g_status == 0 || task == NULL) return NULL;
    return scan_task(env, task);
}

static jobject ptask_result(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "com/pelsavio/mars/marssdk/scan/PTaskResult");
    jobject r = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jmethodID set = (*env)->GetMethodID(env, cls, "setKey", "(Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, r, set, (*env)->NewStringUTF(env, "errno"), (*env)->NewStringUTF(env, "1"));
    (*env)->CallVoidMethod(env, r, set, (*env)->NewStringUTF(env, "errmsg"), (*env)->NewStringUTF(env, "no task server"));
    return r;
}

JNIEXPORT jobject JNICALL Java_com_pelsavio_mars_marssdk_scan_ScanEngine_triggerPTaskBlocked(JNIEnv *env, jobject self, jobject info) {
    return ptask_result(env);
}

static jobject update_result(JNIEnv *env, int code, const char *message) {
    jclass cls = (*env)->FindClass(env, "com/pelsavio/mars/marssdk/update/UpdateResult");
    jobject r = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->CallVoidMethod(env, r, (*env)->GetMethodID(env, cls, "setResultCode", "(I)V"), code);
    if (message != NULL)
        (*env)->CallVoidMethod(env, r, (*env)->GetMethodID(env, cls, "setNetworkErrorMsg", "(Ljava/lang/String;)V"),
                (*env)->NewStringUTF(env, message));
    return r;
}

JNIEXPORT jobject JNICALL Java_com_pelsavio_mars_marssdk_scan_ScanEngine_updatePattern(JNIEnv *env, jobject self) {
    jclass http, resp_cls;
    jmethodID get;
    jobject resp;
    jbyteArray content;
    char file[1100], tmp[1100], cur[256], got[256];
    FILE *f;
    jsize len;
    jbyte *bytes;
    int code;

    if (g_status == 0) return update_result(env, 10, NULL);
    if (g_domain[0] == '\0') return update_result(env, 5, "no pattern server");
    g_cancel_update = 0;
    g_status = 2;
    http = (*env)->FindClass(env, "com/pelsavio/mars/marssdk/update/HttpGet");
    get = (*env)->GetStaticMethodID(env, http, "httpGet",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIILjava/lang/String;)Lcom/pelsavio/mars/marssdk/update/HttpResponse;");
    resp = (*env)->CallStaticObjectMethod(env, http, get, (*env)->NewStringUTF(env, g_domain),
            (*env)->NewStringUTF(env, g_proxy), (*env)->NewStringUTF(env, g_proxy_user),
            (*env)->NewStringUTF(env, g_proxy_pwd), g_timeout, g_retry, 0, NULL);
    g_status = 1;
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return update_result(env, 5, "download failed");
    }
    if (g_cancel_update) return update_result(env, 100, NULL);
    resp_cls = (*env)->GetObjectClass(env, resp);
    code = (*env)->CallIntMethod(env, resp, (*env)->GetMethodID(env, resp_cls, "getResponseCode", "()I"));
    content = (jbyteArray) (*env)->CallObjectMethod(env, resp, (*env)->GetMethodID(env, resp_cls, "getContent", "()[B"));
    if (code == 404) return update_result(env, 9, NULL);
    if (code != 200 || content == NULL) return update_result(env, 5, "pattern server unreachable");

    pattern_path(file, sizeof file);
    snprintf(tmp, sizeof tmp, "%s.tmp", file);
    if ((f = fopen(tmp, "wb")) == NULL) return update_result(env, 0, NULL);
    len = (*env)->GetArrayLength(env, content);
    bytes = (*env)->GetByteArrayElements(env, content, NULL);
    if ((jsize) fwrite(bytes, 1, len, f) != len) {
        (*env)->ReleaseByteArrayElements(env, content, bytes, JNI_ABORT);
        fclose(f);
        remove(tmp);
        return update_result(env, 6, NULL);
    }
    (*env)->ReleaseByteArrayElements(env, content, bytes, JNI_ABORT);
    fclose(f);
    if (read_version(tmp, got, sizeof got) != 0) {
        remove(tmp);
        return update_result(env, 9, NULL);
    }
    if (read_version(file, cur, sizeof cur) == 0 && strcmp(cur, got) == 0) {
        remove(tmp);
        return update_result(env, 4, NULL);
    }
    if (rename(tmp, file) != 0) {
        remove(tmp);
        return update_result(env, 7, NULL);
    }
    return update_result(env, 1, NULL);
}
