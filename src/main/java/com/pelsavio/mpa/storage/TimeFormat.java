/*
 * Formats millisecond values for log messages: a point in time as a date and time string in the
 * default locale and time zone, and a duration as day, hour, minute and second text.
 */
package com.pelsavio.mpa.storage;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeFormat {
    public static  String formatDate(long time){
        // "hh" is the 12-hour clock with no AM/PM marker. A new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe, across threads.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.getDefault());
        String strDate = formatDate.format(time);
        return strDate;
    }
    /**
     * Example: 90061000 ms gives 90061 s, 1501 min and 25 h, hence 1 day with remainders of 1
     * each, producing "1day(s) 1hour(s) 1minute(s) 1second(s) " with a trailing space. Zero units
     * are omitted, sub-second parts are dropped, and inputs under 1000 or negative give an empty
     * string.
     */
    public static String formatDuration(long duration){
        long totalSec = duration / 1000 ;
        long totalMin =  totalSec / 60;
        long totalHours = totalMin / 60;
        long dayD = totalHours / 24;

        long retainedSec = totalSec % 60 ;
        long retainedMin = totalMin % 60;
        long retainedHour = totalHours % 24 ;
        String strTime = "";
        if (dayD > 0) {
            strTime += dayD + "day(s) ";
        }
        if (retainedHour > 0) {
            strTime += retainedHour + "hour(s) ";
        }
        if (retainedMin > 0) {
            strTime += retainedMin + "minute(s) ";
        }
        if (retainedSec > 0) {
            strTime += retainedSec + "second(s) ";
        }
        return strTime;
    }
}
