/*
 * Shows the signed-in user's favourited activities in a paged list. Users without a user id or
 * token are sent to LoginActivity instead. On create, a list cached in AppGlobalInfo is shown at
 * once while page 1 is requested through BizActivity.getFavs; bizSuccess then replaces that list
 * and caches it again. Scrolling to the last row requests the next page, whose rows are appended.
 * actList, page_id and loadMoreFlag are shared by the scroll listener, the biz callbacks and the
 * static handler, which updates the favourite count and drops a cancelled row.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.models.biz.BizActListModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizActivity;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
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
 * 用户中心-已收藏的活动
 * */
public class ActCollectActivity extends Activity implements BizResultReceiver, OnItemClickListener, OnClickListener{

	/**
	 * Public and static, so it is reachable as ActCollectActivity.handler; it is assigned in
	 * initHandler, which onCreate calls only after showAct has sent the first request.
	 */
	public static Handler handler;
	private ListView lv_act;
	private TextView tv_collects, tv_topbar;
	private ImageView topbar_back;
	private String userId, token, since_time;
	private ArrayList<ActivityModel> actList;  /*活动列表*/
	private ImageLoader mImageLoader;
	private MyAdapter adapter;
	/**
	 * Load-more gate: 0 lets the scroll listener request a page, and 1 blocks it while a request
	 * is pending or while the cached list waits for the page-1 reply. Every branch of bizSuccess
	 * and the load-more case of resetLoadMore set it back to 0.
	 */
	private int loadMoreFlag=0;
	/**
	 * Page most recently requested; it starts at 1 for the first-page request and is raised before
	 * each load-more request.
	 */
	private int page_id=1;
	/**
	 * Position of the row last opened in onItemClick; CANCEL_COLLECT removes the entry at this
	 * position.
	 */
	private int index;
	private RelativeLayout rela_load, rela_loadmore;
	/**
	 * Favourite count parsed from the server reply; CANCEL_COLLECT decrements it before showing
	 * it.
	 */
	private int favNum;
	
