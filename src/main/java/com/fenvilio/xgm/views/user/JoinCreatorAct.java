/*
 * Shows a paged list of activities tied to the creator id passed in the intent, requested with the
 * current user's token. onCreate sends the first request (JOIN_CREATE, page 0). Scrolling to the
 * last row while idle sends a LOADMORE request for the next page. Both replies arrive in
 * bizSuccess, which either replaces the list and adapter or appends rows and refreshes.
 * loadMoreFlag stops a second load-more request while one is pending, and failure callbacks roll
 * page_id back so the same page is requested again.
 */
package com.fenvilio.xgm.views.user;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizActListModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizActivity;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @Description:创建者参与的活动
 */
public class JoinCreatorAct extends Activity implements BizResultReceiver,
		AdapterView.OnItemClickListener {

	/**
	 * Shared image loader; rows queue their thumbnail URL and target view on it instead of
	 * decoding inline.
	 */
	private ImageLoader mImageLoader;
	private ListView lv_act;
	private RelativeLayout rela_loadmore;
	/**
	 * Backing list for the adapter; it stays null until the first JOIN_CREATE reply assigns it.
	 */
	private ArrayList<ActivityModel> actList;
	private JoinActAdapter adapter;
	/**
	 * Page number sent to the server as a string; the int default of 0 makes the first request ask
	 * for page "0".
	 */
	private int page_id;

	/**
	 * 0 means no load-more request is pending and 1 means one is in flight; every reply or failure
	 * path for LOADMORE sets it back to 0.
	 */
	private int loadMoreFlag = 0;
	private Handler handler;
	/**
	 * Request ids passed to BizActivity and handed back as bizID, so the callbacks can tell the
	 * first load from a later page.
	 */
	private static final int LOADMORE = 1;
	private static final int JOIN_CREATE = 0;

	private String creatorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_join_create);
		mImageLoader = ImageLoader.getInstance(this);

		// Passed through unchanged to every request, including null when the extra is missing.
		creatorId = getIntent().getStringExtra("creatorid");

		initview();
		initHandler();

		// With no token, no request is sent and no adapter is set, so the list stays empty.
		if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
			Toast.makeText(this, "未登录，看不到哦^_^", Toast.LENGTH_LONG).show();
		} else {
			getJoinAct();
		}

	}

	private void initview() {
		lv_act = (ListView) findViewById(R.id.join_listview);
		rela_loadmore = (RelativeLayout) findViewById(R.id.join_rela_loadmore);
		lv_act.setOnItemClickListener(this);

		lv_act.setOnScrollListener(new AbsListView.OnScrollListener() { // 设置滑动到最后时自动加载更多的资讯

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) { // 当不再滑动时加载任务
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// 判断滑动到了底部，即最后一条可见列表item的序号等于适配器的列表item总数量
							if (lv_act.getLastVisiblePosition() == lv_act
									.getCount() - 1
									&& loadMoreFlag == 0) {
								rela_loadmore.setVisibility(View.VISIBLE);
								// Pre-increment: page_id 0 sends "1", then "2" on the next load;
								// loadMoreFailed undoes the increment if this request fails.
								new BizActivity(JoinCreatorAct.this, LOADMORE,
										null)
										.getJoinAct((++page_id) + "",
												CurrentUserInfo.getUserInfo()
														.getToken(), creatorId);
								loadMoreFlag = 1;
							}
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							break;
						default:
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

	}

	private void getJoinAct() {
		new BizActivity(JoinCreatorAct.this, JOIN_CREATE, null).getJoinAct(
				page_id + "", CurrentUserInfo.getUserInfo().getToken(),
				creatorId);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Runs on the main thread and only hides the load-more footer; the favNum object sent with
		// the LOADMORE message is not read.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOADMORE:
					rela_loadmore.setVisibility(View.GONE);
					break;
				}
			}
		};
	}

	/**
	 * Adapter over actList; it is only created after actList is set, so getCount never sees the
	 * null list.
	 */
	class JoinActAdapter extends BaseAdapter {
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
			ActivityModel act = actList.get(position);
			// The SparseArray is new on each call, so the lookup returns null and every call
			// inflates and binds a fresh row; convertView is not used.
			SparseArray<View> vArray = new SparseArray<View>();
			View view = vArray.get(position);
			if (view == null) {
				view = LayoutInflater.from(JoinCreatorAct.this).inflate(
						R.layout.item_home_page, null);
				ImageView img_act = (ImageView) view
						.findViewById(R.id.item_hpage_img_act);
				TextView tv_title = (TextView) view
						.findViewById(R.id.item_hpage_tv_title);
				TextView tv_community = (TextView) view
						.findViewById(R.id.item_hpage_tv_corporation);
				TextView tv_time = (TextView) view
						.findViewById(R.id.item_hpage_tv_time);
				TextView tv_place = (TextView) view
						.findViewById(R.id.item_hpage_tv_place);
				TextView tv_trend = (TextView) view
						.findViewById(R.id.item_hpage_tv_dt);

				LinearLayout line_dt = (LinearLayout) view.findViewById(R.id.item_hpage_layout_dt);

				tv_title.setText(act.getTitle());
				tv_community.setText(act.getCorporation());
				tv_place.setText(act.getLocation());
				// An empty trend string hides the whole trend layout instead of showing an empty
				// label.
				if(!StringUtil.isStrEmpty(act.getTrends())){
					tv_trend.setText(act.getTrends());
				}else{
					line_dt.setVisibility(View.GONE);
				}

				/**
				 * 时间改变成 2-7 周日  15:30 的格式
				 */
				if(StringUtil.isStrEmpty(act.getStartTime())){
					tv_time.setText("暂无");
				}else{
					Date date = TimeUtil.parseCST2Date(act.getStartTime());
					Calendar cld = Calendar.getInstance();
					cld.setTime(date);
					int year = cld.get(Calendar.YEAR);
					// Calendar.MONTH counts from zero, so +1 is needed: a start time of 7 February
					// 15:30 gives "2-7", a 周-prefixed weekday label from AppUtil, then "15:30".
					int month = cld.get(Calendar.MONTH)+1;
					int day = cld.get(Calendar.DAY_OF_MONTH);
					String weeks = AppUtil.getInstance().getWeekDay("周",year,month,day);
					String time = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
					tv_time.setText(month+"-"+day+" "+weeks+"  " + time);
				}

				// The thumbnail is only requested when a small-image URL exists; otherwise the
				// layout's default image stays.
				if (!StringUtil.isStrEmpty(act.getImagesmall())) {
					mImageLoader.addTask(act.getImagesmall(), img_act);
				}

				vArray.put(position, view);
			}
			return view;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are opened here and closed in onPause, so each resume is paired with
		// a pause.
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void bizStarted(int bizID) {
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case JOIN_CREATE: // 获取参与的活动列表
			BizActListModel actListModel = (BizActListModel) model;
			// An empty error code means success; the list and adapter are replaced, so this path
			// also resets any rows added earlier.
			if (StringUtil.isStrEmpty(actListModel.getErrorCode())) {
				actList = actListModel.getActArrayList();
				adapter = new JoinActAdapter();
				lv_act.setAdapter(adapter);
				loadMoreFlag = 0;
			} else {
				loadMoreFlag = 0;
				ViewerUtil.showTipDialog(this, "获取活动失败"
						+ actListModel.getErrorCode() + actListModel.getError()
						+ actListModel.getRequest(), false);
			}
			break;
		case LOADMORE: // 加载更多活动
			BizActListModel actListModel2 = (BizActListModel) model;
			// An empty page means the end of the data: this shows the "all loaded" toast, hides
			// the footer and clears the flag, but page_id keeps its incremented value.
			if (actListModel2.getActArrayList().size() > 0) {
				if (StringUtil.isStrEmpty(actListModel2.getErrorCode())) {
					// Appends to the same list the adapter reads, then notifyDataSetChanged
					// redraws it; the footer is hidden through the handler message.
					actList.addAll(actListModel2.getActArrayList());
					handler.obtainMessage(LOADMORE, actListModel2.getFavNum())
							.sendToTarget();
					adapter.notifyDataSetChanged();
					loadMoreFlag = 0;
				} else {
					loadMoreFlag = 0;
					ViewerUtil.showTipDialog(this, "获取活动失败"
							+ actListModel2.getErrorCode()
							+ actListModel2.getError()
							+ actListModel2.getRequest(), false);
				}
			} else {
				// 如果没有要加载的数据了
				Toast.makeText(getApplicationContext(), "已加载全部",
						Toast.LENGTH_SHORT).show();
				rela_loadmore.setVisibility(View.GONE);
				loadMoreFlag = 0;
			}
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel erorr) {
		loadMoreFailed(bizID);
	}

	@Override
	public void connectError(int bizID, ConnError erorr) {
		loadMoreFailed(bizID);
	}

	/**
	 * Only load-more requests are rolled back: a failed request for page 2 sets page_id back to 1,
	 * so the next scroll asks for page 2 again. For any other id this method does nothing.
	 */
	private void loadMoreFailed(int bizID) {
		if (bizID == LOADMORE) {
			--page_id;
			rela_loadmore.setVisibility(View.GONE);
			loadMoreFlag = 0;
			Toast.makeText(getApplicationContext(), "加载失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击Item进入详情页
		Intent it = new Intent(this, DetailActivity.class);
		LDebug.o(this, "id=" + actList.get(position).getActId() + ",position="
				+ position + ",list.sizes=" + this.actList.size());
		// position indexes actList directly, since the list has no header rows; the detail screen
		// receives the activity id under "actId".
		it.putExtra("actId", actList.get(position).getActId());
		startActivity(it);
	}

}
