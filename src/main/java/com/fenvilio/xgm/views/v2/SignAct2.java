/*
 * Shows a check-in page for the event whose id arrives as the "sid" intent extra: it asks the
 * server for the current user's own check-in and for the first page of checked-in users, then lays
 * the users out in a grid. Each request carries a flag constant, and bizSuccess, bizFailed and
 * connectError route on that flag. SIGN_INFO, SIGN_USERS and SIGN_INFO_ME results are posted to
 * the handler, while LOADMORE results are appended to the shared user list directly. Scrolling the
 * grid to its last item requests the next page, and a busy flag keeps only one such request open
 * at a time.
 */
package com.fenvilio.xgm.views.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizPluginCheckInListModel;
import com.fenvilio.xgm.models.biz.BizPluginCheckInModel;
import com.fenvilio.xgm.models.biz.BizSignInModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.SigninDetailModel;
import com.fenvilio.xgm.models.data.SigninItemModel;
import com.fenvilio.xgm.net.biz.BizPluginCheckIn;
import com.fenvilio.xgm.net.biz.BizPluginCheckInList;
import com.fenvilio.xgm.net.biz.BizSign;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 签到page
 *
 */
public class SignAct2 extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, BizResultReceiver {
	private Button bt_sign;

	/**
	 * Shared between the handler, the adapter and the item click: SIGN_USERS replaces it, LOADMORE
	 * appends to it.
	 */
	private ArrayList<SigninItemModel> signUsersList;
	private GridView grid;
	private RelativeLayout layout_sign, layout_loadmore, layout_all;
	private LinearLayout layout_load, layout_ad;
	private TextView tv_sign_num, tv_total;
	private SigninItemModel mySign;

	/**
	 * Event id taken from the "sid" extra and sent with every request this page makes.
	 */
	private String id;
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Request flags: each request is created with one of these, and the same value comes back as
	 * the first argument of every success or failure callback.
	 */
	private static final int SIGN_INFO = 1, SIGN_USERS = 2, SIGN_INFO_ME = 3,
			LOADMORE = 4;

	/**
	 * Page of users last requested, starting at 1; paging pre-increments it before the request and
	 * rolls it back on failure.
	 */
	private int page = 1;// 请求的页数
	private String per_page = "10";

	private SigninDetailModel sign;
	private Handler handler;

	private TextView topbar_title;
	private ImageView img_back;
	/**
	 * 0 means no more-users request is open, 1 means one is waiting; every success or failure of a
	 * list request sets it back to 0.
	 */
	private int loadmoreFlag;// 加载更多的标示
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		mImageLoader = ImageLoader.getInstance(this);
		id = getIntent().getStringExtra("sid");
		initview();
		// bizSuccess posts every result except LOADMORE to handler, so handler must exist before
		// any success callback arrives; initHandler runs before the requests here are sent.
		initHandler();
		getMySignInfo();
		getSignUsers();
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

