/*
 * Stand-in for the absent native library libupdatejni (class com.pelsavio.tmmssuite.update.UpdateJni),
 * the ActiveUpdate engine that fetches product, pattern and module updates from the vendor's update
 * server. The product update speaks plain HTTP to the update server at the map's "Update_AU_Address"
 * (the stand-in back end's route under /updates/product/):
 *  - doGetUpdateInfo: GET <address>/product/version gives the version on offer ("major.minor.build");
 *    it is compared with the product's "Version" (major.minor) and "OriginBuild". A newer one is
 *    written as "NewVersion" and 0 returned; the same or an older one returns -3 (no need to update).
 *  - doUpdate: the same check, then GET <address>/product/package is saved in "Destination" as
 *    product_<version>.apk (matched by the product's "Filename") and "NewVersion" written.
 *  An unreachable server is reported through UpdateJni.cb_tmmsGetUpdateMessage and returns -8.
 * The social privacy scanner's pattern (UpdateManager's arguments, in its order: proxy, proxy type, user,
 * password, pid, address, current build, then getUpdateInfo's pattern path and engine folder, or
 * fpsaUpdate's "", pattern path and engine folder):
 *  - getUpdateInfo: GET <address>/fpsa/version gives the pattern build on offer, set as
 *    UpdateJni.resultVer; -1 when it is newer than the current build (need update), -2 the same (up to
 *    date), -3 older, -4 when the server cannot be reached or answers no number.
 *  - fpsaUpdate: GET <address>/fpsa/package, a zip of stored (uncompressed) entries, is unpacked under
 *    the pattern path; 0, or 7 when the download or a file fails.
 *  - cancelUpdate: 0 (nothing runs). originVersion: 0 (no origin known).
 */
#include <errno.h>
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <unistd.h>

#define AU_ERROR_NETWORK (-8)
#define AU_NO_NEED_UPDATE (-3)
#define BODY_MAX (1 << 20)

static void report(JNIEnv *env, jclass cls, const char *msg, jint code) {
    jmethodID cb = (*env)->GetStaticMethodID(env, cls, "cb_tmmsGetUpdateMessage", "(Ljava/lang/String;I)V");
    if (cb == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallStaticVoidMethod(env, cls, cb, (*env)->NewStringUTF(env, msg), code);
}

/* GET of an http:// URL; the body's length (body NUL-terminated), -1 on any failure or non-200. */
static int http_get(const char *url, char *body, int cap) {
    char host[256], port[8] = "80", path[512] = "/";
    const char *p = strncmp(url, "http://", 7) == 0 ? url + 7 : NULL;
    if (p == NULL) return -1;
    size_t hl = strcspn(p, ":/");
    if (hl == 0 || hl >= sizeof(host)) return -1;
    memcpy(host, p, hl);
    host[hl] = 0;
    p += hl;
    if (*p == ':') {
        size_t pl = strcspn(++p, "/");
        if (pl == 0 || pl >= sizeof(port)) return -1;
        memcpy(port, p, pl);
        port[pl] = 0;
        p += pl;
    }
    if (*p) snprintf(path, sizeof(path), "%s", p);
    struct addrinfo hints = {0}, *ai;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &ai) != 0) return -1;
    int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
    int ok = fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0;
    freeaddrinfo(ai);
    char *buf = malloc(cap + 1024);
    int len = 0, n;
    if (ok) {
        char req[1024];
        int rl = snprintf(req, sizeof(req), "GET %s HTTP/1.0\r\nHost: %s:%s\r\n\r\n", path, host, port);
        ok = write(fd, req, rl) == rl;
        while (ok && len < cap + 1023 && (n = read(fd, buf + len, cap + 1023 - len)) > 0) len += n;
    }
    if (fd >= 0) close(fd);
    buf[len] = 0;
    char *start = ok ? strstr(buf, "\r\n\r\n") : NULL;
    int size = -1;
    if (start != NULL && strncmp(buf + 8, " 200", 4) == 0 && (size = len - (start + 4 - buf)) <= cap) {
        memcpy(body, start + 4, size);
        body[size] = 0;
    }
    free(buf);
    return size <= cap ? size : -1;
}

static jstring get_property(JNIEnv *env, jobject props, const char *name) {
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, props), "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, props, get, (*env)->NewStringUTF(env, name));
}

static void set_property(JNIEnv *env, jobject props, const char *name, const char *value) {
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, props), "setProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/Object;");
    (*env)->CallObjectMethod(env, props, set, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, value));
}

