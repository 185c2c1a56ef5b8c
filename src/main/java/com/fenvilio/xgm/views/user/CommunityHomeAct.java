/*
 * Shows one community's home page, with its profile, a paged list of the activities it created,
 * and the current user's membership request status. onCreate starts three network requests. Their
 * results arrive in bizSuccess or bizFailed, and successful results are posted as messages to a
 * Handler that updates the views on the UI thread. Scrolling to the end of the list asks for the
 * next page, and loadMoreFlag keeps only one such request running. Rows are built once per
 * position and cached. Tapping a row marks its trend as read in the local database, clears that
 * cache so rows are rebuilt, and opens the activity detail screen.
 */
package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.fenvilio.xgm.db.DBHelper;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizActListModel;
import com.fenvilio.xgm.models.biz.BizComRegisterInfoModel;
import com.fenvilio.xgm.models.biz.BizCommunityInfoModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CommunityInfoModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizActivity;
import com.fenvilio.xgm.net.biz.BizComRegisterInfo;
import com.fenvilio.xgm.net.biz.BizCommunityInfo;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.JoinComUInfoAct;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Request objects are built with this as receiver, and bizSuccess switches on bizID using the same
 * constants that were passed to each request's constructor.
 */
public class CommunityHomeAct extends Activity implements BizResultReceiver,View.OnClickListener,AdapterView.OnItemClickListener,DialogButtonListener{
	private LocalActivityManager manager = null;
	
	private ImageView img_back,img_head,img_join;
	private TextView tv_community,tv_name,tv_actnum,text_join;
	private TextView tv_description;
	private LinearLayout line_load,line_all;
	private ListView lv_act;// 展示活动列表
	private RelativeLayout layout_info,layout_created,layout_moment,layout_members,layout_letter,rela_loadmore,rela_loading,layout_joincom;
	// 异步处理handler
	private Handler handler;
	// 处理活动列表
	private ArrayList<ActivityModel> actList;
	/**
	 * Replaced by a new adapter on every successful first-page response. LOADMORE and REFRESH_ACT
	 * act on whichever adapter is current.
	 */
	private ActListAdapter adapter;
	private ImageLoader mImageLoader;
	private ImageDownLoader mImageDownLoader;
	
	
	private ViewPager mPager;//页卡内容  
	private List<View> listViews; 
	private ImageView leftImg;
	private ImageView rightImg; 
	
	private RelativeLayout leftTab;
	private RelativeLayout rightTab;
	private CommunityInfoModel currentComm;
	/**
	 * Readable database opened in onCreate and fetched again on REFRESH_ACT. Adapter rows query
	 * its TrendState table.
	 */
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Shared by all rows, but each getView call opens and closes it within the same call.
	 */
	private Cursor cursor = null;
	
	/**
	 * Taken from the "creatorid" extra and used as the community id in every request and in the
	 * extras passed to sub-screens.
	 */
	private String creatorId;
	// 页面索引，下拉加载时用
	private int page_id = 1;

	/**
	 * Each constant serves as both the request id and the Handler message code for the same
	 * result.
	 */
	private static final int COMMUNITY_INFO = 2;
	private static final int BY_CREATOR_ACT = 3;
	private static final int LOADMORE = 4;
	private static final int REFRESH_ACT = 5;
	private static final int REGISTER_INFO = 6;
	
