/*
 * Runs a process-cleaning pass behind an animated progress screen, then shows the freed-memory
 * result. Callers use start, which stores the target Handler and the ProcessItem list in statics
 * before launching. onResume hands that list and a CleanHandler to a KillProcessThread when
 * needsStart is set. CleanHandler forwards every message to the caller's handler, then updates the
 * screen. Message 401 shows the item being cleaned, 402 adds a freed size and count, and 500 stops
 * the animation and shows the totals. onSaveInstanceState and onCreate together decide whether a
 * recreated activity starts cleaning again.
 */
package com.pelsavio.optimizer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.List;

public class BoastActivity extends TrackedActivity
{
    private CleanHandler messageHandler;
    private BoastLayout boastView;
    private MemoryResultView resultPresenter;
    private KillProcessThread cleanTask = null;

    private static Handler forwardHandler = null;
    private static List<ProcessItem> boastItems = null;
    
    /**
     * Running totals built from 402 messages and shown when message 500 arrives.
     */
    private long totalSize = 0;
    private int cleanedCount = 0;
    /**
     * Set in onCreate and consumed once in onResume, so the clean starts at most once per
     * instance.
     */
    private boolean needsStart = false;

    /**
     * The handler and list are kept in statics because they are not passed in the Intent.
     * onDestroy clears them, unless the activity is being recreated for a configuration change.
     */
    public static void start(Context ctx, Handler proxy, List<ProcessItem> items)
    {
        forwardHandler = proxy;
        boastItems = items;

        Intent intent = new Intent(ctx, BoastActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Used while cleaning. It adds DISPLAY_SHOW_CUSTOM to the existing options with a bitwise OR,
     * hides home and up, and clears the title.
     */
    private void setupBusyActionBar()
    {
        ActionBar bar = getSupportActionBar();
        int displayOptions = bar.getDisplayOptions();

        // actionbar initialization
        displayOptions |= ActionBar.DISPLAY_SHOW_CUSTOM;
        bar.setDisplayOptions(displayOptions);

        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setTitle(null);
    }

    /**
     * Applied when message 500 arrives: shows the up arrow and the optimization title.
     */
    private void setupDoneActionBar()
    {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setTitle(R.string.optimization);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.optimizer.ui.BoastActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optimizer_boast);
        setupBusyActionBar();

        messageHandler = new CleanHandler();
        boastView = new BoastLayout(this);
        resultPresenter = new MemoryResultView(this);

        // the cleaning thread is started only when the activity is portrait only,
        // is created for the first time or is recreated while it was cleaning
        needsStart = isPortaitOnly() || (savedInstanceState == null) || savedInstanceState.getBoolean("cleaning");

        // The cancel button stays hidden until the first 401 message makes it visible. By then
        // onResume has already assigned cleanTask, which the cancel listener uses.
        boastView.setCancelVisible(View.INVISIBLE);
        boastView.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.error("BoastActivity", "click cancel");
                cleanTask.cancel();
            }
        });
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // The statics are kept across configuration changes so the recreated instance can pass the
        // same list to its new thread.
        boastView.stopAnimations();
        if (!isChangingConfigurations()) {
            forwardHandler = null;
            boastItems = null;
        }
        // A thread that is still running is cancelled here whether or not the activity is being
        // recreated.
        if(null != cleanTask){
            cleanTask.cancel();
        }
        
        // When the result view is not frozen, the shortcut tip is shown at most once, guarded by
        // the AppPrefs flag.
        if(!resultPresenter.isFrozen()){
            if(!AppPrefs.isSystemTunerShortcutTipAutoShown()){
                AppPrefs.setSystemTunerShortcutTipAutoShown(true);
                ShortcutTipActivity.start(this);
            }
        }
        // Drops queued messages so none reach the views after teardown.
        if(null != messageHandler){
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        resultPresenter.release();
    }

    @Override
    public void onResume() {
    	AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.optimizer.ui.BoastActivity");
        super.onResume();
        // needsStart is cleared first, so a later onResume, for example after returning from
        // another screen, does not start a second thread.
        if(needsStart){
            needsStart = false;
            cleanTask = KillProcessThread.createFromContext((Context)this, boastItems, (Handler)messageHandler);
            cleanTask.start();
            boastView.startBoast(100);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onDestroy cancels a running clean, so the recreated activity starts it again
        outState.putBoolean("cleaning", cleanTask != null && cleanTask.isAlive());
    }

    @Override
    public void onStart() {
    	AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.optimizer.ui.BoastActivity");
        super.onStart();    
    }
    
    /**
     * Bound to the main looper because it is constructed in onCreate, so its view updates run on
     * the UI thread.
     */
    @SuppressLint("HandlerLeak")
	private class CleanHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            try{ // forwards message to its real destination
                // dispatchMessage runs the caller's handler synchronously with the same Message.
                // An exception there is printed and does not stop the local update below.
                if(null != forwardHandler)forwardHandler.dispatchMessage(msg);
            }catch(Exception e){
                e.printStackTrace();
            }
            
            switch(msg.what)
            {
                case 401: // an app is being cleaned
                    boastView.setCancelVisible(View.VISIBLE);
                    ProcessItem item = (ProcessItem)msg.obj;
                    Logger.debug("BoastActivity", "cleaning " + item);                    
                    boastView.setPackageText(item.toString());
                    break;
        
                case 402: // an app was cleaned, obj holds the freed size
                    long sizeCleaned = ((Long)msg.obj).longValue();
                    // For example, two 402 messages carrying 1000 and 500 leave totalSize at 1500
                    // and cleanedCount at 2.
                    totalSize += sizeCleaned;
                    ++cleanedCount;
                    break;
        
                case 500:{ // cleaning complete
                    boastView.stopAnimations();
                    boastView.reset();
                    setupDoneActionBar();
                    resultPresenter.show(totalSize, cleanedCount, true);
                    break;
                }
            }
        }
    }
}
