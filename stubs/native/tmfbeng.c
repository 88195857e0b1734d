/*
 * Stand-in for the absent feedback engine library libtmfbeng.so, which FeedbackEngine loads before
 * its JNI bridge. The whole stand-in engine lives in tmfbeng-jni.c (the two libraries are built
 * apart and do not link to each other); this library only answers its version.
 */
const char *tmfbeng_version(void) {
    return "stand-in 1.0";
}
