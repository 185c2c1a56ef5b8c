/*
 * Shares the picture URL passed as "weburl" to QQ through the Tencent SDK. onCreate loads the
 * saved token into Tencent through QQTokenKeeper. If both sessions are valid it builds QQShare and
 * calls prepareShare; otherwise it starts a login. A successful login stores the token and then
 * runs the same prepareShare path. doShareToQQ calls the SDK on a new thread, and every share
 * outcome finishes the activity.
 */
package com.fenvilio.xgm.views.shares.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.common.Constants;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShareActivity extends Activity{
	private TextView title = null;
	private TextView imageUrl = null;
	private TextView targetUrl = null;
	private TextView summary = null;
	private TextView appName = null;

	/**
	 * Assigned only here, so prepareShare always takes the URL branch rather than the local-image
	 * one.
	 */
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private Tencent mTencent;
	private Context ctxContext;
	private String shareto;
	/**
	 * Static so that ready() can check it; each onCreate replaces it.
	 */
	public static QQAuth mQQAuth;
	/**
	 * Stays 0, so neither QZone toast in prepareShare is shown.
	 */
	private int mExtarFlag = 0x00;
	private QQShare mQQShare = null;
	private String wwwUrl = null;
	private String mImgUrl = null;
	private String localPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		shareto = getIntent().getStringExtra("platform");
		mImgUrl = getIntent().getStringExtra("weburl");
		// PictureViewFra sets neither "wwwurl" nor "filePath", so from there both are null and
		// prepareShare falls back to its default target URL.
		wwwUrl = getIntent().getStringExtra("wwwurl");
		localPath = getIntent().getStringExtra("filePath");
		ctxContext = getApplicationContext();
		mTencent = Tencent.createInstance(Constants.APP_ID_QQ, ctxContext);
		QQTokenKeeper.readAccessToken(this, mTencent);
		mQQAuth = QQAuth.createInstance(Constants.APP_ID_QQ, ctxContext);
		// The Tencent session depends on the token and openid just read from preferences; the
		// QQAuth session is checked separately before sharing.
		if(mTencent.isSessionValid() && mTencent.getOpenId()!= null){
			if(mQQAuth.isSessionValid()){
				mQQShare = new QQShare(QQShareActivity.this, mQQAuth.getQQToken());
				//分享逻辑
				prepareShare();
			}else{
				showToast("认证无效");
				doLogin();
			}
		}else{
			doLogin();
		}
		
	}

	/**
	 * Login starts only when the QQAuth session is invalid, so when only mTencent's session fails
	 * nothing is launched and the activity stays open.
	 */
	private void doLogin(){
		if (!mQQAuth.isSessionValid()) { 
			//会话无效时发起登录
			mTencent.login(this, "all", new BaseUiListener()); 
		} 
	}
	/**
	 * Example: with wwwUrl null and mImgUrl ".../a.jpg", the target is the default site and the
	 * image URL becomes ".../a.jpg?width=400".
	 */
	private void prepareShare(){
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "i微校");
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
		if (shareType == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
			//分享图片
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localPath);
		}else{
			params.putString(QQShare.SHARE_TO_QQ_TITLE,"i微校里的童鞋们好激情啊！小伙伴们快来围观~");
			//wwwUrl --用户打开图片
			//imageUrl--缩略图地址
			if(wwwUrl==null){
				wwwUrl = "http://www.campus-share.example";
				mImgUrl += "?width=400";
			}
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, wwwUrl);
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mImgUrl);
		}
		Log.d("QQShareActivity", "shareType:"+shareType+";mImgUrl:"+mImgUrl+";wwwUrl="+wwwUrl+";localPath="+localPath);
		
		if ((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN) != 0) {
			showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
		}else if((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE) != 0){
			showToast("在好友选择列表隐藏了qzone分享选项~~~");
		}
		doShareToQQ(params);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
	/**
	 * All three callbacks call finish(); only a cancelled non-image share shows the cancel toast.
	 */
	private void doShareToQQ(final Bundle params) {
		final Activity activity1 = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ(activity1, params, new IUiListener() {
					@Override
					public void onCancel() {
						//如果是分享图片,则不显示弹窗显示
						if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
							Util.toastMessage(activity1, "取消分享");
						}
						//取消分享后关闭QQShareActivity分享入口Activity
				   		finish();
					}

					@Override
					public void onComplete(Object response) {
						Util.toastMessage(activity1, "分享成功");
						//分享成功后关闭QQShareActivity分享入口Activity
				   		finish();
					}

					@Override
					public void onError(UiError e) {
						Util.toastMessage(activity1, "onError: " + e.errorMessage, "e");
						//分享失败后关闭QQShareActivity分享入口Activity
				   		finish();
					}
				});
			}
		}).start();
	}
	/**
	 * On success the response is cast to JSONObject, persisted and applied to mTencent, and then
	 * QQShare is built and the share starts. On error or cancel it only toasts and dismisses the
	 * dialog, leaving the activity open.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
			showToast("登录成功！");
			mQQShare = new QQShare(QQShareActivity.this, mQQAuth.getQQToken());
			prepareShare();
		}

		private void doComplete(JSONObject response) {
			QQTokenKeeper.writeAccessToken(QQShareActivity.this, response);
			//登录后直接根据解析的response给mTencent设置OpenId access_token 
			try {
				// All three values are read before any setter runs, so a missing key leaves
				// mTencent unchanged.
				String token = response.getString("access_token");
				String expire = response.getString("expires_in");
				String qq_openId = response.getString("openid");
				mTencent.setAccessToken(token, expire);
				mTencent.setOpenId(qq_openId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
            Util.toastMessage(QQShareActivity.this, "onError: " + e.errorDetail);
            Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.toastMessage(QQShareActivity.this, "onCancel: ");
            Util.dismissDialog();
		}
    }
    Toast mToast = null;
    /**
     * 统一处理toast弹窗显示
     * 
     * @param string
     */
    private void showToast(String string) {
        // Reuses the single toast so that repeated messages replace each other, unless the
        // activity is finishing.
        if (mToast != null && !super.isFinishing()) {
            mToast.setText(string);
            mToast.show();
        } else {
            mToast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
    /**
     * 判断qq登录是否ok
     */
    public static boolean ready(Context context) {
        if (mQQAuth == null) {
            return false;
        }
        boolean ready = mQQAuth.isSessionValid()
        && mQQAuth.getQQToken().getOpenId() != null;
        if (!ready) {
            Toast.makeText(context, "login and get openId first, please!", Toast.LENGTH_SHORT)
                    .show();
        }
        return ready;
    }
}
