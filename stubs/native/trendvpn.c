/*
 * Stand-in for the absent trendvpn packet engine (libtrendvpn.so) behind ContentShieldService's
 * jni_start/jni_stop. Like the engine, it reads the tunnel's IPv4 packets on its own thread and
 * asks the service about them through the service's callbacks:
 * - a DNS query (UDP) gives its name to checkDNSQuery; a DNS answer maps each IPv4 address in it
 *   to the name asked for (dnsResolved), so later connections to it are checked by that name;
 * - a TCP connection's SYN goes to checkConnection; one the service redirects is reset here;
 * - an HTTP request gives its method, host and path to checkHttpRequest; the block page the
 *   service answers with goes back to the app through the tunnel as the server's reply;
 * - a TLS ClientHello gives its server name to clientHelloParsed.
 * The app owning a connection is asked of ConnectivityManager.getConnectionOwnerUid (SDK 29 on;
 * -1 before). No network stack runs here: nothing is forwarded to the internet, so no server
 * answers and checkHttpResponse is never called. A failing tunnel ends the service (vpnExit).
 */
#include <jni.h>
#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>

#define FIN 0x01
#define SYN 0x02
#define RST 0x04
#define PSH 0x08
#define ACK 0x10
#define BUF_SIZE 65536

static JavaVM *vm;
static jobject service;
static jmethodID check_connection, check_dns_query, check_http_request, client_hello_parsed,
        dns_resolved, vpn_exit, get_system_service;
static pthread_t worker;
static volatile int running = 0;
static int tun = -1;
static int mtu_size = 1500;
static int sdk_int;

static int be16(const unsigned char *p) { return p[0] << 8 | p[1]; }

static unsigned int be32(const unsigned char *p) {
    return (unsigned int) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3];
}

static void put16(unsigned char *p, unsigned int v) { p[0] = v >> 8; p[1] = v; }

static void put32(unsigned char *p, unsigned int v) { put16(p, v >> 16); put16(p + 2, v); }

/* A Java string of packet text; bytes other than printable ASCII become '?'. */
static jstring text(JNIEnv *env, const unsigned char *s, int len) {
    char buf[2048];
    int i;
    if (len >= (int) sizeof(buf)) len = sizeof(buf) - 1;
    for (i = 0; i < len; i++) buf[i] = s[i] >= 0x20 && s[i] < 0x7f ? (char) s[i] : '?';
    buf[len] = 0;
    return (*env)->NewStringUTF(env, buf);
}

static jstring ip_text(JNIEnv *env, const unsigned char *a) {
    char s[16];
    snprintf(s, sizeof(s), "%u.%u.%u.%u", a[0], a[1], a[2], a[3]);
    return (*env)->NewStringUTF(env, s);
}

static int failed(JNIEnv *env) {
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

static jobject socket_address(JNIEnv *env, const unsigned char *ip, int port) {
    jclass inet = (*env)->FindClass(env, "java/net/InetAddress");
    jclass address = (*env)->FindClass(env, "java/net/InetSocketAddress");
    jbyteArray bytes = (*env)->NewByteArray(env, 4);
    jobject host;
    (*env)->SetByteArrayRegion(env, bytes, 0, 4, (const jbyte *) ip);
    host = (*env)->CallStaticObjectMethod(env, inet,
            (*env)->GetStaticMethodID(env, inet, "getByAddress", "([B)Ljava/net/InetAddress;"), bytes);
    return (*env)->NewObject(env, address,
            (*env)->GetMethodID(env, address, "<init>", "(Ljava/net/InetAddress;I)V"), host, port);
}

/* The uid of the app whose connection (protocol, source -> destination of the packet) it is. */
static int owner_uid(JNIEnv *env, int protocol, const unsigned char *ip, const unsigned char *ports) {
    jint uid = -1;
    jobject cm;
    if (sdk_int < 29 || (*env)->PushLocalFrame(env, 16) != 0) return -1;
    cm = (*env)->CallObjectMethod(env, service, get_system_service, (*env)->NewStringUTF(env, "connectivity"));
    if (!failed(env) && cm != NULL) {
        jmethodID owner = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cm), "getConnectionOwnerUid",
                "(ILjava/net/InetSocketAddress;Ljava/net/InetSocketAddress;)I");
        if (!failed(env)) {
            uid = (*env)->CallIntMethod(env, cm, owner, protocol, socket_address(env, ip + 12, be16(ports)),
                    socket_address(env, ip + 16, be16(ports + 2)));
            if (failed(env)) uid = -1;
        }
    }
    (*env)->PopLocalFrame(env, NULL);
    return uid;
}

