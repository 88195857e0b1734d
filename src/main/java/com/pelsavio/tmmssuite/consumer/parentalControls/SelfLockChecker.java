package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * The app lock over this app's own protected screens (parental controls, lost device
 * protection). Each screen names itself by a source ("com.pelsavio.tmms.pc", ...), which stands in
 * for a package name in the lock view. Once unlocked, a source stays open until the screen goes
 * off (resetAuthenticated).
 */
public class SelfLockChecker {
    public static final String SOURCE_PARENTAL_CONTROLS = "com.pelsavio.tmms.pc";
    public static final String SOURCE_LOST_DEVICE_PROTECTION = "com.pelsavio.tmms.ldp";

    private static final Set<String> authenticated = new HashSet<String>();

    private final TrackedActivity activity;
    private AppLockScreenView.LockEventListener lockListener = null;
    private AppLockScreenView lockView = null;

    public SelfLockChecker(TrackedActivity activity) {
        this.activity = activity;
    }

    public static boolean isProtectedPackage(String packageName) {
        return SOURCE_PARENTAL_CONTROLS.equals(packageName) || SOURCE_LOST_DEVICE_PROTECTION.equals(packageName);
    }

    /** Shows the protected screen's own title and icon in the lock view. */
    public static void applyFeatureView(String packageName, TextView title, ImageView icon) {
        if (SOURCE_PARENTAL_CONTROLS.equals(packageName)) {
            title.setText(R.string.parental_controls);
            icon.setImageResource(R.drawable.ico_feature_parental_control);
        } else if (SOURCE_LOST_DEVICE_PROTECTION.equals(packageName)) {
            title.setText(R.string.antitheft_title);
            icon.setImageResource(R.drawable.ico_feature_threat_ldp);
        }
    }

    public static synchronized void resetAuthenticated() {
        authenticated.clear();
    }

    private static synchronized boolean isAuthenticated(String source) {
        return authenticated.contains(source);
    }

    /**
     * The app lock is on and has a secret to ask for: the account password (type 0) or a stored
     * pattern or PIN. With the screen's config check, this app must also be in the locked list.
     */
    public boolean hasLockPassword() {
        if (!AppPrefs.isAppLockSwitchEnableState()) {
            return false;
        }
        if (AppPrefs.getAppLockPasswordType() != 0 && TextUtils.isEmpty(AppPrefs.getAppLockPasswordValue())) {
            return false;
        }
        return !activity.isSelfProtectionCheckCfg() || activity.getSharedPreferences("SHAREDPREFS_APP_LOCKED", 0)
                .contains(activity.getPackageName());
    }

    /** True while a lock view is already up, so the screen does not ask again on resume. */
    public boolean isLazyCheck() {
        return lockView != null;
    }

    public void setLockListener(AppLockScreenView.LockEventListener listener) {
        lockListener = listener;
    }

    /** Covers the screen with the lock view unless its source is unlocked already. */
    public void checkLock() {
        final String source = activity.getSelfProtectionSource();
        if (source == null || lockView != null || isAuthenticated(source) || !hasLockPassword()) {
            return;
        }
        lockView = new AppLockScreenView();
        lockView.init(source, new AppLockScreenView.LockEventListener() {
            @Override
            public void onLockEvent(String packageName, int event) {
                if (lockListener != null) {
                    lockListener.onLockEvent(packageName, event);
                } else {
                    SelfLockChecker.this.onLockEvent(packageName, event);
                }
            }

            @Override
            public void onUnlockResult(String packageName, boolean result) {
                if (lockListener != null) {
                    lockListener.onUnlockResult(packageName, result);
                } else {
                    SelfLockChecker.this.onUnlockResult(packageName, result);
                }
            }
        });
        lockView.lock();
    }

    public void onUnlockResult(String packageName, boolean result) {
        synchronized (SelfLockChecker.class) {
            authenticated.add(packageName);
        }
        lockView = null;
    }

    /** The lock was left without unlocking (back, home, recent apps, forgot password): the screen closes. */
    public void onLockEvent(String packageName, int event) {
        lockView = null;
        activity.finish();
    }
}