	private void initview() {
		img_back = (ImageView) findViewById(R.id.topbar_back);
		bt_sign = (Button) findViewById(R.id.plug_sign_btn_sign);
		layout_sign = (RelativeLayout) findViewById(R.id.sign_layout_issign);
		layout_load = (LinearLayout) findViewById(R.id.sign_layout_loading);
		layout_loadmore = (RelativeLayout) findViewById(R.id.sign_layout_loadmore);
		grid = (GridView) findViewById(R.id.sign_grid);
		tv_sign_num = (TextView) findViewById(R.id.sign_tv_mynum);
		topbar_title = (TextView) findViewById(R.id.topbar_tv_user);
		layout_all = (RelativeLayout) findViewById(R.id.sign_layout_content);
		layout_ad = (LinearLayout) findViewById(R.id.sign_layout_sponer);
		tv_total = (TextView) findViewById(R.id.sign_tv_total);

		// The sign button stays hidden and the already-signed layout stays shown whatever the
		// server returns.
		bt_sign.setVisibility(View.GONE);
		layout_sign.setVisibility(View.VISIBLE);
		topbar_title.setText("签到");
		img_back.setOnClickListener(this);
		grid.setOnItemClickListener(this);

		grid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Fires only when scrolling stops with the last adapter row visible, for
					// example the tenth row of a ten-row first page.
					if (grid.getLastVisiblePosition() == grid.getCount() - 1) {
						if (loadmoreFlag == 0) {
							layout_loadmore.setVisibility(View.VISIBLE);
							System.out.println("page_id=  " + page);
							// The page number is incremented before the call, so the first
							// load-more asks for page 2 with the same per_page of 10.
							new BizPluginCheckInList(SignAct2.this,
									LOADMORE, null).getSignUsers(id, (++page)
									+ "", per_page, CurrentUserInfo
									.getUserInfo().getToken());
							// Set right after sending so further idle scroll events at the bottom
							// send no second request until a callback clears it.
							loadmoreFlag = 1;
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}

	/** 获取签到信息 */
	private void getSignInfo() {
		new BizSign(this, SIGN_INFO, null).getSignInfo(id, CurrentUserInfo
				.getUserInfo().getToken());
	}

	/** 获取我的活动签到信息 */
	private void getMySignInfo() {
		new BizPluginCheckIn(this, SIGN_INFO_ME, null).getMySignin(id,
				CurrentUserInfo.getUserInfo().getToken());
	}

	/** 获取参与活动签到的信息 */
	private void getSignUsers() {
		new BizPluginCheckInList(this, SIGN_USERS, null).getSignUsers(id,
				page + "", per_page, CurrentUserInfo.getUserInfo().getToken());
	}

	/** 显示签到信息 */
	private void showSignInfo() {
		// 显示签到序列号
		if (!StringUtil.isStrEmpty((mySign.getSign_in_index()))) {
			tv_sign_num.setText(mySign.getSign_in_index());
		}

		// 显示赞助商广告图
		View view = LayoutInflater.from(this)
				.inflate(R.layout.sign_sponer, null);
		RoundImageView img = (RoundImageView) view
				.findViewById(R.id.sign_sponer_img);
		// The sponsor image is loaded only for a non-empty URL; otherwise the inflated view keeps
		// its default image.
		if (!StringUtil.isStrEmpty((mySign.getSign_in_info()
				.getSponsor_logo_small()))) {
			mImageLoader.addTask(mySign.getSign_in_info()
					.getSponsor_logo_small(), img);
		}
		// Adds a fresh sponsor view on each call, so each SIGN_INFO_ME result adds another one to
		// the container.
		layout_ad.addView(view);

	}

	/** 处理网络请求结果 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SIGN_INFO:
					sign = (SigninDetailModel) msg.obj;
					break;
				case SIGN_USERS:
					// The first user page hides the loading layout and shows the content, as the
					// SIGN_INFO_ME branch also does, so whichever of the two arrives first reveals
					// the page.
					layout_load.setVisibility(View.GONE);
					layout_all.setVisibility(View.VISIBLE);
					if (signUsersList != null) {
						signUsersList.clear();
					}
					signUsersList = (ArrayList<SigninItemModel>) msg.obj;

					// A new adapter is bound for each first-page result, and LOADMORE later calls
					// notifyDataSetChanged on this same instance.
					adapter = new UserGridAdapter();
					grid.setAdapter(adapter);
					break;
				case SIGN_INFO_ME:
					mySign = (SigninItemModel) msg.obj;
					showSignInfo();
					layout_load.setVisibility(View.GONE);
					layout_all.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		}
	}

	@Override
	public void bizStarted(int flag) {

	}

	private UserGridAdapter adapter;

	/**
	 * Reads the activity's signUsersList directly, so the row count and contents follow every
	 * replacement or append of that list.
	 */
	class UserGridAdapter extends BaseAdapter {
		LayoutInflater inflater = getLayoutInflater();

		SparseArray<View> vArray = new SparseArray<View>();

		@Override
		public int getCount() {
			return signUsersList.size();
		}

		@Override
		public Object getItem(int position) {
			return signUsersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Recycled rows keep their Holder in the view tag, so every branch below must set both
			// icons' visibility again to clear state left by the row's last position.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_sign, null);

				holder.icon_left = (ImageView) convertView
						.findViewById(R.id.item_sign_icon_left);
				holder.icon_right = (ImageView) convertView
						.findViewById(R.id.item_sign_icon_right);
				holder.img_head = (ImageView) convertView
						.findViewById(R.id.item_sign_img_head);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// 显示用户的头像
			String url = signUsersList.get(position).getUser().getIconThum();
			System.out.println("icon path:  " + url);
			if (!StringUtil.isStrEmpty(url)) {
				mImageLoader.addTask(url, holder.img_head);
			} else {
				holder.img_head.setImageResource(R.drawable.ic_head);
			}

			System.out.println("position:  " + position);
			// Items go in rows of four, and even rows (positions 0 to 3, 8 to 11) use this set of
			// icon states. For example, position 2 gives 2/4=0, an even row, so the left icon gets
			// the foot-left drawable but stays invisible.
			if (position / 4 % 2 == 0) {// 第一排开始

				if (position % 4 == 3) {
					holder.icon_left.setVisibility(View.GONE);
					holder.icon_right.setVisibility(View.INVISIBLE);
					holder.icon_right
							.setBackgroundResource(R.drawable.sign_foot_right);
				} else if (position % 4 == 2) {
					holder.icon_left.setVisibility(View.INVISIBLE);
					holder.icon_left
							.setBackgroundResource(R.drawable.sign_foot_left);
					holder.icon_right.setVisibility(View.INVISIBLE);
				} else if (position % 4 == 1) {
					holder.icon_left.setVisibility(View.GONE);
					holder.icon_right.setVisibility(View.VISIBLE);
					holder.icon_right
							.setBackgroundResource(R.drawable.sign_hand_right);

				} else if (position % 4 == 0) {
					holder.icon_left.setVisibility(View.VISIBLE);
					holder.icon_left
							.setBackgroundResource(R.drawable.sign_hand_left);
					holder.icon_right.setVisibility(View.INVISIBLE);
				} else {
					holder.icon_left.setVisibility(View.INVISIBLE);
					holder.icon_right.setVisibility(View.INVISIBLE);
				}

			} else {
				// Odd rows (positions 4 to 7, 12 to 15). For example, position 7 gives 7/4=1 and
				// 7%4=3, so the right icon shows foot-right and the left icon is removed from the
				// layout.
				if (position % 4 == 3) {
					holder.icon_left.setVisibility(View.GONE);
					holder.icon_right.setVisibility(View.VISIBLE);
					holder.icon_right
							.setBackgroundResource(R.drawable.sign_foot_right);
				} else if (position % 4 == 2) {
					holder.icon_left.setVisibility(View.VISIBLE);
					holder.icon_left
							.setBackgroundResource(R.drawable.sign_foot_left);
					holder.icon_right.setVisibility(View.INVISIBLE);
				} else if (position % 4 == 1) {
					holder.icon_left.setVisibility(View.GONE);
					holder.icon_right.setVisibility(View.INVISIBLE);
					holder.icon_right
							.setBackgroundResource(R.drawable.sign_hand_right);

				} else if (position % 4 == 0) {
					holder.icon_left.setVisibility(View.INVISIBLE);
					holder.icon_left
							.setBackgroundResource(R.drawable.sign_hand_left);
					holder.icon_right.setVisibility(View.INVISIBLE);
				} else {
					holder.icon_left.setVisibility(View.INVISIBLE);
					holder.icon_right.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

		private class Holder {
			ImageView icon_left, icon_right, img_head;
		}
	}

	@Override
	public void bizFailed(int arg0, BizHSCErrorModel arg1) {
		handleRequestFailed(arg0);
	}

	/**
	 * Shared by bizFailed and connectError. A failed LOADMORE undoes the page increment and clears
	 * the busy flag, so the next scroll to the bottom asks for the same page again, for example
	 * page 2 again rather than 3.
	 */
	private void handleRequestFailed(int flag) {
		if (flag == LOADMORE) {
			page--;
			loadmoreFlag = 0;
			layout_loadmore.setVisibility(View.GONE);
		} else {
			// Any other failure only hides the loading layout, and the content layout stays in
			// whatever state it was already in.
			layout_load.setVisibility(View.GONE);
		}
		Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void bizSuccess(int arg0, BizModel arg1) {
		// The first argument is the flag the request was created with, and the model is cast to
		// the type that request returns.
		switch (arg0) {
		case SIGN_INFO:
			BizSignInModel signInModel = (BizSignInModel) arg1;
			handler.obtainMessage(arg0, signInModel.getSign()).sendToTarget();
			break;
		case SIGN_USERS:// 签到用户信息
			BizPluginCheckInListModel signUsersListModel = (BizPluginCheckInListModel) arg1;
			handler.obtainMessage(arg0, signUsersListModel.getSigninList())
					.sendToTarget();
			// The total comes from the server's count, not from the size of the loaded list, so it
			// can exceed the rows shown.
			tv_total.setText("共有 " + signUsersListModel.getTotal() + " 人签到");
			loadmoreFlag = 0;
			break;
		case SIGN_INFO_ME:
			BizPluginCheckInModel checkInModel = (BizPluginCheckInModel) arg1;
			handler.obtainMessage(arg0, checkInModel.getSigninItemModel())
					.sendToTarget();
			break;
		case LOADMORE:
			BizPluginCheckInListModel signUserListModel2 = (BizPluginCheckInListModel) arg1;
			// An empty page means the list is exhausted: the toast says so, and page keeps the
			// incremented value, so the next bottom scroll asks for the page after it.
			if (signUserListModel2.getSigninList().size() > 0) {
				signUsersList.addAll(signUserListModel2.getSigninList());
				adapter.notifyDataSetChanged();

				layout_loadmore.setVisibility(View.GONE);
				loadmoreFlag = 0;
			} else {
				Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
				layout_loadmore.setVisibility(View.GONE);
				loadmoreFlag = 0;
			}
			break;
		}
	}

	@Override
	public void connectError(int arg0, ConnError arg1) {
		handleRequestFailed(arg0);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// 跳转到参与签到的用户的信息界面
		Intent intent = new Intent(SignAct2.this, OtherMsgAct.class);
		// Opens the profile of the tapped user, passing that user's id as the "userId" extra; the
		// position indexes the same list the adapter shows.
		intent.putExtra("userId", signUsersList.get(position).getUser()
				.getUserId());
		startActivity(intent);
	}

}
