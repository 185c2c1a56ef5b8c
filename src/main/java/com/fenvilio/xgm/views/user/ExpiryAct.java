/*
 * Shows the signed-in user's award vouchers in a paged list, fetched through BizExpiries. onCreate
 * calls getExpiries, which requests page 1 when a token exists and opens LoginActivity when it
 * does not. Results come back through the BizResultReceiver callbacks, keyed by request id. The
 * first page goes through the handler, which replaces goodsAwardList and attaches a new
 * ExpiryAdapter; later pages are appended to that same list, and the adapter is then notified.
 * Scrolling to the bottom and stopping requests the next page, with page and loadmoreFlag shared
 * between the scroll listener and the callbacks.
 */
package com.fenvilio.xgm.views.user;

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
import com.fenvilio.xgm.models.biz.BizGoodsAwardsListModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.GoodsAwardsModel;
import com.fenvilio.xgm.net.biz.BizExpiries;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExpiryAct extends Activity implements BizResultReceiver,AdapterView.OnItemClickListener{
	private ListView listview;
	private LinearLayout layout_loading;
	private ExpiryAdapter adapter;
	/**
	 * Request ids are passed to BizExpiries and come back as bizID, so the callbacks can tell a
	 * first load from a load-more. GET_EXPIRIES is also the handler's message code.
	 */
	private static final int GET_EXPIRIES=1;
	private static final int LOADMORE=2;
	/**
	 * One set of layout params is shared by every sponsor logo view: a 50dp square with 5px
	 * margins on each side, filled in at the end of onCreate.
	 */
	private RelativeLayout.LayoutParams imgParams;
	private int imgWidth;
	private int imgHeight;
	
	private RelativeLayout layout_loadmore;
	/**
	 * Page numbers are 1-based. The scroll listener increments page before a load-more, and
	 * bizFailed decrements it, so a retry asks for the same page again.
	 */
	private int page = 1;
	private String per_page = "10";
	/**
	 * A value of 0 means no load-more is pending. Sending a next-page request sets it to 1, and
	 * every bizFailed and bizSuccess branch sets it back to 0.
	 */
	private int loadmoreFlag;

	private Handler handler;
	
	/**
	 * Backs the adapter; the first page replaces it whole and each later page is appended to it.
	 */
	private ArrayList<GoodsAwardsModel> goodsAwardList = new ArrayList<GoodsAwardsModel>();
	private ImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expiry);
		mImageLoader = ImageLoader.getInstance(this);
		initview();
		initHandler();
		getExpiries();
		imgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		AppUtil.getInstance();
		// Converts 50dp to pixels for the current screen density.
		imgHeight = imgWidth = AppUtil.dip2px(50);
		imgParams.width = imgWidth;
		imgParams.height = imgHeight;
		imgParams.leftMargin = 5;
		imgParams.rightMargin= 5;
		imgParams.bottomMargin = 5;
		imgParams.topMargin = 5;
	}
	
	private void initview(){
		layout_loading = (LinearLayout) findViewById(R.id.expiry_layout_loading);
		layout_loadmore=(RelativeLayout) findViewById(R.id.expiry_layout_loadmore);
		listview = (ListView) findViewById(R.id.expiry_listview);
		listview.setDividerHeight(0);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
		
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// load the next page once the list is scrolled to the bottom
					if(listview.getLastVisiblePosition() == listview.getCount()-1){
						// Blocks a second next-page request while one is still outstanding.
						if(loadmoreFlag == 0){
							layout_loadmore.setVisibility(View.VISIBLE);
							page++;
							new BizExpiries(ExpiryAct.this, LOADMORE, null).getExpiries(CurrentUserInfo.getUserInfo().getToken(), new StringBuilder(String.valueOf(page)).toString(), per_page);
							loadmoreFlag = 1;
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	
	private void getExpiries(){
		// Without a token no request is sent, so the loading layout stays visible behind the login
		// screen.
		if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())){
			new BizExpiries(this, GET_EXPIRIES, null).getExpiries(CurrentUserInfo.getUserInfo().getToken(), new StringBuilder(String.valueOf(page)).toString(), per_page);
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	private void initHandler(){
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and can
		// touch the views.
		handler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case GET_EXPIRIES:
					layout_loading.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					// Swaps in the list object from the first page and builds a fresh adapter that
					// reads it.
					goodsAwardList = (ArrayList<GoodsAwardsModel>) msg.obj;
					adapter = new ExpiryAdapter();
					listview.setAdapter(adapter);
					break;
				}
			}
			
		};
	}
	
	/**
	 * Each built row is cached in vArray by position and convertView is ignored, so once a
	 * position has a row, that row is returned unchanged. regain, statu and time are reset for
	 * each row and built up over its coupons.
	 */
	class ExpiryAdapter extends BaseAdapter{
		LayoutInflater inflater = getLayoutInflater();
		SparseArray<View> vArray = new SparseArray<View>();
		String regain = "true";
		String statu ="";
		String end_time;
		String time = "已过期";
		
		@Override
		public int getCount() {
			return goodsAwardList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsAwardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view ;
			// A position that has no cached row yet gets null from the SparseArray, which leads to
			// the inflate below.
			if(vArray.size() != 0){
				view =  vArray.get(position);
			}else{
				view = null;
			}
			if(view == null){
				view = inflater.inflate(R.layout.item_expiry_act, null);
				TextView tv_title = (TextView) view.findViewById(R.id.item_expiry_tv_title);
				TextView tv_time = (TextView) view.findViewById(R.id.item_expiry_tv_time);
				ImageView img_community = (ImageView) view.findViewById(R.id.item_expiry_img_community);
				ImageView img_section = (ImageView) view.findViewById(R.id.item_expiry_img_section);
				LinearLayout layout_ad = (LinearLayout) view.findViewById(R.id.item_expiry_layout_ad);
				RelativeLayout layout_text = (RelativeLayout) view.findViewById(R.id.layout_text);
				if(goodsAwardList.size() > 0){
					GoodsAwardsModel ga = goodsAwardList.get(position);
					if(!StringUtil.isStrEmpty(ga.getExchange_end_time())){
						// Parses the award's end time as a long and turns it into a Date through
						// TimeUtil. A non-numeric value makes Long.parseLong throw.
						Date da = TimeUtil.getDate(Long.parseLong(ga.getExchange_end_time()));
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(da);
						int year = calendar.get(Calendar.YEAR);
						// Calendar.MONTH counts from zero, so 1 is added. For example, March 7 at
						// 14:05 gives "3-7 <weekday>  14:05".
						int month = calendar.get(Calendar.MONTH) + 1;
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						String weeks = AppUtil.getInstance().getWeekDay("周",year,month,day);
						String time = TimeUtil.formatDateToStr(da, "HH:mm", Locale.US);
						tv_time.setText(new StringBuilder(String.valueOf(month)).append("-").append(day).append(" ").append(weeks).append("  ").append(time).toString());
					}else{
						tv_time.setText("暂无");
					}
					
					if(ga.getCouponsList().size() > 0){
						String title = "";
						regain = "true";
						statu = "";
						time = "已过期";
						for(int i=0;i<ga.getCouponsList().size();i++){
							// Because i is always below the list size, only the first branch and
							// the last branch run. The first title gets two leading spaces, each
							// later title a plus sign, and each ends in a newline. Titles A and B
							// give "  A\n+B\n".
							if(i == 0 || i == ga.getCouponsList().size()){
								title = title + "  "+ga.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getTitle() +"\n";
							}else if( i == ga.getCouponsList().size()){
								title = title +"+"+ ga.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getTitle();
							}else{
								title = title +"+"+ ga.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getTitle() +"\n";
							}
							if(!StringUtil.isStrEmpty(ga.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getCommunity_logo())){
								// Every coupon that has a community logo queues a load into the
								// same img_community view.
								mImageLoader.addTask(ga.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getCommunity_logo(), img_community);
								
							}
							// Adds one sponsor logo view per coupon to layout_ad.
							ImageView img_ad = new ImageView(ExpiryAct.this);
							img_ad.setLayoutParams(imgParams);
							if(!StringUtil.isStrEmpty(ga.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getSponsor_logo())){
								mImageLoader.addTask(ga.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getSponsor_logo(), img_ad);
							}
							layout_ad.addView(img_ad);
							// regain stays "true" unless at least one coupon's is_divert is
							// "false".
							if("false".equals(ga.getCouponsList().get(i).getCouponsInfo().getIs_divert())){
								regain = "false";
							}
							// USED never replaces EXPIRED, but a later NEW or EXPIRED overwrites
							// whatever came before. So USED then NEW ends as NEW, while EXPIRED
							// then USED stays EXPIRED.
							if("USED".equals(ga.getCouponsList().get(i).getCouponsInfo().getStatus())){
								if(!"EXPIRED".equals(statu)){
									statu = ga.getCouponsList().get(i).getCouponsInfo().getStatus();
								}
							}else if("EXPIRED".equals(ga.getCouponsList().get(i).getCouponsInfo().getStatus())){
								statu = ga.getCouponsList().get(i).getCouponsInfo().getStatus();
							}else if("NEW".equals(ga.getCouponsList().get(i).getCouponsInfo().getStatus())){
								statu = ga.getCouponsList().get(i).getCouponsInfo().getStatus();
							}
							end_time = ga.getCouponsList().get(i).getCouponsInfo().getExchange_end_time();
							// Coupon end times are compared with System.currentTimeMillis. One
							// coupon whose end time is still in the future switches time to the
							// not-expired label, and nothing switches it back within the row.
							if(System.currentTimeMillis() < Long.parseLong(end_time)){
								time = "未过期";
							}
						}
						tv_title.setVisibility(View.VISIBLE);
						tv_title.setText(title);
						// The badge is hidden only when regain is "false", the status is NEW and
						// some coupon has not expired. Otherwise USED takes priority, then EXPIRED
						// or regain "true" shows the outdated icon. Any other status leaves the
						// badge as the layout defines it.
						if("false".equals(regain) && "NEW".equals(statu) && "未过期".equals(time)){
							img_section.setVisibility(View.GONE);
						}else {
							if("USED".equals(statu)){
								img_section.setVisibility(View.VISIBLE);
								img_section.setBackgroundResource(R.drawable.expiry_icon_used);
								layout_text.setBackgroundResource(R.drawable.award_gray_bg);
							}else if("EXPIRED".equals(statu)  || "true".equals(regain)){
								img_section.setVisibility(View.VISIBLE);
								img_section.setBackgroundResource(R.drawable.expiry_icon_outdate);
								layout_text.setBackgroundResource(R.drawable.award_gray_bg);
							}
						}
					}
					// Rows are cached only when the list has items.
					vArray.put(position, view);
				}
			}
			return view;
		}
	}
	//统计
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(ExpiryAct.this);
	}
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(ExpiryAct.this);
	}
	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		System.out.println("bizFailed");
		if(bizID == LOADMORE){
			// Rolls back the increment made by the scroll listener and hides the load-more footer.
			page--;
			layout_loadmore.setVisibility(View.GONE);
		}else if(bizID == GET_EXPIRIES){
			layout_loading.setVisibility(View.GONE);
		}
		// Reset on any failure, so the next scroll to the bottom can try again.
		loadmoreFlag = 0;
	}

	@Override
	public void bizStarted(int bizID) {
		System.out.println("bizStart");
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch(bizID){
		case GET_EXPIRIES:
			BizGoodsAwardsListModel bizGoodsAwardsListModel = (BizGoodsAwardsListModel) model;
			// On an empty first page a toast is shown and the loading layout is hidden; the
			// handler gets no message.
			if(bizGoodsAwardsListModel.getGoodsAwardList().size() > 0){
				// Hands the page to the handler as msg.obj; the handler replaces the adapter's
				// data with it.
				Message msg = handler.obtainMessage(GET_EXPIRIES, bizGoodsAwardsListModel.getGoodsAwardList());
				msg.sendToTarget();
				loadmoreFlag = 0;
			}else{
				Toast.makeText(ExpiryAct.this, "还没领到兑奖券哦", Toast.LENGTH_SHORT).show();
				layout_loading.setVisibility(View.GONE);
				loadmoreFlag = 0;
			}
			
			
			break;
		case LOADMORE:
			bizGoodsAwardsListModel = (BizGoodsAwardsListModel) model;
			if(bizGoodsAwardsListModel.getGoodsAwardList().size() > 0){
				// Appends to the list the adapter reads, then notifyDataSetChanged redraws the
				// list. Rows already in vArray are kept as they were.
				goodsAwardList.addAll(bizGoodsAwardsListModel.getGoodsAwardList());
				adapter.notifyDataSetChanged();
				loadmoreFlag = 0;
			}else{
				// An empty later page ends paging for now, and the footer is hidden. Scrolling to
				// the bottom again still sends another request.
				Toast.makeText(ExpiryAct.this, "已加载全部", Toast.LENGTH_SHORT).show();
				layout_loadmore.setVisibility(View.GONE);
				loadmoreFlag = 0;
			}
			
			
			break;
		}
	}

	@Override
	public void connectError(int bizID, ConnError error) {
		// Only logs, leaving the loading views, page and loadmoreFlag as they are.
		System.out.println("connectError");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,DetailExpiryAct.class);
		// Passes both the award id and the whole award model to DetailExpiryAct.
		intent.putExtra("id", goodsAwardList.get(position).getAwards_id());
		intent.putExtra("goodsAward", goodsAwardList.get(position));
		startActivity(intent);
		
	}

}
