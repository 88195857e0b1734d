package com.pelsavio.mpa.datacollect;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * The installed packages whose storage sizes GetPackageStatsTask reads.
 */
class BatteryProtoHelperHolder {

    static List<PackageInfo> load(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }
}