static unsigned int sum16(unsigned int sum, const unsigned char *p, int len) {
    for (; len > 1; p += 2, len -= 2) sum += be16(p);
    if (len) sum += p[0] << 8;
    return sum;
}

static unsigned int checksum(unsigned int sum) {
    while (sum >> 16) sum = (sum & 0xffff) + (sum >> 16);
    return ~sum & 0xffff;
}

/* Sends data to the app as the server's side of the TCP connection the packet (ip, tcp) is on. */
static void reply(const unsigned char *ip, const unsigned char *tcp, int seg_len, int flags,
        const unsigned char *data, int len) {
    int max = mtu_size - 40, off = 0;
    unsigned int seq = be32(tcp + 8), ack = be32(tcp + 4) + seg_len + ((tcp[13] & (SYN | FIN)) ? 1 : 0);
    unsigned char *pkt = malloc(mtu_size);
    if (pkt == NULL) return;
    do {
        int n = len - off < max ? len - off : max;
        unsigned char *t = pkt + 20;
        memset(pkt, 0, 40);
        pkt[0] = 0x45;
        put16(pkt + 2, 40 + n);
        put16(pkt + 6, 0x4000);
        pkt[8] = 64;
        pkt[9] = 6;
        memcpy(pkt + 12, ip + 16, 4);
        memcpy(pkt + 16, ip + 12, 4);
        put16(pkt + 10, checksum(sum16(0, pkt, 20)));
        put16(t, be16(tcp + 2));
        put16(t + 2, be16(tcp));
        put32(t + 4, seq + off);
        put32(t + 8, ack);
        t[12] = 5 << 4;
        t[13] = off + n < len ? flags & ~FIN : flags;
        put16(t + 14, 65535);
        memcpy(t + 20, data + off, n);
        put16(t + 16, checksum(sum16(sum16(6 + 20 + n, pkt + 12, 8), t, 20 + n)));
        if (write(tun, pkt, 40 + n) < 0) break;
        off += n;
    } while (off < len);
    free(pkt);
}

/* Method, host and path of an HTTP request; 0 when the data is none. */
static int http_request(const unsigned char *d, int len, const unsigned char **method, int *method_len,
        const unsigned char **host, int *host_len, const unsigned char **path, int *path_len) {
    static const char *methods[] = { "GET", "POST", "HEAD", "PUT", "DELETE", "OPTIONS", "PATCH", NULL };
    const unsigned char *e = d + len, *sp, *l;
    int m;
    for (m = 0; methods[m] != NULL; m++) {
        int n = strlen(methods[m]);
        if (len > n && memcmp(d, methods[m], n) == 0 && d[n] == ' ') break;
    }
    if (methods[m] == NULL) return 0;
    *method = d;
    *method_len = strlen(methods[m]);
    *path = d + *method_len + 1;
    if ((sp = memchr(*path, ' ', e - *path)) == NULL) return 0;
    *path_len = sp - *path;
    for (l = sp; (l = memchr(l, '\n', e - l)) != NULL && ++l < e && *l != '\r' && *l != '\n';) {
        if (e - l > 5 && strncasecmp((const char *) l, "host:", 5) == 0) {
            const unsigned char *v = l + 5, *ve = v;
            while (ve < e && *ve != '\r' && *ve != '\n') ve++;
            while (v < ve && (*v == ' ' || *v == '\t')) v++;
            *host = v;
            *host_len = ve - v;
            return *host_len > 0;
        }
    }
    return 0;
}

