/*
 * Stand-in for the absent trendvpn packet engine (libtrendvpn.so) behind ContentShieldService's
 * jni_start/jni_stop. The real engine parses the tunnel's IP packets and asks the service about
 * each connection; this one only runs a thread that drains the tun fd until jni_stop, so the
 * service can start and stop. It checks and blocks nothing.
 */
#include <jni.h>
#include <poll.h>
#include <pthread.h>
#include <unistd.h>

static pthread_t worker;
static volatile int running = 0;
static int tun = -1;
static int mtu_size = 1500;

static void *drain(void *arg) {
    char buf[65536];
    (void) arg;
    while (running) {
        struct pollfd p = { tun, POLLIN, 0 };
        int n = poll(&p, 1, 100);
        if (n > 0 && (p.revents & POLLIN)) {
            if (read(tun, buf, mtu_size < (int) sizeof(buf) ? mtu_size : (int) sizeof(buf)) <= 0) break;
        } else if (n < 0 || (p.revents & (POLLERR | POLLHUP | POLLNVAL))) {
            break;
        }
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_com_pelsavio_trendvpn_core_ContentShieldService_jni_1start(JNIEnv *env, jobject self,
        jint sdk, jint uid, jint tunFd, jint mtu, jint logLevel, jboolean checkTcpOnly, jboolean async) {
    if (running) return;
    tun = tunFd;
    mtu_size = mtu > 0 ? mtu : 1500;
    running = 1;
    if (pthread_create(&worker, NULL, drain, NULL) != 0) running = 0;
}

JNIEXPORT void JNICALL Java_com_pelsavio_trendvpn_core_ContentShieldService_jni_1stop(JNIEnv *env, jobject self) {
    if (!running) return;
    running = 0;
    pthread_join(worker, NULL);
    tun = -1;
}
