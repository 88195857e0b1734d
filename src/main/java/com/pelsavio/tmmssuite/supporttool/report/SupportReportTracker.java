package com.pelsavio.tmmssuite.supporttool.report;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Records the steps of the "report a problem" flow (for example 103: the user cancelled sending
 * the logs). The analytics service it reports to is not rebuilt: each event is written to the log.
 */
public class SupportReportTracker {
    private final Context context;

    public SupportReportTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public void trackEvent(int eventId) {
        Logger.debug("TMMS.SupportReportTracker", context.getPackageName() + " support report event " + eventId);
    }
}
