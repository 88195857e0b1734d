/*
 * Registers the device's push token with the app's network service and subscribes the device to
 * push topics. start only queues the work. RegistrationJobService or RegistrationService then call
 * onHandleIntent on a worker thread, which reads the current token, hands it over in a
 * REGISTRATION intent and subscribes to every topic in TOPICS. Failures go out with the same
 * intent action, carrying an error extra in place of the token.
 */
package com.pelsavio.tmmssuite.service.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;

import java.io.IOException;

public class RegistrationAgent {
    private static final String TAG = "RegistrationAgent";
    /**
     * Topics subscribed on every registration run; a name added here is subscribed on the next
     * run.
     */
    private static final String[] TOPICS = {"global"};

    public static void onHandleIntent(Context context) {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "GCM Registration Token: " + token);

            // The token is sent before subscribing, so if a subscription throws, the network
            // service gets the registration intent followed by an error intent.
            sendRegistrationToServer(context, token);

            // Subscribe to topic channels
            subscribeTopics(context);
        } catch (Exception e) {
            Log.w(TAG, "GCM failed to complete token refresh: ", e);
            sendErrorToServer(context, e.getMessage());
        }
    }

    private static void sendErrorToServer(Context context, String error) {
        Log.d(TAG, "GCM sendErrorToServer: " + error);
        final Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.putExtra("error", error);
        NetworkCommunicationService.runIntentInService(context, intent);
    }

    private static void sendRegistrationToServer(Context context, String token) {
        Log.d(TAG, "GCM sendRegistrationToServer, token: " + token);
        final Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.putExtra("registration_id", token);
        NetworkCommunicationService.runIntentInService(context, intent);
    }

    public static void start(Context context) {
        Log.i(TAG, "GCM start RegistrationService");
        try {
            // From Android O a background service start can be refused, so the job-based service
            // is used there instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                RegistrationJobService.enqueueWork(context);
            } else {
                context.startService(new Intent(context, RegistrationService.class));
            }
        } catch (Exception e) {
            Log.e(TAG, "GCM failed to start RegistrationService");
            e.printStackTrace();
        }
    }

    /**
     * Subscribe to any topics of interest, as defined by the TOPICS constant.
     */
    private static void subscribeTopics(Context context) throws IOException {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }
}
