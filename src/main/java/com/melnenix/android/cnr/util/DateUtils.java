package com.melnenix.android.cnr.util;

import java.util.Calendar;

/**
 * Month and year of an epoch time in milliseconds, in the default time zone.
 */
public class DateUtils {

	/**
	 * @return the month, 0-based as in Calendar (0 is January)
	 */
	public static int getMonth(long timeInMillis) {
		return toCalendar(timeInMillis).get(Calendar.MONTH);
	}

	public static int getYear(long timeInMillis) {
		return toCalendar(timeInMillis).get(Calendar.YEAR);
	}

	private static Calendar toCalendar(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		return calendar;
	}
}
