/*
 * Builds a duration made of a value, a displayed amount and a unit, and renders the amount as a
 * localized singular or plural string. fromPair and the table path of fromMap take both numbers
 * directly and always use months. The non-table path reads the map value as an epoch-millisecond
 * time and reports the time elapsed since then in the largest unit that is not zero. Negative
 * numbers or unparsable strings give null. getValue returns the value, while getDisplayText shows
 * only the amount.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.LogTags;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class RemainingTime {
	public enum RemainingTimeUnit {
		MINUTE, HOUR, DAY, MONTH
	}

	private static final String tag = LogTags.makeTag(RemainingTime.class);
	/**
	 * Returned by getValue; it is never part of the display text.
	 */
	private int value;
	/**
	 * The number shown by getDisplayText; it also picks the singular or plural string.
	 */
	private int amount;
	private RemainingTimeUnit unit;

	private RemainingTime(int v, int amount, RemainingTimeUnit u) {
		this.value = v;
		this.amount = amount;
		this.unit = u;
	}

	/**
	 * pair.first becomes the displayed amount and pair.second the value, always in months; a
	 * negative value in either gives null.
	 */
	public static RemainingTime fromPair(Pair<Integer, Integer> pair) {
		if (pair == null) {
			return null;
		}
		RemainingTime time = null;
		int amount = pair.first;
		int v = pair.second;

		// negative values are treated as invalid
		if (amount < 0) {
			return null;
		}
		if (v < 0) {
			return null;
		}
		time = new RemainingTime(v, amount, RemainingTimeUnit.MONTH);
		return time;
	}

	/**
	 * isTable picks between reading both numbers from the map and reading the map value as a
	 * timestamp.
	 */
	public static RemainingTime fromMap(Map<String, String> map, boolean isTable) {
		if (isTable) {
			return fromMapNoTaskId(map);
		} else {
			return fromMapWithTaskId(map);
		}
	}

	/**
	 * Expects at least one entry and uses only the first key the key set yields: the key becomes
	 * the amount in months and its value becomes the value. For example, {"6" -> "2"} gives 6
	 * months with value 2.
	 */
	private static RemainingTime fromMapNoTaskId(Map<String, String> map) {
		if (map == null) {
			return null;
		}

		RemainingTime time = null;
		Object[] keys = map.keySet().toArray();
		String s = (String)keys[0];
		String v = map.get(s);
		int amount = 12;
		int value;

		// negative values are treated as invalid
		try {
			amount = Integer.parseInt(s);
			if (amount < 0) {	// invalid value detected
				return time;
			}

			value = Integer.parseInt(v);
			if (value < 0) {	// invalid value detected
				return time;
			}

			time = new RemainingTime(value, amount, RemainingTimeUnit.MONTH);
			return time;
		} catch (NumberFormatException e) {
			return null;
		}
	}


	/**
	 * Here the key becomes the value, and the map value is a timestamp in milliseconds. The time
	 * elapsed since then becomes the displayed amount and unit.
	 */
	private static RemainingTime fromMapWithTaskId(Map<String, String> map) {
		if (map == null) {
			return null;
		}

		RemainingTime time = null;
		Object[] keys = map.keySet().toArray();
		String s = (String)keys[0];
		String v = map.get(s);
		int amount = 12;
		long reportedInstallTime;
	    long nowInstallTime;
	    long offset;
	    SimpleDateFormat df1;

		// negative values are treated as invalid
		try {
			amount = Integer.parseInt(s);
			if (amount < 0) {	// invalid value detected
				return time;
			}

			int months;
			int days;
			int hours;
			int minutes;
			reportedInstallTime = Long.parseLong(v);
			if (reportedInstallTime < 0) {	// detect invalid value
				return time;
			}
			nowInstallTime = (new Date()).getTime();
			// A timestamp later than now gives a negative offset. Every unit below then comes out
			// negative, so the final branch reports 1 minute.
			offset = nowInstallTime - reportedInstallTime;
			df1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			df1.format(reportedInstallTime);
			df1.format(nowInstallTime);
			// 30-day months; the 30L keeps this product in long arithmetic, since 2,592,000,000 ms
			// is more than an int can hold. Example: an offset of 45 days (3,888,000,000 ms) gives
			// months 1, days 15, and the result is 1 month.
			months = (int)(offset / (30L * 24 * 60 * 60 * 1000));
			days = (int)((offset % (30L * 24 * 60 * 60 * 1000)) / (24 * 60 * 60 * 1000));
			// Each unit is the remainder left after the larger unit. For example, 3 h 20 min gives
			// months 0, days 0, hours 3, minutes 20, so the result is 3 hours.
			hours = (int)((offset % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
			minutes = (int)((offset % (60 * 60 * 1000)) / (60 * 1000));

			// A timestamp of 0 is reported as 12 months, whatever the elapsed time.
			if (reportedInstallTime == 0) {
			    time = new RemainingTime(amount, 12, RemainingTimeUnit.MONTH);
			} else if (months > 0) {
				time = new RemainingTime(amount, months, RemainingTimeUnit.MONTH);
			} else if (days > 0) {
				time = new RemainingTime(amount, days, RemainingTimeUnit.DAY);
			} else if (hours > 0) {
				time = new RemainingTime(amount, hours, RemainingTimeUnit.HOUR);
			} else if (minutes > 0) {
				time = new RemainingTime(amount, minutes, RemainingTimeUnit.MINUTE);
			} else {
				// Less than a full minute elapsed, including a negative offset, still shows as 1
				// minute.
				time = new RemainingTime(amount, 1, RemainingTimeUnit.MINUTE);
			}
		} catch (NumberFormatException e) {
			return null;
		}

		return time;
	}


	/**
	 * Uses the singular string ids only when num is exactly 1, and the plural string idp for every
	 * other number, including 0. args are passed to String.format with the chosen string.
	 */
	private String formatUnit(Context context, int ids, int idp, int num,
			Object... args) {
		String rv = "";
		Resources res = context.getResources();
		if (num == 1) {
			rv = String.format(res.getString(ids), args);
		} else {
			rv = String.format(res.getString(idp), args);
		}
		return rv;
	}

	public int getValue() {
		return value;
	}

	public String getDisplayText(Context context) {
		String text = null;

		switch (unit) {
		case MONTH:
			text = formatUnit(context, R.string.month_singular, R.string.month_plural, amount, amount);
			break;
		case DAY:
			text = formatUnit(context, R.string.day_singular, R.string.day_plural, amount, amount);
			break;
		case HOUR:
			text = formatUnit(context, R.string.hour_singular, R.string.hour_plural, amount, amount);
			break;
		case MINUTE:
			text = formatUnit(context, R.string.minute_singular, R.string.minute_plural, amount, amount);
			break;
		default:
			break;
		}

		return text;
	}

}
