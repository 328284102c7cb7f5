package com.torlano.torlano.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Durations are whole seconds. A duration kept in a Date is a time of day on 1970-01-01 in the
 * default time zone, as DateFormatTransformer reads and writes "HH:mm:ss".
 */
public class TimeUtils {

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * "MM:SS", or "H:MM:SS" from one hour on. A negative value shows as "00:00".
	 */
	public static String getShortStopwatchFormattedTime(int seconds) {
		if (seconds < 0)
			seconds = 0;
		int h = seconds / 3600;
		int m = (seconds % 3600) / 60;
		int s = seconds % 60;
		if (h > 0)
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	/**
	 * "HH:MM:SS" of a duration made by dateFromTime; null gives "00:00:00".
	 */
	public static String getFullStopwatchFormattedTime(Date duration) {
		int seconds = dateToSeconds(duration);
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	public static Date dateFromTime(int seconds) {
		if (seconds < 0)
			seconds = 0;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(1970, Calendar.JANUARY, 1, seconds / 3600, (seconds % 3600) / 60, seconds % 60);
		return cal.getTime();
	}

	/**
	 * Inverse of dateFromTime, from the local hour, minute and second fields. Null gives 0.
	 */
	public static int dateToSeconds(Date date) {
		if (date == null)
			return 0;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
	}

	/**
	 * Calendar days from one date to the other, in the default time zone: negative when "to" is on
	 * an earlier day, 0 on the same day whatever the hours. A null date gives 0.
	 */
	public static int getDaysBetweenDates(Date from, Date to) {
		if (from == null || to == null)
			return 0;
		// Rounded, because a day across a daylight-saving change lasts 23 or 25 hours.
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY_MS);
	}

	/**
	 * "Aujourd'hui", "Demain", "Dans 3 jours", "Hier", "Il y a 2 jours"; null gives "".
	 */
	public static String getFormattedDateRelativeToToday(Date date) {
		if (date == null)
			return "";
		int days = getDaysBetweenDates(new Date(), date);
		if (days == 0)
			return "Aujourd'hui";
		if (days == 1)
			return "Demain";
		if (days == -1)
			return "Hier";
		if (days > 1)
			return "Dans " + days + " jours";
		return "Il y a " + (-days) + " jours";
	}

	/**
	 * "45 s", "2 min", "1 min 30 s".
	 */
	public static String getFormattedRestTimeShort(int seconds) {
		if (seconds < 0)
			seconds = 0;
		int m = seconds / 60;
		int s = seconds % 60;
		if (m == 0)
			return s + " s";
		if (s == 0)
			return m + " min";
		return m + " min " + s + " s";
	}

	private static long startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
