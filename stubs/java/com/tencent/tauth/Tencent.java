// Plain stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent): no QQ app and no network. login()
// gives the listener at once the login JSON (openid, access_token, expires_in) made on the device.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	/** Seconds a login stays valid: 90 days. */
	private static final String EXPIRES_IN = "7776000";

	private QQToken token;

	private Tencent(String appId) {
		token = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onComplete(authorize());
		return 0;
	}

	/**
	 * The same QQ user keeps the same openid; the access token is new on every login.
	 */
	private JSONObject authorize() {
		String openId = token.getOpenId();
		if (openId == null || openId.length() == 0) {
			openId = "standin-" + UUID.randomUUID().toString().replace("-", "");
		}
		String accessToken = "standin-" + UUID.randomUUID().toString().replace("-", "");
		token.setOpenId(openId);
		token.setAccessToken(accessToken, EXPIRES_IN);
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", accessToken);
			response.put("expires_in", EXPIRES_IN);
			response.put("msg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
}
