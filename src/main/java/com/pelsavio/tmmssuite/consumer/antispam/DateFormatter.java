/*
 * Formats timestamps with the device's locale date and time formats. formatRelativeDate picks the
 * shortest form that is still unambiguous and delegates to the other formatters.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    @SuppressWarnings("deprecation")
    public static String formatRelativeDate(Context context, Date date) {
        Time now = new Time();
        now.setToNow();

        Time d = new Time();
        d.set(date.getTime());

        // Year is compared first, because yearDay alone would match the same day number in
        // different years.
        if (d.year != now.year) {
            return formatFullDate(context, date);
        }
        if (d.yearDay != now.yearDay) {
            return formatDateWithoutYear(context, date);
        }
        // For example, on 10 March a timestamp from 2 March of the same year gets the date without
        // year, while one from 14:05 today gets only the time.
        return formatTimeOfDay(context, date);
    }

    /**
     * Return the date only
     */
    public static String formatDate(Context context, Date date) {
        return formatFullDate(context, date);
    }

    /**
     * Return the time only
     */
    public static String formatTimeOfDay(Context context, Date date) {
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        return format.format(date.getTime());
    }

    /**
     * Return the full date.
     */
    public static String formatFullDate(Context context, Date date) {
        java.text.DateFormat format = DateFormat.getDateFormat(context);
        return format.format(date.getTime());
    }

    /**
     * Return the date without the year.
     */
    private static String formatDateWithoutYear(Context context, Date date) {
        // The cast relies on the locale date format being a SimpleDateFormat, since the pattern
        // must be edited.
        SimpleDateFormat simpleFormat = (SimpleDateFormat) DateFormat.getDateFormat(context);

        // Find the placement of the year in the date format and remove it
        String pattern = simpleFormat.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*",
                "");
        simpleFormat.applyPattern(pattern);
        return simpleFormat.format(date);
    }
}
