package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.biz.BizMsgNumModel;
import com.fenvilio.xgm.models.biz.BizUpdateUserModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizMsgNum;
import com.fenvilio.xgm.net.biz.BizUpdateUser;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;
import com.fenvilio.xgm.views.v2.MyPublishAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UserHomeAct extends Activity implements View.OnClickListener,
		BizResultReceiver {

	public static int pageNum = 0;
	private Dialog pd;

	private final static int MSG_NUM = 100;
	private final static int BAZAAR_MSG_NUM = 200;
	private final static int UPDATE_MSG_NUM = 201;
	private final static int LOGIN = 999;

	// initview
	private ImageView img_uhead;
	private TextView tv_nickname;
	private TextView tv_msgnum;// 信息数
	private RelativeLayout rela_actCollect;// 活动收藏
	private RelativeLayout rela_setting;// 设置按键
	private RelativeLayout rela_letter;// 私信按键

	private RelativeLayout rela_communities;// 社团按键

	private RelativeLayout rela_function;// 功能按键

	private RelativeLayout rela_gains;// 钱包按键

	private RelativeLayout rela_publish;// 我的发布

	private RelativeLayout rela_head;// 布局

	private int msgNum;

	private String token;

	public static Handler handler;
	public static Handler myHandler;

	private ImageDownLoader mImageDownLoader;

	private String filepath;
	private String realpath;
	private String ImageName;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LDebug.o(this, "onCreate");
		// 异步加载图片
		mImageDownLoader = ImageDownLoader.getInstance(UserHomeAct.this);

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// 百度统计
		StatService.onResume(this);

		// 友盟统计
		MobclickAgent.onResume(this);

		LDebug.o(this, "onResume");
		// 更新当前用户信息
		refreshUserinfo();

		// 先判断是否自动登录
		showAct();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计
		StatService.onPause(this);
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	/**
	 * 更新userinfo
	 */

	private void refreshUserinfo() {

		myHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				// 更新userinfo后，应该把最新的信息显示在这里
				tv_nickname.setText(CurrentUserInfo.getUserInfo().getNickName());

				if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo()
						.getIconThum())) {
					Bitmap bm = null;
					bm = mImageDownLoader.downloadImage(CurrentUserInfo
							.getUserInfo().getIconThum(), img_uhead, false,
							true);
					if (bm != null) {
						img_uhead.setImageBitmap(PhotoTools.toRoundCorner(
								PhotoTools.resizeBitmap(bm, 128, 128), 10));
					} else {
						img_uhead
								.setImageResource(R.drawable.login_btn_image);
					}
				}

				// 获取消息数量
				getMsgNum();
			};
		};

	}

	/*
	 * to initview
	 */
	private void initview() {
		img_uhead = (ImageView) findViewById(R.id.user_home_img_uhead);
		tv_nickname = (TextView) findViewById(R.id.user_home_tv_uname);
		tv_msgnum = (TextView) findViewById(R.id.user_home_tv_msg_count);
		rela_actCollect = (RelativeLayout) findViewById(R.id.user_home_layout_collect);
		rela_setting = (RelativeLayout) findViewById(R.id.user_home_layout_setting);
		rela_letter = (RelativeLayout) findViewById(R.id.user_home_layout_private);
		rela_communities = (RelativeLayout) findViewById(R.id.user_home_layout_community);
		rela_function = (RelativeLayout) findViewById(R.id.user_home_layout_function);
		rela_gains = (RelativeLayout) findViewById(R.id.user_home_layout_ticket);
		rela_publish = (RelativeLayout) findViewById(R.id.user_home_layout_publish);
		rela_head = (RelativeLayout) findViewById(R.id.user_home_layout_head);

		rela_actCollect.setOnClickListener(this);
		rela_setting.setOnClickListener(this);
		rela_letter.setOnClickListener(this);

		rela_communities.setOnClickListener(this);
		rela_function.setOnClickListener(this);
		img_uhead.setOnClickListener(this);
		rela_gains.setOnClickListener(this);
		rela_publish.setOnClickListener(this);
		rela_head.setOnClickListener(this);

		if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getIconThum())) {

			filepath = Constants.CACHE_STORE_PATH;

			File file = new File(filepath);
			if (!file.exists())
				file.mkdirs();
			ImageName = CurrentUserInfo.getUserInfo().getIconThum();
			if (StringUtil.isStrEmpty(ImageName)) {
				ImageName = "111"; // 防止图片没有
			}
			ImageName = AppUtil.encrypt(ImageName) + ".jpg";
			realpath = filepath + ImageName;
			Bitmap bm = null;
			bm = mImageDownLoader.downloadImage(CurrentUserInfo.getUserInfo()
					.getIconThum(), img_uhead, false, true);
			if (bm != null) {

				img_uhead
						.setImageBitmap(PhotoTools.toRoundCorner(
								PhotoTools.resizeBitmap(bm, 128, 128), 10));
			} else {
				img_uhead.setImageResource(R.drawable.ic_head);
			}
		}

		if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
			tv_nickname.setText(CurrentUserInfo.getUserInfo().getNickName());
		}

	}

	/**
	 * 是否显示界面(由token判断)
	 */
	private void showAct() {

		userId = CurrentUserInfo.getUserInfo().getUserId();
		token = CurrentUserInfo.getUserInfo().getToken();

		if (StringUtil.isStrEmpty(userId) || StringUtil.isStrEmpty(token)) {

			// 判断token是否为空
			if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())
					|| StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo()
							.getUserId())) {
				Intent it = new Intent(UserHomeAct.this, LoginActivity.class);
				startActivity(it);
				finish();
			}

		} else {
			// 显示框架
			setContentView(R.layout.user_home);

			// initview
			initview();

			// 初始化
			initHandler();

			// 获取个人信息
			new BizUpdateUser(this, LOGIN, null).getUserInfo(token);

			getMsgNum();

		}

	}

	private void getMsgNum() {
		if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
			new BizMsgNum(this, MSG_NUM, null).getMsgNum(CurrentUserInfo
					.getUserInfo().getToken());
		}
	}

	private void getBazaarMsgNum() {
		if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
			new BizMsgNum(this, BAZAAR_MSG_NUM, null)
					.getBazaarMsgNum(CurrentUserInfo.getUserInfo().getToken());
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case MSG_NUM:
					msgNum = Integer.parseInt((String) msg.obj);
					getBazaarMsgNum();

					break;

				case BAZAAR_MSG_NUM:
					msgNum += Integer.parseInt((String) msg.obj);
					if (msgNum > 0) {
						MainAct.img_msg_circle.setVisibility(View.VISIBLE);
					} else {
						MainAct.img_msg_circle.setVisibility(View.GONE);
					}
					if (msgNum > 0 && msgNum < 100) {
						tv_msgnum.setVisibility(View.VISIBLE);
						tv_msgnum.setText(msgNum + "");
					} else if (msgNum >= 100) {
						tv_msgnum.setVisibility(View.VISIBLE);
						tv_msgnum.setText("99+");
					} else {
						tv_msgnum.setVisibility(View.GONE);
					}

					break;
				case UPDATE_MSG_NUM:
					getMsgNum();
					break;

				default:
					break;
				}

			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.user_home_layout_head:
			Intent regIntent = new Intent(UserHomeAct.this,
					RegUInfoActivity.class);
			regIntent.putExtra("className", "UserHomeAct");
			startActivity(regIntent);
			break;
		case R.id.user_home_img_uhead:
			if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getIcon())) {
				Intent picIntent = new Intent(UserHomeAct.this,
						PicSingleShowAct.class);
				picIntent.putExtra("weburl", CurrentUserInfo.getUserInfo()
						.getIcon());
				startActivity(picIntent);
			} else {
				Toast.makeText(UserHomeAct.this, "暂无图片!", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.user_home_layout_private:
			Intent letter = new Intent(UserHomeAct.this, MyLettersAct0.class);
			startActivity(letter);

			break;
		case R.id.user_home_layout_collect:
			Intent collectIntent = new Intent(UserHomeAct.this,
					MyFavoritesAct.class);
			startActivity(collectIntent);

			break;
		case R.id.user_home_layout_community:
			Intent communities = new Intent(UserHomeAct.this,
					MyCommunitiesAct.class);
			startActivity(communities);
			break;
		case R.id.user_home_layout_ticket:
			Intent ticket = new Intent(UserHomeAct.this, MyWalletAct.class);
			startActivity(ticket);
			break;
		case R.id.user_home_layout_publish:// 我的发布

			Intent publishIntent = new Intent(UserHomeAct.this,
					MyPublishAct.class);
			startActivity(publishIntent);

			break;
		case R.id.user_home_layout_function:
			Intent function = new Intent(UserHomeAct.this, FunctionAct.class);
			startActivity(function);
			break;
		case R.id.user_home_layout_setting:
			startActivity(new Intent(UserHomeAct.this, SettingActivity.class));
			break;

		default:
			break;
		}

	}

	@Override
	public void bizStarted(int bizID) {
		Log.i("UserHomeAct", "========> AddAct START!!");

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {

		Log.i("UserHomeAct", "========> AddAct Success!!");

		switch (bizID) {

		case MSG_NUM:

			BizMsgNumModel msgNumModel = (BizMsgNumModel) model;
			handler.obtainMessage(MSG_NUM, msgNumModel.getMsgNum())
					.sendToTarget();
			break;
		case BAZAAR_MSG_NUM:

			BizMsgNumModel bazaarMsgNumModel = (BizMsgNumModel) model;
			handler.obtainMessage(BAZAAR_MSG_NUM,
					bazaarMsgNumModel.getMsgNum()).sendToTarget();
			break;
		case LOGIN:
			BizUpdateUserModel updateUserModel = (BizUpdateUserModel) model;
			if (StringUtil.isStrEmpty(updateUserModel.getErrorCode())) {
				// 显示最新的个人信息
				initview();

			} else {
				Toast.makeText(getApplicationContext(), "更新个人信息失败",
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {

		if (pd != null) {
			pd.dismiss();
		}

		if (401 == Integer.parseInt(error.getErrorCode())) {
			final Dialog dialog = new Dialog(UserHomeAct.this, R.style.dialog);
			dialog.getWindow().setContentView(R.layout.tipdialog);
			dialog.show();
			TextView tv_msg = ((TextView) dialog.getWindow().findViewById(
					R.id.viewerutildialogshowtipdialog_tv_msg));
			tv_msg.setText("密码验证过期，请重新登录");
			Button btnOk = (Button) dialog.getWindow().findViewById(
					R.id.viewerutildialogshowtipdialog_btn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(UserHomeAct.this,
							LoginActivity.class);
					startActivity(it);
					finish();

				}
			});
		} else {
			ViewerUtil.showTipDialog(this, error.getStatusCode()
					+ error.getMsg(), false);
		}

	}

	@Override
	public void connectError(int bizID, ConnError erorr) {

		if (pd != null) {
			pd.dismiss();
		}

		Toast.makeText(this, "请检查您的网络连接!", Toast.LENGTH_SHORT).show();
	}
}
