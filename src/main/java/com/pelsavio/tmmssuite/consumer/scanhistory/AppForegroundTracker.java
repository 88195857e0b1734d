/*
 * Tracks whether any activity of the app is showing by listening to activity lifecycle callbacks
 * and tells registered listeners when the app moves between foreground and background. Only resume
 * and pause are handled: a resume marks the app foreground at once, while a pause schedules a
 * check 500 ms later that reports background only if no resume arrived in between. This delay
 * keeps a switch from one activity to another, which pauses the old one before resuming the new
 * one, from being seen as going to the background. The shared flags and the pending runnable are
 * touched from the lifecycle callbacks and from the handler's queued check.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = LogTags.makeTag(AppForegroundTracker.class);

    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }

    /**
     * Stays null until init is called, so getInstance returns null before then.
     */
    private static AppForegroundTracker instance = null;

    /**
     * Copy-on-write so iterating while notifying cannot fail if a listener is added or removed
     * during the loop.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();
    private boolean inForeground = false;
    /**
     * Starts true so that the first resume is what sets it false.
     */
    private boolean paused = true;

    /**
     * Bound to the Looper of the thread that constructs the tracker, so init must run on a thread
     * that has one, usually the main thread.
     */
    private Handler handler = new Handler();
    private Runnable pendingBackgroundCheck;

    private AppForegroundTracker() {
    }

    public static AppForegroundTracker getInstance() {
        return instance;
    }

    /**
     * Idempotent: later calls neither create a new tracker nor register the callbacks twice.
     */
    public static void init(Application app) {
        if (instance == null) {
            instance = new AppForegroundTracker();
            app.registerActivityLifecycleCallbacks(instance);
        }
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean isInBackground() {
        return !isInForeground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        // Removes any earlier pending check so that only one delayed background check is ever
        // queued.
        if (pendingBackgroundCheck != null) {
            handler.removeCallbacks(pendingBackgroundCheck);
        }
        // Example: activity A pauses at 0 ms and the check is queued for 500 ms; activity B
        // resumes at 100 ms, which sets paused false and removes the check, so no background event
        // fires.
        handler.postDelayed(pendingBackgroundCheck = new Runnable() {
            @Override
            public void run() {
                // Both must hold: inForeground avoids a second background event, and paused
                // confirms that no resume came after this pause.
                if (inForeground && paused) {
                    inForeground = false;
                    Logger.info(TAG, "went background");

                    for (ForegroundListener listener : listeners) {
                        // Each listener is called in its own try so one failing listener does not
                        // stop the rest from being told.
                        try {
                            listener.onBackground();
                        } catch (Exception e) {
                            Logger.error(TAG,"Listener threw exception!", e);
                        }
                    }
                } else {
                    Logger.info(TAG,"still foreground");
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Read before inForeground is set, so listeners hear onForeground only on the transition
        // from background and not on every resume.
        boolean wasBackground = !inForeground;
        inForeground = true;

        // Cancels a background check queued by the preceding pause, since the app is visible
        // again.
        if (pendingBackgroundCheck != null)
            handler.removeCallbacks(pendingBackgroundCheck);

        if (wasBackground) {
            Logger.info(TAG,"went foreground");
            for (ForegroundListener listener : listeners) {
                try {
                    listener.onForeground();
                } catch (Exception e) {
                    Logger.error(TAG,"Listener threw exception!", e);
                }
            }
        } else {
            Logger.info(TAG,"still foreground");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
