package com.fenvilio.xgm.utils;

import android.util.Log;

/**
 * Debug output.
 */
public class LDebug {

	private static final String TAG = "LDebug";

	/**
	 * Prints msg under the tag's class name (or the tag itself when it is a
	 * String).
	 */
	public static void o(Object tag, Object msg) {
		String strTag;
		if (tag == null) {
			strTag = TAG;
		} else if (tag instanceof String) {
			strTag = (String) tag;
		} else {
			strTag = tag.getClass().getSimpleName();
		}
		String strMsg = String.valueOf(msg);
		Log.d(strTag, strMsg);
		System.out.println(strTag + ": " + strMsg);
	}

	public static void o(Object msg) {
		o(TAG, msg);
	}
}
