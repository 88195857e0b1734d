/*
 * Runs token registration on the IntentService worker thread on versions before Android O,
 * delegating to RegistrationAgent.onHandleIntent.
 */
package com.pelsavio.tmmssuite.service.fcm;

import android.app.IntentService;
import android.content.Intent;

public class RegistrationService extends IntentService {
    private static final String TAG = "RegistrationService";

    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RegistrationAgent.onHandleIntent(this);
    }
}
