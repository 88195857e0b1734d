package com.pelsavio.tmmssuite.supporttool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The support tool's receiver: the app's requests to collect, stop or send logs are handed to the
 * BackendService; the service's results ("CALLBACK_BUNDLE_KEY", with the result code as what) go
 * to the screen that set its handler.
 */
public class LogCollectionCallbackReceiver extends BroadcastReceiver {
    private static Handler callbackHandler = null;

    public static synchronized void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.startsWith("com.pelsavio.tmmssuite.supporttool.") && action.endsWith("_TASK")) {
            Intent service = new Intent(intent);
            service.setClassName(context, "com.pelsavio.tmmssuite.supporttool.service.BackendService");
            context.startService(service);
            return;
        }
        Bundle bundle = intent.getBundleExtra("CALLBACK_BUNDLE_KEY");
        synchronized (LogCollectionCallbackReceiver.class) {
            if (bundle != null && callbackHandler != null) {
                Message msg = callbackHandler.obtainMessage(bundle.getInt("CALLBACK_BUNDLE_WHAT_KEY"));
                msg.setData(bundle);
                callbackHandler.sendMessage(msg);
            }
        }
    }
}