/* The server name of a TLS ClientHello; 0 when the data is none or names no server. */
static int client_hello_sni(const unsigned char *d, int len, const unsigned char **name, int *name_len) {
    int end, off = 5 + 4 + 2 + 32; /* record header, handshake header, version, random */
    if (len < off + 1 || d[0] != 0x16 || d[1] != 3 || d[5] != 1) return 0;
    end = 5 + be16(d + 3) < len ? 5 + be16(d + 3) : len;
    off += 1 + d[off]; /* session id */
    if (off + 2 > end) return 0;
    off += 2 + be16(d + off); /* cipher suites */
    if (off + 1 > end) return 0;
    off += 1 + d[off]; /* compression methods */
    if (off + 2 > end) return 0;
    if (off + 2 + be16(d + off) < end) end = off + 2 + be16(d + off);
    for (off += 2; off + 4 <= end; off += 4 + be16(d + off + 2)) {
        int ext_len = be16(d + off + 2);
        if (off + 4 + ext_len > end) return 0;
        /* server_name: list length, then entries of type (0 = host name), length, name */
        if (be16(d + off) == 0 && ext_len >= 5 && d[off + 6] == 0 && 5 + be16(d + off + 7) <= ext_len) {
            *name = d + off + 9;
            *name_len = be16(d + off + 7);
            return 1;
        }
    }
    return 0;
}

/* Reads the (maybe compressed) DNS name at off into out; the offset past it, or -1. */
static int dns_name(const unsigned char *m, int len, int off, char *out, int cap) {
    int end = -1, n = 0, jumps = 0;
    while (off < len) {
        int c = m[off];
        if (c == 0) {
            out[n] = 0;
            return end < 0 ? off + 1 : end;
        }
        if ((c & 0xc0) == 0xc0) {
            if (off + 1 >= len || ++jumps > 16) return -1;
            if (end < 0) end = off + 2;
            off = (c & 0x3f) << 8 | m[off + 1];
            continue;
        }
        if (off + 1 + c > len || n + c + 2 > cap) return -1;
        if (n > 0) out[n++] = '.';
        memcpy(out + n, m + off + 1, c);
        n += c;
        off += 1 + c;
    }
    return -1;
}

static void on_dns(JNIEnv *env, int uid, const unsigned char *m, int len) {
    char asked[256], name[256];
    int i, off, answers;
    if (len < 12 || be16(m + 4) != 1 || (off = dns_name(m, len, 12, asked, sizeof(asked))) < 0) return;
    off += 4; /* type, class */
    if (!(m[2] & 0x80)) {
        (*env)->CallBooleanMethod(env, service, check_dns_query, uid, text(env, (unsigned char *) asked, strlen(asked)));
        failed(env);
        return;
    }
    for (answers = be16(m + 6), i = 0; i < answers && off <= len; i++) {
        int type, rd_len;
        if ((off = dns_name(m, len, off, name, sizeof(name))) < 0 || off + 10 > len) return;
        type = be16(m + off);
        rd_len = be16(m + off + 8);
        off += 10;
        if (off + rd_len > len) return;
        if (type == 1 && rd_len == 4) {
            (*env)->CallVoidMethod(env, service, dns_resolved, text(env, (unsigned char *) asked, strlen(asked)),
                    ip_text(env, m + off));
            failed(env);
        }
        off += rd_len;
    }
}

static void on_tcp(JNIEnv *env, const unsigned char *ip, const unsigned char *tcp, int len) {
    int head = (tcp[12] >> 4) * 4, data_len = len - head, uid, n1, n2, n3;
    const unsigned char *data = tcp + head, *s1, *s2, *s3;
    if (head < 20 || data_len < 0) return;
    if ((tcp[13] & (SYN | ACK)) == SYN) {
        uid = owner_uid(env, 6, ip, tcp);
        if ((*env)->CallBooleanMethod(env, service, check_connection, uid, ip_text(env, ip + 16), be16(tcp + 2), 6)) {
            reply(ip, tcp, data_len, RST | ACK, NULL, 0);
        }
        failed(env);
    } else if (http_request(data, data_len, &s1, &n1, &s2, &n2, &s3, &n3)) {
        jbyteArray page;
        uid = owner_uid(env, 6, ip, tcp);
        /* the app's port tells the connection's socket */
        page = (*env)->CallObjectMethod(env, service, check_http_request, uid, be16(tcp), text(env, s1, n1),
                text(env, s2, n2), text(env, s3, n3), be16(tcp + 2));
        if (!failed(env) && page != NULL) {
            jsize page_len = (*env)->GetArrayLength(env, page);
            jbyte *bytes = (*env)->GetByteArrayElements(env, page, NULL);
            reply(ip, tcp, data_len, ACK | PSH | FIN, (unsigned char *) bytes, page_len);
            (*env)->ReleaseByteArrayElements(env, page, bytes, JNI_ABORT);
        }
    } else if (client_hello_sni(data, data_len, &s1, &n1)) {
        uid = owner_uid(env, 6, ip, tcp);
        (*env)->CallVoidMethod(env, service, client_hello_parsed, uid, text(env, s1, n1), ip_text(env, ip + 16));
        failed(env);
    }
}

