package com.pelsavio.tmmssuite.tracker;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.SelfLockChecker;

/**
 * Base of the app's action-bar screens: keeps whether the screen runs and is in front, and the
 * self-protection settings (the app lock over the app's own screens) that its SelfLockChecker reads.
 */
public class TrackedActivity extends SherlockFragmentActivity {
    private boolean running = false;
    private boolean foreground = false;
    private boolean portraitOnly = false;

    private SelfLockChecker selfLockChecker = null;
    private boolean selfProtectionLazy = false;
    private boolean selfProtectionCheckCfg = true;
    private boolean selfProtectionCheckExtra = false;
    private String selfProtectionSource = null;
    private boolean selfProtectionDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, false);
    }

    /**
     * The flag keeps the screen in portrait, so it is never rebuilt by a rotation.
     */
    protected void onCreate(Bundle savedInstanceState, boolean portraitOnly) {
        this.portraitOnly = portraitOnly;
        if (portraitOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        running = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After the fragments resumed (a signed-out user's app lock is off by then). A lazy screen
        // runs the check itself when it is ready.
        if (selfProtectionSource != null && !selfProtectionDisabled && !selfProtectionLazy) {
            getSelfLockChecker().checkLock();
        }
    }

    @Override
    protected void onPause() {
        foreground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        running = false;
        super.onStop();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isPortaitOnly() {
        return portraitOnly;
    }

    public SelfLockChecker getSelfLockChecker() {
        if (selfLockChecker == null) {
            selfLockChecker = new SelfLockChecker(this);
        }
        return selfLockChecker;
    }

    public void setSelfProtectionLazy(boolean lazy) {
        selfProtectionLazy = lazy;
    }

    public void setSelfProtectionCheckCfg(boolean checkCfg) {
        selfProtectionCheckCfg = checkCfg;
    }

    public boolean isSelfProtectionCheckCfg() {
        return selfProtectionCheckCfg;
    }

    public void setSelfProtectionCheckExtra(boolean checkExtra) {
        selfProtectionCheckExtra = checkExtra;
    }

    public boolean isSelfProtectionCheckExtra() {
        return selfProtectionCheckExtra;
    }

    public void setSelfProtectionSource(String source) {
        selfProtectionSource = source;
    }

    public String getSelfProtectionSource() {
        return selfProtectionSource;
    }

    /**
     * Turns the self-protection check off while this screen lives.
     */
    public void disableSelfProtectionTemp() {
        selfProtectionDisabled = true;
    }
}
