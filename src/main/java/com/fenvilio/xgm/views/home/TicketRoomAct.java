/*
 * Runs a ticket-room screen for one ticket id: it shows the rules and ticket counts, a paged grid
 * of users who hold a ticket, and lets the current user claim or give back a ticket. Requests go
 * out through BizTicket, BizTicketInfo and BizClaimTicket with this activity as receiver, and each
 * reuses one request-id constant. Most answers come back through bizSuccess and are forwarded to a
 * Handler keyed by the same constant, which updates the views. The fields ticketList, has_ticket,
 * pageId and loadmoreFlag are shared by the handler, the click handlers, the scroll listener and
 * the adapter.
 */
package com.fenvilio.xgm.views.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fenvilio.xgm.models.biz.BizTicketInfoModel;
import com.fenvilio.xgm.models.biz.BizTicketListModel;
import com.fenvilio.xgm.models.biz.BizTicketModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.TicketInfoModel;
import com.fenvilio.xgm.models.data.TicketModel;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizClaimTicket;
import com.fenvilio.xgm.net.biz.BizTicket;
import com.fenvilio.xgm.net.biz.BizTicketInfo;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.album.ImageManager2;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.DetailTicketAct;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.fenvilio.xgm.views.user.RegUInfoActivity;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 电子票教室
 */

public class TicketRoomAct extends Activity implements BizResultReceiver,View.OnClickListener,AdapterView.OnItemClickListener,DialogButtonListener{
	private TextView tv_topbar;
	private ImageView topbar_back;
	
	private GridView ticket_grid;
	/**
	 * Entries shown in the grid, read directly by the adapter; it stays null until the first
	 * TICKET answer arrives, and later pages are appended to it.
	 */
	private ArrayList<TicketModel> ticketList;
	/**
	 * Ticket returned by the most recent successful claim, passed on to the detail screen.
	 */
	private TicketModel ticket;
	/**
	 * Latest TICKET_INFO answer; initDetailTicket reads its times, title, place and images.
	 */
	private TicketInfoModel ticketInfo;
	private TicketUserAdapter adapter;
	
	/**
	 * Created in onCreate, so it is bound to the main thread's looper and applies answers to views
	 * there.
	 */
	private Handler handler;
	
	private TextView tv_rule,tv_total,tv_left;
	private ImageView img_flex;
	private TextView tv_rule_title;
	private ImageView img_bg;
	private Button bt_my_ticket,btn_ticket;
	private RelativeLayout layout_flex,layout_loadmore;
	private LinearLayout layout_loading,layout_detail;
	private ImageLoader imageLoader;
	private com.nostra13.universalimageloader.core.ImageLoader mImageLoader;
	
	private String ticketId;
	/**
	 * Held as the strings "true" or "false" rather than a boolean; both the TICKET and TICKET_INFO
	 * answers write it, so whichever arrives later decides its value.
	 */
	private String has_ticket = "false";
	
	/**
	 * Acts as a lock for paging: 0 allows the next page request, 1 blocks it.
	 */
	private int loadmoreFlag = 0;
	/**
	 * Page number sent with user-list requests, at 20 entries per page.
	 */
	private int pageId = 1;
	
