/*
 * Keeps an in-memory copy of the call block list and answers questions about it and about whether
 * call blocking is supported. reloadBlacklist fills the cached list on a background thread from
 * AntiSpamProvider.BLACKLIST_URI, while hasEntries and countEntries query the provider directly
 * instead of the cache. The cache and dumpBlacklist share one lock, so a dump waits for a reload
 * that is in progress. All provider queries and isCallBlockSupported need a Context stored in
 * ActionRunner under AppKeys.appContextKey.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import com.pelsavio.tmmssuite.antispam.preference.AntiSpamPreferences;
import com.pelsavio.tmmssuite.antispam.data.BlacklistEntry;
import com.pelsavio.tmmssuite.antispam.provider.AntiSpamProvider;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.ArrayList;

public class BlacklistManager {
    private static AntiSpamPreferences settings = AntiSpamPreferences.getInstance();
    /**
     * Guarded by lock and rebuilt from scratch on each reload.
     */
    private static ArrayList<BlacklistEntry> blacklist = new ArrayList<BlacklistEntry>();
    private static final Object lock = new Object();

    public static String dumpBlacklist() {
        synchronized (lock) {
            return blacklist.toString();
        }
    }

    public static void cancelBlockNotice(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notice id 20001 differs from the 20002 that CallBlockNotifier uses, so the two notices
        // are cancelled separately.
        notificationManager.cancel(20001);
    }

    private static BlacklistEntry readEntry(Cursor cur) {
        // Columns are looked up by name, so the cursor's projection must include UserNumber and
        // UserName.
        return cur == null ? null : new BlacklistEntry(cur.getString(cur.getColumnIndex("UserNumber")), cur.getString(cur.getColumnIndex("UserName")));
    }

    public static boolean isBlacklistEnabled() {
        // Only a blockPhoneType value of 1 counts as enabled; any other value returns false.
        return settings.get(AntiSpamPreferences.blockPhoneType) == 1;
    }

    /**
     * Check if there are records in blacklist table.
     */
    public static boolean hasEntries() {
        boolean result = false;
            // Only _id is projected because only the row count is used; a null cursor is logged
            // and reported as no entries.
            Cursor cur = getResolver().query(AntiSpamProvider.BLACKLIST_URI, new String[] {"_id"}, null, null, null);
        if (cur != null) {
            result = cur.getCount() > 0;
            cur.close();
        } else {
            Logger.error("query item count in call black list fails");
        }
        return result;
    }

    public static int countEntries() {
        int result = 0;
        // Returns 0 both for an empty table and for a failed query, so callers cannot tell the two
        // apart.
        Cursor cur = getResolver().query(AntiSpamProvider.BLACKLIST_URI, new String[] {"_id"}, null, null, null);
        if (cur != null) {
            result = cur.getCount();
            cur.close();
        } else {
            Logger.error("query item count in call black list fails");
        }
        return result;
    }

    /**
     * Needs a Context stored under AppKeys.appContextKey in ActionRunner before any query runs.
     */
    protected static ContentResolver getResolver() {
        return ((Context)ActionRunner.getValue(AppKeys.appContextKey)).getContentResolver();
    }

    /**
     * check if filter feature is on
     */
    public static boolean isSpamFilterOn() {
        return settings.get(AntiSpamPreferences.antiAnnoyPhone);
    }

    /**
     * fetch blacklist from database
     */
    public static void reloadBlacklist() {
        // The query runs on a new thread, so the cache is not yet updated when this method
        // returns, and a caller that reads it at once may see old or partial data.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // The cache is cleared before querying, so if the cursor is null it stays
                    // empty rather than keeping the old entries.
                    blacklist.clear();
                    Cursor cur = getResolver().query(
                            AntiSpamProvider.BLACKLIST_URI,
                        new String[]{"_id",
                                "UserName",
                                "UserNumber"},
                        null, null, null);

                    if (cur != null) {
                        // moveToFirst returns false for an empty table; otherwise the do/while
                        // adds one entry per row.
                        if (cur.moveToFirst()) {
                            do {
                                BlacklistEntry entry = readEntry(cur);
                                blacklist.add(entry);
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }
                }
            }
        });
        t.start();
    }

    /** Call blocking needs a phone. */
    public static boolean isCallBlockSupported() {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        // Both conditions are needed: the device has telephony, and the callBlockIncompatible
        // preference is off.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && !settings.get(AntiSpamPreferences.callBlockIncompatible);
    }

    /** Up to Android 9 incoming calls are still checked here on the device, against the block list. */
    public static boolean shouldCheckLocally() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /** From Android 10 on, an app can no longer end a call: call blocking is not available. */
    public static boolean isMopeUser() {
        // This and shouldCheckLocally split SDK levels at Q, so exactly one of them is true on any
        // device.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
