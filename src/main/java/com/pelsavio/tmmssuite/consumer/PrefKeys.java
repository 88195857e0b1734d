/*
 * Package-private preference keys with their defaults: two LongPreference values starting at 0L
 * and three BooleanPreference flags starting at false, each stored under the fixed name passed to
 * its constructor.
 */
package com.pelsavio.tmmssuite.consumer;

import com.pelsavio.tmmssuite.core.sys.preference.BooleanPreference;
import com.pelsavio.tmmssuite.core.sys.preference.LongPreference;

interface PrefKeys {

    LongPreference firstStartUpTimestamp = new LongPreference("KeyFirstStartUpTimestamp", 0L);

    BooleanPreference enterScanResultPage = new BooleanPreference("EnterScanResultPage", false);

    BooleanPreference notShowCleanToolDialogAgain = new BooleanPreference("NotShowCleanToolDialogAgain", false);


    BooleanPreference usageCounterMigrateDone =
            new BooleanPreference("UsageCounter_MigrateDone", false);

    LongPreference usageCounterLastFeedBackTime =
            new LongPreference("UsageCounter_LastFeedBackTime", 0L);

}
