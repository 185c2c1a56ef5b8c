/*
 * Persists QQ login data in one preferences file. writeAccessToken stores the openid, the token
 * and an absolute expiry time in milliseconds. readAccessToken turns the expiry back into
 * remaining seconds and loads all three into a Tencent instance, and clear removes every entry.
 */
package com.fenvilio.xgm.views.shares.qq;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class QQTokenKeeper {
	private static final String PREFERENCES_NAME = "com_qq_sdk_android";

	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	private static final String KEY_OPEN_ID = "openid";

	/**
	 * Null arguments are ignored. A missing openid throws before the token is put, yet the expiry
	 * is still written and committed.
	 */
	public static void writeAccessToken(Context context, JSONObject value) {
		if ( null == context || null == value ) {
			return;
		}

		SharedPreferences pref 
			= context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		try {
			editor.putString(KEY_OPEN_ID, value.getString(KEY_OPEN_ID));
			editor.putString(KEY_ACCESS_TOKEN, value.getString(KEY_ACCESS_TOKEN));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//编程中对于大数的处理一定要小心，一般在大数面前是会越界的
		long expires_in = 0;
		try {
			// Example: expires_in "7776000" stores now + 7,776,000,000 ms. The value is parsed as
			// a long, so the multiplication does not overflow an int. A parse or lookup failure
			// stores 0.
			expires_in = System.currentTimeMillis() + (Long.parseLong(value.getString("expires_in")) * 1000);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		editor.putLong(KEY_EXPIRES_IN, expires_in);
		editor.commit();
	}
	
	public static void readAccessToken(Context context , Tencent mTencent) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		mTencent.setOpenId(pref.getString(KEY_OPEN_ID, ""));
		long expires_in =  pref.getLong(KEY_EXPIRES_IN, 0);
		// Example: an expiry one hour ahead yields "3600"; a past or missing (0) expiry yields a
		// negative count. A missing openid or token is passed on as an empty string.
		String expireSeconds = String.valueOf((expires_in-System.currentTimeMillis())/1000);
		mTencent.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, ""), 
				expireSeconds);
	}
	
	public static void clear(Context context) {
		if ( null == context ) {
			return;
		}
		
		SharedPreferences pref 
			= context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

}
