/*
 * Shows a sign-in page for the id passed as the "sid" extra: the caller's own sign-in entry
 * (number, community logo and sponsor logo) above a paged grid of users who signed in. onCreate
 * requests the caller's entry and the first page of users, each tagged with a request code.
 * Results come back through the BizResultReceiver callbacks, which mostly post their models to a
 * Handler that updates the views. Scrolling to the last grid cell requests the next page under
 * LOADMORE and appends it to signUsersList. The page and loadmoreFlag fields are shared by the
 * scroll listener and the callbacks so that only one next-page request runs at a time, and a
 * failed request restores page.
 */
package com.fenvilio.xgm.views.home;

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
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SignAct extends Activity implements BizResultReceiver ,View.OnClickListener, AdapterView.OnItemClickListener{
	// 初始化组件
	private ImageView img_back,img_line,img_community_logo,img_ad;
	private Button bt_sign;
	private RelativeLayout layout_sign,layout_loadmore;
	private LinearLayout layout_load,layout_all;
	private GridView grid;
	private TextView tv_sign_num ,topbar_title;
	//传参数据
	private String id;
	// 生成数据
	private SigninDetailModel sign;
	private SigninItemModel mySign;
	private ArrayList<String> list=new ArrayList<String>();
	private ArrayList<SigninItemModel> signUsersList;
	
	//网络获取控制
	private static final int SIGN_INFO =1;
	private static final int SIGN_USERS =2;
	private static final int SIGN_INFO_ME =3;
	private static final int LOADMORE =4;
	private int loadmoreFlag; //加载更多控制   0-正常状态  1-正在加载
	//加载控制
	private int page = 1;
	private String per_page="10";
	
	//加载图片
	private ImageLoader mImageLoader;
	
	/**
	 * Carries results from the callbacks to handleMessage, which is where the views are updated.
	 */
	private Handler handler;
	private UserGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		mImageLoader=ImageLoader.getInstance(SignAct.this);
		// Every request on this screen is made for this id together with the current user's token.
		id = getIntent().getStringExtra("sid");
		initview();
		getMySignInfo();
		getSignUsers();
		// The handler is only created after both requests are issued; bizSuccess dereferences
		// handler, so no success callback may be delivered before this line runs.
		initHandler();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		//百度统计
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	private void initview() {
		img_back =(ImageView) findViewById(R.id.topbar_back);
		img_line =(ImageView) findViewById(R.id.item_plug_sign_img_line);
		bt_sign =(Button) findViewById(R.id.plug_sign_btn_sign);
		layout_sign =(RelativeLayout) findViewById(R.id.item_plug_sign_layout_sign);
		layout_load =(LinearLayout) findViewById(R.id.sign_layout_loading);
		layout_loadmore =(RelativeLayout) findViewById(R.id.sign_layout_loadmore);
		grid = (GridView) findViewById(R.id.sign_grid);
		tv_sign_num =(TextView) findViewById(R.id.plug_sign_tv_num);
		img_community_logo =(ImageView) findViewById(R.id.plug_sign_img_community);
		img_ad =(ImageView) findViewById(R.id.plug_sign_img_ad);
		topbar_title =(TextView) findViewById(R.id.topbar_tv_user);
		layout_all =(LinearLayout) findViewById(R.id.sign_layout_content);
		img_line.setVisibility(View.GONE);
		bt_sign.setVisibility(View.GONE);
		layout_sign.setVisibility(View.VISIBLE);
		
		topbar_title.setText("签到");
		
		img_back.setOnClickListener(this);
		grid.setOnItemClickListener(this);
		grid.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Fires only when scrolling stops with the last cell visible and no
						// next-page request in flight. Example: with page 1 loaded, ++page makes
						// the request ask for page 2, and loadmoreFlag set to 1 blocks further
						// requests until a callback resets it to 0.
						if ((grid.getLastVisiblePosition() == grid.getCount() - 1) 
								&& loadmoreFlag==0) {
							layout_loadmore.setVisibility(View.VISIBLE);
							System.out.println("page_id=  "+page);
							new BizPluginCheckInList(SignAct.this, LOADMORE, null).
							getSignUsers(id,String.valueOf(++page),
									per_page, CurrentUserInfo.getUserInfo().getToken());
							loadmoreFlag=1;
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


	private void getSignInfo() {
		new BizSign(SignAct.this, SIGN_INFO, null).getSignInfo(id, CurrentUserInfo.getUserInfo().getToken());
		
	}

	private void getMySignInfo() {
		new BizPluginCheckIn(SignAct.this, SIGN_INFO_ME, null).
								getMySignin(id, CurrentUserInfo.getUserInfo().getToken());
		
	}

	private void getSignUsers() {
		new BizPluginCheckInList(SignAct.this, SIGN_USERS, null).
							getSignUsers(id,String.valueOf(page),
								per_page, CurrentUserInfo.getUserInfo().getToken());
		
	}

	
	private void showSignInfo() {
		// Requires mySign to have arrived. Each logo is queued on the image loader only when its
		// URL is non-empty; otherwise that view is left unchanged.
		if (!StringUtil.isStrEmpty(mySign.getSign_in_index())) {
			tv_sign_num.setText("No."+mySign.getSign_in_index());
		}
		
		if (!StringUtil.isStrEmpty(mySign.getSign_in_info().getCommunity_logo_small())) {
			mImageLoader.addTask(mySign.getSign_in_info().getCommunity_logo_small(), img_community_logo);
		}
		
		if (!StringUtil.isStrEmpty(mySign.getSign_in_info().getSponsor_logo_small())) {
			mImageLoader.addTask(mySign.getSign_in_info().getSponsor_logo_small(), img_ad);
		}
		
	}

	@SuppressLint("HandlerLeak")
	private void initHandler(){
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
		
				switch (msg.what) {
				case SIGN_INFO:
					sign =(SigninDetailModel) msg.obj;
					break;
				case SIGN_USERS:
					// The previous list is cleared before the new one replaces it, and a new
					// adapter is installed, so this case resets the grid to the first page.
					if (signUsersList != null) {
						signUsersList.clear();
					}
					signUsersList =(ArrayList<SigninItemModel>) msg.obj;
					adapter =new UserGridAdapter();
					grid.setAdapter(adapter);
					break;
				case SIGN_INFO_ME:
					// The caller's own entry ends the loading state: the loading layout is hidden
					// and the content layout shown.
					mySign =(SigninItemModel) msg.obj;
					showSignInfo();
					
					layout_load.setVisibility(View.GONE);
					layout_all.setVisibility(View.VISIBLE);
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
		case R.id.topbar_back:
			this.finish();
			break;

		default:
			break;
		}
		
	}
	
	
	 /**
	  * Reads signUsersList directly, so it is only built after SIGN_USERS has set that list;
	  * LOADMORE appends to the same list and calls notifyDataSetChanged.
	  */
	 class UserGridAdapter extends BaseAdapter{
		 LayoutInflater inflater=getLayoutInflater();
		 SparseArray<View> vArray=new SparseArray<View>();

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
			Holder holder;
			// Only a new view is inflated, with its three image views cached in a Holder tag; a
			// recycled view reuses its Holder.
			if (convertView== null) 
			{
				holder=new Holder();
				convertView=inflater.inflate(R.layout.item_sign, null);
				holder.icon_left=(ImageView) convertView.findViewById(R.id.item_sign_icon_left);
				holder.icon_right=(ImageView) convertView.findViewById(R.id.item_sign_icon_right);
				holder.img_head=(ImageView) convertView.findViewById(R.id.item_sign_img_head);
				convertView.setTag(holder);
			}
			else {
				holder=(Holder) convertView.getTag();
			}
			
			// 设置数据
			
			// 头像加载
			String url=signUsersList.get(position).getUser().getIconThum();
			System.out.println("icon path:  "+url);
			// The avatar is queued on the image loader only for a non-empty URL.
			if(!StringUtil.isStrEmpty(url)){
				mImageLoader.addTask(url, holder.img_head);
			}
			
			//手脚设置
			System.out.println("position:  "+position);
			// Positions form blocks of four, and blocks alternate on the parity of position/4. In
			// even blocks only hands show: %4==0 shows the left hand and %4==1 the right hand,
			// while the foot icons at 2 and 3 stay invisible. In odd blocks only feet show, at
			// %4==2 and 3. Example: position 6 is block 1 (odd) with 6%4=2, so the left foot is
			// visible; position 9 is block 2 (even) with 9%4=1, so the right hand is visible. GONE
			// drops a view's space while INVISIBLE keeps it.
			if ((position/4)%2==0) {
				if (position%4==3) {
					holder.icon_left.setVisibility(View.GONE);
					holder.icon_right.setVisibility(View.INVISIBLE);
					holder.icon_right.setBackgroundResource(R.drawable.sign_foot_right);
				}else if (position%4==2) {
					holder.icon_left.setVisibility(View.INVISIBLE);
					holder.icon_left.setBackgroundResource(R.drawable.sign_foot_left);
					holder.icon_right.setVisibility(View.INVISIBLE);
				}else if (position%4==1) {
					holder.icon_left.setVisibility(View.GONE);
					holder.icon_right.setVisibility(View.VISIBLE);
					holder.icon_right.setBackgroundResource(R.drawable.sign_hand_right);
				}else if (position%4==0) {
					holder.icon_left.setVisibility(View.VISIBLE);
					holder.icon_left.setBackgroundResource(R.drawable.sign_hand_left);
					holder.icon_right.setVisibility(View.INVISIBLE);
				}else{
					holder.icon_left.setVisibility(View.INVISIBLE);
					holder.icon_right.setVisibility(View.INVISIBLE);
				}
			}else {
				// Odd blocks mirror the even ones: the foot icons become visible and the hand
				// icons stay invisible. Every branch sets both visibilities, so a recycled view
				// keeps no state from its last position.
				if (position%4==3) {
					holder.icon_left.setVisibility(View.GONE);
					holder.icon_right.setVisibility(View.VISIBLE);
					holder.icon_right.setBackgroundResource(R.drawable.sign_foot_right);
				}else if (position%4==2) {
					holder.icon_left.setVisibility(View.VISIBLE);
					holder.icon_left.setBackgroundResource(R.drawable.sign_foot_left);
					holder.icon_right.setVisibility(View.INVISIBLE);
				}else if (position%4==1) {
					holder.icon_left.setVisibility(View.GONE);
					holder.icon_right.setVisibility(View.INVISIBLE);
					holder.icon_right.setBackgroundResource(R.drawable.sign_hand_right);
				}else if (position%4==0) {
					holder.icon_left.setVisibility(View.INVISIBLE);
					holder.icon_left.setBackgroundResource(R.drawable.sign_hand_left);
					holder.icon_right.setVisibility(View.INVISIBLE);
				}else{
					holder.icon_left.setVisibility(View.INVISIBLE);
					holder.icon_right.setVisibility(View.INVISIBLE);
				}
			}
			
			return convertView;
		}
		 
			private class Holder
			{
				ImageView icon_left,icon_right,img_head;
			} 

		 
	 }


	@Override
	public void bizStarted(int arg0) {
		
	}


	@Override
	public void bizSuccess(int arg0, BizModel arg1) {
		// Every case except LOADMORE hands its model to handler; LOADMORE changes signUsersList
		// and the views directly in this method.
		switch (arg0) { 
		case SIGN_INFO:
			BizSignInModel bm = (BizSignInModel) arg1;
			handler.obtainMessage(SIGN_INFO, bm.getSign()).sendToTarget();
			break;

		case SIGN_USERS:
			BizPluginCheckInListModel biz2 =(BizPluginCheckInListModel)arg1;
			handler.obtainMessage(SIGN_USERS, biz2.getSigninList()).sendToTarget();
			// Resetting the flag here lets the scroll listener request the next page once the
			// first page has arrived.
			loadmoreFlag=0;
			break;
		case SIGN_INFO_ME:
			BizPluginCheckInModel biz3 =(BizPluginCheckInModel)arg1;
			handler.obtainMessage(SIGN_INFO_ME, biz3.getSigninItemModel()).sendToTarget();
			break;
		case LOADMORE:
			BizPluginCheckInListModel biz4 =(BizPluginCheckInListModel)arg1;
			// Both outcomes hide the footer and unlock paging; an empty page only adds a toast
			// saying everything has been loaded.
			if (biz4.getSigninList().size()>0) {
				// Appends to the list the adapter already shows, so SIGN_USERS must have delivered
				// that list first.
				signUsersList.addAll(biz4.getSigninList());
				adapter.notifyDataSetChanged();
				layout_loadmore.setVisibility(View.GONE);
				loadmoreFlag=0;
			}else {
				Toast.makeText(SignAct.this, "已加载全部", Toast.LENGTH_SHORT).show();
				layout_loadmore.setVisibility(View.GONE);
				loadmoreFlag=0;
			}
			
			break;

		default:
			break;
		}
		
	}


	@Override
	public void bizFailed(int arg0, BizHSCErrorModel arg1) {
		// Only a failed next-page request is handled; any other failure leaves the views as they
		// are.
		if (arg0 == LOADMORE) {
			loadmoreFailed();
		}
	}

	/**
	 * Undoes the page bump from the scroll listener so the same page is asked for again, and
	 * unlocks paging.
	 */
	private void loadmoreFailed() {
		page--;
		layout_loadmore.setVisibility(View.GONE);
		loadmoreFlag = 0;
	}


	@Override
	public void connectError(int arg0, ConnError arg1) {
		// A connection error on the own-entry request still reveals the content, so the screen
		// does not stay on the loading layout; every connection error ends with a toast.
		if (arg0 == SIGN_INFO_ME) {
			layout_load.setVisibility(View.GONE);
			layout_all.setVisibility(View.VISIBLE);
		} else if (arg0 == LOADMORE) {
			loadmoreFailed();
		}
		Toast.makeText(SignAct.this, "网络连接失败", Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		Intent intent = new Intent(SignAct.this,OtherMsgAct.class);
		// arg2 indexes signUsersList, which matches grid positions because the adapter reads that
		// same list.
		intent.putExtra("userId", signUsersList.get(arg2).getUser().getUserId());
		startActivity(intent);
	}

}
