/*
 * Shows another user's favourited activities as a paged list and opens an activity's detail screen
 * on tap. onCreate reads profile extras, requests page 1 with id OTHERFAV, then builds the
 * handler; stopping the scroll at the last row asks for the next page with id LOADMORE. bizSuccess
 * replaces or appends actList and the adapter, while the handler hides the loading views and shows
 * the favourite count. page_id and loadMoreFlag are the shared state that stop a second next-page
 * request while one is pending and roll the page back when a request fails.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizActListModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizActivity;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 他人收藏
 * 
 */
public class OtherFavActivity extends Activity implements View.OnClickListener,
		BizResultReceiver, AdapterView.OnItemClickListener {
	/**
	 * Used both as the request id passed to BizActivity and as the Message.what for the handler;
	 * LOADMORE marks next-page requests.
	 */
	private static final int OTHERFAV = 1;
	private static final int LOADMORE = 3;
	private ImageView img_back;
	private TextView tv_nickname, tv_university, tv_special, tv_collect,
			tv_topbar;
	private ImageView img_head, img_sex;
	private ListView otherFav_list;
	private String headUrl,headThumbUrl, nickName, sex, university, special;
	/**
	 * Sent to the server as a string; it starts at 1, rises before each next-page request and
	 * falls back in resetLoad when that request fails.
	 */
	private int page_id = 1;
	private ArrayList<ActivityModel> actList;
	private MyAdapter adapter;
	private int loadMoreFlag; // 加载更多标签，防止未加载完成时，再次进行下载。 0为未执行，1为执行中
	private RelativeLayout rela_loadmore,rela_load;
	private Handler initHandler;
	private ImageDownLoader mImageDownLoader;
	private ImageLoader mImageLoader;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherfav);
		mImageLoader = ImageLoader.getInstance(this);
		mImageDownLoader = ImageDownLoader.getInstance(this);
		getUserInfo();
		initview();
		getDate();
		initHandler();
	}

	private void initview() {
		img_back = (ImageView) findViewById(R.id.topbar_back);
		tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
		otherFav_list = (ListView) findViewById(R.id.otherfav_list);
		tv_collect = (TextView) findViewById(R.id.otherfav_tv_collects);
		rela_load = (RelativeLayout) findViewById(R.id.otherfav_load);
		rela_loadmore = (RelativeLayout) findViewById(R.id.otherfav_rela_loadmore);

		tv_topbar.setText("Ta的收藏");

		img_back.setOnClickListener(this);
		otherFav_list.setOnItemClickListener(this);
		otherFav_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Fires only when the last adapter row is visible, for example with 20 rows
					// when row 19 is the last visible position.
					if (otherFav_list.getLastVisiblePosition() == (otherFav_list
							.getCount() - 1)) {
						if (loadMoreFlag == 0) {
							rela_loadmore.setVisibility(View.VISIBLE);
							// Example: page_id goes from 1 to 2 and "2" is requested; if that
							// fails, resetLoad sets it back to 1 so the next scroll retries page
							// 2.
							page_id++;
							System.out.println("page_id=  " + page_id);
							BizActivity bizAct = new BizActivity(
									OtherFavActivity.this, LOADMORE, null);
							bizAct.getOtherFavs(getIntent().getStringExtra(
									"userId"), CurrentUserInfo.getUserInfo()
									.getToken(), String.valueOf(page_id));
							// Set after the request is issued; each bizSuccess branch and
							// resetLoad clear it to 0, reopening further loads.
							loadMoreFlag = 1;
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 获取用户昵称等信息
	 */
	private void getUserInfo() {
		Intent intent = getIntent();
		nickName = intent.getStringExtra("nickname");
		sex = intent.getStringExtra("sex");
		university = intent.getStringExtra("university");
		special = intent.getStringExtra("special");
		headUrl = intent.getStringExtra("headUrl");
		headThumbUrl = intent.getStringExtra("headThumbUrl");
	}

	/**
	 * 获取收藏列表
	 */
	private void getDate() {
		BizActivity bizAct = new BizActivity(this, OTHERFAV, null);
		bizAct.getOtherFavs(getIntent().getStringExtra("userId"),
				CurrentUserInfo.getUserInfo().getToken(),
				String.valueOf(page_id));

	}

	private void initHandler() {
		// Only toggles the loading views and the count text; the list itself is changed in
		// bizSuccess.
		initHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case OTHERFAV:
					rela_load.setVisibility(View.GONE);
					tv_collect.setVisibility(View.VISIBLE);
					// msg.obj is getFavNum() from the response, joined by string conversion, so a
					// count of 12 shows "收藏(12)".
					tv_collect.setText("收藏(" + msg.obj + ")");
					break;
				case LOADMORE:
					rela_loadmore.setVisibility(View.GONE);
					rela_load.setVisibility(View.GONE);
					tv_collect.setVisibility(View.VISIBLE);
					tv_collect.setText("收藏(" + msg.obj + ")");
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
	public void bizFailed(int bizId, BizHSCErrorModel error) {
		resetLoad(bizId);
	}

	/**
	 * For LOADMORE the page is rolled back and the footer hidden; for the first request the
	 * full-screen loading view is hidden instead. Both paths clear loadMoreFlag.
	 */
	private void resetLoad(int bizId) {
		if (bizId == LOADMORE) {
			page_id--;
			rela_loadmore.setVisibility(View.GONE);
		} else {
			rela_load.setVisibility(View.GONE);
		}
		loadMoreFlag = 0;
	}

	@Override
	public void bizStarted(int bizId) {

	}

	@Override
	public void bizSuccess(int bizId, BizModel bizModel) {
		switch (bizId) {
		case OTHERFAV:
			BizActListModel actListModel_other = (BizActListModel) bizModel;
			// An empty error code means success; otherwise a dialog shows the error code, message
			// and request text.
			if (StringUtil.isStrEmpty(actListModel_other.getErrorCode())) {
				actList = actListModel_other.getActArrayList();
				adapter = new MyAdapter();
				otherFav_list.setAdapter(adapter);
				initHandler.obtainMessage(OTHERFAV, actListModel_other.getFavNum())
						.sendToTarget();
				loadMoreFlag = 0;
			} else {
				loadMoreFlag = 0;
				ViewerUtil.showTipDialog(
						this,
						"获取收藏列表失败" + actListModel_other.getErrorCode()
								+ actListModel_other.getError()
								+ actListModel_other.getRequest(), false);
			}
			break;
		case LOADMORE:
			BizActListModel actListModel = (BizActListModel) bizModel;
			// The page size is checked before the error code; an empty page is taken as the end of
			// the list and shows the "已加载全部" toast.
			if (actListModel.getActArrayList().size() > 0) {
				if (StringUtil.isStrEmpty(actListModel.getErrorCode())) {
					// Appends to actList, so it relies on the OTHERFAV response having set actList
					// and adapter first.
					actList.addAll(actListModel.getActArrayList());
					initHandler.obtainMessage(LOADMORE, actListModel.getFavNum())
							.sendToTarget();
					// The adapter's vArray keeps rows already built, so only new positions get
					// inflated after this refresh.
					adapter.notifyDataSetChanged();
					loadMoreFlag = 0;
				} else {
					loadMoreFlag = 0;
					ViewerUtil.showTipDialog(
							this,
							"获取收藏活动失败" + actListModel.getErrorCode()
									+ actListModel.getError()
									+ actListModel.getRequest(), false);
				}
			} else {
				Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT)
						.show();
				rela_loadmore.setVisibility(View.GONE);
				loadMoreFlag = 0;
			}
			break;
		}

	}

	@Override
	public void connectError(int bizId, ConnError error) {
		resetLoad(bizId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DetailActivity.class);
		Log.e("OtherFavAcitivity", "id="+((ActivityModel) adapter.getItem(position)).getActId());
		intent.putExtra("actId", ((ActivityModel) adapter.getItem(position))
				.getActId());
		startActivity(intent);
	}

	/************************* ListView适配器 ****************************/
	class MyAdapter extends BaseAdapter {
		/**
		 * Caches each inflated row by position for the adapter's lifetime; a cached row is
		 * returned as first built and convertView is not used.
		 */
		private SparseArray<View> vArray = new SparseArray<View>();

		@Override
		public int getCount() {
			return actList.size();
		}

		@Override
		public Object getItem(int position) {
			return actList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityModel actModel = actList.get(position);
			View view;
			if (vArray.get(position) != null) {
				view = vArray.get(position);
			} else {
				view = null;
			}
			if (view == null) {
				view = LayoutInflater.from(OtherFavActivity.this).inflate(
						R.layout.item_user_home, null);
				ImageView img_act = (ImageView) view
						.findViewById(R.id.item_uhome_img_act);
				TextView tv_actName = (TextView) view
						.findViewById(R.id.item_uhome_tv_actname);
				TextView tv_org = (TextView) view
						.findViewById(R.id.item_uhome_tv_org);
				TextView tv_time = (TextView) view
						.findViewById(R.id.item_uhome_tv_time);

				tv_actName.setText(actModel.getTitle());
				tv_org.setText(actModel.getCorporation());
				// The raw start time is set first and replaced below when it is not empty.
				tv_time.setText(actModel.getStartTime());
				if (!StringUtil.isStrEmpty(actModel.getStartTime())) {
					// The start time is a numeric string parsed as a long and turned into a Date
					// by TimeUtil; a non-numeric value throws NumberFormatException.
					Date date = TimeUtil.getDate(Long.parseLong(actModel
							.getStartTime()));
					Calendar cld = Calendar.getInstance();
					cld.setTime(date);
					int year = cld.get(Calendar.YEAR);
					// Calendar.MONTH counts from 0, so 1 is added; a date of 5 March at 14:30
					// becomes "3-5 " plus the weekday text plus "  14:30".
					int month = cld.get(Calendar.MONTH) + 1;
					int day = cld.get(Calendar.DATE);
					String weeks = AppUtil.getInstance().getWeekDay("周", year,
							month, day);
					String time = TimeUtil.formatDateToStr(date, "HH:mm",
							Locale.US);
					tv_time.setText(month + "-" + day + " " + weeks + "  "
							+ time);
				} else {
					tv_time.setText("暂无");
				}

				// The small poster is queued for loading only when its URL is not empty.
				if (!StringUtil.isStrEmpty(actModel.getHaibaosmall()))
					mImageLoader.addTask(actModel.getHaibaosmall(), img_act);
				vArray.put(position, view);
			}
			return view;
		}
	}
}
