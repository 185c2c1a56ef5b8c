/*
 * Lists the activities created by the community whose id arrives as "commId", one page at a time,
 * and opens an activity's detail on tap. getActs requests page 1 under BY_CREATOR_ACT. Its success
 * stores actList, builds the adapter and sends the activity count to the handler for the header.
 * Stopping a scroll at the end requests the next page under LOADMORE, and that result is appended
 * to actList. page_id and loadMoreFlag are shared by the scroll listener and the callbacks, and
 * each result path resets loadMoreFlag so the next page can be requested.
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
 * 社团创建的活动
 */
public class CreateActivityAct extends Activity
		implements BizResultReceiver , AdapterView.OnItemClickListener ,
		View.OnClickListener {
	private TextView tv_topbar , tv_createact ;
	private String creatorId ;
	private ListView lv_act ;
	/**
	 * Each value is both a BizActivity request id and a handler message code.
	 */
	private static final int BY_CREATOR_ACT = 0 ,LOADMORE = 1;
	private ArrayList<ActivityModel> actList ;
	private ImageLoader mImageLoader ;
	private Handler handler ;
	private ActListAdapter adapter ;
	private ImageView topbar_back ;
	/**
	 * page_id is the last page requested, starting at 1. loadMoreFlag is 1 while a load-more
	 * request is in flight and 0 otherwise, which keeps repeated scroll stops from sending
	 * duplicate requests.
	 */
	private int page_id = 1 , loadMoreFlag = 0 ;
	private RelativeLayout rela_loadmore , rela_loading ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_activity);
		mImageLoader = ImageLoader.getInstance(this);
		// The community id is sent as the creator id of the activities.
		creatorId = getIntent().getStringExtra("commId");
		initview();
		initHandler();
		getActs();
	}

	private void initview() {

		lv_act = (ListView) findViewById(R.id.create_listview);
		rela_loadmore = (RelativeLayout) findViewById(R.id.create_rela_loadmore);
		rela_loading = (RelativeLayout) findViewById(R.id.create_rela_load);
		tv_createact = (TextView) findViewById(R.id.create_tv_count);
		tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
		topbar_back = (ImageView) findViewById(R.id.topbar_back);

		tv_topbar.setText("社团活动");

		topbar_back.setOnClickListener(this);
		lv_act.setOnItemClickListener(this);
		lv_act.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// The end check runs only once scrolling has stopped.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// scrolled to the end: request the next page
					if (lv_act.getLastVisiblePosition() == lv_act.getCount() - 1) {
						// For example, with 20 rows the end is reached when the last visible
						// position is 19; a request is sent only if no load-more is already
						// pending.
						if (loadMoreFlag == 0) {
							rela_loadmore.setVisibility(View.VISIBLE);
							// page_id is incremented before it is sent, so after the first page
							// this asks for "2"; the failure paths subtract 1 again so the same
							// page is retried next time.
							new BizActivity(CreateActivityAct.this,
									LOADMORE, null).getByCreatorActs(
									(page_id +=1 ) + "",
									CurrentUserInfo.getUserInfo().getToken()
									, creatorId);
							// Set after the call, so later idle events wait until a callback
							// clears it.
							loadMoreFlag = 1;
						}

					}
					break;

				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

	}

	private void getActs() {
		BizActivity activity = new BizActivity(this, BY_CREATOR_ACT,null);
		activity.getByCreatorActs(page_id + "",
				CurrentUserInfo.getUserInfo().getToken(), creatorId);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Hides the first-load spinner and shows the count header, using the favNum string
				// sent as msg.obj, for example 社团活动(12).
				case BY_CREATOR_ACT:
					rela_loading.setVisibility(View.GONE);
					tv_createact.setVisibility(View.VISIBLE);
					String actNum = (String) msg.obj;
					tv_createact.setText("社团活动("+actNum+ ")");
					break;
				// Only hides the footer; the rows were already appended and the adapter notified
				// in bizSuccess.
				case LOADMORE:
					rela_loadmore.setVisibility(View.GONE);
					break;

				default:
					break;
				}

			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		resetAfterFailure(bizID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void bizStarted(int bizID) {
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case LOADMORE:
			BizActListModel actListModel2 = (BizActListModel) model;
			// An empty page means there is nothing more to load: a toast is shown, the footer is
			// hidden and page_id is left as it is.
			if (actListModel2.getActArrayList().size()>0) {
				if (StringUtil.isStrEmpty(actListModel2.getErrorCode())) {
					// Appends in place to the list the adapter reads, then notifies the adapter so
					// the new rows appear.
					actList.addAll(actListModel2.getActArrayList());
					handler.obtainMessage(LOADMORE, actListModel2.getFavNum())
							.sendToTarget();
					adapter.notifyDataSetChanged();
					loadMoreFlag = 0;
				} else {
					loadMoreFlag = 0;
					// Rolls back the increment made in the scroll listener, so the failed page is
					// requested again.
					page_id -= 1;
					ViewerUtil.showTipDialog(this, "获取活动失败"
							+ actListModel2.getErrorCode()
							+ actListModel2.getError()
							+ actListModel2.getRequest(), false);
				}
			} else {
				Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
				rela_loadmore.setVisibility(View.GONE);
				loadMoreFlag = 0;
			}

			break;
		case BY_CREATOR_ACT:
			BizActListModel actListModel = (BizActListModel) model;
			// An empty error code marks success.
			if (StringUtil.isStrEmpty(actListModel.getErrorCode())) {
				// actList is replaced by the returned list, so actList and adapter exist only
				// after this first page succeeds; LOADMORE appends to them.
				actList = actListModel.getActArrayList();
				handler.obtainMessage(BY_CREATOR_ACT, actListModel.getFavNum())
						.sendToTarget();
				adapter = new ActListAdapter();
				lv_act.setAdapter(adapter);
				loadMoreFlag = 0;
			} else {
				loadMoreFlag = 0;
				ViewerUtil.showTipDialog(this, "获取活动失败"
						+ actListModel.getErrorCode() + actListModel.getError()
						+ actListModel.getRequest(), false);
			}

		// The BY_CREATOR_ACT case has no break of its own and falls through to here.
		default:
			break;
		}

	}

	@Override
	public void connectError(int bizID, ConnError erorr) {
		resetAfterFailure(bizID);
	}

	/**
	 * Shared by bizFailed and connectError. For LOADMORE it undoes the page increment and hides
	 * the footer, and for the first page it hides the loading view; in both cases loadMoreFlag
	 * returns to 0.
	 */
	private void resetAfterFailure(int bizID) {
		if (bizID == LOADMORE) {
			page_id -= 1;
			rela_loadmore.setVisibility(View.GONE);
		} else if (bizID == BY_CREATOR_ACT) {
			rela_loading.setVisibility(View.GONE);
		}
		loadMoreFlag = 0;
	}

	class ActListAdapter extends BaseAdapter {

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
		public View getView(int position, View v, ViewGroup parent) {
			ActivityModel act = CreateActivityAct.this.actList
					.get(position);
			// vArray is created empty on every call, so view is always null below and each call
			// inflates and binds a new item_user_home row.
			SparseArray<View> vArray = new SparseArray<View>();
			View view;
			view = vArray.get(position);
			if (view == null) {
				if (actList.size() > 0) {
					v = LayoutInflater.from(CreateActivityAct.this).inflate(
							R.layout.item_user_home, null);
					ImageView img_act = (ImageView) v
							.findViewById(R.id.item_uhome_img_act);
					TextView tv_title = (TextView) v
							.findViewById(R.id.item_uhome_tv_actname);
					TextView tv_community = (TextView) v
							.findViewById(R.id.item_uhome_tv_org);
					TextView tv_time = (TextView) v
							.findViewById(R.id.item_uhome_tv_time);

					tv_title.setText(act.getTitle());
					tv_community.setText(act.getCorporation());
					// An empty start time shows 暂无 instead of a date.
					if (StringUtil.isStrEmpty(act.getStartTime())) {
						tv_time.setText("暂无");
					} else {
						// startTime is parsed as a long and converted by TimeUtil.getDate; a
						// non-numeric value would throw NumberFormatException here.
						Date date = TimeUtil.getDate(Long.parseLong(act
								.getStartTime()));
						Calendar cld = Calendar.getInstance();
						cld.setTime(date);
						int year = cld.get(Calendar.YEAR);
						// Calendar months start at 0, so 1 is added: a date in March gives MONTH 2
						// and is shown as 3.
						int month = (cld.get(Calendar.MONTH) + 1);
						int day = cld.get(Calendar.DATE);
						String weeks = AppUtil.getInstance().getWeekDay("周", year,
								month, day);
						String time = TimeUtil.formatDateToStr(date, "HH:mm",
								Locale.US);

						// For March 5 at 14:30 the text is "3-5 ", then the weekday label from
						// getWeekDay with prefix 周, then two spaces and "14:30".
						tv_time.setText(month + "-" + day + " " + weeks + "  "
								+ time);
					}
					// Rows without a small poster URL keep the layout's default image.
					if (!StringUtil.isStrEmpty(act.getHaibaosmall())) {
						mImageLoader.addTask(act.getHaibaosmall(), img_act);
					}
					vArray.put(position, v);
					return v;
				} else {
					return v;
				}

			} else {
				return view;
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(CreateActivityAct.this, DetailActivity.class);
		LDebug.o(this, "id="+((ActivityModel) adapter.getItem(position)).getActId()+",position="+position+",list.sizes="+actList.size());
		// Reads actList at the clicked position, the same item that adapter.getItem returned for
		// the log line above.
		it.putExtra("actId", actList.get(position).getActId());
		startActivity(it);
	}
}
