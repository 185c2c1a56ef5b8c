// Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String token = "";
	private long expiresTime;

	/**
	 * Reads access_token and expires_in (seconds) as the authorisation answers them.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.token = values.getString("access_token", "");
			try {
				accessToken.expiresTime = System.currentTimeMillis()
						+ Long.parseLong(values.getString("expires_in", "0")) * 1000;
			} catch (NumberFormatException e) {
				accessToken.expiresTime = 0;
			}
		}
		return accessToken;
	}

	public boolean isSessionValid() {
		return token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
