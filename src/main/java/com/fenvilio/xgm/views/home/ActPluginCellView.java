/*
 * Builds one plugin cell for a detail screen from an ActPluginsModel and routes taps on it to
 * other screens. The constructor stores its inputs and calls initView, which inflates a shared
 * layout and then fills or hides parts of it according to the plugin's type id; timeline, sign-in
 * and lottery types insert a separate child cell view into the picture area. onClick reads the
 * current user's token at tap time, so the same tap leads to login or to a content screen
 * depending on whether a user is logged in. Ticket and vote fields are set only during initView
 * and are read later by the click handlers.
 */
package com.fenvilio.xgm.views.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.ActPluginsModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.TicketModel;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.models.data.VoteCandidateModel;
import com.fenvilio.xgm.models.data.VoteDetailModel;
import com.fenvilio.xgm.net.biz.BizClaimTicket;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.CommunityHomeAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.fenvilio.xgm.views.user.RegUInfoActivity;
import com.fenvilio.xgm.views.user.VoteAct;
import com.fenvilio.xgm.views.v2.ActPluginCellViewSign2;
import com.fenvilio.xgm.views.v2.SignAct2;
import com.fenvilio.xgm.views.v2.TicketRoomAct2;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActPluginCellView implements View.OnClickListener, DialogButtonListener, BizResultReceiver {

	private DetailActivity act;
	private View view;
	private RelativeLayout picLayout;
	private GridView picGridView;
	private ActPluginsModel actPlugin;
	private List<String> picList;
	private ImageView icon;

	private ImageLoader mImageLoader;
	private LinearLayout.LayoutParams imgParams;
	private int imgWidth ;
	private int imgHeight;
	private LinearLayout layout_ticket;
	private LinearLayout layout_ticketusers;
	private Button btn_ticket;
	private TicketModel ticketModel;
	private LinearLayout layout_vote;
	private VoteDetailModel vote;
	private String aid;
	private ImageDownLoader mImageDownLoader;
	/**
	 * Passed as the request code to BizClaimTicket when a ticket is claimed.
	 */
	private static final int CLAIM_TICKET = 18;
	
	/**
	 * The view is fully built before the constructor returns, so getView can be called right away;
	 * a null picList throws on the size print even though GridAdapter tolerates null.
	 */
	public ActPluginCellView(DetailActivity act, ActPluginsModel actPlugin,
							 List<String> picList, String aid) {
		this.act = act;
		this.actPlugin = actPlugin;
		this.picList = picList;
		this.aid = aid;
		this.mImageLoader = ImageLoader.getInstance(act);

		this.mImageDownLoader = ImageDownLoader.getInstance(act);
		initView();
		System.out.println("picList.size="+picList.size());
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	private void initView() {
		view = LayoutInflater.from(act).inflate(R.layout.item_detail_plug,
				null);
		TextView community = (TextView) view
				.findViewById(R.id.item_detailplug_tv_name);
		TextView content = (TextView) view
				.findViewById(R.id.item_detailplug_tv_trend);
		ImageView img_arrow = (ImageView) view
				.findViewById(R.id.item_detailplug_arrow);
		picGridView = (GridView) view.findViewById(R.id.item_detailplug_gridview);
		picLayout = (RelativeLayout) view
				.findViewById(R.id.item_detailplug_pic_layout);

		icon = (ImageView) view.findViewById(R.id.plug_pic_img_head);
		TextView tv_describe = (TextView)view.findViewById(R.id.item_detailplug_tv_describe);
		layout_ticket = (LinearLayout)view.findViewById(R.id.item_detailplug_layout_ticket);
		layout_ticketusers = (LinearLayout)view.findViewById(R.id.item_detailplug_layout_ticketusers);
		btn_ticket = (Button)view.findViewById(R.id.item_detailplug_btn_ticket);
		CustomDigitalClock tv_ticket_downcount = (CustomDigitalClock)view.findViewById(R.id.item_detailplug_ticket_tv_countdown);
		
		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.item_detail_plug_layout_comment);
		layout_vote = (LinearLayout)view.findViewById(R.id.item_detailplug_layout_vote);
		RelativeLayout layout_vote_total = (RelativeLayout)view.findViewById(R.id.item_detail_plug_vote_layout_total);
		TextView tv_name = (TextView)view.findViewById(R.id.item_detail_plug_vote_tv_name);
		TextView tv_time = (TextView)view.findViewById(R.id.item_detail_plug_vote_tv_time);
		TextView tv_time_script = (TextView)view.findViewById(R.id.item_detail_plug_vote_time_script);
		CustomDigitalClock tv_countdown = (CustomDigitalClock)view.findViewById(R.id.item_detail_plug_vote_tv_countdown);
		TextView tv_total = (TextView)view.findViewById(R.id.item_detail_plug_vote_tv_total);
		ImageView img_candidate1 = (ImageView)view.findViewById(R.id.item_detail_plug_vote_img_candidate1);
		ImageView img_candidate2 = (ImageView)view.findViewById(R.id.item_detail_plug_vote_img_candidate2);
		TextView tv_title1 = (TextView)view.findViewById(R.id.item_detail_plug_vote_tv_title1);
		TextView tv_title2 = (TextView)view.findViewById(R.id.item_detail_plug_vote_tv_title2);

		
		// The grid is disabled so that taps on the picture area reach picLayout's listener instead
		// of being consumed by the grid; picLayout, the ticket button and the vote layout all
		// share this object's onClick, which tells them apart by view id.
		picGridView.setClickable(false);
		picGridView.setPressed(false);
		picGridView.setEnabled(false);
		picLayout.setEnabled(true);
		picLayout.setClickable(true);
		picLayout.setOnClickListener(this);
		btn_ticket.setOnClickListener(this);
		layout_vote.setOnClickListener(this);


		// Default avatar size is 50dp square; the margins are set as raw pixels, not dp.
		imgParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		AppUtil.getInstance();
		imgWidth = AppUtil.dip2px(50);
		imgHeight = imgWidth;
		imgParams.width = imgWidth;
		imgParams.height = imgHeight;
		imgParams.leftMargin = 5;
		imgParams.rightMargin = 5;
		imgParams.bottomMargin = 5;
		imgParams.topMargin = 5;
		
		community.setText(actPlugin.getUserName());
		community.setOnClickListener(this);
		// The announcement branch styles the header but also sets the whole cell to GONE, so the
		// cell takes no space in the list.
		if ("announcement".equals(actPlugin.getTypeId())) {
			view.setVisibility(View.GONE);
			icon.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.detail_icon_trend));
			community.setTextColor(act.getResources().getColor(R.color.gray_73));
			content.setTextColor(act.getResources().getColor(R.color.yellow_ff));
			content.setText(actPlugin.getContent());
			
		} else if ("ticket".equals(actPlugin.getTypeId())) {
			// Ticket avatars use a smaller 44dp size with a 3px left margin, replacing the
			// defaults set above; this one params object is reused for every avatar added below.
			imgParams =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			AppUtil.getInstance();
			imgWidth = AppUtil.dip2px(44);
			imgHeight = imgWidth;
			imgParams.width = imgWidth;
			imgParams.height = imgHeight;
			imgParams.leftMargin = 3;
			imgParams.rightMargin = 5;
			imgParams.bottomMargin = 5;
			imgParams.topMargin = 5;
			
			ticketModel = actPlugin.getTicket();
			content.setText(actPlugin.getContent());
			content.setVisibility(View.GONE);
			icon.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.detail_ic_ticket));
			community.setTextColor(act.getResources().getColor(R.color.gray_73));
			// The claimed count is total minus left, both parsed from strings; for example total
			// "20" and left "5" give "(…15/20)". A non-numeric value throws NumberFormatException
			// and stops construction.
			community.setText(actPlugin.getUserName() + " (已抢票" + (Integer.parseInt(ticketModel.getTotal()) -  Integer.parseInt(ticketModel.getLeft())) + "/"+ticketModel.getTotal()+")" );
			if("true".equals(ticketModel.getHas_ticket())){
				btn_ticket.setText("我已抢票");
			}else{
				btn_ticket.setText("去抢票");
			}
			// Times are epoch milliseconds, compared with System.currentTimeMillis; the countdown
			// gets an end time only once the start has passed, so before the start it is never
			// started.
			if(!StringUtil.isStrEmpty(ticketModel.getStart_time()) && !StringUtil.isStrEmpty(ticketModel.getEnd_time())){
				long currentTime = System.currentTimeMillis();
				if(currentTime > Long.parseLong(ticketModel.getStart_time())){
					tv_ticket_downcount.setEndTime(Long.parseLong(ticketModel.getEnd_time()));
				}
			}
			
			
			// Each avatar shows the ic_head placeholder until the loader replaces it, and no load
			// is queued for an empty thumbnail URL.
			if(ticketModel.getUserList().size() > 0){
				tv_describe.setVisibility(View.VISIBLE);
				for (int i = 0; i < ticketModel.getUserList().size(); i++) {
					final UserModel each = ticketModel.getUserList().get(i);
					RoundImageView child = new RoundImageView(act);
					child.setLayoutParams(imgParams);
					child.setScaleType(ImageView.ScaleType.CENTER_CROP);
					child.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_head));
					if(!StringUtil.isStrEmpty(each.getIconThum())){
						mImageLoader.addTask(each.getIconThum(), child);
					}
					child.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							System.out.println("userId=  " + each.getUserId());
							// Tapping an avatar whose phone number matches the current user opens
							// the own-profile editor; any other user opens that user's profile by
							// id.
							if(each.getPhoneNum().equals(CurrentUserInfo.getUserInfo().getPhoneNum())){
								Intent intent = new Intent(act, RegUInfoActivity.class);
								intent.putExtra("className", "DetailActivity");
								act.startActivity(intent);
							}else{
								Intent intent = new Intent(act, OtherMsgAct.class);
								intent.putExtra("userId", each.getUserId());
								act.startActivity(intent);
							}
						}
					});
					layout_ticketusers.addView(child);
				}
			}
			layout_ticket.setVisibility(View.VISIBLE);
		} else if ("timeline".equals(actPlugin.getTypeId())) {
			icon.setVisibility(View.GONE);
			community.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			img_arrow.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Timeline content is delegated entirely to ActPluginCellViewComment, which receives
			// the picture list and activity id; the cell's own header parts are hidden.
			picLayout.addView(new ActPluginCellViewComment(act, actPlugin, picList, aid).getView(),
					params);
			
		} else if ("vote".equals(actPlugin.getTypeId())) {
			layout_vote.setVisibility(View.VISIBLE);
			// The standard header is hidden for votes and the vote layout carries the name, time
			// and candidate images instead.
			icon.setVisibility(View.GONE);
			community.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			img_arrow.setVisibility(View.GONE);
			
			community.setText(actPlugin.getPlugName());
			content.setText(actPlugin.getContent());
			
			tv_name.setText(actPlugin.getPlugName() + " | " + actPlugin.getVote().getTitle());
			
			tv_title1.setVisibility(View.GONE);
			tv_title2.setVisibility(View.GONE);

			vote = actPlugin.getVote();
			// The total is shown only above 500: "501" shows the total row, "500" hides it.
			if(Integer.parseInt(vote.getNum()) > 500){
				tv_total.setText(vote.getNum());
			}else{
				layout_vote_total.setVisibility(View.GONE);
			}

			// An empty start time shows a placeholder; a start time with an empty end time leaves
			// tv_time as the layout defines it.
			if(StringUtil.isStrEmpty(vote.getStart_time())){
				tv_time.setText("暂无");
			}else{
				if(!StringUtil.isStrEmpty(vote.getStart_time()) && !StringUtil.isStrEmpty(vote.getEnd_time())){
					long currentTime = System.currentTimeMillis();
				
					// Once voting has started, the static time text is swapped for a countdown to
					// the end time.
					if(currentTime > Long.parseLong(vote.getStart_time())){
						tv_time_script.setText("截止时间:");
						tv_time.setVisibility(View.GONE);
						tv_countdown.setVisibility(View.VISIBLE);
						//投票截止时间
						tv_countdown.setEndTime(Long.parseLong(vote.getEnd_time()));
						
					}else{
						Date d = TimeUtil.getDate(Long.parseLong(vote.getStart_time()));
						Calendar c = Calendar.getInstance();
						c.setTime(d);
						
						int year = c.get(Calendar.YEAR);
						// Calendar.MONTH is zero-based, so one is added; a start on 7 March gives
						// month 3, day 7 and text "3-7 <weekday>  HH:mm".
						int month = c.get(Calendar.MONTH)+1;
						int day = c.get(Calendar.DATE);
						
						String weeks = AppUtil.getInstance().getWeekDay("周", year, month, day);
						String time = TimeUtil.formatDateToStr(d, "HH:mm", Locale.US);
						tv_time.setText(month+"-"+day+" "+weeks+"  "+time);
					}
				}
			}
			
			//图片加载..
			

			if(vote.getCandidateList().size() == 1){
				if(!StringUtil.isStrEmpty(vote.getCandidateList().get(0).getImg_path())){
					final Bitmap bitmap1 = mImageDownLoader.downloadImage(vote.getCandidateList().get(0).getImg_path(), img_candidate1, false, false);
					// With one candidate the returned bitmap is set even if null, whereas the
					// two-candidate path below keeps the existing image when the download returns
					// null.
					img_candidate1.setImageBitmap(bitmap1);
				}
				
			}else if(vote.getCandidateList().size() >= 2){
				if(!StringUtil.isStrEmpty(vote.getCandidateList().get(0).getImg_path())){
					final Bitmap bitmap1 = mImageDownLoader.downloadImage(vote.getCandidateList().get(0).getImg_path(), img_candidate1, false, false);
					if(bitmap1 != null){
						img_candidate1.setImageBitmap(bitmap1);
					}
					
				}
				if(!StringUtil.isStrEmpty(vote.getCandidateList().get(1).getImg_path())){
					final Bitmap bitmap2 = mImageDownLoader.downloadImage(vote.getCandidateList().get(1).getImg_path(), img_candidate2, false, false);
					if(bitmap2 != null){
						img_candidate2.setImageBitmap(bitmap2);
					}
					
				}
				
				
			}
		} else if ("sign_in".equals(actPlugin.getTypeId())) {//签到
			icon.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			community.setVisibility(View.GONE);
			// Before sign-in the child view wraps its content; after sign-in it is given a fixed
			// 291 by 155 dp box. Either way it is centred in the picture area.
			RelativeLayout.LayoutParams params = null;
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			if("true".equals(actPlugin.getSigninDetailModel().getIs_sign_in())){
				params = new RelativeLayout.LayoutParams(AppUtil.dip2px(291), AppUtil.dip2px(155));
			}
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			picLayout
					.addView(
							new ActPluginCellViewSign2(act, actPlugin.getSigninDetailModel())
									.getView(), params);
		} else if("lottery".equals(actPlugin.getTypeId())){//抽奖
			icon.setBackgroundResource(R.drawable.detail_icon_award);
			community.setText(actPlugin.getUserName());
			icon.setVisibility(View.GONE);
			community.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			img_arrow.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			// Lottery content is delegated to ActPluginCellViewLottery, centred in the picture
			// area, with the cell's own header hidden.
			picLayout
					.addView(new ActPluginCellViewLottery(act, actPlugin.getLotteryModel())
							.getView(), params);
		}
		
	}

	public View getView() {
		return view;
	}

	/**
	 * All four BizResultReceiver callbacks are empty, so this cell changes nothing when a request
	 * starts, succeeds, fails or cannot connect.
	 */
	@Override
	public void bizStarted(int requestCode) {
		
		
	}

	@Override
	public void bizSuccess(int requestCode, BizModel resultModel) {
		
		
	}

	@Override
	public void bizFailed(int requestCode, BizHSCErrorModel bizHSCErrorModel) {
		
		
	}

	@Override
	public void connectError(int requestCode, ConnError error) {
		
		
	}

	/**
	 * Supplies the picture list as 80dp square thumbnails; getCount treats a null list as empty.
	 */
	public class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return picList == null ? 0 : picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new ImageView is built for every position and convertView is ignored, so each call
			// queues a fresh image load.
			ImageView imageView = new ImageView(act);
			int w = AppUtil.getInstance().dip2px(80);
			imageView.setLayoutParams(new AbsListView.LayoutParams(w, w));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.bg_no_pic_community_icon);
			String urlString = picList.get(position);
			if (urlString != null) {
				mImageLoader.addTask(urlString, imageView);
			}

			return imageView;
		}
	}

	private void claimTicket(){
		// Sends the claim for this cell's ticket with the current user's token; ticketModel is set
		// only for ticket-type cells, and the button sits in the ticket layout, which only the
		// ticket branch makes visible.
		new BizClaimTicket(act,CLAIM_TICKET, null).claimTicket(ticketModel.getId(), CurrentUserInfo.getUserInfo().getToken());
	}
	
	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.item_detailplug_tv_name:
			//用户
			if(StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())){
				if(!StringUtil.isStrEmpty(actPlugin.getUserType())){
					if(actPlugin.getUserType().equals("user")){
						intentLogin();
					}else if(actPlugin.getUserType().equals("manager")){
						it = new Intent(act, CommunityHomeAct.class);
						it.putExtra("creatorid", actPlugin.getUserId());
						it.putExtra("name", actPlugin.getUserName());
						act.startActivity(it);
					}
				}
				if ("sign_in".equals(actPlugin.getTypeId())) {
					intentLogin();
				} 
				break;
			}else{
				// Logged in: "user" opens the poster's profile with name and both head image URLs,
				// "manager" opens the community page; any other user type opens nothing here.
				if(!StringUtil.isStrEmpty(actPlugin.getUserType())){
					if(actPlugin.getUserType().equals("user")){
						
						it = new Intent(act, OtherMsgAct.class);
						it.putExtra("userId", actPlugin.getUserId());
						it.putExtra("nickname", actPlugin.getUserName());
						it.putExtra("headUrl", actPlugin.getUserHeadBig());
						it.putExtra("headThumbUrl", actPlugin.getUserHead());
						act.startActivity(it);
					}else if(actPlugin.getUserType().equals("manager")){
						it = new Intent(act, CommunityHomeAct.class);
						it.putExtra("creatorid", actPlugin.getUserId());
						it.putExtra("name", actPlugin.getUserName());
						act.startActivity(it);
					}
				}
			}
			
			
			// For ticket cells this starts the ticket room after any profile screen started above,
			// so one tap can open two screens.
			if("ticket".equals(actPlugin.getTypeId())){
				it = new Intent(act, TicketRoomAct2.class);
				it.putExtra("tId", ticketModel.getId());
				act.startActivity(it);
			}
			break;
		case R.id.item_detailplug_pic_layout:
			// A logged-out tap on the picture area still opens timeline and ticket screens; the
			// timeline screen is then given the empty token. Every other type goes to login.
			if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
				if ("timeline".equals(actPlugin.getTypeId())) {
					it = new Intent(act, PluginTrendsPtAct.class);
					it.putExtra("aId", aid);
					it.putExtra("token", CurrentUserInfo.getUserInfo().getToken());
					act.startActivity(it);
				} else if ("ticket".equals(actPlugin.getTypeId())) {
					it = new Intent(act, TicketRoomAct2.class);
					it.putExtra("tId", ticketModel.getId());
					act.startActivity(it);
				} else {
					intentLogin();
						
				} 
			} else {
				// An announcement opens its trends screen only when it has content; with empty
				// content the tap does nothing.
				if ("announcement".equals(actPlugin.getTypeId())) {
					if(!StringUtil.isStrEmpty(actPlugin.getContent())){
						it = new Intent(act, TrendsActivity.class);
						it.putExtra("aId", aid);
						act.startActivity(it);
					}
				} else if ("ticket".equals(actPlugin.getTypeId())) {
					it = new Intent(act, TicketRoomAct2.class);
					it.putExtra("tId", ticketModel.getId());
					act.startActivity(it);
				} else if ("sign_in".equals(actPlugin.getTypeId())) {
					// A signed-in user who has already signed in sees the sign-in record;
					// otherwise the QR scanner is opened in check-in mode.
					if("true".equals(actPlugin.getSigninDetailModel().getIs_sign_in())){//已签到
						it = new Intent(act, SignAct2.class);
						it.putExtra("sid", actPlugin.getSigninDetailModel().getId());
						act.startActivity(it);
					}else{
						//签到
						it = new Intent(act, CaptureActivity.class);
						it.putExtra("from", "checkin");
						act.startActivity(it);
					}
					
				} else {
					// Timeline, vote, lottery and any other type fall through to the plugin trends
					// screen for this activity.
					it = new Intent(act, PluginTrendsPtAct.class);
					it.putExtra("aId", aid);
					it.putExtra("token", CurrentUserInfo.getUserInfo().getToken());
					act.startActivity(it);
				}
			} 
			break;
			
		//抢票
		case R.id.item_detailplug_btn_ticket:
			// Claiming needs a token; without one the user is sent to login and no request is
			// made.
			if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {//未登录
				intentLogin();
			}else{//登录
				claimTicket();
			}
			break;
		case R.id.item_detailplug_layout_vote:
			// The type check keeps vote from being read when this layout is tapped on a non-vote
			// cell, where it is still null.
			if ("vote".equals(actPlugin.getTypeId())) {
				Intent it1 = new Intent(act, VoteAct.class);
				it1.putExtra("vote_id", vote.getId());
				act.startActivity(it1);
			}
			break;
		}
	}

	/**
	 * Login is opened with a "from" extra naming the detail screen, which the dialog handler below
	 * does not pass.
	 */
	private void intentLogin() {
		Intent it;
		it = new Intent(act, LoginActivity.class);
		it.putExtra("from", "DetailActivity");
		act.startActivity(it);
	}
	
	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		// The tag is unboxed for the switch, so a null tag throws NullPointerException; tags for
		// the name, picture area and vote layout all open login, and any other tag does nothing.
		switch (tag) {
		case R.id.item_detailplug_tv_name:
			// 登陆
			act.startActivity(new Intent(act, LoginActivity.class));
			break;
		case R.id.item_detailplug_pic_layout:
			act.startActivity(new Intent(act, LoginActivity.class));
			break;
		case R.id.item_detailplug_layout_vote:
			act.startActivity(new Intent(act, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {

	}
}
