// Plain stand-in for the Tencent QQ SDK (com.tencent.connect.share.QQShare): no QQ app and no network.
// shareToQQ() checks the parameters as the SDK does, then asks in a plain dialog, marked as a stand-in,
// whether the share is done or cancelled: done answers onComplete, cancel onCancel.
package com.tencent.connect.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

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

	private static final int ERROR_PARAM = -6;

	private QQToken token;

	public QQShare(Context context, QQToken token) {
		this.token = token;
	}

	public void shareToQQ(final Activity activity, final Bundle params, final IUiListener listener) {
		int type = params.getInt(SHARE_TO_QQ_KEY_TYPE, SHARE_TO_QQ_TYPE_DEFAULT);
		final String text;
		if (type == SHARE_TO_QQ_TYPE_IMAGE) {
			String localUrl = params.getString(SHARE_TO_QQ_IMAGE_LOCAL_URL);
			if (localUrl == null || localUrl.length() == 0) {
				error(activity, listener, "分享图片失败，本地图片路径为空");
				return;
			}
			text = "[图片]";
		} else {
			String title = params.getString(SHARE_TO_QQ_TITLE);
			String targetUrl = params.getString(SHARE_TO_QQ_TARGET_URL);
			if (title == null || title.length() == 0) {
				error(activity, listener, "title不能为空!");
				return;
			}
			if (targetUrl == null || !(targetUrl.startsWith("http://") || targetUrl.startsWith("https://"))) {
				error(activity, listener, "targetUrl有误!");
				return;
			}
			text = title + "\n" + targetUrl;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("QQ share (stand-in)")
						.setMessage(text)
						.setPositiveButton("Send", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								JSONObject response = new JSONObject();
								try {
									response.put("ret", 0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								listener.onComplete(response);
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.onCancel();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								listener.onCancel();
							}
						})
						.show();
			}
		});
	}

	private void error(Activity activity, final IUiListener listener, final String detail) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_PARAM, "传入参数有误!", detail));
			}
		});
	}
}
