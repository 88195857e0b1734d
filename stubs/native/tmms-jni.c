/*
 * Stand-in for the absent native library libtmms-jni (class
 * com.pelsavio.tmmssuite.wtp.urlcheck.jni.TmmsJni). It does the three jobs the Java side asks of it:
 *  - getURLInfo(url): splits a URL (with or without scheme) into host (with ":port" when given)
 *    and path (query kept, "/" when empty) and hands them to TmmsJni.cb_tmmsGetHostPath; 0 on
 *    success, -1 when there is no host.
 *  - getRequestURL(host, path, port, wrs, isGB): the rating request, made from the WRS template the
 *    app registers (WrsUrlProvider) plus the url-encoded host, port and path as query parameters.
 *  - parseResponse(body): reads "type=N", "score=N" and "risk=N" (any order, separated by ';', '&'
 *    or new lines) from the rating server's answer and hands them to
 *    TmmsJni.cb_tmmsGetReputationResult; 0 when all three are present, -1 otherwise.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

static char *dup_range(const char *start, size_t len) {
    char *s = malloc(len + 1);
    memcpy(s, start, len);
    s[len] = '\0';
    return s;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_wtp_urlcheck_jni_TmmsJni_getURLInfo(JNIEnv *env, jclass cls, jstring jurl) {
    if (jurl == NULL) return -1;
    const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
    const char *p = url;
    while (*p == ' ') p++;
    const char *scheme = strstr(p, "://");
    const char *firstSep = strpbrk(p, "/?#");
    if (scheme != NULL && (firstSep == NULL || scheme < firstSep)) p = scheme + 3;
    const char *at = NULL, *q;
    for (q = p; *q && *q != '/' && *q != '?' && *q != '#'; q++) {
        if (*q == '@') at = q;
    }
    if (at != NULL) p = at + 1;
    size_t hostLen = strcspn(p, "/?#");
    int rc = -1;
    if (hostLen > 0) {
        char *host = dup_range(p, hostLen);
        const char *rest = p + hostLen;
        size_t restLen = strcspn(rest, "#");
        char *path;
        if (restLen == 0) {
            path = dup_range("/", 1);
        } else if (*rest == '?') {
            path = malloc(restLen + 2);
            path[0] = '/';
            memcpy(path + 1, rest, restLen);
            path[restLen + 1] = '\0';
        } else {
            path = dup_range(rest, restLen);
        }
        for (char *h = host; *h; h++) *h = (char) tolower((unsigned char) *h);
        jmethodID cb = (*env)->GetStaticMethodID(env, cls, "cb_tmmsGetHostPath", "(Ljava/lang/String;Ljava/lang/String;)V");
        if (cb != NULL) {
            jstring jhost = (*env)->NewStringUTF(env, host);
            jstring jpath = (*env)->NewStringUTF(env, path);
            (*env)->CallStaticVoidMethod(env, cls, cb, jhost, jpath);
            rc = (*env)->ExceptionCheck(env) ? -1 : 0;
        }
        free(host);
        free(path);
    }
    (*env)->ReleaseStringUTFChars(env, jurl, url);
    return rc;
}

static size_t url_encode(const char *in, char *out) {
    static const char *hex = "0123456789ABCDEF";
    size_t n = 0;
    for (const unsigned char *c = (const unsigned char *) in; *c; c++) {
        if (isalnum(*c) || *c == '-' || *c == '_' || *c == '.' || *c == '~') {
            if (out) out[n] = (char) *c;
            n++;
        } else {
            if (out) { out[n] = '%'; out[n + 1] = hex[*c >> 4]; out[n + 2] = hex[*c & 15]; }
            n += 3;
        }
    }
    if (out) out[n] = '\0';
    return n;
}

JNIEXPORT jstring JNICALL Java_com_pelsavio_tmmssuite_wtp_urlcheck_jni_TmmsJni_getRequestURL(JNIEnv *env, jclass cls,
        jstring jhost, jstring jpath, jstring jport, jstring jwrs, jboolean isGB) {
    if (jhost == NULL || jwrs == NULL) return NULL;
    const char *wrs = (*env)->GetStringUTFChars(env, jwrs, NULL);
    const char *host = (*env)->GetStringUTFChars(env, jhost, NULL);
    const char *path = jpath ? (*env)->GetStringUTFChars(env, jpath, NULL) : "/";
    const char *port = jport ? (*env)->GetStringUTFChars(env, jport, NULL) : "80";
    jstring result = NULL;
    if (*wrs && *host) {
        size_t len = strlen(wrs) + url_encode(host, NULL) + url_encode(path, NULL) + url_encode(port, NULL) + 32;
        char *req = malloc(len);
        char *encHost = malloc(url_encode(host, NULL) + 1), *encPath = malloc(url_encode(path, NULL) + 1),
             *encPort = malloc(url_encode(port, NULL) + 1);
        url_encode(host, encHost);
        url_encode(path, encPath);
        url_encode(port, encPort);
        snprintf(req, len, "%s%shost=%s&port=%s&path=%s", wrs, strchr(wrs, '?') ? "&" : "?", encHost, encPort, encPath);
        result = (*env)->NewStringUTF(env, req);
        free(req); free(encHost); free(encPath); free(encPort);
    }
    (*env)->ReleaseStringUTFChars(env, jwrs, wrs);
    (*env)->ReleaseStringUTFChars(env, jhost, host);
    if (jpath) (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (jport) (*env)->ReleaseStringUTFChars(env, jport, port);
    return result;
}

/* Finds "name=" at the start of a field and reads the integer after it. */
static int read_field(const char *body, const char *name, int *value) {
    size_t len = strlen(name);
    for (const char *p = body; (p = strstr(p, name)) != NULL; p += len) {
        if ((p == body || strchr(";&\n\r ", p[-1])) && p[len] == '=') {
            char *end;
            long v = strtol(p + len + 1, &end, 0);
            if (end == p + len + 1) return 0;
            *value = (int) v;
            return 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_wtp_urlcheck_jni_TmmsJni_parseResponse(JNIEnv *env, jclass cls, jstring jbody) {
    if (jbody == NULL) return -1;
    const char *body = (*env)->GetStringUTFChars(env, jbody, NULL);
    int type, score, risk, rc = -1;
    if (read_field(body, "type", &type) && read_field(body, "score", &score) && read_field(body, "risk", &risk)) {
        jmethodID cb = (*env)->GetStaticMethodID(env, cls, "cb_tmmsGetReputationResult", "(III)V");
        if (cb != NULL) {
            (*env)->CallStaticVoidMethod(env, cls, cb, type, score, risk);
            rc = (*env)->ExceptionCheck(env) ? -1 : 0;
        }
    }
    (*env)->ReleaseStringUTFChars(env, jbody, body);
    return rc;
}
