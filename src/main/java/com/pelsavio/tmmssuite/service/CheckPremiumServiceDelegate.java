/*
 * Execution delegate that records whether the LDP premium service is active before a job.
 * Afterwards it calls ServiceUtil.onPremiumServiceStatusChange once if the flag changed in either
 * direction. It relies on beforeExcution running first; otherwise the comparison uses the default
 * false, so an active service counts as a change.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Check the change of the premium service status
 * 
 */
public class CheckPremiumServiceDelegate implements HTTPPostJob.ExcutionDelegate {

    public final static String TAG = ServiceConfig
            .makeLogTag(CheckPremiumServiceDelegate.class);

    private boolean originalPremiumServiceStatus = false;

    private Context context;

    public CheckPremiumServiceDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void afterExcution() {
        NetworkJobManager nm = NetworkJobManager.getInstance(this.context);

        boolean currentPremiumServiceStatus = nm.isHaveLDPPremiumService();
        if (currentPremiumServiceStatus != this.originalPremiumServiceStatus) {
            Logger.debug(TAG, "Premium service status update from : "
                    + originalPremiumServiceStatus + " to "
                    + currentPremiumServiceStatus);
            ServiceUtil.onPremiumServiceStatusChange(this.context);
        }
    }

    @Override
    public void beforeExcution() {
        NetworkJobManager nm = NetworkJobManager.getInstance(this.context);
        this.originalPremiumServiceStatus = nm.isHaveLDPPremiumService();
    }

}
