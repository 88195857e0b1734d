/*
 * Stand-in for Firebase Messaging's push service (no push server here). A message is handed to the service as
 * an Intent: the extra "from" is the sender, every other string extra is a data field; it reaches
 * onMessageReceived. The action "com.google.firebase.MESSAGING_EVENT.deleted" reaches onDeletedMessages.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_DELETED = "com.google.firebase.MESSAGING_EVENT.deleted";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception error) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_DELETED.equals(intent.getAction())) {
            onDeletedMessages();
        } else if (intent != null) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (!"from".equals(key) && value != null) {
                        data.put(key, String.valueOf(value));
                    }
                }
            }
            onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