	/**
	 * These ids tag each request, are handed back to bizSuccess/bizFailed, and are reused as
	 * Handler message codes.
	 */
	private final static int CLAIM_TICKET = 1;//抢票
	private final static int TICKET = 2;//教室内电子票用户
	private final static int TICKET_INFO = 3;//电子票信息
	private final static int TICKET_DELETE = 4;//退票
	private final static int LOAD_MORE = 5;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticketroom);
		
		// The app's own loader, used for the ticket cover image in initDetailTicket.
		imageLoader = ImageLoader.getInstance(TicketRoomAct.this);
		// Configures the shared image-loader singleton for this screen, with a disk cache
		// directory named "test".
		mImageLoader=initImageLoader(TicketRoomAct.this, mImageLoader, "test");
		
		// Every request below is made for this ticket id, taken from the "tId" extra.
		ticketId = getIntent().getStringExtra("tId");
		
		initview();
		// The handler is built before onResume sends the first requests, so every answer has a
		// target.
		initHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents are paired with matching onPause calls.
		StatService.onResume(this);
		MobclickAgent.onResume(this);
		
		// The user list is loaded again from its first page, so paging starts over.
		pageId = 1;
		// Ticket info and the first user page are both requested on every resume, so the screen
		// refreshes after the detail or profile screens close.
		getTicketInfo();
		getTicketUsers();//获取电子票教室内抢票用户
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Binds all views, sets the starting colours and visibility, and routes clicks to onClick and
	 * grid taps to onItemClick.
	 */
	private void initview() {
		tv_topbar = (TextView) this.findViewById(R.id.topbar_tv_user);
		topbar_back = (ImageView) this.findViewById(R.id.topbar_back);
		ticket_grid = (GridView) this.findViewById(R.id.ticketroom_grid_ticketusers);
		tv_rule = (TextView) this.findViewById(R.id.ticketroom_tv_rule);
		img_flex = (ImageView) this.findViewById(R.id.ticketroom_img_flex);
		tv_rule_title = (TextView) this.findViewById(R.id.ticketroom_tv_ruletitle);
		img_bg = (ImageView) this.findViewById(R.id.img_bg_unclick);
		bt_my_ticket = (Button) this.findViewById(R.id.uinfo_bt_save);
		layout_flex = (RelativeLayout) this.findViewById(R.id.ticketroom_layout_flex);
		layout_loading = (LinearLayout) this.findViewById(R.id.vote_layout_loading);
		layout_loadmore = (RelativeLayout) this.findViewById(R.id.ticketroom_layout_loadmore);
		layout_detail = (LinearLayout) this.findViewById(R.id.ticketroom_layout_detail);
		tv_total = (TextView) this.findViewById(R.id.ticketroom_tv_total);
		tv_left = (TextView) this.findViewById(R.id.ticketroom_tv_left);
		btn_ticket = (Button) this.findViewById(R.id.ticketroom_btn_ticket);
		
		//初始化
		tv_rule.setTextColor(Color.argb(200, 230, 235, 235));
		// Argb alpha 130 of 255 makes the rule title fainter than the rule text, which uses 200.
		tv_rule_title.setTextColor(Color.argb(130, 230, 235, 235));
		tv_topbar.setText("电子票教室");
		// The backdrop starts fully opaque; the flex toggle switches it between 180 and 255.
		img_bg.getBackground().setAlpha(255);
		bt_my_ticket.setVisibility(View.GONE);
		
		topbar_back.setOnClickListener(this);
		img_flex.setOnClickListener(this);
		bt_my_ticket.setOnClickListener(this);
		layout_flex.setOnClickListener(this);
		ticket_grid.setOnItemClickListener(this);
		img_bg.setOnClickListener(this);
		layout_detail.setOnClickListener(this);
		btn_ticket.setOnClickListener(this);
		
		// Fetches the next page when scrolling stops with the last grid item visible.
		ticket_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// With 20 entries loaded, getCount()-1 is 19, so the load starts only when
					// item 19 is the last one on screen.
					if(ticket_grid.getLastVisiblePosition()==(ticket_grid.getCount()-1)){
						// loadmoreFlag is 1 while a page request is in flight; the TICKET and
						// LOAD_MORE answers set it back to 0, and so does a failed request.
						if(loadmoreFlag==0){
							layout_loadmore.setVisibility(View.VISIBLE);
							// pageId goes up before the request; if it fails, onRequestFailed
							// lowers it again so the same page is asked for next time, e.g. 1 to
							// 2, a failure back to 1, the next scroll asks for 2 again.
							pageId++;
							System.out.println("page_id=  "+pageId);
							// Uses LOAD_MORE instead of TICKET so the answer is appended in
							// bizSuccess rather than replacing the list.
							new BizTicket(TicketRoomAct.this, LOAD_MORE, null).ticketUsers(ticketId,CurrentUserInfo.getUserInfo().getToken(),
									""+pageId,"20");
							loadmoreFlag = 1;//防止在没有加载完时重复加载
						}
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
	 * The answer arrives as CLAIM_TICKET in bizSuccess.
	 */
	private void claimTicket(){//抢电子票
		new BizClaimTicket(this, CLAIM_TICKET, null).claimTicket(ticketId, CurrentUserInfo.getUserInfo().getToken());
	}
	
	/**
	 * Called from btnOkClicked; the answer arrives as TICKET_DELETE.
	 */
	private void deleteTicket(){//用户主动退票
		new BizClaimTicket(this, TICKET_DELETE, null).deleteTicket(ticketId, CurrentUserInfo.getUserInfo().getToken());
	}
	
	/**
	 * Asks for the current pageId, which onResume has just set to 1.
	 */
	private void getTicketUsers(){//获取教室内用户信息
		new BizTicket(this, TICKET, null).ticketUsers(ticketId, CurrentUserInfo.getUserInfo().getToken(),""+pageId,"20");
	}
	
	private void getTicketInfo(){//获取电子票教室内信息
		new BizTicketInfo(this, TICKET_INFO, null).getTicketInfo(ticketId, CurrentUserInfo.getUserInfo().getToken());
	}
	
	/**
	 * Each case casts msg.obj to the type bizSuccess placed there for that code.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch (msg.what) {
				case CLAIM_TICKET://抢电子票
					// An empty message means success; a non-empty one is shown to the user as the
					// failure reason.
					BizTicketModel ticketModel = (BizTicketModel) msg.obj;
					if(StringUtil.isStrEmpty(ticketModel.getMsg())){
						//成功
						ticket = ticketModel.getTicket();
						// The claimed ticket's own flag is taken on directly.
						has_ticket = ticket.getHas_ticket();
						// The user's own entry is kept at index 0; onItemClick, the detail click
						// and the refund branch all read position 0 as the current user. The list
						// and its adapter come with the first TICKET response; a claim answered
						// before it leaves them to that load (and to the reload on return).
						if(ticketList!=null){
							ticketList.add(0, ticket);
							adapter.notifyDataSetChanged();
						}
						
						// The server's new remaining count is shown as it is, without changing the
						// displayed number locally.
						tv_left.setText(ticket.getLeft());//剩余票 -1
						
						// After a successful claim the new ticket opens straight away in
						// DetailTicketAct.
						Intent intent = new Intent(TicketRoomAct.this, DetailTicketAct.class);
						intent.putExtra("ticket", ticket);
						startActivity(intent);
					}else{
						ViewerUtil.showTipDialog(TicketRoomAct.this, ticketModel.getMsg(), false);
					}
					break;
				case TICKET://教室内电子票用户
					// The loading indicator gives way to the grid when the first page is shown.
					layout_loading.setVisibility(View.GONE);
					ticket_grid.setVisibility(View.VISIBLE);
					
					/**
					 * 清除之前的数据
					 */
					if(ticketList!=null){
						ticketList.clear();
					}
					
					// The old list is emptied above and then replaced by the new page, so a reload
					// from onResume does not keep earlier pages.
					ticketList = (ArrayList<TicketModel>) msg.obj;
					// Reset first, then set to "true" only if some entry's user id matches the
					// logged-in user's id; entries without a user are skipped.
					has_ticket = "false";
					for(int i = 0;i<ticketList.size();i++){
						TicketModel elementModel = ticketList.get(i);
						if(elementModel.getUser() != null && elementModel.getUser().getUserId().equals(CurrentUserInfo.getUserInfo().getUserId())){
							has_ticket = "true";
						}
					}

					LDebug.o(TicketRoomAct.this, "ticketList size3: "+ticketList.size()+",has_ticket: "+has_ticket);
					
					// A new adapter is attached on each full load, which also puts the grid back
					// at its start.
					adapter = new TicketUserAdapter();
					ticket_grid.setAdapter(adapter);
					
					break;
				case TICKET_INFO://电子票信息
					ticketInfo = (TicketInfoModel) msg.obj;

					// Each field of the answer replaces what is shown only when it is non-empty,
					// so blank fields keep the previous text.
					if(!StringUtil.isStrEmpty(ticketInfo.getHas_ticket())){
						has_ticket = ticketInfo.getHas_ticket();
					}
					if(!StringUtil.isStrEmpty(ticketInfo.getContent())){
						tv_rule.setText(ticketInfo.getContent());
					}
					if(!StringUtil.isStrEmpty(ticketInfo.getTotal())){
						tv_total.setText(ticketInfo.getTotal());
					}
					if(!StringUtil.isStrEmpty(ticketInfo.getLeft())){
						tv_left.setText(ticketInfo.getLeft());
					}
					// The layout is chosen from the answer's own flag, not from has_ticket, which
					// may also have been set by a user-list answer.
					if("true".equals(ticketInfo.getHas_ticket())){
						//用户已抢票
						layout_detail.removeAllViews();
						layout_detail.addView(initDetailTicket());
						layout_detail.setVisibility(View.VISIBLE);
						btn_ticket.setVisibility(View.GONE);
					}else{
						//未抢票
						layout_detail.setVisibility(View.GONE);
						btn_ticket.setVisibility(View.VISIBLE);
					}
					
					break;
				case TICKET_DELETE://退票
					BizTicketModel ticketModel_ = (BizTicketModel) msg.obj;
					// Success here is judged by an empty error code, unlike the claim, which is
					// judged by an empty message.
					if(StringUtil.isStrEmpty(ticketModel_.getErrorCode())){
						//成功
						ticketList.remove(0);
						has_ticket = "false";
						adapter.notifyDataSetChanged();
						
						btn_ticket.setVisibility(View.VISIBLE);
						
						layout_detail.removeAllViews();
						layout_detail.setVisibility(View.GONE);//隐藏电子票布局
						
						// The displayed remaining count is parsed and raised by one, e.g. "7"
						// becomes "8".
						tv_left.setText((Integer.parseInt(tv_left.getText().toString()) + 1)+"");//剩余票 +1
						
						
					}else{
						ViewerUtil.showTipDialog(TicketRoomAct.this, ticketModel_.getMsg(), false);
					}
					
					break;
				}
			}
		};
	}
	
	/**
	 * Inflates a ticket card from ticketInfo for the detail area: start date and time, title,
	 * place, cover and two logos, with default drawables when a logo URL is empty.
	 */
	private View initDetailTicket() {
		View convertView = LayoutInflater.from(TicketRoomAct.this).inflate(R.layout.item_my_ticket, null);
		TextView tv_time,tv_state,tv_start,tv_end,tv_title,tv_place;
		RoundImageView img_ad1,img_ad2;
		ImageView img_section,bg_img;
		RelativeLayout layout;
		ImageView img_zhezhao;
		
		tv_time = (TextView) convertView.findViewById(R.id.item_ticket_tv_time);
		tv_state = (TextView) convertView.findViewById(R.id.item_ticket_tv_state);
		tv_start = (TextView) convertView.findViewById(R.id.item_ticket_tv_starttime);
		tv_end = (TextView) convertView.findViewById(R.id.item_ticket_tv_endtime);
		tv_title = (TextView) convertView.findViewById(R.id.item_ticket_tv_title);
		tv_place = (TextView) convertView.findViewById(R.id.item_ticket_tv_place);
		img_ad1 = (RoundImageView) convertView.findViewById(R.id.item_ticket_img_ad1);
		img_ad2 = (RoundImageView) convertView.findViewById(R.id.item_ticket_img_ad2);
		img_section = (ImageView) convertView.findViewById(R.id.item_ticket_img_section);
		bg_img = (ImageView) convertView.findViewById(R.id.item_ticket_cover_bg_img);
		layout = (RelativeLayout) convertView.findViewById(R.id.item_ticket_cover_bg);
		img_zhezhao = (ImageView) convertView.findViewById(R.id.item_ticket_cover_bg_mask);
		
		// The section marker, mask and end time are hidden; this card shows only the start time.
		img_section.setVisibility(View.GONE);
		img_zhezhao.setVisibility(View.GONE);
		tv_end.setVisibility(View.GONE);
		// The same start time is shown twice: as a date with weekday and as a date with hours and
		// minutes.
		tv_time.setText(getStartTime(ticketInfo.getStart_time(),false));
		tv_start.setText(getStartTime(ticketInfo.getStart_time(),true));
		tv_title.setText(ticketInfo.getActivity().getTitle());
		
		tv_place.setText(ticketInfo.getLocation());
		
		if(!StringUtil.isStrEmpty(ticketInfo.getCover())){
			imageLoader.addTask(ticketInfo.getCover(), bg_img);
		}
		
		// An empty logo URL gets a bundled default image; otherwise the logo is loaded at 40 by 40
		// with that default as placeholder.
		if(StringUtil.isStrEmpty(ticketInfo.getCommunity_logo())){
			img_ad1.setImageDrawable(getResources().getDrawable(R.drawable.login_btn_image));
		}else{
			ImageManager2.from(TicketRoomAct.this).displayImage(img_ad1, ticketInfo.getCommunity_logo(), R.drawable.login_btn_image, 40, 40);
		}
		if(StringUtil.isStrEmpty(ticketInfo.getLogo())){
			img_ad2.setImageDrawable(getResources().getDrawable(R.drawable.logo));
		}else{
			ImageManager2.from(TicketRoomAct.this).displayImage(img_ad2, ticketInfo.getLogo(), R.drawable.logo, 40, 40);
		}
		
		return convertView;
	}
	
	/**
	 * Formats a start-time string of digits into either "year-month-day HH:mm" or the
	 * year/month/day form with weekday; an empty input returns null.
	 */
	private String getStartTime(String start_time,boolean isMinutes) {
		String timeStr = null;
		if(StringUtil.isStrEmpty(start_time)){
			
		}else{
			// The string is parsed as a long and converted by TimeUtil; a non-numeric value throws
			// NumberFormatException.
			Date date = TimeUtil.getDate(Long.parseLong(start_time));
			Calendar cld = Calendar.getInstance();
			cld.setTime(date);
			int year = cld.get(Calendar.YEAR);
			// Calendar months count from 0, hence the +1; month and day are not zero-padded, so
			// March 5 prints as 3 and 5, while HH:mm keeps two digits such as 09:07.
			int month = cld.get(Calendar.MONTH)+1;
			int day = cld.get(Calendar.DAY_OF_MONTH);
			String week = AppUtil.getInstance().getWeekDay("周", year, month, day);
			String minutes = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
			
			if(isMinutes){
				timeStr = year+"-"+month+"-"+day+" "+minutes;
			}else{
				timeStr = year+"年"+month+"月"+day+"日 "+week;
			}
		}
		return timeStr;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.uinfo_bt_save:
			// Opens the first entry's ticket only when the grid shows more than one entry and that
			// first entry belongs to the current user; with one entry or a user-less first entry a
			// toast is shown.
			if(ticket_grid.getVisibility()==View.VISIBLE){
				if(ticketList.size()>1){
					if(ticketList.get(0).getUser()!=null){
						if(ticketList.get(0).getUser().getUserId().equals(CurrentUserInfo.getUserInfo().getUserId())){
							
							Intent intent = new Intent(TicketRoomAct.this, DetailTicketAct.class);
							intent.putExtra("ticket", ticketList.get(0));
							startActivity(intent);
							
						}
					}else{
						Toast.makeText(TicketRoomAct.this, "现在木有，抢票先~", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(TicketRoomAct.this, "现在木有，抢票先~", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.ticketroom_layout_flex:
			// Toggles the rule text and its dimmed backdrop together and swaps the arrow icon to
			// match.
			if(tv_rule.getVisibility() == View.GONE){
				tv_rule.setVisibility(View.VISIBLE);
				img_bg.setVisibility(View.VISIBLE);
				img_flex.setBackgroundDrawable(getResources().getDrawable(R.drawable.ticket_flex_up));
				img_bg.getBackground().setAlpha(180);
			}else{
				tv_rule.setVisibility(View.GONE);
				img_bg.setVisibility(View.GONE);
				img_flex.setBackgroundDrawable(getResources().getDrawable(R.drawable.ticket_flex_down));
				img_bg.getBackground().setAlpha(255);
			}
			break;
		case R.id.ticketroom_btn_ticket://抢票
			claimTicket();
			break;
		case R.id.ticketroom_layout_detail://抢完票，显示电子票布局
			// Opens the ticket at index 0, which is the user's own while has_ticket is "true";
			// nothing opens before the user list has loaded.
			if("true".equals(has_ticket)){
				if(ticketList!=null){
					Intent intent = new Intent(TicketRoomAct.this, DetailTicketAct.class);
					intent.putExtra("ticket", ticketList.get(0));
					startActivity(intent);
				}
			}else{
				Toast.makeText(TicketRoomAct.this, "现在木有，抢票先~", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void bizStarted(int bizID) {
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case CLAIM_TICKET://抢票
			BizTicketModel ticketModel = (BizTicketModel) model;
			
			// A toast is shown here only on success, but the model is forwarded either way so the
			// handler can show the failure message.
			if(StringUtil.isStrEmpty(ticketModel.getMsg())){
				//成功
				Toast.makeText(TicketRoomAct.this, "抢票成功", Toast.LENGTH_SHORT).show();
			}
			
			handler.obtainMessage(CLAIM_TICKET, ticketModel).sendToTarget();
			break;
		case TICKET://电子票用户
			BizTicketListModel ticketListModel = (BizTicketListModel) model;
			
			// The paging lock is released whether or not the error code is empty; only a success
			// is forwarded to the handler.
			if(StringUtil.isStrEmpty(ticketListModel.getErrorCode())){
				//成功
				handler.obtainMessage(TICKET, ticketListModel.getTicketList()).sendToTarget();
				loadmoreFlag = 0;
			}else{
				//失败
				loadmoreFlag = 0;
			}
			
			break;
		case TICKET_INFO://一张电子票信息
			BizTicketInfoModel ticketInfo = (BizTicketInfoModel) model;
			handler.obtainMessage(TICKET_INFO, ticketInfo.getTicketInfoModel()).sendToTarget();
			break;
		case TICKET_DELETE://退票
			BizTicketModel ticketModel_ = (BizTicketModel) model;
			handler.obtainMessage(TICKET_DELETE, ticketModel_).sendToTarget();
			break;
		case LOAD_MORE:
			BizTicketListModel ticketListModel_ = (BizTicketListModel) model;
			// A non-empty page is appended to the existing list; an empty page means every user
			// has been loaded.
			if(ticketListModel_.getTicketList().size()>0){
				ticketList.addAll(ticketListModel_.getTicketList());
				adapter.notifyDataSetChanged();
				loadmoreFlag = 0;
			}else{
				//已全部加载
				Toast.makeText(TicketRoomAct.this, "已加载全部", Toast.LENGTH_SHORT).show();
				// The load-more footer is hidden once an empty page comes back.
				layout_loadmore.setVisibility(View.GONE);
				loadmoreFlag = 0;
			}
			
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		onRequestFailed(bizID);
	}

	@Override
	public void connectError(int bizID, ConnError error) {
		onRequestFailed(bizID);
	}

	/**
	 * Undoes the paging step for a failed page, releases the paging lock, hides both loading views
	 * and shows a network-error toast.
	 */
	private void onRequestFailed(int bizID) {
		// Only a failed next-page request moves pageId back, so the same page is retried.
		if (bizID == LOAD_MORE) {
			pageId--;
		}
		if (bizID == LOAD_MORE || bizID == TICKET) {
			loadmoreFlag = 0;
		}
		layout_loading.setVisibility(View.GONE);
		layout_loadmore.setVisibility(View.GONE);
		Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resets the shared loader: an already set-up instance is destroyed and set up again with this
	 * screen's configuration, and the same singleton is returned.
	 */
	public com.nostra13.universalimageloader.core.ImageLoader initImageLoader(Context context,com.nostra13.universalimageloader.core.ImageLoader mImageLoader,String dirName) {
		com.nostra13.universalimageloader.core.ImageLoader instance = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	    if (instance.isInited()) {
	        instance.destroy();
	    }
	    ImageLoaderConfiguration config = initImageLoaderConfig(context, dirName);
	    instance.init(config);
	    return instance;
	}

	private ImageLoaderConfiguration initImageLoaderConfig(Context context, String dirName) {
	    // Three loader threads at priority NORM_PRIORITY-2 (5-2=3); the disk cache names files by
	    // the MD5 of each URI, and LIFO order loads the most recently requested image first.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	            .threadPriority(Thread.NORM_PRIORITY - 2)  // 设置线程的优先级
	            .threadPoolSize(3)    // 线程池内加载的数量
	            .memoryCacheSize(getMemoryCacheSize(context))  // 内存缓存空间大小
	            .denyCacheImageMultipleSizesInMemory()    // 拒绝缓存多个图片
	            .discCacheFileNameGenerator(new Md5FileNameGenerator())   // 将保存的时候的URI名称用MD5 加密
	            .discCache(new UnlimitedDiscCache(new File(dirName)))   // 自定义缓存路径
	            .tasksProcessingOrder(QueueProcessingType.LIFO)     // 后进先出的加载顺序
	            .build();
	    return config;
	}
	
	/**
	 * Gives the memory cache an eighth of the app's heap class in bytes, or 2 MiB on platforms
	 * older than Eclair.
	 */
	private int getMemoryCacheSize(Context context) {
	    int memoryCacheSize;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
	        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	        // Integer division happens before scaling: a class of 64 MB gives 8*1024*1024 =
	        // 8388608 bytes, and 100 MB gives 12 MiB.
	        memoryCacheSize = (memClass / 8) * 1024 * 1024;
	    } else {
	        memoryCacheSize = 2 * 1024 * 1024;
	    }
	    return memoryCacheSize;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("has_ticket:  "+has_ticket);
		System.out.println("点击postion=  "+position);
		// When the user holds a ticket, position 0 is their own entry and opens RegUInfoActivity
		// with className "TicketRoom"; other entries with a user open that user's page.
		if("true".equals(has_ticket)){
			if(position == 0){
				//自己
				Intent intent = new Intent(this, RegUInfoActivity.class);
				intent.putExtra("className", "TicketRoom");
				startActivity(intent);
			}else if(position > 0 && ticketList.get(position).getUser() != null){
				//别人
				Intent intent = new Intent(this, OtherMsgAct.class);
				intent.putExtra("userId", ticketList.get(position).getUser().getUserId());
				startActivity(intent);
			}
			
		}else if(ticketList.get(position).getUser() != null){
			//别人 (a placeholder entry without a user opens nothing)
			Intent intent = new Intent(this, OtherMsgAct.class);
			intent.putExtra("userId", ticketList.get(position).getUser().getUserId());
			
			startActivity(intent);
		}
	}
	
	/**
	 * Serves the grid directly from ticketList, so changes to the list show after
	 * notifyDataSetChanged.
	 */
	class TicketUserAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return ticketList.size();
		}

		@Override
		public Object getItem(int position) {
			return ticketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; entries have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflated rows keep their views in a ViewHolder tag so recycled rows skip
			// findViewById.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(TicketRoomAct.this).inflate(R.layout.item_ticketroom,null);
				viewHolder.img_head = (RoundImageView) convertView.findViewById(R.id.item_ticket_img_head);
				viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.item_ticket_tv_nickname);
				viewHolder.tv_nickname.setTextColor(Color.argb(120, 255, 255, 255));
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// An entry without a user is drawn as the grab-ticket placeholder; entries with a user
			// show the nickname and, when set, a 60 by 60 avatar.
			UserModel userModel = ticketList.get(position).getUser();
			if(userModel!=null){
				viewHolder.tv_nickname.setText(userModel.getNickName());
				if(!StringUtil.isStrEmpty(userModel.getIconThum())){
					ImageManager2.from(TicketRoomAct.this).displayImage(viewHolder.img_head, userModel.getIconThum(), R.drawable.login_btn_image, 60, 60);
				}
			}else{
				viewHolder.img_head.setImageDrawable(getResources().getDrawable(R.drawable.ticket_img_grab));
				viewHolder.tv_nickname.setText("抢票");
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			public RoundImageView img_head;
			public TextView tv_nickname;
		}
		
	}

	/**
	 * Confirming the dialog gives the ticket back; the dialog and tag are not read.
	 */
	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		deleteTicket();
	}

	/**
	 * Cancelling leaves the ticket as it is.
	 */
	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {
		
	}
}
