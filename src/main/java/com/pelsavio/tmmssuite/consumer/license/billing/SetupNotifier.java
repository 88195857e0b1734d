package com.pelsavio.tmmssuite.consumer.license.billing;

import android.os.Handler;

public class SetupNotifier {
    private static Handler handler;

    public synchronized static void clearHandler() {
        handler = null;
    }

    public synchronized static void setHandler(Handler h) {
        handler = h;
    }

    public static void notifyDisposed() {
        if (handler != null) {
            handler.obtainMessage(10222).sendToTarget();
        }
    }

    public static void notifySetupFailed() {
        if (handler != null) {
            handler.obtainMessage(10333).sendToTarget();
        }
    }

    public static void notifyBillingUnavailable() {
        if (handler != null) {
            handler.obtainMessage(10111).sendToTarget();
        }
    }

    public static void notifySetupSucceeded() {
        if (handler != null) {
            handler.obtainMessage(10000).sendToTarget();
        }
    }
}
