/*
 * Shows a splash image that scales up over three seconds, then opens WelcomeAct and finishes,
 * while starting the push agent and logging its registration state. The jump is a delayed message
 * on splashHandler: onCreate posts it, onResume cancels and reposts it so only one is pending and
 * the 3000 ms restart from each resume, and onPause cancels it so the jump happens only while the
 * activity is in the foreground.
 */
package com.fenvilio.xgm.views.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.fenvilio.xgm.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/**
 * 启动首页。
 */
public class SplashLaunchAct extends Activity implements View.OnClickListener {
	private PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The push agent must exist before updateStatus, which reads its state.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);
		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.e("SplashLaunchAct", "device_token => " + device_token);
		updateStatus();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置竖屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, // 全屏
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.splash_launch_act);
		initView();
		Message msg = splashHandler.obtainMessage(MSG_EMTY_USER);
		splashHandler.sendMessageDelayed(msg, 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		splashHandler.removeMessages(MSG_EMTY_USER);
		splashHandler.sendEmptyMessageDelayed(MSG_EMTY_USER, 3000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		splashHandler.removeMessages(MSG_EMTY_USER);
	}

	private final int MSG_EMTY_USER = 10000;

	/**
	 * Created with the activity on the main thread, so the jump to WelcomeAct runs on the UI
	 * thread.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EMTY_USER:
				Intent intent = new Intent(SplashLaunchAct.this,
						WelcomeAct.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	private void initView() {
		ImageView splash_img = (ImageView) findViewById(R.id.splash_img);
		// Grows from zero to 2.4 times size around a pivot at 2.5 times the parent's width and
		// height; its 3000 ms matches the handler delay, and fillAfter holds the final scale until
		// the jump.
		ScaleAnimation animation = new ScaleAnimation(0, 2.4f, 0, 2.4f,
				Animation.RELATIVE_TO_PARENT, 2.5f, Animation.RELATIVE_TO_PARENT,
				2.5f);
		animation.setDuration(3000);
		animation.setFillAfter(true);
		splash_img.setAnimation(animation);
		animation.startNow();

	}

	public void onClick(View v) {
	}

	public Handler handler = new Handler();

	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(String registrationId) {
			// Posts to handler, which was created on the main thread, so updateStatus runs there
			// whatever thread delivers the callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateStatus();
				}
			});
		}
	};

	/**
	 * Only writes log lines; it changes no state.
	 */
	private void updateStatus() {
		String info = String.format(
				"enabled:%s  isRegistered:%s  DeviceToken:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId());
		Log.i("Splash", "updateStatus:"
				+ String.format("enabled:%s  isRegistered:%s",
						mPushAgent.isEnabled(), mPushAgent.isRegistered()));
		Log.i("Splash", "=============================info=" + info);
		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.e("SplashLaunchAct", "device_token => " + device_token);
	}
}
