package com.fenvilio.xgm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.imgload.ImageLoader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

/**
 * Device, network and small conversion helpers. The Context is the application
 * (AppGlobalInfo.instance()).
 */
public class AppUtil {

	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	private static AppUtil instance;

	private Context context;

	private AppUtil(Context context) {
		this.context = context;
	}

	public static synchronized AppUtil getInstance() {
		if (instance == null) {
			instance = new AppUtil(AppGlobalInfo.instance());
		}
		return instance;
	}

	/**
	 * dp to px with the screen density, rounded.
	 */
	public static int dip2px(float dpValue) {
		float scale = AppGlobalInfo.instance().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 当前网络类型: Constants.NETWORK_TYPE_NONE (-1), NETWORK_TYPE_MOBILE (0) or NETWORK_TYPE_WIFI (1).
	 */
	public int getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return Constants.NETWORK_TYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return Constants.NETWORK_TYPE_WIFI;
		}
		return Constants.NETWORK_TYPE_MOBILE;
	}

	/**
	 * true when some network is connected.
	 */
	public boolean getNetStatus() {
		return getCurrentNetType(context) != Constants.NETWORK_TYPE_NONE;
	}

	/**
	 * IMEI when the phone gives one, otherwise ANDROID_ID.
	 */
	public String getDeviceId() {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			deviceId = null;
		}
		if (StringUtil.isStrEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	public int getWidthPixels() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getHeightPixels() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Weekday of the date, e.g. getWeekDay("周", 2015, 3, 4) gives "周三". month is 1-12.
	 */
	public String getWeekDay(String prefix, int year, int month, int day) {
		Calendar cld = Calendar.getInstance();
		cld.clear();
		cld.set(year, month - 1, day);
		return prefix + WEEK_DAYS[cld.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 无图模式: no network locks image downloads; mobile data locks them when the no-picture
	 * switch is on; WIFI unlocks them.
	 */
	public void switch3gNopic(Context context) {
		ImageLoader loader = ImageLoader.getInstance(context);
		switch (getCurrentNetType(context)) {
		case Constants.NETWORK_TYPE_NONE:
			loader.lock3g();
			break;
		case Constants.NETWORK_TYPE_MOBILE:
			if (AppGlobalInfo.instance().getSwitch_3g_nopic() == 1) {
				loader.lock3g();
			} else {
				loader.unlock3g();
			}
			break;
		case Constants.NETWORK_TYPE_WIFI:
			loader.unlock3g();
			break;
		}
	}

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 text; safe as a file name.
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				int v = b & 0xff;
				if (v < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * MD5 ID of the text (see MD5).
	 */
	public static String encrypt(String str) {
		return MD5(str);
	}
}
