// Plain stand-in for the Tencent QQ SDK (com.tencent.connect.auth.QQToken).
package com.tencent.connect.auth;

public class QQToken {

	private String accessToken;
	private String openId;
	private long expireTime;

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
