/*
 * Stand-in for the absent feedback engine library libtmfbeng.so, which FeedbackEngine loads before
 * its JNI bridge. The whole stand-in engine lives in tmfbeng-jni.c (the two libraries are built
 * apart and do not link to each other); nothing calls into this library, so it holds nothing.
 */
