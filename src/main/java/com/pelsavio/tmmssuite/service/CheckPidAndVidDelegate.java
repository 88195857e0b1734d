/*
 * Execution delegate that records the PID and referral VID before a job runs and compares them
 * afterwards. beforeExcution must run first, because afterExcution compares against the values it
 * stored. When ServiceUtil reports a change, onPidOrVidChange receives the new values and a flag
 * saying whether the PID itself changed.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.ReferralParams;

public class CheckPidAndVidDelegate implements HTTPPostJob.ExcutionDelegate {
    
    public final static String TAG = ServiceConfig.makeLogTag(CheckPidAndVidDelegate.class);
    
    private String originalPid = null;
    private String originalVid = null;
    
    private Context context;
    
    public CheckPidAndVidDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void afterExcution() {
        NetworkJobManager nm = NetworkJobManager.getInstance(this.context);
        String currentPid = nm.pid();
        String currentVid = ReferralParams.getVid(this.context);
        // If beforeExcution has not run, both stored values are still null.
        if (ServiceUtil.pidOrVidChange(this.originalPid, this.originalVid, currentPid, currentVid))
        {
            Logger.debug(TAG, "PID or VID update: " + this.originalPid + " " + this.originalVid + " " + currentPid + " " + currentVid);
            ServiceUtil.onPidOrVidChange(currentPid, currentVid, nm, this.context, ServiceUtil.pidChange(this.originalPid, currentPid));
        }
    }

    @Override
    public void beforeExcution() {
        NetworkJobManager nm = NetworkJobManager.getInstance(this.context);
        this.originalPid = nm.pid();
        this.originalVid = ReferralParams.getVid(this.context);
    }

}
