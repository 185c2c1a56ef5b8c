/*
 * Shows a scrollable list of activities fetched from a server for one university id, with a first
 * load, pull-down refresh and pull-up paging. Each request goes through BizActivity with this
 * activity as the result receiver. bizSuccess, bizFailed and connectError turn each result into a
 * message for dataHandler. That handler changes actList on the main thread and then notifies the
 * adapter and the pull view. The adapter builds each row once, caches it by position and reads a
 * local TrendState table to decide whether to show the trends strip. initView must run before
 * initConn, because initConn uses adapter and listView, and initHandle must set dataHandler before
 * any result can arrive.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.db.DBHelper;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizActListModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizActivity;
import com.fenvilio.xgm.utils.ActComparator;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.fenvilio.xgm.views.widget.PullDownView;
import com.fenvilio.xgm.views.widget.ScrollOverListView;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomePageAct extends Activity implements BizResultReceiver,
		AdapterView.OnItemClickListener, DialogButtonListener {
	
	/**
	 * These codes are also the bizID given to BizActivity and returned in the callbacks, so each
	 * kind of request comes back to its matching handler case.
	 */
	private final static int INIT_DATA = 1, PULL_DOWN_DATA = 2,
			PULL_UP_DATA = 3, ERROR_DATA = 4, FIRST_SHOW = 5;
	/**
	 * Public, so it can be sent to dataHandler from outside. Its case reopens the database and
	 * drops the cached rows so that they are rebuilt.
	 */
	public static final int REFRESH_LIST = 6;
	/**
	 * Static, and replaced on each initHandle call, so it points at the newest handler. The
	 * callbacks send through this field rather than through a captured handler.
	 */
	public static Handler dataHandler;
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private MyAdapter adapter;

	/**
	 * Backs the adapter. It is changed only on the main thread, in initConn and in dataHandler's
	 * cases.
	 */
	private List<ActivityModel> actList = new ArrayList<ActivityModel>();
	/**
	 * Passed as a string count to the pull-down and pull-up requests.
	 */
	private final static String PageSize = "10";// 每次下拉加载的活动数
	private String since_id, max_id;
	/**
	 * Set back to 1 after a successful first load or pull-down, and raised by one for each pull-up
	 * while the list has rows.
	 */
	private int page_id = 1;
	private LayoutInflater inflater;

	/**
	 * Set to 1 when the network was up at the last initConn, otherwise 0. getNewAct only warns on
	 * 0 and still sends the request.
	 */
	private int connState;// 是否联网

	private ImageLoader mImageLoader;
	private int screenHeight;
	/**
	 * Replaced in initConn by the school source or the user's university id before any request is
	 * sent.
	 */
	private String university = "1";// 大学id
	private ActComparator actComparator = new ActComparator();
	private List<ActivityModel> acttempList = new ArrayList<ActivityModel>();

	/**
	 * Opened before the first load so that getView can query TrendState for each newly built row;
	 * the REFRESH_LIST case opens it again.
	 */
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Shared field, but each query is opened and closed within a single getView call.
	 */
	private Cursor cursor = null;
	/**
	 * False until the first onResume, which comes straight after onCreate's own load.
	 */
	private boolean resumedOnce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		LDebug.o(this, "onCreate");
		// Height in pixels; getView uses it to pick fixed row sizes for heights between 1700 and
		// 1920.
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		mImageLoader = ImageLoader.getInstance(HomePageAct.this);
		sqLiteDatabase = DBHelper.getHelper(this).getReadableDatabase();
		// The order matters: initView creates the adapter and list that initConn clears, and
		// initHandle sets dataHandler before initConn starts a request.
		initView();
		initHandle();
		initConn();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 StatService.onResume(this);
		 MobclickAgent.onResume(this);
		 LDebug.o(this, "onResume");
		 // onCreate has just loaded the list, with the school source if one is set; loading again
		 // here would replace it with the user's own university's list.
		 if (!resumedOnce) {
			 resumedOnce = true;
			 return;
		 }
		 AppGlobalInfo.schoolSrc = "";
		// The layout, adapter, handler and list are rebuilt and reloaded on every later resume.
		setContentView(R.layout.home_page);
		initView();
		initHandle();
		initConn();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 StatService.onPause(this);
		 MobclickAgent.onPause(this);
	}

	/**
	 * 网络
	 */
	private void initConn() {
		// With no network, only connState and a toast change; no request is sent and the list
		// keeps its rows.
		if (AppUtil.getInstance().getNetStatus()) {
			LDebug.o(this, "connState = 1");
			connState = 1;
			// 清空数据集加入新数据
			actList.clear();
			adapter.notifyDataSetChanged();
			listView.removeAllViewsInLayout();
			// A non-empty school source wins over the user's university, and the shared home-list
			// cache is cleared.
			if (StringUtil.isStrEmpty(AppGlobalInfo.schoolSrc)) {
				university = CurrentUserInfo.getUserInfo().getUniversityId();
			} else{
				university = AppGlobalInfo.schoolSrc;
				AppGlobalInfo.instance().getActHomeList().clear();
			}
			LDebug.o(this, "actList-get-cache= " + actList.size());
			// The first load uses FIRST_SHOW, so its result lands in the FIRST_SHOW case below.
			getNewAct(FIRST_SHOW);
		} else {
			connState = 0;
			LDebug.o(this, "connState = 0");
			Toast.makeText(this, "网速不给力，请检查你的网络设置", Toast.LENGTH_SHORT).show();
		}

	}

	private void initHandle() {
		// Created on the main thread with no explicit looper, so handleMessage runs there even
		// when a result is posted from another thread.
		dataHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Replaces the list with the payload in reverse order. An empty payload leaves the
				// list as it is and shows a toast.
				case INIT_DATA:
					List<ActivityModel> initList = (List<ActivityModel>) msg.obj;
					if (initList.size() > 0) {
						actList.clear();
						actList.addAll(initList);
						// For example, [a, b, c] becomes [c, b, a], so the logged last element is
						// the payload's first one.
						Collections.reverse(actList);
						LDebug.o(HomePageAct.this,
								"init-num=" + actList.size() + "last_aid="
										+ actList.get(actList.size() - 1).getActId());
						for (ActivityModel activityModel : initList) {
							LDebug.o(HomePageAct.this,
									"act-index=" + activityModel.getActId());
						}
						adapter.notifyDataSetChanged();
						pullDownView.notifyErrorDataLoad();
					} else {
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(false);
						Toast.makeText(HomePageAct.this, "请打开您的网络连接!",
								Toast.LENGTH_SHORT).show();
					}

					break;
				// Pull-down replaces the whole list with the newest page. An empty result keeps
				// the old rows and passes true to notifyDidRefresh.
				case PULL_DOWN_DATA:
					List<ActivityModel> pullDownList = (List<ActivityModel>) msg.obj;
					if (pullDownList.size() > 0) {
						actList.clear();
						actList.addAll(pullDownList);
						
						LDebug.o(HomePageAct.this,
								"下拉" + "-num=" + actList.size() + "first_aid="
										+ actList.get(0).getActId());
						for (ActivityModel activityModel : pullDownList) {
							LDebug.o(HomePageAct.this,
									"temp-index=" + activityModel.getActId());
						}
						for (ActivityModel activityModel : actList) {
							LDebug.o(HomePageAct.this,
									"actList-index=" + activityModel.getActId());
						}
						// Cached rows are keyed by position; without this, position 0 would keep
						// showing the previous first activity after the list is replaced.
						adapter.vArray.clear();
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(false);
					} else {
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(true);
						Toast.makeText(HomePageAct.this, "刷爆了，还刷？",
								Toast.LENGTH_SHORT).show();
					}

					break;
				// Appends after the existing rows. No cache clear is needed, because earlier
				// positions keep their activities and new positions have no cached view yet.
				case PULL_UP_DATA:
					List<ActivityModel> loadMoreList = (List<ActivityModel>) msg.obj;
					if (loadMoreList.size() > 0) {
						actList.addAll(loadMoreList);
						LDebug.o(HomePageAct.this,
								"上拉" + "-num=" + actList.size() + "last_aid="
										+ actList.get(actList.size() - 1).getActId());
						for (ActivityModel activityModel : loadMoreList) {
							LDebug.o(HomePageAct.this, 
									"temp2-index=" + activityModel.getActId());
						}
						
						for (ActivityModel activityModel : actList) {
							LDebug.o(HomePageAct.this,
									"actList-index=" +  activityModel.getActId());
						}
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidLoadMore(false);
					} else {
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidLoadMore(false);
						Toast.makeText(HomePageAct.this, "Sorry,暂时就肿么多了",
								Toast.LENGTH_SHORT).show();
					}

					break;
				// Failures leave actList unchanged; the header and footer go back to rest so the user
				// can pull or load more again.
				case ERROR_DATA:
					pullDownView.notifyErrorDataLoad();
					break;
				// Same replacement as pull-down: the list is swapped and the cache cleared. An
				// empty result leaves the list unchanged without a toast.
				case FIRST_SHOW:
					List<ActivityModel> firstList = (List<ActivityModel>) msg.obj;
					if (firstList.size() > 0) {
						actList.clear();
						actList.addAll(firstList);
						LDebug.o(HomePageAct.this, 
								"first-num=" + actList.size() + "first_aid="
										+ actList.get(0).getActId());
						for (ActivityModel activityModel : firstList) {
							LDebug.o(HomePageAct.this,
									"temp4-index=" + activityModel.getActId());
						}
						
						for (ActivityModel activityModel : actList) {
							LDebug.o(HomePageAct.this,
									"actList-index=" + activityModel.getActId());
						}
						LDebug.o(HomePageAct.this, 
								"actList-set-cache=" + AppGlobalInfo.instance().getActHomeList().size());
						adapter.vArray.clear();
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidDataLoad(false);

					} else {

						adapter.notifyDataSetChanged();
						pullDownView.notifyDidDataLoad(false);
					}
					break;
				// Dropping every cached row makes each visible row be rebuilt, so it queries
				// TrendState again.
				case REFRESH_LIST:
					sqLiteDatabase = DBHelper.getHelper(HomePageAct.this)
							.getReadableDatabase();
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}

		};

	}

	private void initView() {
		inflater = this.getLayoutInflater();

		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();

		listView.setDivider(this.getResources().getDrawable(R.drawable.anull_icon));
		listView.setCacheColorHint(0);
		listView.setSelector(this.getResources().getDrawable(R.drawable.anull_icon));
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setVerticalScrollBarEnabled(false);

		// Both gestures go through getNewAct with their own code, so the result comes back to the
		// matching handler case.
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				getNewAct(PULL_DOWN_DATA);
			}

			@Override
			public void onLoadMore() {
				getNewAct(PULL_UP_DATA);
			}
		});

	}

	/**
	 * 请求活动列表
	 * 
	 * @param what
	 */
	private void getNewAct(int what) {
		// Only a warning; the switch below still sends the request.
		if (this.connState == 0) {
			Toast.makeText(this, "网络连接失败!", Toast.LENGTH_LONG).show();
		}
		switch (what) {
		case PULL_DOWN_DATA:
			if (actList.size() > 0) {
				since_id = "";
			} else {
				since_id = "";
			}
			// Asks for PageSize activities of the current university with the user's token.
			new BizActivity(HomePageAct.this, PULL_DOWN_DATA, null).getActs(university,
					CurrentUserInfo.getUserInfo().getToken(), since_id, PageSize);
			break;
		// Pull-up pages by page_id. page_id is advanced before the request, so after a fresh first
		// load (page_id 1) the first pull-up asks for page 2; a failed pull-up takes it back.
		case PULL_UP_DATA:
			if (actList.size() > 0) {
				// page_id only advances when rows exist. For example, after a first load of 10
				// rows page_id goes from 1 to 2; with an empty list the current page_id is
				// requested again.
				max_id = actList.get(actList.size() - 1).getActId();
				page_id++;
				System.out.println("page_id= " + page_id);
			} else {
				max_id = "0";
			}
			new BizActivity(HomePageAct.this, PULL_UP_DATA, null).getActsPullUp(university,
					CurrentUserInfo.getUserInfo().getToken(), page_id, PageSize);
			break;
		case FIRST_SHOW:
			if (actList.size() > 0) {
				since_id = "";
			} else {
				since_id = "";
			}
			// Unlike pull-down, this passes empty strings for both the since id and the count
			// instead of PageSize.
			new BizActivity(HomePageAct.this, FIRST_SHOW, null).getActs(university,
					CurrentUserInfo.getUserInfo().getToken(), "", "");
			break;

		case INIT_DATA:
			new Thread() {
				@Override
				public void run() {
				}
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the element with the largest numeric id, keeping the earlier one on ties, or null
	 * for an empty list. For ids "7", "12", "9" it returns the "12" row. Each id must parse as an
	 * int, or Integer.parseInt throws.
	 */
	private ActivityModel getMaxActId() {
		ActivityModel tempInfo = null;
		for (ActivityModel each : actList) {
			if (tempInfo == null) {
				tempInfo = each;
			} else {
				if (Integer.parseInt(tempInfo.getActId()) < Integer
						.parseInt(each.getActId())) {
					tempInfo = each;
				}
			}
		}
		return tempInfo;
	}

	@Override
	public void bizStarted(int bizID) {
		int netType = AppUtil.getInstance().getCurrentNetType(this);
		switch (netType) {
		case Constants.NETWORK_TYPE_NONE:// 未连接任何网络
			mImageLoader.lock3g();
			break;
		case Constants.NETWORK_TYPE_MOBILE:// 移动网络
			if (AppGlobalInfo.instance().getSwitch_3g_nopic() == 1) {
				mImageLoader.lock3g();
			} else {
				mImageLoader.unlock3g();
			}
		
			// Kept in a field so that btnOkClicked writes to the same preferences. The prompt
			// appears on each mobile-network request while both stored values are 0.
			sp= this.getSharedPreferences("setup", MODE_PRIVATE);
			int switch_3g_nopic_isread=sp.getInt("switch_3g_nopic_isread", 0);
			int switch_3g_nopic=sp.getInt("switch_3g_nopic", 0);
			Log.d("homepageact", "switch_3g_nopic_isread="+switch_3g_nopic_isread+",switch_3g_nopic="+switch_3g_nopic);
			if(switch_3g_nopic_isread==0&&switch_3g_nopic==0)
			{
				// This activity is the dialog listener; only the OK button does anything.
				ViewerUtil.showDialog(HomePageAct.this, "你当前为2/3G网络，可以到设置页面打开无图节省流量模式", "不再提示", "确定", HomePageAct.this, null);

			}
		
			break;
		case Constants.NETWORK_TYPE_WIFI:// WIFI网络
			mImageLoader.unlock3g();
			break;
		default:
			break;
		}
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {

		// The cast assumes that every bizID handled here returns a BizActListModel.
		BizActListModel dataFromServer = (BizActListModel) model;
		switch (bizID) {
		case PULL_DOWN_DATA:
			// An empty error code means success. page_id goes back to 1 so that the next pull-up
			// asks for page 2.
			if (StringUtil.isStrEmpty(dataFromServer.getErrorCode())) {
				dataHandler
						.obtainMessage(PULL_DOWN_DATA,
								dataFromServer.getActArrayList()).sendToTarget();
				page_id = 1;
			} else {
				// On a server error the handler puts the pull view back to rest, and a dialog
				// shows the error code, message and request.
				dataHandler.obtainMessage(ERROR_DATA).sendToTarget();

				ViewerUtil.showTipDialog(HomePageAct.this,
						"请求失败,原因:" + dataFromServer.getErrorCode()
								+ dataFromServer.getError()
								+ dataFromServer.getRequest(), false);
			}
			break;
		case PULL_UP_DATA:
			if (StringUtil.isStrEmpty(dataFromServer.getErrorCode())) {
				dataHandler
						.obtainMessage(PULL_UP_DATA,
								dataFromServer.getActArrayList()).sendToTarget();

			} else {
				// Takes back the page_id advance made in getNewAct, so a retry asks for the same
				// page.
				undoPageAdvance(bizID);
				dataHandler.obtainMessage(ERROR_DATA).sendToTarget();

				ViewerUtil.showTipDialog(HomePageAct.this,
						"请求失败,原因:" + dataFromServer.getErrorCode()
								+ dataFromServer.getError()
								+ dataFromServer.getRequest(), false);
			}
			break;
		case FIRST_SHOW:
			if (StringUtil.isStrEmpty(dataFromServer.getErrorCode())) {
				dataHandler
						.obtainMessage(FIRST_SHOW,
								dataFromServer.getActArrayList()).sendToTarget();
				page_id = 1;
			} else {
				dataHandler.obtainMessage(ERROR_DATA).sendToTarget();

				ViewerUtil.showTipDialog(HomePageAct.this,
						"请求失败,原因:" + dataFromServer.getErrorCode()
								+ dataFromServer.getError()
								+ dataFromServer.getRequest(), false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		// bizFailed and connectError do the same thing; undoPageAdvance ignores any id other than
		// pull-up.
		undoPageAdvance(bizID);
		dataHandler.obtainMessage(ERROR_DATA).sendToTarget();

	}

	@Override
	public void connectError(int bizID, ConnError error) {
		undoPageAdvance(bizID);
		dataHandler.obtainMessage(ERROR_DATA).sendToTarget();

	}

	/**
	 * Only pull-up advances page_id, and it never goes below 1. For example, 3 becomes 2, while 1
	 * stays 1.
	 */
	private void undoPageAdvance(int bizID) {
		if (bizID == PULL_UP_DATA && page_id > 1) {
			page_id--;
		}
	}

	@Override public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The pull view's header is row 0, so position - 1 indexes actList. The trend row is written
		// only when the activity has trends and a user id is present.
		if (actList.size() > 0) {
			if (!StringUtil.isStrEmpty(actList.get(position - 1).getTrends())
					&& !StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo()
							 .getUserId())) {
				// addTrend stores "true", which getView later reads as isRead, so the trends strip
				// is hidden once that row is rebuilt.
				DBManager.getInstance().addTrend(actList.get(position - 1), "true",
						CurrentUserInfo.getUserInfo());
			}

			// The detail screen receives the activity id and this class's name.
			Intent it = new Intent(HomePageAct.this, DetailActivity.class);
			LDebug.o(this, "id=" + ((ActivityModel) adapter.getItem(position - 1)).getActId() + ",position=" + position + ",list.sizes=" + actList.size());
			it.putExtra("actId",
					((ActivityModel) adapter.getItem(position - 1)).getActId());
			it.putExtra("className", "HomePageAct");
			startActivity(it);

		}
	}

	/**
	 * Assigned only in bizStarted's mobile branch, and that branch is also the only place that
	 * shows the dialog which leads to btnOkClicked.
	 */
	private SharedPreferences sp;
	
	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("switch_3g_nopic_isread", 1);
		editor.commit();
	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {
	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * Holds built rows by position. getView returns the cached view and ignores convertView,
		 * and dataHandler clears this cache whenever the list is replaced.
		 */
		private SparseArray<View> vArray = new SparseArray<View>();

		@Override public int getCount() {
			return actList == null ? 0 : actList.size();
		}

		@Override public Object getItem(int position) {

			// Returns null when the list is empty, so onItemClick first checks the size.
			return actList.size() == 0 ? null : actList.get(position);
		}

		@Override public long getItemId(int position) {

			return position;
		}

		@Override public View getView(int position, View convertView,
				ViewGroup parent) {
			View convertviews = null;

			// Each position is built at most once until the cache is cleared.
			if (vArray.size() != 0) {
				convertviews = vArray.get(position);
			}

			if (convertviews == null) {
				convertviews = inflater.inflate(
						R.layout.item_home_page, null);

				TextView actTitle = (TextView) convertviews
						.findViewById(R.id.item_hpage_tv_title);
				TextView corporation = (TextView) convertviews
						.findViewById(R.id.item_hpage_tv_corporation);
				TextView startTime = (TextView) convertviews
						.findViewById(R.id.item_hpage_tv_time);
				TextView location = (TextView) convertviews
						.findViewById(R.id.item_hpage_tv_place);
				TextView dTextView = (TextView) convertviews
						.findViewById(R.id.item_hpage_tv_dt);
				ImageView actImg = (ImageView) convertviews
						.findViewById(R.id.item_hpage_img_act);
				
				LinearLayout dtlLayout = (LinearLayout) convertviews
						.findViewById(R.id.item_hpage_layout_dt);
				LinearLayout layout_place = (LinearLayout)convertviews
						.findViewById(R.id.item_hpage_layout_place);
				ImageView img_recruit=(ImageView)convertviews
						.findViewById(R.id.item_hpage_img_recruit);
				RelativeLayout layout_all=(RelativeLayout)convertviews
						.findViewById(R.id.item_hpage_layout);
				LinearLayout layout_plug=(LinearLayout)convertviews
						.findViewById(R.id.item_hpage_layout_plug);
				
				TextView tv_ticket=(TextView)convertviews
						.findViewById(R.id.item_hpage_tv_ticket);
				TextView tv_report=(TextView)convertviews
						.findViewById(R.id.item_hpage_tv_report);
				TextView tv_vote=(TextView)convertviews
						.findViewById(R.id.item_hpage_tv_vote);
				TextView tv_join=(TextView)convertviews
						.findViewById(R.id.item_hpage_tv_join);
				TextView tv_sign=(TextView)convertviews
						.findViewById(R.id.item_hpage_tv_sign);
				TextView tv_lottery=(TextView)convertviews
						.findViewById(R.id.item_hpage_tv_lottery);
				// Screens taller than 1700 and shorter than 1920 pixels get a 148dp row and a
				// 108x134dp image. At density 3.0 the row is (int)(444.5) = 444 px and the image
				// is 324x402 px.
				if(screenHeight>1700&&screenHeight<1920)
				{
					//将dip或dp值转换为px值
					float scale = HomePageAct.this.getResources().getDisplayMetrics().density;  
					int dip2px=(int) (148*scale+0.5f);
					System.out.println("dip2px= "+dip2px);
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) layout_all.getLayoutParams();
					lp.height=dip2px;
					layout_all.setLayoutParams(lp);
					int PicWidth=(int) (108*scale+0.5f);
					int PicHeight=(int) (134*scale+0.5f);
					RelativeLayout.LayoutParams picLp=(RelativeLayout.LayoutParams) actImg.getLayoutParams();
					picLp.height=PicHeight;
					picLp.width=PicWidth;
					actImg.setLayoutParams(picLp);
				}

				// With an empty list the row is neither filled nor cached, so it is built again on
				// the next call.
				if (actList.size() > 0) {
					ActivityModel act = (ActivityModel) getItem(position);

					actTitle.setText(act.getTitle());
					corporation.setText(act.getCorporation());
					location.setText(act.getLocation());
					// The background step lets onPostExecute run later on the main thread, when
					// the title may already have a line count.
					new MyOpenTask(actTitle, layout_place).start();

					System.out.println("homePageAct actId=  " + act.getActId());
					// Looks up the trend row for this activity and the current user.
					cursor = sqLiteDatabase.query(
							"TrendState", new String[] {
									"actId",
									"trend",
									"isRead",
									"uId" },
							"actId=? and uId=?",
							new String[] {
									act.getActId(),
									CurrentUserInfo.getUserInfo().getUserId() },
							null, null, null);

					System.out.println("cursor  " + cursor.moveToFirst());
					// A matching row hides the strip only when isRead is "true" and both ids
					// match. With no row, the strip shows only when the activity has trends.
					if (cursor.moveToFirst()) {

						String aId = cursor
								.getString(cursor
										.getColumnIndex("actId"));
						String isRead = cursor
								.getString(cursor
										.getColumnIndex("isRead"));
						String userId = cursor
								.getString(cursor
										.getColumnIndex("uId"));

						System.out.println("isRead= " + isRead);
						System.out.println("actId= " + aId);
						if (act.getActId().equals(aId) && isRead.equals("true")
								&& userId.equals(CurrentUserInfo.getUserInfo().getUserId())) {
							dtlLayout.setVisibility(View.GONE);
						}

					} else {
						if (StringUtil.isStrEmpty(act.getTrends())) {
							dtlLayout.setVisibility(View.GONE);
						} else {
							dtlLayout.setVisibility(View.VISIBLE);
							dTextView.setText(act.getTrends());
						}

					}

					// Closed before the next row reuses the field.
					cursor.close();

					if (StringUtil.isStrEmpty(act.getStartTime())) {
						startTime.setText("暂无");
					} else {
						// The start time must parse as a long, or Long.parseLong throws.
						// Calendar.MONTH is zero-based, hence the +1, so the text reads like "3-5
						// <weekday>  14:30".
						Date date = TimeUtil.getDate(Long.parseLong(act.getStartTime())); 
		               Calendar cld = Calendar.getInstance();
		                cld.setTime(date); // 设置为活动开始时间
		                int year = cld.get(Calendar.YEAR);//年
		                int month = cld.get(Calendar.MONTH) + 1; //月
		                int day = cld.get(Calendar.DAY_OF_MONTH); //日
		                String weeks=AppUtil.getInstance().getWeekDay("周", year, month, day);
		                String timeString =TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
						startTime.setText(month+"-"+day+" "+weeks+"  "+timeString);
					}
		
					// The recruit badge follows the is_register flag.
					if("true".equals(act.getIs_register()))
					{
						img_recruit.setVisibility(View.VISIBLE);
					}
					else
					{
						img_recruit.setVisibility(View.GONE);
					}
					if (! StringUtil.isStrEmpty(act.getImagesmall())) {
						mImageLoader.addTask(
								act.getImagesmall(),
								actImg);
					}
					// Any plugin turns on the plugin strip. Each plugin shows one label, picked in
					// this order: comment, ticket, vote, lottery, registration, sign-in. A plugin
					// with both a ticket and a vote shows only the ticket label.
					for(int i=0;i<act.getActPluginModels().size();i++)
					{
						layout_plug.setVisibility(View.VISIBLE);
						if (act.getActPluginModels().get(i).getCommentModel() !=null) {
							tv_report.setVisibility(View.VISIBLE);
						} else if (act.getActPluginModels().get(i).getTicket() != null) {
							tv_ticket.setVisibility(View.VISIBLE);
						} else if (act.getActPluginModels().get(i).getVote() != null) {
							tv_vote.setVisibility(View.VISIBLE);
						} else if (act.getActPluginModels().get(i).getLotteryModel() != null) {
							tv_lottery.setVisibility(View.VISIBLE);
						} else if ("true".equals(act.getIs_register())) {
							tv_join.setVisibility(View.VISIBLE);
						} else if (act.getActPluginModels().get(i).getSigninDetailModel() != null) {
							tv_sign.setVisibility(View.VISIBLE);
						}
					}

					// Only filled rows are cached.
					vArray.put(position, convertviews);
				}

			}

			return convertviews;
		}

	}
	/**
	 * doInBackground just returns 1; onPostExecute then runs on the main thread, logs the title's
	 * line count and sets the place layout's visibility.
	 */
	private class MyOpenTask extends AsyncTask<Integer, Integer, Integer> {
		TextView title;
		LinearLayout place;

		public MyOpenTask(TextView title,LinearLayout place) {
			this.title = title;
			this.place=place;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		public void start() {
			// An AsyncTask can be executed only once, so getView creates a new task for each row;
			// the argument 0 is not read.
			this.execute(0);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			int linecount=title.getLineCount();
			Log.e("MvDetail", "linecount1::"+linecount);
			if(linecount>1)
			{
				place.setVisibility(View.GONE);
			}
			else
			{
				place.setVisibility(View.GONE);
			}
		}
	}
}