	/**
	 * FAVORIT_SELECT and LOADMORE are request ids given to BizActivity and echoed back to the biz
	 * callbacks, while COLLECT, LOADMORE and CANCEL_COLLECT are the codes the handler switches on.
	 */
	private static final int FAVORIT_SELECT = 1, COLLECT = 2,  LOADMORE=4,
			CANCEL_COLLECT = 1000;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance(ActCollectActivity.this);
		showAct();
		initHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	} 
	
	private void initview() {
		tv_collects = (TextView) findViewById(R.id.act_tv_collects);
		lv_act = (ListView) findViewById(R.id.act_listview);
		rela_load = (RelativeLayout) findViewById(R.id.act_rela_load);
		rela_loadmore = (RelativeLayout) findViewById(R.id.act_rela_loadmore);
		
		tv_collects.setVisibility(View.GONE);
		lv_act.setOnItemClickListener(this);
		lv_act.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Fires only when scrolling stops with the final row on screen and no request
					// pending. For example, with 20 rows, last visible position 19 and
					// loadMoreFlag 0, page_id goes from 1 to 2 and page 2 is requested.
					if(lv_act.getLastVisiblePosition()==lv_act.getCount()-1&&loadMoreFlag == 0) {
						rela_loadmore.setVisibility(View.VISIBLE);
						page_id ++;
						System.out.println("page_id=  "+page_id);
						BizActivity biz = new BizActivity(ActCollectActivity.this, 
								LOADMORE, null);
						biz.getFavs(CurrentUserInfo.getUserInfo().getToken(), String.valueOf(page_id));
						// Set after sending, so further idle events at the bottom do not request
						// the same page again before bizSuccess, bizFailed or connectError
						// answers.
						loadMoreFlag = 1;
					}
					
					break;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				
			}
		});
	}

	private void showAct() {
		
		userId = CurrentUserInfo.getUserInfo().getUserId();
		token = CurrentUserInfo.getUserInfo().getToken();
		
		if(!StringUtil.isStrEmpty(userId) && !StringUtil.isStrEmpty(token)) {//登陆状态
			
			setContentView(R.layout.activity_act_collect);
			initview();
			tv_collects.setVisibility(View.GONE);
			rela_load.setVisibility(View.VISIBLE);
			
			/*获取数据*/
			actList = AppGlobalInfo.instance().getActList();
			// A non-empty cached list is shown right away, and loadMoreFlag 1 keeps the scroll
			// listener from asking for page 2 before the page-1 reply replaces this list.
			if(actList.size() > 0) {
				System.out.println("actList=  "+actList.size());
				adapter = new MyAdapter();
				lv_act.setAdapter(adapter);
				loadMoreFlag = 1;
			}
			
			BizActivity biz = new BizActivity(ActCollectActivity.this, 
					FAVORIT_SELECT, null);
			// Page 1 is requested here even when a cached list is shown, so the count and rows end
			// up coming from the server.
			biz.getFavs(token, String.valueOf(page_id));
			
		}
		else {//如果没有登录则跳转到登陆页面

			if(StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())||
					StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getUserId())) {
				Intent it = new Intent(ActCollectActivity.this, LoginActivity.class);
				startActivity(it);
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		}
	}

	/*从handler中获取消息*/
	private void initHandler() {

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what) {
					// Falls through into COLLECT, so a load-more reply hides the footer and then
					// also hides the loading view and refreshes the count.
					case LOADMORE:
						rela_loadmore.setVisibility(View.GONE);
					case COLLECT:
						rela_load.setVisibility(View.GONE);
						tv_collects.setVisibility(View.VISIBLE);
						if(!StringUtil.isStrEmpty((String)msg.obj)) {
							// msg.obj is the favourite count string from the reply; for example,
							// "12" sets favNum to 12 and shows 收藏(12). An empty count leaves the
							// previous text.
							favNum = Integer.parseInt((String)msg.obj);
							tv_collects.setText("收藏("+msg.obj+")");
						}
						
						break;
					case CANCEL_COLLECT://从本地删除数据
						
						// Removes the row last opened in onItemClick and shows the count one
						// lower, so 收藏(12) becomes 收藏(11).
						actList.remove(index);
						adapter.notifyDataSetChanged();
						tv_collects.setText("收藏("+(--favNum)+")");
						break;
					}
				}
			};
		
	}
	


	@Override
	public void bizStarted(int bizID) {
		
		Log.i("UserHomeAct", "========> AddAct START!!");
		AppUtil.getInstance().switch3gNopic(this);
	}

	@Override
	public void bizSuccess(int bizID, BizModel result) {
		
		Log.i("UserHomeAct", "========> AddAct Success!!");
		
		switch(bizID) {
		case FAVORIT_SELECT:
			BizActListModel actListModel = (BizActListModel) result;
			if(StringUtil.isStrEmpty(actListModel.getErrorCode())) {
				// The page-1 list replaces whatever was shown and is stored in AppGlobalInfo,
				// where showAct reads it on the next open.
				actList = actListModel.getActArrayList();
				System.out.println("success actListSize= "+actList.size());
				AppGlobalInfo.instance().setActList(actList);
				handler.obtainMessage(COLLECT, actListModel.getFavNum()).sendToTarget();
				adapter = new MyAdapter();
				lv_act.setAdapter(adapter);
				loadMoreFlag = 0;
			}
			else {
				loadMoreFlag = 0;
				ViewerUtil.showTipDialog(ActCollectActivity.this, 
						"获取收藏活动失败"+actListModel.getErrorCode()+actListModel.getError()
						+actListModel.getRequest(), false);
			}
			break;
		case LOADMORE:
			BizActListModel actListModel2 = (BizActListModel) result;
			// An empty page is read as the end of the favourites: a toast reports that all are
			// loaded and the footer is hidden, before the error code is looked at.
			if(actListModel2.getActArrayList().size() > 0) {//判断是否加载全部
				if(StringUtil.isStrEmpty(actListModel2.getErrorCode())) {
					// Appends to the same list the adapter reads, so notifyDataSetChanged shows
					// the new rows below the existing ones.
					actList.addAll(actListModel2.getActArrayList());
					handler.obtainMessage(LOADMORE, actListModel2.getFavNum()).sendToTarget();
					adapter.notifyDataSetChanged();
					loadMoreFlag = 0;
				}
				else {
					loadMoreFlag = 0;
					ViewerUtil.showTipDialog(ActCollectActivity.this, 
							"获取收藏活动失败"+actListModel2.getErrorCode()+actListModel2.getError()
							+actListModel2.getRequest(), false);
				}
			}
			else {
				Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
				rela_loadmore.setVisibility(View.GONE);
				loadMoreFlag = 0;
			}
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel bizErrorModel) {
		
		resetLoadMore(bizID);
		ViewerUtil.showTipDialog(ActCollectActivity.this, 
				bizErrorModel.getStatusCode()+bizErrorModel.getMsg(), false);
	}

	@Override
	public void connectError(int bizID, ConnError erorr) {
		
		resetLoadMore(bizID);
		Toast.makeText(ActCollectActivity.this, "请检查您的网络连接!", Toast.LENGTH_SHORT).show();
	}

	private void resetLoadMore(int bizID) {
		// Only a failed load-more is undone: the footer is hidden and page_id steps back. For
		// example, a failed request for page 3 leaves page_id at 2, so the next bottom scroll asks
		// for page 3 again.
		if(bizID == LOADMORE) {
			rela_loadmore.setVisibility(View.GONE);
			page_id--;
			loadMoreFlag = 0;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		index = position;
		Intent intent = new Intent(ActCollectActivity.this, DetailActivity.class);
		Log.e("actCollectActivity", "id="+actList.get(position).getActId());
		intent.putExtra("actId", actList.get(position).getActId());
		intent.putExtra("className", "ActCollectActivity");
		startActivity(intent);
	}

	
	class MyAdapter extends BaseAdapter {
		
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
			
			// The map is new on each call, so a row view is inflated and filled on every call and
			// convertView is not reused.
			SparseArray<View> vArray = new SparseArray<View>();
			ActivityModel act = actList.get(position);
			View view = vArray.get(position);
			
			if(view == null) {
				view = LayoutInflater.from(ActCollectActivity.this).inflate(R.layout.item_user_home, null);
				
				/*返回主要参数*/
				ImageView img_act = (ImageView) view.findViewById(R.id.item_uhome_img_act);
				TextView tv_actName = (TextView) view.findViewById(R.id.item_uhome_tv_actname);
				TextView tv_org = (TextView) view.findViewById(R.id.item_uhome_tv_org);
				TextView tv_time = (TextView) view.findViewById(R.id.item_uhome_tv_time);
				
				tv_actName.setText(act.getTitle());
				tv_org.setText(act.getCorporation());
				tv_time.setText(act.getStartTime());
				if(StringUtil.isStrEmpty(act.getStartTime())) {
					tv_time.setText("暂无");
				}
				else {
					/*时间*/
					Date date = TimeUtil.getDate(Long.valueOf(Long.parseLong(act.getStartTime())));
					Calendar cld = Calendar.getInstance();
					cld.setTime(date);
					int year = cld.get(Calendar.YEAR);
					// Calendar.MONTH counts from 0, so a March date gives 2 here and is shown as
					// 3.
					int month = cld.get(Calendar.MONTH)+1;
					int day = cld.get(Calendar.DAY_OF_MONTH);
					String weeks = AppUtil.getInstance().getWeekDay("周", year, month, day);
					String time = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
					
					// For example, 5 March at 14:30 shows as 3-5, then getWeekDay's weekday text,
					// then 14:30.
					tv_time.setText(month+"-"+day+" "+weeks+"  "+time);
				}
				


				// The poster is queued on the ImageLoader only when a small-poster URL is present;
				// otherwise the layout's own image stays.
				if(!StringUtil.isStrEmpty(act.getHaibaosmall())) {
					
					mImageLoader.addTask(act.getHaibaosmall(), img_act);
				}
				
				vArray.put(position, view);
			}
			
			return view;
		}
		

	}
}