static void on_packet(JNIEnv *env, const unsigned char *ip, int len) {
    int head = (ip[0] & 15) * 4;
    const unsigned char *l4 = ip + head;
    if ((ip[0] >> 4) != 4 || head < 20 || len < head + 8 || (be16(ip + 6) & 0x1fff) != 0) return;
    if (ip[9] == 6 && len >= head + 20) {
        on_tcp(env, ip, l4, len - head);
    } else if (ip[9] == 17 && (be16(l4) == 53 || be16(l4 + 2) == 53)) {
        on_dns(env, be16(l4) == 53 ? -1 : owner_uid(env, 17, ip, l4), l4 + 8, len - head - 8);
    }
}

static void *engine(void *arg) {
    JNIEnv *env;
    unsigned char *buf = malloc(BUF_SIZE);
    int have = 0;
    const char *error = NULL;
    (void) arg;
    if (buf == NULL || (*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) {
        free(buf);
        return NULL;
    }
    while (running) {
        struct pollfd p = { tun, POLLIN, 0 };
        int n = poll(&p, 1, 100), done = 0;
        if (n < 0 && errno == EINTR) continue;
        if (n < 0 || (p.revents & (POLLERR | POLLNVAL))) {
            error = "tunnel poll failed";
            break;
        }
        if (n == 0) continue;
        n = read(tun, buf + have, BUF_SIZE - have);
        if (n < 0 && (errno == EINTR || errno == EAGAIN)) continue;
        if (n < 0) {
            error = "tunnel read failed";
            break;
        }
        if (n == 0) {
            /* a tun device never reads 0: a file standing for it has no more packets yet */
            usleep(20000);
            continue;
        }
        /* a read brings one packet from a tun device; from a stream, packets may run on or split */
        for (have += n; have - done >= 4;) {
            int len = be16(buf + done + 2);
            if (len < 20) {
                done = have; /* not a packet: drop what is read */
                break;
            }
            if (have - done < len) break;
            on_packet(env, buf + done, len);
            done += len;
        }
        have -= done;
        memmove(buf, buf + done, have);
    }
    if (error != NULL && running) {
        (*env)->CallVoidMethod(env, service, vpn_exit, (*env)->NewStringUTF(env, error));
        failed(env);
    }
    free(buf);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_pelsavio_trendvpn_core_ContentShieldService_jni_1start(JNIEnv *env, jobject self,
        jint sdk, jint uid, jint tunFd, jint mtu, jint logLevel, jboolean checkTcpOnly, jboolean async) {
    jclass type = (*env)->GetObjectClass(env, self);
    if (running) return;
    (*env)->GetJavaVM(env, &vm);
    check_connection = (*env)->GetMethodID(env, type, "checkConnection", "(ILjava/lang/String;II)Z");
    check_dns_query = (*env)->GetMethodID(env, type, "checkDNSQuery", "(ILjava/lang/String;)Z");
    check_http_request = (*env)->GetMethodID(env, type, "checkHttpRequest",
            "(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)[B");
    client_hello_parsed = (*env)->GetMethodID(env, type, "clientHelloParsed", "(ILjava/lang/String;Ljava/lang/String;)V");
    dns_resolved = (*env)->GetMethodID(env, type, "dnsResolved", "(Ljava/lang/String;Ljava/lang/String;)V");
    vpn_exit = (*env)->GetMethodID(env, type, "vpnExit", "(Ljava/lang/String;)V");
    get_system_service = (*env)->GetMethodID(env, type, "getSystemService", "(Ljava/lang/String;)Ljava/lang/Object;");
    if ((*env)->ExceptionCheck(env)) return;
    service = (*env)->NewGlobalRef(env, self);
    sdk_int = sdk;
    tun = tunFd;
    mtu_size = mtu > 40 ? mtu : 1500;
    running = 1;
    if (pthread_create(&worker, NULL, engine, NULL) != 0) running = 0;
}

JNIEXPORT void JNICALL Java_com_pelsavio_trendvpn_core_ContentShieldService_jni_1stop(JNIEnv *env, jobject self) {
    if (!running) return;
    running = 0;
    pthread_join(worker, NULL);
    (*env)->DeleteGlobalRef(env, service);
    tun = -1;
}
