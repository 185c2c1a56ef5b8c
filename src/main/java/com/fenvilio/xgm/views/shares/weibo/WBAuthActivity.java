/*
 * Authorizes with Weibo through the SDK's SSO handler as soon as the activity is created, then
 * posts one status and finishes. onCreate reads the intent extras into fields, and the auth
 * listener turns a valid token into a call to share. share loads a picture on its own thread and
 * posts the text with or without it, and the share listener reports the result and closes the
 * activity. Each success, cancel or failure path shows a toast and calls finish.
 */
package com.fenvilio.xgm.views.shares.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageGetFromHttp;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

/**
 * 新浪微博分享入口：先授权，再发一条微博（文字+图片），成功、取消或失败后关闭。
 * extras: platform, wwwurl(分享的网址,可空), weburl(图片网址,可空), filePath(本地图片,可空)
 */
public class WBAuthActivity extends Activity {

	private static final String TAG = "WBAuthActivity";
	private static final String SHARE_TEXT = "i微校里的童鞋们好激情啊！小伙伴们快来围观~";

	private String platform;
	private String wwwUrl;
	private String mImgUrl;
	private String localPath;

	private SsoHandler mSsoHandler;
	/**
	 * Set by AuthListener.onComplete before share runs; share builds its StatusesAPI from it.
	 */
	private Oauth2AccessToken mAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = getIntent().getStringExtra("platform");
		wwwUrl = getIntent().getStringExtra("wwwurl");
		mImgUrl = getIntent().getStringExtra("weburl");
		localPath = getIntent().getStringExtra("filePath");
		Log.d(TAG, "platform:" + platform + ";mImgUrl:" + mImgUrl + ";wwwUrl=" + wwwUrl + ";localPath=" + localPath);

		AuthInfo authInfo = new AuthInfo(this, Constants.APP_KEY_SINA,
				Constants.REDIRECT_URL_SINA, Constants.SCOPE_SINA);
		mSsoHandler = new SsoHandler(this, authInfo);
		mSsoHandler.authorize(new AuthListener());
	}

	/**
	 * 授权结果：成功则分享，否则提示并关闭
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A callback whose token is not usable still counts as an authorization failure and
			// ends the activity.
			if (mAccessToken.isSessionValid()) {
				share();
			} else {
				Toast.makeText(WBAuthActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WBAuthActivity.this, "授权失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onCancel() {
			Toast.makeText(WBAuthActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 图片在子线程里读取（本地文件优先，其次网址），有图发图文，无图只发文字
	 */
	private void share() {
		// The page link, when given, is appended after a space; with none the fixed text is posted
		// alone.
		final String text = StringUtil.isStrEmpty(wwwUrl) ? SHARE_TEXT : SHARE_TEXT + " " + wwwUrl;
		final StatusesAPI statusesAPI = new StatusesAPI(this, Constants.APP_KEY_SINA, mAccessToken);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (!StringUtil.isStrEmpty(localPath)) {
					bitmap = BitmapFactory.decodeFile(localPath);
				} else if (!StringUtil.isStrEmpty(mImgUrl)) {
					bitmap = ImageGetFromHttp.downloadBitmap(mImgUrl);
				}
				// A local file that fails to decode also leaves null here, and the URL is then not
				// tried, so only the text is posted.
				if (bitmap != null) {
					statusesAPI.upload(text, bitmap, null, null, mShareListener);
				} else {
					statusesAPI.update(text, null, null, mShareListener);
				}
			}
		}).start();
	}

	/**
	 * Both outcomes call finish, so the activity closes after a single share attempt.
	 */
	private RequestListener mShareListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			Log.d(TAG, "share => " + response);
			Toast.makeText(WBAuthActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WBAuthActivity.this, "分享失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
		}
	};
}
