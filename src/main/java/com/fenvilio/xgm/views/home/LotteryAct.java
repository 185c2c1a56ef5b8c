/*
 * Loads the award list for one lottery and builds a block of cells per award on screen. onCreate
 * reads the "lid" and "state" intent extras, sets up the top bar, then getAwards sends one paged
 * request through BizAwardsList. That request answers through this activity's BizResultReceiver
 * methods, tagged with AWARDS_INFO. bizSuccess stores the returned awards in awardsList and hands
 * them to showAwards2, which adds views under lottery_content_layout. onResume and onPause forward
 * each lifecycle step to both StatService and MobclickAgent, so the two analytics sessions open
 * and close in pairs.
 */
package com.fenvilio.xgm.views.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizAwardsListModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.GoodsAwardsModel;
import com.fenvilio.xgm.models.data.SigninDetailModel;
import com.fenvilio.xgm.models.data.SigninItemModel;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizAwardsList;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LotteryAct extends Activity implements View.OnClickListener, BizResultReceiver{

	private ImageView img_ad, img_back, img_line, img_community_logo;
	private TextView tv_sign_num;
	private String state,id;
	private ImageLoader mImageLoader;
	private GridView grid;
	private ArrayList<String> list = new ArrayList<String>();
	private Button bt_sign;
	private RelativeLayout layout_sign;
	private TextView topbar_title;
	private Handler handler;
	private SigninDetailModel sign;
	private SigninItemModel mySign;
	private ArrayList<SigninItemModel> signUsersList;
	private RelativeLayout layout_loadmore ;
	private LinearLayout layout_load,lottery_content_layout;
	/**
	 * Page number sent with the award request; it starts at 1 and nothing here changes it, so only
	 * the first page is requested.
	 */
	private int page = 1;//分页
	private String per_page = "10";
	/**
	 * Starts empty and is replaced, not merged, by the list from each successful award response.
	 */
	private List<GoodsAwardsModel> awardsList = new ArrayList<GoodsAwardsModel>();
	/**
	 * Request tag passed to BizAwardsList and matched in bizSuccess to tell the award response
	 * apart from other business calls.
	 */
	private static final int AWARDS_INFO = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);
		mImageLoader = ImageLoader.getInstance(LotteryAct.this);
		id = getIntent().getStringExtra("lid");
		state = getIntent().getStringExtra("state");
		initview();
		initHandler();
		getAwards(id);
		
	}
	/**
	 * Builds a new request on each call, tagged AWARDS_INFO with this activity as receiver. page
	 * is turned into text by concatenation, so the first call sends "1", with "10" per page and
	 * the current user's token.
	 */
	private void getAwards(String lid) {
		BizAwardsList awardsListBiz = new BizAwardsList(LotteryAct.this, AWARDS_INFO, null);
		awardsListBiz.getAwardsList(lid, page+"", per_page, CurrentUserInfo.getUserInfo().getToken());
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(LotteryAct.this);
		MobclickAgent.onResume(LotteryAct.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(LotteryAct.this);
		MobclickAgent.onPause(LotteryAct.this);
	}
	
	/**
	 * Only the back arrow gets this activity as click listener, which is why onClick handles that
	 * id alone.
	 */
	private void initview(){
		img_back = (ImageView) findViewById(R.id.topbar_back);
		topbar_title = (TextView) findViewById(R.id.topbar_tv_user);
		topbar_title.setText("现场抽奖");
		img_back.setOnClickListener(LotteryAct.this);
		lottery_content_layout = (LinearLayout) findViewById(R.id.lottery_layout_content);
	}
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					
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
	public void bizStarted(int bizId) {}
	
	@Override
	public void bizSuccess(int bizId, BizModel result) {
		// For AWARDS_INFO the result is cast to BizAwardsListModel, so that tag must only be used
		// for award list requests. Each success appends new views to the content layout without
		// removing earlier ones.
		switch (bizId) {
		case AWARDS_INFO:
			BizAwardsListModel dd = (BizAwardsListModel) result;
			awardsList = dd.getAwardsList();
			showAwards2();
			break;

		default:
			break;
		}
	}
	/**
	 * Builds one vertical column per award whose total is above zero. total is read with
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException. Each of the total
	 * slots gets one LotteryAwardsCellView2 with its slot index. The icon for a slot comes from
	 * the last user in the award's user list, and that user is then removed, so the list shrinks
	 * as slots fill. For total 3 and users [A, B], slot 0 gets B's icon, slot 1 gets A's and slot
	 * 2 gets an empty string.
	 */
	private void showAwards2(){
		if(awardsList.size()>0){
			for(int i=0;i<awardsList.size();i++){
				GoodsAwardsModel awardsModel = awardsList.get(i);
				List<UserModel> userList = awardsModel.getWinUserList();
				if(userList.size()>0){
					for(int u = 0;u<userList.size();u++){
						System.out.println("user list for each."+"uid="+userList.get(u).getUserId()+"，奖项序号："+i);
					}
				}
				int num = Integer.parseInt(awardsModel.getTotal());
				System.out.println("user list .size="+userList.size()+",num="+num+"，奖项序号："+i);
				// Inflated for every award but attached only when total is positive.
				LinearLayout layout_item = (LinearLayout) LayoutInflater.from(LotteryAct.this).inflate(R.layout.activity_lottery_item, null);
					if(num>0){
						LinearLayout layout = new LinearLayout(LotteryAct.this);
						layout.setOrientation(LinearLayout.VERTICAL);
						for(int j =0;j<num;j++){
							String uimg = "";
							if(userList.size()>0){
								System.out.println("user list .size2="+userList.size()+",num="+num+"，奖项序号："+i);
								uimg = userList.get(userList.size()-1).getIconThum();
								System.out.println("user list .uid="+userList.get(userList.size()-1).getUserId()+"，奖项序号："+i+"，当前用户index："+(userList.size()-1)+"user list .size="+userList.size()+",num="+num);
								userList.remove(userList.size()-1);
							}
							View cellview = new LotteryAwardsCellView2(LotteryAct.this, awardsModel, false,uimg,j).getView();
							layout.addView(cellview);

						}
						layout_item.addView(layout);
						// The column is attached only after all its cells are added, so each award
						// appears as one block, in award order.
						lottery_content_layout.addView(layout_item);
					}
			}
		}
	}
	/**
	 * Lays cells out in horizontal rows of two instead of one column. layout_params gives each
	 * cell half the screen width less 20 pixels and a height of 100dp, and all row cells share
	 * that one instance. One slot gets a single cell without those params, two slots make one row,
	 * and more than two make total/2 full rows. When total is odd, a last row holds the one
	 * leftover cell, so a total of 5 gives two rows of two and one row of one.
	 */
	private void showAwards(){
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(AppUtil.getInstance().getWidthPixels()/2-20, AppUtil.dip2px(100));
		layout_params.gravity = Gravity.CENTER_HORIZONTAL;
		layout_params.leftMargin = 10;
		if(awardsList.size()>0){
			for(int i=0;i<awardsList.size();i++){
				GoodsAwardsModel awardsModel = awardsList.get(i);
				List<UserModel> userList = awardsModel.getWinUserList();
				System.out.println("user list .size="+userList.size()+"，奖项序号："+i);
				if(userList.size()>0){
					for(int u = 0;u<userList.size();u++){
						System.out.println("user list for each."+"uid="+userList.get(u).getUserId()+"，奖项序号："+i);
					}
				}
				int num = Integer.parseInt(awardsModel.getTotal());
				LinearLayout layout_item = (LinearLayout) LayoutInflater.from(LotteryAct.this).inflate(R.layout.activity_lottery_item, null);
				TextView item_title = (TextView) layout_item.findViewById(R.id.lottery_item_title);
				item_title.setText(awardsModel.getName());
				// The single-slot cell is built with false, and the row cells in the branches
				// below with true.
				if(num==1){
					String uimg = "";
					// Each shown user is removed from the list right after its icon is read, so
					// the next slot reads from what remains.
					if(userList.size()>0){
						uimg = userList.get(0).getIconThum();
						System.out.println("user list .uid="+userList.get(0).getUserId()+"，奖项序号："+i);
						userList.remove(0);
					}
					View cellview = new LotteryAwardsCellView(LotteryAct.this, awardsModel, false,uimg).getView();
					layout_item.addView(cellview);
					lottery_content_layout.addView(layout_item);
				}else if(num==2){
					LinearLayout layout = new LinearLayout(LotteryAct.this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					for(int j =0;j<2;j++){
						String uimg = "";
						if(userList.size()>0){
							uimg = userList.get(j).getIconThum();
							System.out.println("user list .uid="+userList.get(j).getUserId()+"，奖项序号："+i+"，用户index："+j);
							userList.remove(j);
						}
						View cellview = new LotteryAwardsCellView(LotteryAct.this, awardsModel, true,uimg).getView();
						cellview.setLayoutParams(layout_params);
						layout.addView(cellview);
					}
					layout_item.addView(layout);
					lottery_content_layout.addView(layout_item);
				}else if(num>2){
					if(num%2>0){
						int page_count = num/2;
						for(int j = 0;j<page_count;j++){
							LinearLayout layout = new LinearLayout(LotteryAct.this);
							layout.setOrientation(LinearLayout.HORIZONTAL);
							for(int k=0;k<2;k++){
								String uimg = "";
								if(userList.size()>0){
									uimg = userList.get(k).getIconThum();
									System.out.println("user list .uid="+userList.get(k).getUserId()+"，奖项序号："+i+"，用户index："+k);
									userList.remove(k);
								}
								View cellview = new LotteryAwardsCellView(LotteryAct.this, awardsModel, true,uimg).getView();
								cellview.setLayoutParams(layout_params);
								layout.addView(cellview);
							}
							layout_item.addView(layout);
						}
						LinearLayout layout = new LinearLayout(LotteryAct.this);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						// This branch only runs for odd totals, so p is 1 and the last row holds
						// one cell.
						int p = num%2;
						for(int k=0;k<p;k++){
							String uimg = "";
							if(userList.size()>0){
								uimg = userList.get(k).getIconThum();
								System.out.println("user list .uid="+userList.get(k).getUserId()+"，奖项序号："+i+"，用户index："+k);
								userList.remove(k);
							}
							View cellview = new LotteryAwardsCellView(LotteryAct.this, awardsModel, true,uimg).getView();
							cellview.setLayoutParams(layout_params);
							layout.addView(cellview);
						}
						layout_item.addView(layout);
						lottery_content_layout.addView(layout_item);
					}else{
						int page_count = num/2;
						for(int j = 0;j<page_count;j++){
							LinearLayout layout = new LinearLayout(LotteryAct.this);
							layout.setOrientation(LinearLayout.HORIZONTAL);
							for(int k=0;k<2;k++){
								String uimg = "";
								if(userList.size()>0){
									uimg = userList.get(k).getIconThum();
									System.out.println("user list .uid="+userList.get(k).getUserId()+"，奖项序号："+i+"，用户index："+k);
									userList.remove(k);
								}
								View cellview = new LotteryAwardsCellView(LotteryAct.this, awardsModel, true,uimg).getView();
								cellview.setLayoutParams(layout_params);
								layout.addView(cellview);
							}
							layout_item.addView(layout);
						}
						lottery_content_layout.addView(layout_item);
					}
				}
			}
		}
	}
	@Override
	public void connectError(int bizId, ConnError e) {
		
	}

	@Override
	public void bizFailed(int bizId, BizHSCErrorModel error) {
		
	}
}
