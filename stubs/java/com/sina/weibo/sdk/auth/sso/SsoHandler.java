// Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): no Weibo app and no
// network. authorize() asks in a plain dialog, marked as a stand-in, whether the sign-in is done or
// cancelled; done gives the listener uid, access_token and expires_in made on the device, cancel onCancel().
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {

	/** Seconds an authorisation stays valid: 30 days. */
	private static final String EXPIRES_IN = "2592000";

	private Activity activity;
	private AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public void authorize(final WeiboAuthListener listener) {
		String appKey = authInfo.getAppKey();
		if (appKey == null || appKey.length() == 0) {
			listener.onWeiboException(new WeiboException("invalid_client"));
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("Weibo sign-in (stand-in)")
				.setMessage("No Weibo app or network here: sign in?")
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle values = new Bundle();
						values.putString("uid", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L)));
						values.putString("access_token", "standin-" + UUID.randomUUID().toString().replace("-", ""));
						values.putString("expires_in", EXPIRES_IN);
						values.putString("remind_in", EXPIRES_IN);
						listener.onComplete(values);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				})
				.show();
	}
}
