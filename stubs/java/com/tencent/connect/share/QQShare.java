// Plain stand-in for the Tencent QQ SDK (com.tencent.connect.share.QQShare): no QQ app and no network.
// shareToQQ() answers the listener's onComplete on the main thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {

	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";
	public static final String SHARE_TO_QQ_EXT_INT = "cflag";

	public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 0x01;
	public static final int SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE = 0x02;

	public QQShare(Context context, QQToken token) {
	}

	/**
	 * Ignores params and never calls onError or onCancel; the Tencent SDK passes these keys to the
	 * QQ app and reports a failed or cancelled share.
	 */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(response);
			}
		});
	}
}
