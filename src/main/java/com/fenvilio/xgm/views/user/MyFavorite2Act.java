/*
 * Shows the signed-in user's favourited bazaar posts as a paged list. onCreate reads the user id
 * and token, sends the request for page 1 (or opens login and finishes when either is empty), then
 * builds the handler. bizSuccess fills bazaarList, attaches MyAdapter and posts the server total
 * to the handler, which updates the counter label. Scrolling to the last row while loadMoreFlag is
 * 0 requests the next page and appends it; every outcome clears the flag, and failures roll
 * page_id back. Tapping a row opens a detail screen chosen by the post's type id and records the
 * position in index, which a CANCEL_COLLECT message later uses to remove that row.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizBazaarListModel;
import com.fenvilio.xgm.models.data.BazaarModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizFind;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.v2.BazaarDetailAct;
import com.fenvilio.xgm.views.v2.InviteDetailAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;

import java.util.ArrayList;

/**
 * Receives the BizFind callbacks for its own requests, told apart by the bizID handed to each
 * BizFind, and handles row taps for the list.
 */
public class MyFavorite2Act extends Activity implements BizResultReceiver,
		AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Public and static, so it is reachable without an instance; initHandler reassigns it on every
	 * onCreate, and bizSuccess posts to it, so it must exist before the first response is
	 * delivered.
	 */
	public static Handler handler;
			/**
			 * FAVORIT_SELECT and LOADMORE are bizIDs passed to BizFind and matched in the
			 * callbacks; COLLECT, LOADMORE and CANCEL_COLLECT are msg.what values for handler.
			 * LOADMORE plays both roles; FAVORIT_SELECT shares the value 1 with no handler case,
			 * so it never reaches one.
			 */
			private final static int FAVORIT_SELECT=1,
			COLLECT = 2,
			LOADMORE=4,
			CANCEL_COLLECT=1000;
			private ImageView topbar_back;
			private TextView tv_collects,tv_topbar;
			private ListView lv_act;
			private MyAdapter adapter;
			private ImageLoader mImageLoader;
			/**
			 * Backing list read directly by MyAdapter; the first page replaces it, later pages
			 * append to it, and clicks and CANCEL_COLLECT index into it by list position.
			 */
			private ArrayList<BazaarModel> bazaarList = new ArrayList<BazaarModel>();
			/**
			 * favNum mirrors the number shown in tv_collects, so CANCEL_COLLECT can decrement the
			 * label without asking the server again.
			 */
			private int favNum,imgWidth,imgHeight,screenWidth;
			/**
			 * Scratch layout params, rebuilt inside getView before each use; every avatar added in
			 * one row shares the same params object.
			 */
			private LinearLayout.LayoutParams imgParams;
			private RelativeLayout rela_load,rela_loadmore;
			private String userId,token;
			/**
			 * 0 means idle and 1 means a load-more request is in flight; each success, error and
			 * connection-failure path resets it to 0, otherwise paging would stop for good. index
			 * holds the position of the last tapped row.
			 */
			private int loadMoreFlag=0,index;//判断上一次加载更多是否已请求完毕取得返回值
		    private String since_time;
		    /**
		     * Page size, sent as a string with every request.
		     */
		    private String per_page="10";
		    /**
		     * One-based number of the last requested page; raised before a load-more request and
		     * lowered when that request fails, so a retry asks for the same page.
		     */
		    private int page_id=1;

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				mImageLoader = ImageLoader.getInstance(this);
				// showAct sends the first request before initHandler runs; the handler is only
				// needed once a response arrives.
				showAct();
				initHandler();
			}

			@Override
			protected void onResume() {
				super.onResume();
			}

			/**
			 * Has to run after setContentView, which showAct does first; the 35dp params set here
			 * are replaced in getView before they are applied to any view.
			 */
			private void initview(){
				tv_collects = (TextView)findViewById(R.id.act_tv_collects);
				lv_act=(ListView)findViewById(R.id.act_listview);
				rela_load=(RelativeLayout)findViewById(R.id.act_rela_load);
				rela_loadmore=(RelativeLayout)findViewById(R.id.act_rela_loadmore);
				tv_collects.setVisibility(View.GONE);
				lv_act.setOnItemClickListener(this);
				// Width in pixels, compared with 500 in getView to pick the thumbnail size for
				// invite posts.
				screenWidth=getWindowManager().getDefaultDisplay().getWidth();
				imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				imgWidth = AppUtil.getInstance().dip2px(35);
				imgHeight = imgWidth;
				imgParams.width = imgWidth;
				imgParams.height = imgWidth;
				imgParams.leftMargin=5;
				imgParams.rightMargin=5;
				imgParams.bottomMargin=5;
				imgParams.topMargin=5;
				lv_act.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Only the idle state is handled, so the bottom check runs once when
						// scrolling stops rather than on every scroll frame.
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://停止滑动
							// Triggers when the last row is visible and nothing is pending.
							// Example: with 10 rows loaded, getCount is 10, and a last visible
							// position of 9 requests page 2.
							if (lv_act.getLastVisiblePosition() == (lv_act.getCount() - 1)&&loadMoreFlag==0) {
								rela_loadmore.setVisibility(View.VISIBLE);
								// Raised before the request; bizFailed, connectError and the error
								// branch in bizSuccess lower it again.
								page_id++;
								System.out.println("page_id=  "+page_id);
								BizFind bizFind=new BizFind(MyFavorite2Act.this, LOADMORE, null);
					            	bizFind.getMyFavorites(token,String.valueOf(page_id)+"", per_page);
					            // Set after sending, so further idle events at the bottom are
					            // ignored until a callback clears it.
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
			/**
			 * Needs both user id and token. When either is empty it opens LoginActivity and
			 * finishes without inflating a layout, so initview never runs and the list stays
			 * unset.
			 */
			private void showAct() {
				userId = CurrentUserInfo.getUserInfo().getUserId();
				token = CurrentUserInfo.getUserInfo().getToken();
				if (!StringUtil.isStrEmpty(userId)&& !StringUtil.isStrEmpty(token)) {
					setContentView(R.layout.activity_bazaar_collect);
					initview();
					// The label stays hidden behind the full-screen loader until the COLLECT
					// message delivers the total.
					tv_collects.setVisibility(View.GONE);
					rela_load.setVisibility(View.VISIBLE);
					BizFind bizEnroll=new BizFind(this, FAVORIT_SELECT, null);
					// First page request; page_id is still 1 here.
					bizEnroll.getMyFavorites(token,String.valueOf(page_id), per_page);
				} else {
		            if(StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())||StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getUserId())){
		            	Intent it = new Intent(MyFavorite2Act.this, LoginActivity.class);
		            	startActivity(it);
		            	finish();
		            }
				}
			}
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.topbar_back:
				finish();
					break;
				}
			}
		    /**
		     * COLLECT and LOADMORE differ only in that LOADMORE also hides the footer loader; both
		     * show the server total in the label.
		     */
		    private void initHandler() {
				handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch(msg.what){
						case COLLECT:
							rela_load.setVisibility(View.GONE);
							tv_collects.setVisibility(View.VISIBLE);
							// msg.obj has to be a numeric String; any other type throws
							// ClassCastException at the cast, and non-digits throw
							// NumberFormatException.
							favNum=Integer.parseInt((String) msg.obj);
							tv_collects.setText("收藏("+msg.obj+")");
							break;				
						case LOADMORE:
							rela_loadmore.setVisibility(View.GONE);
							rela_load.setVisibility(View.GONE);
							tv_collects.setVisibility(View.VISIBLE);
							favNum=Integer.parseInt((String) msg.obj);
							tv_collects.setText("收藏("+msg.obj+")");				
							break;
						case CANCEL_COLLECT:
							// Removes the row at index, the position last tapped. Example: with 7
							// favourites and index 2, row 2 is dropped and the label becomes
							// 收藏(6).
							bazaarList.remove(index);
							adapter.notifyDataSetChanged();
							tv_collects.setText("收藏("+(--favNum)+")");
							break;
						default:break;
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
			public void bizSuccess(int bizID, BizModel model) {
				Log.i("UserHomeAct", "========> AddAct Success!!");
				// Server errors arrive here as successful responses carrying an error code, so
				// each branch checks getErrorCode before using the list.
				switch (bizID) {
				case FAVORIT_SELECT:
					BizBazaarListModel actListModel = (BizBazaarListModel) model;
					if(!StringUtil.isStrEmpty(actListModel.getErrorCode())){
						loadMoreFlag=0;
						ViewerUtil.showTipDialog(this,"获取收藏活动失败"+actListModel.getErrorCode()+actListModel.getError()+actListModel.getRequest(), false);
					}else{
						// Replaces the list reference and builds a new adapter, so the list view
						// reads the new list from its first draw.
						bazaarList = actListModel.getBazaarList();
						System.out.println("success bazaarList.size= "+bazaarList.size());
						// The total goes through the handler, which also hides the loader and
						// shows the label.
						handler.obtainMessage(COLLECT,actListModel.getTotal()).sendToTarget();
						adapter = new MyAdapter();
						lv_act.setAdapter(adapter);
						loadMoreFlag=0;
					}
					break;
					
				case LOADMORE:
					BizBazaarListModel actListModel2 = (BizBazaarListModel) model;
					// An empty page without an error code means everything is loaded. A response
					// with an error code is reported as a failure.
					if(actListModel2.getBazaarList().size()>0||!StringUtil.isStrEmpty(actListModel2.getErrorCode())){
						// An error undoes the page increment and hides the footer, so the next
						// scroll to the bottom retries the same page.
						if(!StringUtil.isStrEmpty(actListModel2.getErrorCode())){
							loadMoreFlag=0;
							page_id--;
							rela_loadmore.setVisibility(View.GONE);
							ViewerUtil.showTipDialog(this,"获取收藏活动失败"+actListModel2.getErrorCode()+actListModel2.getError()+actListModel2.getRequest(), false);
						}else{
							// Appends to the existing list and notifies the adapter created by the
							// first page; this needs that first-page request to have succeeded.
							bazaarList.addAll(actListModel2.getBazaarList());
							handler.obtainMessage(LOADMORE, actListModel2.getTotal()).sendToTarget();
							adapter.notifyDataSetChanged();
							loadMoreFlag=0;
						}
					}else{//返回集合为0时已加载完全部
						Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
						rela_loadmore.setVisibility(View.GONE);
						loadMoreFlag=0;
					}
					break;
				}
				
			}

			@Override
			public void bizFailed(int bizID, BizHSCErrorModel error) {
				// Only a load-more failure is rolled back. Example: a failed request for page 3
				// sets page_id back to 2, so the next scroll to the bottom asks for page 3 again;
				// a first-page failure only shows the dialog.
				if(bizID==LOADMORE){
					loadMoreFlag=0;
					page_id--;
					rela_loadmore.setVisibility(View.GONE);
				}
				ViewerUtil.showTipDialog(this,error.getStatusCode()+error.getMsg(), false);
			}

			@Override
			public void connectError(int bizID, ConnError erorr) {
				// Same rollback as bizFailed for load-more requests; any connection error shows a
				// toast instead of a dialog.
				if(bizID==LOADMORE){
					loadMoreFlag=0;
					page_id--;
					rela_loadmore.setVisibility(View.GONE);
				}
				Toast.makeText(MyFavorite2Act.this, "请检查您的网络连接!", Toast.LENGTH_SHORT).show();
			}
			/**
			 * A type_id of "5" routes to InviteDetailAct and every other type to BazaarDetailAct;
			 * both get the post id and "MyFavorite2Act" as from. index is kept so a later
			 * CANCEL_COLLECT removes this row.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				index=position;
				if("5".equals(bazaarList.get(position).getBazaarType().getType_id())){
				Intent intent = new Intent(MyFavorite2Act.this, InviteDetailAct.class);
				intent.putExtra("id",bazaarList.get(position).getId());
				intent.putExtra("from", "MyFavorite2Act");
				startActivity(intent);
			}else{
				Intent intent = new Intent(MyFavorite2Act.this, BazaarDetailAct.class);
				intent.putExtra("id",bazaarList.get(position).getId());
				intent.putExtra("from", "MyFavorite2Act");
				startActivity(intent);
			}
			}
			
			/**
			 * Reads bazaarList directly, so the list has to be changed before notifyDataSetChanged
			 * is called.
			 */
			class MyAdapter extends BaseAdapter {

				@Override
				public int getCount() {
					return bazaarList.size();
				}

				@Override
				public Object getItem(int position) {
					return bazaarList.get(position);
				}

				@Override
				public long getItemId(int position) {
					// The position doubles as the row id, since posts are not given stable numeric
					// ids here.
					return position;
				}
				
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
						// vArray is new on every call, so the lookup below always returns null and
						// every call inflates a fresh row; convertView is not used.
						SparseArray<View> vArray = new SparseArray<View>();
						View view = vArray.get(position);
						if (view == null) {
							// INVITE posts get their own layout; both layouts are searched with
							// the same view ids below.
							if("INVITE".equals(bazaarList.get(position).getBazaarType().getType_alias()))
							view = LayoutInflater.from(MyFavorite2Act.this).inflate(R.layout.item_find_invite, null);
							else
							view = LayoutInflater.from(MyFavorite2Act.this).inflate(R.layout.item_find, null);
								ImageView img_pic = (ImageView) view.findViewById(R.id.item_find_img_pic);
								ImageView img_type = (ImageView) view.findViewById(R.id.item_find_img_type);
								ImageView img_fav = (ImageView) view.findViewById(R.id.item_find_img_favorites);
								TextView tv_time = (TextView) view.findViewById(R.id.item_find_tv_time);
								TextView tv_topic = (TextView) view.findViewById(R.id.item_find_tv_topic);
								TextView tv_content = (TextView) view.findViewById(R.id.item_find_tv_content);
								TextView tv_price = (TextView) view.findViewById(R.id.item_find_tv_price);
								TextView tv_favorites = (TextView) view.findViewById(R.id.item_find_tv_favorites);
								RoundImageView img_head= (RoundImageView) view.findViewById(R.id.item_find_img_head);
								TextView tv_nickname = (TextView) view.findViewById(R.id.item_find_tv_nickname);
								TextView tv_user_num = (TextView) view.findViewById(R.id.item_find_tv_paticapator);
								LinearLayout layout_pic = (LinearLayout) view.findViewById(R.id.item_find_layout_pic);
					            LinearLayout layout_users = (LinearLayout) view.findViewById(R.id.item_find_layout_particapator);
					            LinearLayout layout_all = (LinearLayout) view.findViewById(R.id.item_find_layout_all);
					            if (bazaarList.size() > 0) {
									BazaarModel bazaar = bazaarList.get(position);
									if (bazaar != null) {
										tv_topic.setText(bazaar.getTopic());
										tv_content.setText(bazaar.getContent());
										// An empty price hides the field. The two fixed phrases
										// are shown as they are, and any other value gets a
										// currency sign, e.g. "120" becomes ¥120.
										if (!StringUtil.isStrEmpty(bazaar.getPrice())) {
											tv_price.setVisibility(View.VISIBLE);
											if (!"面议".equals(bazaar.getPrice()) && !"只换不卖".equals(bazaar.getPrice())) {
												tv_price.setText("¥" + bazaar.getPrice());
											} else {
												tv_price.setText(bazaar.getPrice());
											}
										} else {
											tv_price.setVisibility(View.GONE);
										}
										// Example: "150" shows 99+收藏, "7" shows 7收藏, and "0" hides
										// both the count and the icon; a non-numeric value throws
										// NumberFormatException.
										if (Integer.parseInt(bazaar.getFavorites()) > 99) {
											tv_favorites.setText("99+" + "收藏");
										} else if (Integer.parseInt(bazaar.getFavorites()) > 0) {
											tv_favorites.setText(bazaar.getFavorites() + "收藏");
										} else {
											tv_favorites.setVisibility(View.GONE);
											img_fav.setVisibility(View.GONE);
										}
										// Only the first small image goes into img_pic; a post
										// with no images hides it.
										if(bazaar.getImageSmall().size()>0)
											mImageLoader.addTask(bazaar.getImageSmall().get(0),img_pic);
										else
											img_pic.setVisibility(View.GONE);
										// Without a user object the avatar and nickname keep their
										// layout defaults.
										if(bazaar.getUser()!=null){
											mImageLoader.addTask(bazaar.getUser().getIconThum(),img_head);
											tv_nickname.setText(bazaar.getUser().getNickName());
										}
										//type
										if("BUY".equals(bazaar.getBazaarType().getType_alias()))
											img_type.setBackgroundResource(R.drawable.bazaar_type_buy);
										else if("SALE".equals(bazaar.getBazaarType().getType_alias()))
											img_type.setBackgroundResource(R.drawable.bazaar_type_sale);
										else if("SEEK".equals(bazaar.getBazaarType().getType_alias()))
											img_type.setBackgroundResource(R.drawable.bazaar_type_seek);
										else if("ACQUICE".equals(bazaar.getBazaarType().getType_alias()))
											img_type.setBackgroundResource(R.drawable.bazaar_type_acquice);
										else if("INVITE".equals(bazaar.getBazaarType().getType_alias()))
											img_type.setBackgroundResource(R.drawable.bazaar_type_group);
										// Age in milliseconds split into days, leftover hours and
										// leftover minutes. Example: 5,400,000 ms gives 0 days, 1
										// hour and 30 minutes, so the text is 1小时前; 90,000,000 ms
										// gives 1 day, so 1天前.
										long ldate=System.currentTimeMillis() - Long.parseLong(bazaar.getCreate_time());
										long ldays = ldate / (1000 * 60 * 60 * 24);  
										long lhours = (ldate / (1000* 60 * 60) - ldays * 24);  
										long lminutes = (ldate / (1000 * 60) - ldays * 24 * 60 - lhours * 60);  
										// Under one minute no branch matches and tv_time keeps its
										// layout text.
										if(ldays>0) tv_time.setText(ldays+"天前");
										else if(lhours>0) tv_time.setText(lhours+"小时前");
										else if(lminutes>0) tv_time.setText(lminutes+"分钟前");
										// Rebuilt at 35dp with a 15 left margin for participant
										// avatars; the INVITE branch below overwrites these fields
										// again.
										imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
										imgWidth =  AppUtil.getInstance().dip2px(35);
										imgHeight = imgWidth;
										imgParams.width = imgWidth;
										imgParams.height = imgWidth;
										imgParams.leftMargin=15;
										imgParams.rightMargin=5;
										imgParams.bottomMargin=5;
										imgParams.topMargin=5;
										// The thresholds use enroll_total, but the avatar count
										// comes from getEnrollUsers. Example: "8" draws the
										// avatars plus a more icon, "3" draws only avatars, and
										// "0" hides the row.
										if(Integer.parseInt(bazaar.getEnroll_total())>5){
											layout_users.setVisibility(View.VISIBLE);
											tv_user_num.setText(bazaar.getEnroll_total()+"人已报名");
											for(int i=0;i<bazaar.getEnrollUsers().size();i++){
												UserModel user=bazaar.getEnrollUsers().get(i).getUser();
												RoundImageView img_user= new RoundImageView(MyFavorite2Act.this);
												img_user.setLayoutParams(imgParams);
												img_user.setScaleType(ImageView.ScaleType.CENTER_CROP);
												img_user.setBackgroundResource(R.drawable.ic_head);
												if(!StringUtil.isStrEmpty(user.getIconThum())){//验证用户图标是否为空若不为空则添加这个图标
													mImageLoader.addTask(user.getIconThum(),img_user);
											    }
												layout_users.addView(img_user);
												}
											ImageView img = new ImageView(MyFavorite2Act.this);
											img.setBackgroundResource(R.drawable.bdetail_icon_more);
											layout_users.addView(img);
										}else if(Integer.parseInt(bazaar.getEnroll_total())>0){
											layout_users.setVisibility(View.VISIBLE);
											tv_user_num.setText(bazaar.getEnroll_total()+"人已报名");
											// Same avatar loop as above, without the trailing more
											// icon.
											for(int i=0;i<bazaar.getEnrollUsers().size();i++){
												UserModel user=bazaar.getEnrollUsers().get(i).getUser();
											RoundImageView img_user= new RoundImageView(MyFavorite2Act.this);
											img_user.setLayoutParams(imgParams);
											img_user.setScaleType(ImageView.ScaleType.CENTER_CROP);
											img_user.setBackgroundResource(R.drawable.ic_head);
											if(!StringUtil.isStrEmpty(user.getIconThum())){//验证用户图标是否为空若不为空则添加这个图标
												mImageLoader.addTask(user.getIconThum(),img_user);
										    }
											layout_users.addView(img_user);
										    }
										}else{
											layout_users.setVisibility(View.GONE);
										}
										//添加活动多张图片
										if("INVITE".equals(bazaar.getBazaarType().getType_alias())){
										// Every small image of an invite post is added to
										// layout_pic as its own thumbnail.
										if(bazaar.getImageSmall().size()>0){
											for(int i=0;i<bazaar.getImageSmall().size();i++){
											ImageView img = new ImageView(MyFavorite2Act.this);
											// Screens wider than 500 pixels get 80dp thumbnails
											// and others 60dp; each image gets its own new params
											// object.
											if(screenWidth>500){
												imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
												imgWidth =  AppUtil.getInstance().dip2px(80);
												imgHeight = imgWidth;
												imgParams.width = imgWidth;
												imgParams.height = imgWidth;
												imgParams.leftMargin=5;
												imgParams.rightMargin=5;
												imgParams.bottomMargin=5;
												imgParams.topMargin=5;
											}else{
												imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
												imgWidth =  AppUtil.getInstance().dip2px(60);
												imgHeight = imgWidth;
												imgParams.width = imgWidth;
												imgParams.height = imgWidth;
												imgParams.leftMargin=5;
												imgParams.rightMargin=5;
												imgParams.bottomMargin=5;
												imgParams.topMargin=5;
											}
												img.setLayoutParams(imgParams);
												img.setScaleType(ImageView.ScaleType.CENTER_CROP);
												img.setBackgroundResource(R.drawable.ic_default);
												if(!StringUtil.isStrEmpty(bazaar.getImageSmall().get(i))){//验证图片是否为空若不为空则添加这个图标
													mImageLoader.addTask(bazaar.getImageSmall().get(i),img);
											    }
												layout_pic.addView(img);	
											}
										}
												}
										
										// Setting a click listener makes layout_all clickable, so
										// taps on it are handled here rather than by onItemClick;
										// the routing is the same, but from is "BazaarAct".
										layout_all.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													index=position;
								                	if("5".equals(bazaarList.get(position).getBazaarType().getType_id())){
										           	Intent intent = new Intent(MyFavorite2Act.this, InviteDetailAct.class);
										        	intent.putExtra("id",bazaarList.get(position).getId());
										        	intent.putExtra("from", "BazaarAct");
										        	startActivity(intent);
								                	}else{
										           	Intent intent = new Intent(MyFavorite2Act.this, BazaarDetailAct.class);
									            	intent.putExtra("id",bazaarList.get(position).getId());
									            	intent.putExtra("from", "BazaarAct");
									            	startActivity(intent);
								                	}
												}
										});
										// Same routing for taps on the picture strip, which also
										// takes its own clicks once a listener is set.
										layout_pic.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													index=position;
													if("5".equals(bazaarList.get(position).getBazaarType().getType_id())){
										           	Intent intent = new Intent(MyFavorite2Act.this, InviteDetailAct.class);
										        	intent.putExtra("id",bazaarList.get(position).getId());
										        	intent.putExtra("from", "BazaarAct");
										        	startActivity(intent);
								                	}else{
								                	Intent intent = new Intent(MyFavorite2Act.this, BazaarDetailAct.class);
									            	intent.putExtra("id",bazaarList.get(position).getId());
									            	intent.putExtra("from", "BazaarAct");
									            	startActivity(intent);
								                	}
												}
										});
										// Stored in the local vArray, which is discarded when
										// getView returns.
										vArray.put(position, view);

																	}
								}
						}
							// Always a newly inflated row, with its images loaded asynchronously
							// by mImageLoader.
							return view;
						}
				
				
			}
			
	}
