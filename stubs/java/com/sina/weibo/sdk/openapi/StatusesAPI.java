// Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi.StatusesAPI): no network. A post is
// checked as the statuses API checks it (valid token, text of 1 to 140 characters) and answered on the
// main thread with what was posted (text, picture size) as JSON, or with a WeiboException carrying the
// API's error.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {

	private static final int MAX_TEXT_LENGTH = 140;

	private Oauth2AccessToken accessToken;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** Posts text only. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	/** Posts text with one picture. */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		if (bitmap == null) {
			answer(listener, null, "{\"error\":\"pic is null\",\"error_code\":20008}");
			return;
		}
		post(content, bitmap, listener);
	}

	private void post(String content, Bitmap bitmap, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid()) {
			answer(listener, null, "{\"error\":\"expired_token\",\"error_code\":21327}");
			return;
		}
		if (content == null || content.trim().length() == 0) {
			answer(listener, null, "{\"error\":\"content is null!\",\"error_code\":20008}");
			return;
		}
		if (content.length() > MAX_TEXT_LENGTH) {
			answer(listener, null, "{\"error\":\"text too long, please input text less than 140 characters!\",\"error_code\":20012}");
			return;
		}
		JSONObject status = new JSONObject();
		try {
			status.put("text", content);
			if (bitmap != null) {
				status.put("pic_width", bitmap.getWidth());
				status.put("pic_height", bitmap.getHeight());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		answer(listener, status.toString(), null);
	}

	private void answer(final RequestListener listener, final String response, final String error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					listener.onComplete(response);
				} else {
					listener.onWeiboException(new WeiboException(error));
				}
			}
		});
	}
}
