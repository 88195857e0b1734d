/*
 * Stand-in for the absent feedback engine (libtmfbeng-jni.so behind
 * com.pelsavio.mpa.feedback.FeedbackEngine). It keeps the context FeedbackSender sets up, gathers
 * the data blobs of one file and, on sendData, posts them in a thread as one HTTP request
 *   POST /mpa/feedback  (headers X-Product-Id, X-Product-Version, X-Schema-Id, X-Guid)
 * to the feedback server (host, port from initCtx; a "host:port" host names its own port), through
 * the HTTP proxy set with setProxy if any. When the server has answered, it reports to
 * FeedbackEngine.sendFinishCallback: 1 for an HTTP 2xx answer, -803 when the server could not be
 * reached, -804 for any other answer. No encryption and no certificate check.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static JavaVM *vm;
static jclass engine_class;
static char host[256], guid[128], product_id[128], product_version[128], schema_id[128];
static char proxy_host[256];
static int port, proxy_port;
static unsigned char *blob;
static size_t blob_len, blob_cap;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static void copy_string(JNIEnv *env, jstring s, char *dst, size_t size) {
    dst[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(dst, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static int connect_to(const char *name, int default_port) {
    char h[256], service[16];
    snprintf(h, sizeof(h), "%s", name);
    int p = default_port;
    char *colon = strrchr(h, ':');
    if (colon != NULL) { *colon = 0; p = atoi(colon + 1); }
    snprintf(service, sizeof(service), "%d", p);
    struct addrinfo hints, *res, *ai;
    memset(&hints, 0, sizeof(hints));
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(h, service, &hints, &res) != 0) return -1;
    int fd = -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static int write_all(int fd, const void *data, size_t len) {
    const char *p = data;
    while (len > 0) {
        ssize_t n = write(fd, p, len);
        if (n <= 0) return -1;
        p += n;
        len -= (size_t) n;
    }
    return 0;
}

/* Posts the gathered blobs; returns the engine code for sendFinishCallback. */
static int post_blobs(unsigned char *body, size_t len) {
    int fd = proxy_host[0] ? connect_to(proxy_host, proxy_port) : connect_to(host, port);
    if (fd < 0) return -803;
    char target[512], header[2048];
    if (proxy_host[0]) snprintf(target, sizeof(target), "http://%s/mpa/feedback", host);
    else snprintf(target, sizeof(target), "/mpa/feedback");
    int n = snprintf(header, sizeof(header),
            "POST %s HTTP/1.0\r\nHost: %s\r\nContent-Type: application/octet-stream\r\n"
            "X-Product-Id: %s\r\nX-Product-Version: %s\r\nX-Schema-Id: %s\r\nX-Guid: %s\r\n"
            "Content-Length: %zu\r\nConnection: close\r\n\r\n",
            target, host, product_id, product_version, schema_id, guid, len);
    int code = -803;
    if (write_all(fd, header, (size_t) n) == 0 && write_all(fd, body, len) == 0) {
        char reply[64];
        ssize_t got = read(fd, reply, sizeof(reply) - 1);
        int status = 0;
        if (got > 0) {
            reply[got] = 0;
            sscanf(reply, "HTTP/%*s %d", &status);
        }
        code = (status >= 200 && status < 300) ? 1 : -804;
    }
    close(fd);
    return code;
}

struct job { unsigned char *body; size_t len; };

static void *send_thread(void *arg) {
    struct job *job = arg;
    int code = post_blobs(job->body, job->len);
    free(job->body);
    free(job);
    /* The sender waits for this answer only once sendData has returned; let it reach its wait. */
    usleep(200 * 1000);
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) return NULL;
    jmethodID cb = (*env)->GetStaticMethodID(env, engine_class, "sendFinishCallback", "(I)V");
    if (cb != NULL) (*env)->CallStaticVoidMethod(env, engine_class, cb, code);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

#define ENGINE(name) Java_com_pelsavio_mpa_feedback_FeedbackEngine_##name

JNIEXPORT jboolean JNICALL ENGINE(init)(JNIEnv *env, jclass cls) {
    if (engine_class == NULL) engine_class = (*env)->NewGlobalRef(env, cls);
    blob_len = 0;
    proxy_host[0] = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ENGINE(setProxy)(JNIEnv *env, jclass cls, jint type, jstring h, jint p,
        jstring user, jstring pwd) {
    if (type != 0) return JNI_FALSE; /* only HTTP proxies */
    copy_string(env, h, proxy_host, sizeof(proxy_host));
    proxy_port = p;
    return proxy_host[0] ? JNI_TRUE : JNI_FALSE;
}

/* FeedbackSender passes: cache folder, certificate file, GUID, server host, server port, ... */
JNIEXPORT jboolean JNICALL ENGINE(initCtx)(JNIEnv *env, jclass cls, jstring cacheDir, jstring certPath,
        jstring g, jstring serverHost, jint serverPort, jint a, jint logLevel, jint bufferSize, jboolean debug) {
    copy_string(env, g, guid, sizeof(guid));
    copy_string(env, serverHost, host, sizeof(host));
    port = serverPort;
    return host[0] ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL ENGINE(startEng)(JNIEnv *env, jclass cls, jstring productId, jstring version,
        jstring name, jstring schemaId) {
    copy_string(env, productId, product_id, sizeof(product_id));
    copy_string(env, version, product_version, sizeof(product_version));
    copy_string(env, schemaId, schema_id, sizeof(schema_id));
    blob_len = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ENGINE(addDataBlob)(JNIEnv *env, jclass cls, jbyteArray data, jint len, jboolean last) {
    if (len < 0 || len > (*env)->GetArrayLength(env, data)) return JNI_FALSE;
    if (blob_len + (size_t) len > blob_cap) {
        size_t cap = (blob_len + (size_t) len) * 2;
        unsigned char *grown = realloc(blob, cap);
        if (grown == NULL) return JNI_FALSE;
        blob = grown;
        blob_cap = cap;
    }
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) (blob + blob_len));
    blob_len += (size_t) len;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ENGINE(sendData)(JNIEnv *env, jclass cls) {
    struct job *job = malloc(sizeof(struct job));
    if (job == NULL) return JNI_FALSE;
    job->len = blob_len;
    job->body = malloc(blob_len > 0 ? blob_len : 1);
    if (job->body == NULL) { free(job); return JNI_FALSE; }
    memcpy(job->body, blob, blob_len);
    blob_len = 0;
    pthread_t t;
    if (pthread_create(&t, NULL, send_thread, job) != 0) { free(job->body); free(job); return JNI_FALSE; }
    pthread_detach(t);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ENGINE(stopEng)(JNIEnv *env, jclass cls) {
    blob_len = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ENGINE(deinit)(JNIEnv *env, jclass cls) {
    free(blob);
    blob = NULL;
    blob_len = blob_cap = 0;
    return JNI_TRUE;
}