/* Copies a Java string into buf ("" for null). */
static void utf(JNIEnv *env, jstring s, char *buf, size_t cap) {
    buf[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, cap, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/*
 * Asks the server for the version on offer; writes it to offered and returns 0 when it is newer than
 * the product's, AU_NO_NEED_UPDATE when not, AU_ERROR_NETWORK when the server cannot be reached.
 */
static int check(JNIEnv *env, jclass cls, jobject map, jobject props, char *address, char *offered) {
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, map), "get", "(Ljava/lang/String;)Ljava/lang/Object;");
    char url[600], version[64], build[32];
    utf(env, (jstring) (*env)->CallObjectMethod(env, map, get, (*env)->NewStringUTF(env, "Update_AU_Address")), address, 512);
    snprintf(url, sizeof(url), "%s/product/version", address);
    if (http_get(url, offered, 63) <= 0) {
        report(env, cls, "update server unreachable", AU_ERROR_NETWORK);
        return AU_ERROR_NETWORK;
    }
    offered[strcspn(offered, "\r\n")] = 0;
    utf(env, get_property(env, props, "Version"), version, sizeof(version));
    utf(env, get_property(env, props, "OriginBuild"), build, sizeof(build));
    long have[3] = {0, 0, atol(build)}, offer[3] = {0, 0, 0};
    sscanf(version, "%ld.%ld", &have[0], &have[1]);
    sscanf(offered, "%ld.%ld.%ld", &offer[0], &offer[1], &offer[2]);
    for (int i = 0; i < 3; i++) {
        if (offer[i] != have[i]) return offer[i] > have[i] ? 0 : AU_NO_NEED_UPDATE;
    }
    return AU_NO_NEED_UPDATE;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_doGetUpdateInfo(JNIEnv *env, jclass cls, jobject map, jobject props) {
    char address[512], offered[64];
    int result = check(env, cls, map, props, address, offered);
    if (result == 0) set_property(env, props, "NewVersion", offered);
    return result;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_doUpdate(JNIEnv *env, jclass cls, jobject map, jobject props) {
    char address[512], offered[64], url[600], destination[512], file[700];
    int result = check(env, cls, map, props, address, offered);
    if (result != 0) return result;
    char *body = malloc(BODY_MAX + 1);
    snprintf(url, sizeof(url), "%s/product/package", address);
    int size = http_get(url, body, BODY_MAX);
    utf(env, get_property(env, props, "Destination"), destination, sizeof(destination));
    snprintf(file, sizeof(file), "%s/product_%s.apk", destination, offered);
    FILE *out = size >= 0 ? fopen(file, "wb") : NULL;
    if (out != NULL) {
        fwrite(body, 1, size, out);
        fclose(out);
        set_property(env, props, "NewVersion", offered);
    } else {
        report(env, cls, "package download failed", AU_ERROR_NETWORK);
    }
    free(body);
    return out != NULL ? 0 : AU_ERROR_NETWORK;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_getUpdateInfo(JNIEnv *env, jclass cls,
        jstring proxy, jint proxyType, jstring user, jstring password, jint pid, jstring address,
        jint current, jstring patternPath, jstring auPath) {
    char addr[512], url[600], body[64], *end;
    utf(env, address, addr, sizeof(addr));
    snprintf(url, sizeof(url), "%s/fpsa/version", addr);
    if (http_get(url, body, 63) <= 0) return -4;
    long offered = strtol(body, &end, 10);
    if (end == body || (*end && *end != '\r' && *end != '\n')) return -4;
    (*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "resultVer", "I"), (jint) offered);
    return offered > current ? -1 : offered == current ? -2 : -3;
}

/* Little-endian 16- and 32-bit fields of a zip header. */
static unsigned le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned long le32(const unsigned char *p) { return le16(p) | (unsigned long) le16(p + 2) << 16; }

/* Writes the stored entries of the zip in buf under dir (folders made as needed); 0, or -1 on any fault. */
static int unzip_stored(const unsigned char *buf, int size, const char *dir) {
    int pos = 0;
    while (pos + 30 <= size && le32(buf + pos) == 0x04034b50) {
        unsigned long length = le32(buf + pos + 22);
        unsigned nameLength = le16(buf + pos + 26), data = pos + 30 + nameLength + le16(buf + pos + 28);
        char path[1024];
        if (le16(buf + pos + 8) != 0 || data + length > (unsigned long) size || nameLength >= 512) return -1;
        int n = snprintf(path, sizeof(path), "%s/%.*s", dir, (int) nameLength, buf + pos + 30);
        if (strstr(path + strlen(dir), "..") != NULL) return -1;
        for (char *slash = path + 1; (slash = strchr(slash, '/')) != NULL; slash++) {
            *slash = 0;
            if (mkdir(path, 0700) != 0 && errno != EEXIST) return -1;
            *slash = '/';
        }
        if (path[n - 1] != '/') {
            FILE *out = fopen(path, "wb");
            if (out == NULL) return -1;
            size_t written = fwrite(buf + data, 1, length, out);
            if (fclose(out) != 0 || written != length) return -1;
        }
        pos = data + length;
    }
    return pos > 0 && pos + 4 <= size && le32(buf + pos) == 0x02014b50 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_fpsaUpdate(JNIEnv *env, jclass cls,
        jstring proxy, jint proxyType, jstring user, jstring password, jint pid, jstring address,
        jint current, jstring unused, jstring patternPath, jstring auPath) {
    char addr[512], url[600], dir[512];
    utf(env, address, addr, sizeof(addr));
    utf(env, patternPath, dir, sizeof(dir));
    snprintf(url, sizeof(url), "%s/fpsa/package", addr);
    char *body = malloc(BODY_MAX + 1);
    int size = http_get(url, body, BODY_MAX);
    int result = size > 0 && unzip_stored((unsigned char *) body, size, dir) == 0 ? 0 : 7;
    free(body);
    return result;
}

JNIEXPORT jint JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_cancelUpdate(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_pelsavio_tmmssuite_update_UpdateJni_originVersion(JNIEnv *env, jclass cls, jstring account) {
    return 0;
}
