// Plain stand-in for the Tencent QQ SDK (com.tencent.connect.auth.QQAuth).
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private QQToken token;

	/**
	 * The app id is dropped in this stub, unlike the Tencent SDK, whose token carries the app id
	 * it was created with.
	 */
	private QQAuth(String appId) {
		token = new QQToken();
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}
}
