/*
 * Network job that starts push registration through RegistrationAgent with the service's
 * application context. The call is synchronized on the class, so concurrent instances never enter
 * RegistrationAgent.start at the same time.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.service.fcm.RegistrationAgent;

public class C2DMRegistrationJob extends NetworkBaseJob {
    
    private String senderID;
    
    public C2DMRegistrationJob(Boolean retryWhenPossible, Boolean cancelAble, Boolean keepAsPendingTask, String senderID, String jobID) {
        super("com.pelsavio.tmmssuite.start.C2DMRegistrationJob", "com.pelsavio.tmmssuite.C2DMRegistrationJob.succ", "com.pelsavio.tmmssuite.C2DMRegistrationJob.erro", retryWhenPossible, cancelAble, keepAsPendingTask, jobID);
        this.senderID = senderID;
    }

    @Override
    protected void execute() {
        synchronized (C2DMRegistrationJob.class) {
            RegistrationAgent.start(serviceDelegate.getApplicationContext());
        }
    }
}
