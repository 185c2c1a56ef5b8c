// Plain stand-in for the Tencent QQ SDK (com.tencent.connect.auth.QQToken). The stand-in keeps one token
// per app id, shared by the Tencent and QQAuth objects made for that app id.
package com.tencent.connect.auth;

import java.util.HashMap;
import java.util.Map;

public class QQToken {

	private static final Map<String, QQToken> TOKENS = new HashMap<String, QQToken>();

	private String accessToken;
	private String openId;
	private long expireTime;

	public static synchronized QQToken forApp(String appId) {
		QQToken token = TOKENS.get(appId);
		if (token == null) {
			token = new QQToken();
			TOKENS.put(appId, token);
		}
		return token;
	}

	/**
	 * @param expiresIn seconds from now, as a string
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		expireTime = System.currentTimeMillis() + seconds * 1000;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0
				&& System.currentTimeMillis() < expireTime;
	}
}
