package com.pelsavio.optimizer.phoneonly;

import android.content.Context;

import com.pelsavio.optimizer.policy.core.TaskScheduler;

/**
 * Class responsible for scheduling manage of all changing state of features under controls of phone only mode.
 */
public class PhoneOnlyController extends TaskScheduler {

    /**
     * Passed to every status built by createResult, so each new result clears and then mirrors the
     * same stored preferences.
     */
    private final PhoneOnlyPrefs prefs;
    private Context appContext;

    public PhoneOnlyController(Context context, PhoneOnlyPrefs prefs) {
        super(context);
        this.appContext = context;
        this.prefs = prefs;
    }

    @Override
    protected void createResult() {
        // Called by the scheduler base class; each call builds a fresh status, which resets all
        // seven stored phone-only flags to false.
        result = new PhoneOnlyStatus(prefs);
    }
}
