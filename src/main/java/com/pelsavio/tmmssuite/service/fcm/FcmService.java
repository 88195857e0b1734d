/*
 * Relays incoming push messages to the app's network service. onMessageReceived copies each data
 * entry into a Bundle of string extras, wraps it in an Intent with the legacy receive action, and
 * passes it to NetworkCommunicationService.runIntentInService. The send, send-error and
 * deleted-message callbacks only log.
 */
package com.pelsavio.tmmssuite.service.fcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map data = remoteMessage.getData();
        Logger.debug("GCM onMessageReceived, from: " + from + ", data: " + data.toString());

        final Bundle bundle = new Bundle();
        // The payload map is raw-typed, so it is cast to string keys and values here; an empty
        // payload still produces an intent, with no extras.
        for (Map.Entry<String, String> pair : ((Map<String, String>) data).entrySet()) {
            bundle.putString((String) pair.getKey(), (String) pair.getValue());
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtras(bundle);
        NetworkCommunicationService.runIntentInService(this, intent);
    }

    @Override
    public void onSendError(String msgId, Exception error) {
        Logger.debug("GCM onSendError: " + msgId + ", error: " + error);
    }

    @Override
    public void onMessageSent(String msgId) {
        Logger.debug("GCM onMessageSent: " + msgId);
    }

    @Override
    public void onDeletedMessages() {
        Logger.debug("GCM onDeletedMessages");
    }
}
