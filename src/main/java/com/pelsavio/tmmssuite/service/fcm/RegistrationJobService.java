/*
 * Runs token registration as queued work on Android O and later, calling
 * RegistrationAgent.onHandleIntent from the work thread.
 */
package com.pelsavio.tmmssuite.service.fcm;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

public class RegistrationJobService extends JobIntentService {
    /**
     * JobIntentService needs the same job ID on every enqueue for this class.
     */
    private static final int JOB_ID = 10351;

    public static void enqueueWork(Context context) {
        enqueueWork(context, RegistrationJobService.class, JOB_ID, new Intent());
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        RegistrationAgent.onHandleIntent(this);
    }
}
