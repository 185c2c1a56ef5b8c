package com.fenvilio.xgm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Server times are milliseconds since the epoch.
 */
public class TimeUtil {

	/** Date.toString() form, e.g. "Wed Mar 04 14:30:00 CST 2015". */
	private static final String CST_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";

	public static Date getDate(long time) {
		return new Date(time);
	}

	public static String formatDateToStr(Date date, String pattern, Locale locale) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
		return sdf.format(date);
	}

	/**
	 * Parses a CST date text ("EEE MMM dd HH:mm:ss zzz yyyy", English names) or a millisecond
	 * string.
	 */
	public static Date parseCST2Date(String str) {
		try {
			return new SimpleDateFormat(CST_PATTERN, Locale.US).parse(str);
		} catch (ParseException e) {
			return new Date(Long.parseLong(str.trim()));
		}
	}
}
