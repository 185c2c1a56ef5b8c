/*
 * Logs a message at a chosen level and shows it as a short toast posted to the activity's UI
 * thread, so callers on any thread may use it; both toast methods share one static Toast, and a
 * new message cancels the one still showing.
 */
package com.fenvilio.xgm.views.shares.qq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

/**
 * QQ分享用到的提示工具，可在任意线程调用
 */
public class Util {

	private static final String TAG = "QQShare";

	private static Toast mToast;
	private static ProgressDialog mProgressDialog;

	public static void toastMessage(final Activity activity, final String message) {
		toastMessage(activity, message, null);
	}

	/**
	 * @param logLevel "w"、"e"，其他按debug记录
	 */
	public static void toastMessage(final Activity activity, final String message, String logLevel) {
		// Any level other than "w" or "e", null included, is logged at debug.
		if ("w".equals(logLevel)) {
			Log.w(TAG, message);
		} else if ("e".equals(logLevel)) {
			Log.e(TAG, message);
		} else {
			Log.d(TAG, message);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	public static void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
