/*
 * Static Java binding to the native feedback libraries: loading the class loads both libraries,
 * the native methods drive the engine's lifecycle and data transfer and return success flags, and
 * one static listener receives send-completion codes through sendFinishCallback.
 */
package com.pelsavio.mpa.feedback;

class FeedbackEngine {

	private static SendFinishListener sendFinishListener;

	static {
		// Loaded in this order when the class is first used; a missing library makes class
		// initialisation fail with UnsatisfiedLinkError.
		System.loadLibrary("tmfbeng");
		System.loadLibrary("tmfbeng-jni");
	}

	private FeedbackEngine() {

	}

	/**
	 * Only one listener is kept; a later call replaces it and null turns notification off.
	 */
	public static void setSendFinishCallback(SendFinishListener listener) {
		sendFinishListener = listener;
	}

	public static void sendFinishCallback(int errorCode) {
		if (sendFinishListener != null) {
			sendFinishListener.onSendFinished(errorCode);
		}
	}

	public static native boolean init();

	public static native boolean setProxy(int type, String host, int port,
			String user, String pwd);

	public static native boolean initCtx(String clientId, String clientKey,
			String clientName, String clientSecret, int workingDays,
			int hour, int minute, int second, boolean enableConnStateCallback);

	public static native boolean addDataBlob(byte[] data, int dataLen,
			boolean encryped);

	public static native boolean startEng(String productGuid,
			String productVersion, String certPath, String serverUrl);

	public static native boolean stopEng();

	public static native boolean deinit();

	public static native boolean sendData();

	public static native String genGUID();

	public static native boolean enableLog(boolean enable);

	public interface SendFinishListener {
		void onSendFinished(int errorCode);
	}
}
