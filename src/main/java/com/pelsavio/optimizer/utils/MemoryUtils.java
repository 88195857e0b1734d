/*
 * Reports device memory figures and formats byte counts for display. getTotalMemory reads the
 * total once, from meminfo text on releases below API 16 or from ActivityManager otherwise, and
 * stores it in AppPrefs so later calls return the cached value. The percent and low-memory checks
 * combine that total with the live available figure from ActivityManager. The format methods scale
 * a size to GB, MB, KB or bytes and keep one truncated decimal.
 */
package com.pelsavio.optimizer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.email.AppPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class MemoryUtils {

    /**
     * Holds a formatted size as separate number and unit strings; toString joins them with a
     * space, whereas formatSize joins them with none.
     */
    public static class FormattedSize {
        public String unit = "";
        public String value = "";

        @Override
        public String toString() {
            return this.value + " " + this.unit;
        }
    }

    // Total memory is computed once and cached in the preferences.
    public static long getTotalMemory() {
        long total = AppPrefs.getOptimizerTotalMemorySize();
        // Zero means no total has been stored yet; a failed parse leaves it zero and unsaved, so
        // the next call tries again.
        if (total == 0L) {
            if (Build.VERSION.SDK_INT < 16) {
                // Older releases lack MemoryInfo.totalMem, so parse the first line of meminfo (in kB).
                InputStream inputStream = null;
                InputStream errorStream = null;
                try {
                    Process process = Runtime.getRuntime().exec("cat proc/meminfo");
                    inputStream = process.getInputStream();
                    StringBuilder builder = new StringBuilder();
                    byte[] buffer = new byte[1024];
                    while (inputStream.read(buffer) != -1) {
                        builder.append(new String(buffer));
                    }
                    errorStream = process.getErrorStream();
                    while (errorStream.read(buffer) != -1) {
                    }
                    // Takes the second space-separated token of the first line as a kB count, e.g.
                    // a first line of "MemTotal: 2048000 kB" gives 2048000 * 1024 = 2097152000
                    // bytes.
                    total = Long.parseLong(builder.toString().split("[\n]+")[0].trim().split("[ ]+")[1]) * 1024L;
                    AppPrefs.setOptimizerTotalMemorySize(total);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (errorStream != null) {
                        try {
                            errorStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return total;
            }
            // The app context comes from ActionRunner rather than a parameter, so this method
            // needs no Context argument.
            ActivityManager activityManager = (ActivityManager) ActionRunner.getValue(AppKeys.appContextKey)
                    .getSystemService("activity");
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            total = info.totalMem;
            AppPrefs.setOptimizerTotalMemorySize(total);
        }
        return total;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService("activity")).getMemoryInfo(mi);
        return mi.availMem;
    }

    public static String formatSize(Context context, long size) {
        if (size >= 1073741824) {
            // Appending "000" ensures a digit follows the dot, and i is the dot's position in the
            // unpadded text, so substring(0, i + 2) keeps one decimal digit by truncation:
            // 1610612736 bytes gives 1.5f, padded to "1.5000" and cut to "1.5" before the unit.
            String v = (((float) size) / 1.07374182E9f) + "000";
            int i = String.valueOf(((float) size) / 1.07374182E9f).indexOf(".");
            return v.substring(0, i + 2) + context.getString(R.string.gigabyte);
        } else if (size >= 1048576) {
            String v = (((float) size) / 1048576.0f) + "000";
            int i = String.valueOf(((float) size) / 1048576.0f).indexOf(".");
            return v.substring(0, i + 2) + context.getString(R.string.megabyte);
        } else if (size >= 1024) {
            String v = (((float) size) / 1024.0f) + "000";
            int i = String.valueOf(((float) size) / 1024.0f).indexOf(".");
            return v.substring(0, i + 2) + context.getString(R.string.kikobyte);
        } else {
            // Sizes under 1024 are shown as a whole number of bytes.
            return Long.toString(size) + context.getString(R.string.bytes);
        }
    }

    /**
     * Uses the same thresholds and truncation as formatSize but returns the number and unit
     * separately.
     */
    public static FormattedSize formatSizeDetail(Context context, long size) {
        FormattedSize res = new FormattedSize();
        if (size >= 1073741824) {
            String v = (((float) size) / 1.07374182E9f) + "000";
            int i = String.valueOf(((float) size) / 1.07374182E9f).indexOf(".");
            res.value = v.substring(0, i + 2);
            res.unit = context.getString(R.string.gigabyte);
        } else if (size >= 1048576) {
            String v2 = (((float) size) / 1048576.0f) + "000";
            int i2 = String.valueOf(((float) size) / 1048576.0f).indexOf(".");
            res.value = v2.substring(0, i2 + 2);
            res.unit = context.getString(R.string.megabyte);
        } else if (size >= 1024) {
            String v3 = (((float) size) / 1024.0f) + "000";
            int i3 = String.valueOf(((float) size) / 1024.0f).indexOf(".");
            res.value = v3.substring(0, i3 + 2);
            res.unit = context.getString(R.string.kikobyte);
        } else {
            res.value = Long.toString(size);
            res.unit = context.getString(R.string.bytes);
        }
        return res;
    }

    public static float getAvailableMemoryPercent(Context context) {
        // Scales available memory against the cached total, e.g. 512 MB available of 2 GB gives
        // 25.0; the division is in double, so a zero total gives Infinity or NaN instead of
        // throwing.
        return (float) (((double) (getAvailableMemory(context) * 100L)) / getTotalMemory());
    }

    public static float getUsedMemoryPercent(Context context) {
        // Complement of the available percent, so the two always sum to 100.
        return 100.0f - getAvailableMemoryPercent(context);
    }

    // Random size between 20 and 29 MB.
    public static long getRandomBaseMemory() {
        Random r = new Random();
        return (r.nextInt(10) + 20) * 1024L * 1024L;
    }

    public static boolean isLowMemory(Context context) {
        long total = getTotalMemory();
        long avail = getAvailableMemory(context);
        // Memory counts as low only when both limits fail: under about 20% of the total and under
        // 200 MB (209715200 bytes) available. With a 2 GB total, 300 MB available is under 20% but
        // not under 200 MB, so this returns false.
        if (avail >= total * 0.19999999F || avail >= 209715200L) {
            return false;
        }
        return true;
    }
}
