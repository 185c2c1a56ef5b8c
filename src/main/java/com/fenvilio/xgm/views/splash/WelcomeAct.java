/*
 * Plays a welcome animation and, when it ends, opens MainAct and finishes, while a background
 * thread loads saved users and picks the one with the latest login time. After 3500 ms
 * splashHandler acts on that pick: with no users or an empty stored password it only logs, and
 * with a password it starts an automatic login. A successful login result in bizSuccess triggers a
 * user-info request with the stored token, and failures are ignored. CurrentUserInfo is the state
 * shared by the loading thread, the handler and the callbacks.
 */
package com.fenvilio.xgm.views.splash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizLoginModel;
import com.fenvilio.xgm.models.biz.BizUpdateUserModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizLogin;
import com.fenvilio.xgm.net.biz.BizUpdateUser;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.views.main.MainAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

public class WelcomeAct extends Activity implements View.OnClickListener,
		BizResultReceiver {
	private ProgressDialog pd;
	private List<CurrentUserInfo> userList;
	/**
	 * Request IDs given to BizLogin and BizUpdateUser; bizSuccess compares bizID against them to
	 * tell which response arrived.
	 */
	public static int LOGIN = 10003;
	public static int GET_USERINFO = 10004; // 获取用户信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置竖屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, // 全屏
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.welcome_act);
		ImageView splash_anim = (ImageView) findViewById(R.id.welcome_anim);
		Animation anim_splash = AnimationUtils.loadAnimation(this,
				R.anim.anim_splash);
		// Started before the animation, so the user lookup runs while it plays.
		initData();

		splash_anim.startAnimation(anim_splash);
		anim_splash.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				jumpToHome();
			}
		});
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	private void initData() {
		// Keeps the database read off the UI thread; its results reach the UI only through
		// messages to splashHandler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				userList = DBManager.getInstance().loadUsers();
				if (userList.size() > 0) {
					// Sets the shared current user before any message is sent, so the handler
					// cases can read it.
					CurrentUserInfo.setCurrentInfo(getLoginUserInfo());
					if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo()
							.getPassword())) {
						Message msg = splashHandler
								.obtainMessage(MSG_USER_MANUAL_LOGIN);// 手动登陆
						splashHandler.sendMessageDelayed(msg, 3500);
					} else {
						Message msg = splashHandler
								.obtainMessage(MSG_USER_AUTO_LOGIN);
						splashHandler.sendMessageDelayed(msg, 3500);
					}
				} else {
					Message msg = splashHandler.obtainMessage(MSG_EMTY_USER);
					splashHandler.sendMessageDelayed(msg, 3500);
				}
			}
		}.start();
	}

	/**
	 * Returns the user with the largest lastLoginTime, which must be a decimal long or parseLong
	 * throws. A user with an empty time is skipped, an empty-time pick is replaced by the next user
	 * that has a time, and ties keep the earlier user. Returns null only for an empty list, which
	 * initData never passes.
	 */
	private CurrentUserInfo getLoginUserInfo() {
		CurrentUserInfo tempInfo = null;
		for (CurrentUserInfo each : userList) {
			if (tempInfo == null) {
				tempInfo = each;
			} else {
				// Example: last login times "5", "", "9" in that order keep the first, skip the
				// second, then take the third because 5 < 9.
				if (!StringUtil.isStrEmpty(each.getLastLoginTime())
						&& (StringUtil.isStrEmpty(tempInfo.getLastLoginTime())
						|| Long.parseLong(tempInfo.getLastLoginTime()) < Long
								.parseLong(each.getLastLoginTime()))) {
					tempInfo = each;
				}
			}
		}
		return tempInfo;
	}

	private final int MSG_EMTY_USER = 10000;
	private final int MSG_USER_AUTO_LOGIN = 10001;
	private final int MSG_USER_MANUAL_LOGIN = 10002;

	/**
	 * Created on the main thread, so messages sent from the loader thread are handled on the UI
	 * thread.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EMTY_USER:
				LDebug.o(WelcomeAct.this, "无用户");
				break;
			case MSG_USER_AUTO_LOGIN:
				// Passes this activity as receiver with ID LOGIN, so the result comes back through
				// bizSuccess.
				BizLogin login = new BizLogin(WelcomeAct.this, LOGIN, null);
				login.doLogin(CurrentUserInfo.getUserInfo().getPhoneNum(),
						CurrentUserInfo.getUserInfo().getPassword(),
						CurrentUserInfo.getUserInfo().getDeviceId());
				break;
			case MSG_USER_MANUAL_LOGIN:
				LDebug.o(WelcomeAct.this, "未登录");
				break;
			}
		}
	};

	/**
	 * Called from onAnimationEnd without waiting for the login step, so MainAct may open before
	 * any login result arrives.
	 */
	private void jumpToHome() {
		Intent intent = new Intent(this, MainAct.class);
		startActivity(intent);
		finish();
	}

	public void onClick(View v) {
	}

	@Override
	public void bizStarted(int bizID) {

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		if (bizID == LOGIN) {
			BizLoginModel loginModel = (BizLoginModel) model;
			// Only a login with an empty error code leads to the user-info request; a failed login
			// ends here with no message.
			if (StringUtil.isStrEmpty(loginModel.getErrorCode())) {
				BizUpdateUser bizUpdateUser = new BizUpdateUser(this,
						GET_USERINFO, null);
				bizUpdateUser.getUserInfo(CurrentUserInfo.getUserInfo()
						.getToken());
				LDebug.o(this, "自动登录ok");
			}
		} else if (bizID == GET_USERINFO) {
			BizUpdateUserModel updateUserModel = (BizUpdateUserModel) model;
			if (StringUtil.isStrEmpty(updateUserModel.getErrorCode())) {
				LDebug.o(this, "自动登录-获取用户信息ok");
			}
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel erorr) {
	}

	@Override
	public void connectError(int bizID, ConnError erorr) {

	}
}
