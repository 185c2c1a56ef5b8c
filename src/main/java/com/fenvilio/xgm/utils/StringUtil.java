package com.fenvilio.xgm.utils;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * true for null, a blank string and the text "null" (the default userId
	 * of an anonymous user).
	 */
	public static boolean isStrEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}
}
