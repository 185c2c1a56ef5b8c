// Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): no Weibo app and no
// network. authorize() gives the listener at once an access_token and expires_in made on the device.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {

	/** Seconds an authorisation stays valid: 30 days. */
	private static final String EXPIRES_IN = "2592000";

	private AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		String appKey = authInfo.getAppKey();
		if (appKey == null || appKey.length() == 0) {
			listener.onWeiboException(new WeiboException("invalid_client"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", "standin-" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}
}
