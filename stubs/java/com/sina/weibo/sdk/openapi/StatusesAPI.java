// Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi.StatusesAPI): no network. A post is
// answered on the main thread with what was posted (text, picture size) as JSON.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	/** Posts text only. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	/** Posts text with one picture. */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		post(content, bitmap, listener);
	}

	private void post(String content, Bitmap bitmap, final RequestListener listener) {
		final JSONObject status = new JSONObject();
		try {
			status.put("text", content);
			if (bitmap != null) {
				status.put("pic_width", bitmap.getWidth());
				status.put("pic_height", bitmap.getHeight());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(status.toString());
			}
		});
	}
}