	// 记录活动的数量
	private String actNum;
	private String logoPath;
	// 判断加载更多是否已经加载
	private int loadMoreFlag=0;
	/**
	 * Current user's registration status, set only when a REGISTER_INFO response carries a model.
	 * It stays null otherwise, and a null status makes the join tap open the form directly.
	 */
	private String status;
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communityhome);
		mImageLoader = ImageLoader.getInstance(this);
		mImageDownLoader=ImageDownLoader.getInstance(this);
		sqLiteDatabase=DBHelper.getHelper(this).getReadableDatabase();
		// The second argument puts the LocalActivityManager in single-activity mode, and
		// dispatchCreate hands it the saved state.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		creatorId=getIntent().getStringExtra("creatorid");
		initview();
		
		// The handler must exist before the requests below start, because their bizSuccess
		// callbacks post to it. initview runs first because handleMessage writes to the views it
		// looks up.
		initHandler();
		getCommInfo();
		getActs();
		getRegisterInfo();
	}
	
	@SuppressWarnings("deprecation")
	private void initview() {
		img_back=(ImageView)findViewById(R.id.topbar_back);
		tv_community=(TextView)findViewById(R.id.topbar_tv_user);
		img_head=(ImageView)findViewById(R.id.commhome_img_head);
		
		tv_description=(TextView)findViewById(R.id.commhome_tv_abstract);
		line_load=(LinearLayout)findViewById(R.id.commhome_probar);
		line_all=(LinearLayout)findViewById(R.id.commhome_line_all);
		
		
		lv_act=(ListView)findViewById(R.id.commhome_listview);
		rela_loadmore=(RelativeLayout)findViewById(R.id.commhome_rela_loadmore);
		rela_loading=(RelativeLayout)findViewById(R.id.chome_layout_loading);
		tv_actnum=(TextView)findViewById(R.id.chome_tv_actnum);
		tv_name=(TextView)findViewById(R.id.commhome_tv_comname);
		
		text_join=(TextView)findViewById(R.id.text_joincom);
		img_join=(ImageView)findViewById(R.id.img_joincom);
		
		layout_info=(RelativeLayout)findViewById(R.id.commhome_layout_info);
		layout_created=(RelativeLayout)findViewById(R.id.commhome_layout_created);
		layout_moment=(RelativeLayout)findViewById(R.id.commhome_layout_moment);
		layout_members=(RelativeLayout)findViewById(R.id.commhome_layout_members);
		layout_letter=(RelativeLayout)findViewById(R.id.commhome_layout_letter);
		layout_joincom=(RelativeLayout)findViewById(R.id.commhome_layout_joincom);
		
		
		tv_community.setText("社团资料");
		img_back.setOnClickListener(this);
		img_head.setOnClickListener(this);
		
		layout_joincom.setOnClickListener(this);
		layout_members.setOnClickListener(this);
		layout_info.setOnClickListener(this);
		
		layout_letter.setOnClickListener(this);
		layout_created.setOnClickListener(this);
		layout_moment.setOnClickListener(this);
		
		lv_act.setOnItemClickListener(this);
		
		
		// Loads the next page only when scrolling comes to rest with the last row visible and no
		// page request already running.
		lv_act.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// 监听当前的滚屏状态
			// 判断listview的最后一个数据项是否可见
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 该状态下，可以向服务器请求数据
					if (lv_act.getLastVisiblePosition() == (lv_act.getCount() - 1)&&loadMoreFlag==0) {
						// 设置进度条显示正在加载
						rela_loadmore.setVisibility(View.VISIBLE);
						// 向服务器请求下一页数据
						new BizActivity(CommunityHomeAct.this, LOADMORE, null).getByCreatorActs(""
								+ ++page_id, CurrentUserInfo.getUserInfo()
								.getToken(), creatorId);
						loadMoreFlag=1;
						
					}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	private void getCommInfo() {
		// 请求社团相关资料
		new BizCommunityInfo(this, COMMUNITY_INFO, null).getCommInfo(creatorId);
	}
	
	// 获取活动列表
	private void getActs() {
		// 通过社团 获取其活动列表
		new BizActivity(this, BY_CREATOR_ACT, null).getByCreatorActs(page_id+"",
				CurrentUserInfo.getUserInfo().getToken(), creatorId);
	}
	//获取报名信息
	private void getRegisterInfo() {
		// Asks for the current user's membership request for this community. The reply only sets
		// status and posts REGISTER_INFO.
		new BizComRegisterInfo(this, REGISTER_INFO, null).getRegisterInfo(CurrentUserInfo.getUserInfo().getToken(), creatorId);
	}
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread even when
		// bizSuccess posts to it.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case COMMUNITY_INFO:
					// Swaps the loading bar for the content once the profile arrives.
					line_load.setVisibility(View.GONE);
					line_all.setVisibility(View.VISIBLE);
					currentComm= (CommunityInfoModel) msg.obj;
					tv_name.setText(currentComm.getName());
					tv_description.setText(currentComm.getDescription());
					System.out.println("name:  "+currentComm.getName());
					//set headPic;
					if (!StringUtil.isStrEmpty(currentComm.getLogoPath())) {
						logoPath=currentComm.getLogoPath();
						// A returned bitmap is scaled to 128x128 and rounded with radius 10. A
						// null return shows the ic_head placeholder instead.
						Bitmap bm=mImageDownLoader.downloadImage(currentComm.getLogoPath(), img_head, false, true);
						if (bm!=null) {
							img_head.setImageBitmap(PhotoTools.toRoundCorner(PhotoTools.resizeBitmap(bm, 128, 128),10));
							img_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}else{
							img_head.setImageResource(R.drawable.ic_head);
						}
						
					}
					
					break;
				case BY_CREATOR_ACT:
					// msg.obj is the count string from getFavNum, so "5" shows the label with (5).
					actNum = (String) msg.obj;
					rela_loading.setVisibility(View.GONE);
					tv_actnum.setVisibility(View.VISIBLE);
					tv_actnum.setText("发起过的活动("+actNum+")");
					
					break;
				case LOADMORE:
					// Only the count label and the footer spinner change here. New rows come from
					// notifyDataSetChanged in bizSuccess.
					actNum = (String) msg.obj;
					rela_loadmore.setVisibility(View.GONE);
					tv_actnum.setText("发起过的活动("+actNum+")");
					
					break;
				case REFRESH_ACT:
					// Clearing the cached row views makes getView rebuild every row, so each row
					// reads TrendState again and a trend just marked read gets hidden.
					sqLiteDatabase=DBHelper.getHelper(CommunityHomeAct.this).getReadableDatabase();
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					break;
				case REGISTER_INFO:
					//去掉“报名了”按钮
					 if ("PENDING".equals(status)) {
						 img_join.setVisibility(View.GONE);
						 text_join.setText("正在审核");
					 }else if ("REJECTED".equals(status)) {
						 img_join.setVisibility(View.GONE);
						 text_join.setText("未通过审核");
					 }else if ("APPROVED".equals(status)) {
						 img_join.setVisibility(View.GONE);
						 text_join.setText("审核通过");
					 }
					break;
				}
			}
		};
	}

	
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		// Uses the large logo URL from the profile loaded by COMMUNITY_INFO.
		case R.id.commhome_img_head:
			Intent itx=new Intent(this,PicSingleShowAct.class);
			itx.putExtra("weburl", currentComm.getLogoPathBig());
			startActivity(itx);
			break;
		case R.id.topbar_back:
			finish();
			break;
		case R.id.commhome_layout_info:
			Intent info=new Intent(this,CommunityInfoActivity.class);
			info.putExtra("commId", creatorId);
			startActivity(info);
			
			break;
			
		case R.id.commhome_layout_created:
			Intent create=new Intent(this,CreateActivityAct.class);
			create.putExtra("commId", creatorId);
			startActivity(create);
			
			break;
		case R.id.commhome_layout_moment:
			Toast.makeText(this, "正在鞭笞攻城狮", Toast.LENGTH_SHORT).show();
			break;
		case R.id.commhome_layout_members:
			Intent members=new Intent(this,CommunityMembersAct.class);
			members.putExtra("commId", creatorId);
			startActivity(members);
			
			break;
		// No token opens the login screen. If registration is closed, a tip is shown. With no
		// status yet, the join form opens. APPROVED shows a tip. Any other status shows a
		// confirmation dialog whose OK, in btnOkClicked, opens the same form.
		case R.id.commhome_layout_joincom:
			// 申请加入社团
			if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo()
					.getToken())){
				// enable_register is a string, and only the exact text "true" counts as open.
				if ("true".equals(currentComm.getEnable_register())) {
					if (!StringUtil.isStrEmpty(status)) {
						if (status.equals("APPROVED")) {
							ViewerUtil.showTipDialog(this, "亲，您已经在里面了:_D",false);
						}else {
							ViewerUtil.showDialog(this,
									"亲，团长还没看见您，您需要靠得再近一点，再报一次名吧！：-p", this, v
											.getId());
							
						}
					}else{
						Intent joinCom=new Intent(this,JoinComUInfoAct.class);
						joinCom.putExtra("communityId", creatorId);
						joinCom.putExtra("className", "CommunityHome");
						startActivity(joinCom);
					}
				}else
				ViewerUtil.showTipDialog(this, "社团还没开始招新，请耐心等待", false);
			}else {
					startActivity(new Intent(this, LoginActivity.class)
					.putExtra("from", "DetailActivity"));
			}
			break;
		case R.id.commhome_layout_letter:
			// Messaging the community also requires a login, and it passes the community name and
			// logo taken from the loaded profile.
			if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo()
					.getToken())){
				Intent letter=new Intent(this,ChatCommunityAct.class);
				letter.putExtra("commId", creatorId);
				letter.putExtra("name", currentComm.getName());
				letter.putExtra("logo", currentComm.getLogoPath());
				startActivity(letter);
			}else {
				startActivity(new Intent(this, LoginActivity.class)
				.putExtra("from", "DetailActivity"));
			}
			break;
		}
	}
	
	
	/**
	 * The two analytics agents are started here and paused in onPause, keeping their session calls
	 * paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		LDebug.o(this, "onResume");
		StatService.onResume(this);
		MobclickAgent.onResume(this);
		

	}
	
	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		connectError(bizID, null);
	}

	@Override
	public void bizStarted(int bizID) {

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch(bizID){
		case COMMUNITY_INFO:
			BizCommunityInfoModel commInfoModel=(BizCommunityInfoModel) model;
			if(StringUtil.isStrEmpty(commInfoModel.getErrorCode())){
				handler.obtainMessage(COMMUNITY_INFO,commInfoModel.getCurrentCmt()).sendToTarget();
			}else {
				// The error dialog joins the error code, the message and the request into one
				// string.
				ViewerUtil.showTipDialog(this, "获取活动失败"+commInfoModel.getErrorCode()+commInfoModel.getError()+commInfoModel.getRequest(), false);
			}
			
			break;
		case BY_CREATOR_ACT:
			BizActListModel actListModel = (BizActListModel) model;
			if (StringUtil.isStrEmpty(actListModel.getErrorCode())) {
				// 存放获取所有的活动信息
				actList = actListModel.getActArrayList();
				System.out.println("活動數量：  "+actList.size());

				// 将活动的数量传给handler
				handler.obtainMessage(BY_CREATOR_ACT, actListModel.getFavNum())
						.sendToTarget();
				adapter = new ActListAdapter();
				lv_act.setAdapter(adapter);
				loadMoreFlag=0;
				
			} else {
				loadMoreFlag=0;
				ViewerUtil.showTipDialog(this, "获取活动失败"+actListModel.getErrorCode()+actListModel.getError()+actListModel.getRequest(), false);
				
			}
			break;
		case LOADMORE:
			BizActListModel actListModel2 = (BizActListModel) model;
			// An empty page is treated as the end of the list before the error code is checked. It
			// shows the "loaded all" toast and hides the footer.
			if (actListModel2.getActArrayList().size()>0) {
				if (StringUtil.isStrEmpty(actListModel2.getErrorCode())) {

					// Appending keeps the existing cached rows valid, because their positions do
					// not change. Only the new positions build views.
					actList.addAll(actListModel2.getActArrayList());
					System.out.println("活動數量：  "+actList.size());
					// 将活动的数量传给handler
					handler.obtainMessage(LOADMORE, actListModel2.getFavNum())
							.sendToTarget();
					adapter.notifyDataSetChanged();
					loadMoreFlag=0;
					
				} else {
					loadMoreFlag=0;
					// Undoes the increment so a retry asks for the same page. For example, if page
					// 3 fails, page_id goes back to 2 and the next scroll asks for 3 again.
					page_id--;
					rela_loadmore.setVisibility(View.GONE);
					ViewerUtil.showTipDialog(this, "获取活动失败"+actListModel2.getErrorCode()+actListModel2.getError()+actListModel2.getRequest(), false);
					
				}
			}else
			{
				Toast.makeText(
						getApplicationContext(), "已加载全部",
						Toast.LENGTH_SHORT).show();
				rela_loadmore.setVisibility(View.GONE);
				loadMoreFlag=0;
			}
			break;
		case REGISTER_INFO:
			BizComRegisterInfoModel registerInfoModel= (BizComRegisterInfoModel) model;
			// A response without a model leaves status unchanged and sends no message.
			if (registerInfoModel.getRegisterInfoModel()!=null) {
				status=registerInfoModel.getRegisterInfoModel().getStatus();
				handler.sendEmptyMessage(REGISTER_INFO);
			}
			break;
		}
	}

	@Override
	public void connectError(int bizID, ConnError erorr) {
		if (bizID == LOADMORE) {
			page_id--;
			rela_loadmore.setVisibility(View.GONE);
			loadMoreFlag=0;
		} else if (bizID == BY_CREATOR_ACT) {
			rela_loading.setVisibility(View.GONE);
			loadMoreFlag=0;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The read mark is only stored when the row has trend text and a user id exists. It is
		// keyed by activity and user.
		if (!StringUtil.isStrEmpty(actList.get(position).getTrends())&&!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getUserId())) {
			// 该条活动有动态且用户已登录时，记录为已读
			DBManager.getInstance().addTrend(actList.get(position), "true",CurrentUserInfo.getUserInfo());
		}
		// The message runs after this method returns. By then the read mark has been written, so
		// the rebuilt rows see it.
		handler.obtainMessage(REFRESH_ACT).sendToTarget();
		// 跳转到详情页面
		Intent it=new Intent(this,DetailActivity.class);
		LDebug.o(this, "id="+((ActivityModel) adapter.getItem(position)).getActId()+",position="+position+",list.sizes="+actList.size());
		it.putExtra("actId", ((ActivityModel) adapter.getItem(position)).getActId());
		startActivity(it);
		
	}
	
	
	@Override
	public void onBackPressed() {
		LDebug.o(this, "onBackPressed");
		super.onBackPressed();
	}
	
	
	@Override
	protected void onPause() {
		LDebug.o(this, "onPause()");
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		LDebug.o(this, "onStop");
		super.onStop();
		

	}
	
	@Override
	protected void onDestroy() {
		LDebug.o(this, "onDestroy");
		super.onDestroy();
		
	}
	
	// 活动列表适配器，按位置缓存已创建的 View
	class ActListAdapter extends BaseAdapter {
		SparseArray<View> vArray=new SparseArray<View>();
		@Override
		public int getCount() {
			// Reads the outer actList directly, so appended pages show up after
			// notifyDataSetChanged.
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ActivityModel act = actList.get(position);
			View view=vArray.get(position);
			
			// 根据活动加载界面， 设置标题，公司，地点，时间，图片
			
			if(view==null){
				view=LayoutInflater.from(CommunityHomeAct.this).inflate(R.layout.item_home_page, null);
				
				ImageView img_act=(ImageView) view.findViewById(R.id.item_hpage_img_act);
				TextView tv_title = (TextView) view.findViewById(R.id.item_hpage_tv_title);
				TextView tv_community = (TextView) view.findViewById(R.id.item_hpage_tv_corporation);
				TextView tv_time = (TextView) view.findViewById(R.id.item_hpage_tv_time);
				TextView tv_place = (TextView) view.findViewById(R.id.item_hpage_tv_place);
				TextView tv_trend=(TextView)view.findViewById(R.id.item_hpage_tv_dt);
				LinearLayout line_dt=(LinearLayout)view.findViewById(R.id.item_hpage_layout_dt);
				
				tv_title.setText(act.getTitle());
				tv_community.setText(act.getCorporation());
				tv_place.setText(act.getLocation());
				// Looks up the read record for this activity and the current user.
				cursor=sqLiteDatabase.query("TrendState", new String[]{"actId","trend","isRead","uId"}, "actId=? and uId=?",
						new String[]{act.getActId(),CurrentUserInfo.getUserInfo().getUserId()}, null, null, null);
				System.out.println("cursor  "+cursor.moveToFirst());
				// If a stored row is marked "true", the trend line is hidden. A stored row not
				// marked read leaves the trend line as the layout inflates it. With no row, the
				// line is hidden when the trend text is empty and shown with the text otherwise.
				if (cursor.moveToFirst()) {
					String aId=cursor.getString(cursor.getColumnIndex("actId"));
					String isRead=cursor.getString(cursor.getColumnIndex("isRead"));
					String userId=cursor.getString(cursor.getColumnIndex("uId"));
					System.out.println("isRead= "+isRead);
					System.out.println("actId= "+aId);
					if (act.getActId().equals(aId)
							&&isRead.equals("true")
							&&userId.equals(CurrentUserInfo.getUserInfo().getUserId())) {
						line_dt.setVisibility(View.GONE);
						
					}
				}else if(StringUtil.isStrEmpty(act.getTrends())){
					line_dt.setVisibility(View.GONE);
				}else {
					line_dt.setVisibility(View.VISIBLE);
					tv_trend.setText(act.getTrends());
				}		
				cursor.close();
				if (StringUtil.isStrEmpty(act.getStartTime())) {
					tv_time.setText("暂无");
				}else {
					// The start time is parsed as a long before TimeUtil converts it. Month gets
					// +1 because Calendar months count from zero, so a start on March 5 at 14:30
					// shows "3-5", the weekday, and "14:30".
					Date date=TimeUtil.getDate(Long.parseLong(act.getStartTime()));
					Calendar cld=Calendar.getInstance();
					cld.setTime(date);
					int year=cld.get(Calendar.YEAR);
					int month=cld.get(Calendar.MONTH)+1;
					int day=cld.get(Calendar.DATE);
					String weeks=AppUtil.getInstance().getWeekDay("周", year, month, day);
					String time=TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
					tv_time.setText(month+"-"+day+" "+weeks+"  "+time);
				}
				
				// The small image is queued on the image loader, which fills img_act later.
				// Without a path, the layout's image stays.
				if (!StringUtil.isStrEmpty(act.getImagesmall())) {
					mImageLoader.addTask(act.getImagesmall(), img_act);
				}
				// Caching by position is what makes later getView calls for this row return this
				// view without querying again.
				vArray.put(position, view);
			}
			return view;
		}

	}
	
	
	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		Intent joinCom=new Intent(this,JoinComUInfoAct.class);
		joinCom.putExtra("communityId", creatorId);
		joinCom.putExtra("className", "CommunityHome");
		startActivity(joinCom);
	}
	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {
		
	}

}
