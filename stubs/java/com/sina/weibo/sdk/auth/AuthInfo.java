// Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo): the app key, redirect URL
// and scope an authorisation asks with.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	private String appKey;
	private String redirectUrl;
	private String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public String getAppKey() {
		return appKey;
	}
}
