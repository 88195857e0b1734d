/*
 * Reacts to a refreshed push token by starting registration through RegistrationAgent.start; an
 * exception from starting it is logged rather than thrown out of the callback.
 */
package com.pelsavio.tmmssuite.service.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class InstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        try {
            Logger.info("GCM InstanceIDService onTokenRefresh");
            RegistrationAgent.start(this);
        } catch (Exception e) {
            Logger.error("GCM Failed for onTokenRefresh: " + e.getMessage());
        }
    }
}
