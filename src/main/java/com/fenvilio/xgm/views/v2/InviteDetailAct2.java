/*
 * Shows one bazaar post with its enrollees, pictures, favourite count and a paged comment list,
 * and lets the viewer favourite, enroll, comment, reply, report, share, edit or delete it.
 * onCreate starts two requests, one for the post detail and one for the viewer's own message. Each
 * request object is built with a numeric code and answers through bizSuccess or bizFailed with
 * that code. bizSuccess forwards each successful result as a Message whose what is the same code
 * to the static handler, and handleMessage updates msgList and the views. msgList is the one list
 * behind CommentAdapter. page_id and loadmoreFlag drive paging, and the static reply fields let
 * showReply put the input into reply mode.
 */
package com.fenvilio.xgm.views.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.biz.BizBazaarBackMsgListModel;
import com.fenvilio.xgm.models.biz.BizBazaarEnrollModel;
import com.fenvilio.xgm.models.biz.BizBazaarModel;
import com.fenvilio.xgm.models.biz.BizBazaarMsgListModel;
import com.fenvilio.xgm.models.biz.BizBazaarMsgModel;
import com.fenvilio.xgm.models.biz.BizBazaarMyMsgListModel;
import com.fenvilio.xgm.models.biz.BizFavoritModel;
import com.fenvilio.xgm.models.biz.BizFeedbackModel;
import com.fenvilio.xgm.models.data.BazaarEnrollModel;
import com.fenvilio.xgm.models.data.BazaarModel;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizBazaarDetail;
import com.fenvilio.xgm.net.biz.BizBazaarsBackMsg;
import com.fenvilio.xgm.net.biz.BizBazaarsCreateMsg;
import com.fenvilio.xgm.net.biz.BizBazaarsEnroll;
import com.fenvilio.xgm.net.biz.BizBazaarsMsg;
import com.fenvilio.xgm.net.biz.BizBazaarsMyMsg;
import com.fenvilio.xgm.net.biz.BizFavorit;
import com.fenvilio.xgm.net.biz.BizFeedback;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.home.PtCmtPopWindow;
import com.fenvilio.xgm.views.home.SharePopWindow;
import com.fenvilio.xgm.views.picshow.PictureViewAct;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.MyLettersAct2;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.fenvilio.xgm.views.user.UserHomeAct;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the click, item click, long click, network result and dialog button listener for its own
 * views, so each callback below switches on a view id, a request code or a dialog tag.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class InviteDetailAct2 extends Activity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener, BizResultReceiver,
		DialogButtonListener {

	private ImageView img_head, img_share, img_more, img_fav,img_type;
	private ImageView topbar_back;
	private TextView tv_nickname, tv_content, tv_time, tv_topic, 
			tv_fav,tv_add_after_comment,tv_add_before_comment;
	private TextView tv_apply_num;
	// Static so that the static showReply can focus it. It holds the view from the instance whose
	// initview ran last.
	public static EditText et_comment;
	private Button btn_apply, btn_delete, btn_edit,btn_reply;
	private RelativeLayout layout_all, layout_bottom,layout_bottom2;
	// Static for the same reason as et_comment. The focus listener and showReply toggle it.
	private static LinearLayout layout_input_hint;
	private LinearLayout layout_particapators, layout_pic, layout_comment_content, layout_load;
	private ImageLoader mImageLoader;
	// imgWidth and imgHeight are reused in turn for the 35dp enrollee avatars and the 60dp or 80dp
	// picture thumbnails.
	private int screenWidth, imgWidth, imgHeight;
	private LinearLayout.LayoutParams imgParams;
	// id is the post id from the launching intent and goes into almost every request. is_fav holds
	// the server's "true" or "false" text, and the favourite toggle acts only on those two values.
	private String id, apply_num, favNum,is_fav,question_id;
	private BazaarModel bazaar;
	// Backing list for CommentAdapter. Handler cases add to it at the head or tail and then clear
	// the adapter's row cache, because cached rows are keyed by position.
	private ArrayList<BazaarMsgModel> msgList = new ArrayList<BazaarMsgModel>();
	private BazaarEnrollModel enrollModel;
	// content keeps the last text read from the input. from is the caller's tag and is forwarded
	// when the post is edited.
	private String content, from;
	// One-based page number sent by every message request. A scroll to the bottom raises it, and a
	// failed or empty load lowers it again.
	private int page_id = 1;
	// Kept as a string because the request methods take string paging arguments.
	private String per_page = "10";
	// Target message and user for a reply, written by showReply and read by createMessage.
	private static String msg_id,user_id;
	private static boolean isReply = false;
	private CommentAdapter adapter;
	private CommentListview listView;
	// Public and static so other classes can post to this screen. Each initHandler call replaces
	// it.
	public static Handler handler;
	private ImageView img_line;
	// Overwritten with each row's nested replies as getView builds that row, and appended to by
	// addReplyMsg.
	ArrayList<BazaarMsgModel> replyMsgList = new ArrayList<BazaarMsgModel>();
    // index is the position of the last tapped row, and REFRESH_ITEM adds its reply there.
    // loadmoreFlag is 1 while a page request is in flight and 0 otherwise.
    private int index,loadmoreFlag = 0;
	
	// The message and position picked by a long click or by a row's comment icon. The report and
	// open actions in the popups read them.
	private BazaarMsgModel currentMsg;
	private int currentPos;
	private PopupWindow pop_inform,pop_item_inform;
	private View view_pop;
	private SharePopWindow popWindow;
	private PtCmtPopWindow cmtPopWindow;
	// Filled by initPopItemInform and used to place the long click popup.
	private int mScreenHeight;
	View inform_view;
	
	// Request codes. Each one is given to a request object, comes back in bizSuccess or bizFailed,
	// and is reused as the Message.what that handleMessage switches on.
	private static final int GET_DETAIL = 3;
	private static final int FAV = 4;
	private static final int FAV_DELETE = 5;
	private static final int ENTRY = 6;
	private static final int GET_MSG = 7;
	private static final int SEND = 8;
	private static final int DELETE = 9;
	private static final int REPORT = 10;
	private static final int REPORT_MSG = 11;
	private static final int LOADMORE = 12;
	
	// Codes for the viewer's own message and for the two anchored fetches around the first and
	// last loaded messages.
	private static final int GET_MY_MSG =20;
	private static final int GET_AFTER_MSG =21;
	private static final int GET_BEFORE_MSG =22;
	
	/**
	 * 更新帖子详情;
	 */
	private static final int UPDATE = 1000;
	// REFRESH_ITEM appends a reply to the row at index. REFRESH_LIST puts a message at the head of
	// msgList. Neither one starts a request.
	private static final int REFRESH_ITEM = 100;
	private static final int REFRESH_LIST = 101;

	// Views are bound and the handler is created before the two requests start, so any result that
	// arrives later has a handler to post to. Both requests use page_id 1.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_detail2);
		mImageLoader = ImageLoader.getInstance(this);
		// Width in pixels. showDetail uses it to choose the 80dp thumbnails on screens wider than
		// 500 px and the 60dp ones otherwise.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		id = getIntent().getStringExtra("id");
		from = getIntent().getStringExtra("from");
		question_id = getIntent().getStringExtra("question_id");
		initview();
		initHandler();
		getDetail();
		getMyMsg();
	}

	// Binds every view and routes all taps to onClick. It also adds the focus rule for the input
	// hint and the scroll rule that loads the next comment page.
	private void initview() {
		
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		img_head = (RoundImageView) findViewById(R.id.bazaardetail_img_head);
		tv_nickname = (TextView) findViewById(R.id.bazaardetail_tv_nickname);
		tv_time = (TextView) findViewById(R.id.bazaardetail_tv_time);
		tv_topic = (TextView) findViewById(R.id.bazaardetail_tv_topic);
		tv_content = (TextView) findViewById(R.id.bazaardetail_tv_content);
		tv_apply_num = (TextView) findViewById(R.id.bazaardetail_tv_paticapator);
		img_type = (ImageView) findViewById(R.id.bazaardetail_img_type);
		img_share = (ImageView) findViewById(R.id.bazaardetail_icon_share);
		img_more = (ImageView) findViewById(R.id.bazaardetail_icon_more);
		layout_all = (RelativeLayout) findViewById(R.id.bazaardetail_layout_all);
		layout_load = (LinearLayout) findViewById(R.id.bazaardetail_layout_loading);
		layout_comment_content = (LinearLayout) findViewById(R.id.bazaardetail_comment_content);
		layout_particapators = (LinearLayout) findViewById(R.id.bazaardetail_layout_particapator);
		layout_pic = (LinearLayout) findViewById(R.id.bazaardetail_layout_pic);
		img_fav = (ImageView) findViewById(R.id.bazaardetail_icon_collect);
		tv_fav = (TextView) findViewById(R.id.bazaardetail_tv_fav);
		et_comment = (EditText) findViewById(R.id.bazaardetail_et_comment);
		btn_apply = (Button) findViewById(R.id.bazaardetail_btn_apply);
		layout_bottom = (RelativeLayout) findViewById(R.id.bazaardetail_layout_bottom1);
		layout_bottom2 = (RelativeLayout) findViewById(R.id.bazaardetail_layout_bottom2);
		btn_reply = (Button) findViewById(R.id.bazaardetail_btn_reply);
		btn_edit = (Button) findViewById(R.id.bazaardetail_btn_edit);
		btn_delete = (Button) findViewById(R.id.bazaardetail_btn_delete);
		layout_input_hint = (LinearLayout) findViewById(R.id.bazaardetail_layout_input_hint);
		img_line = (ImageView) findViewById(R.id.line);
		listView = (CommentListview) findViewById(R.id.bazaardetail_listview);
		tv_add_after_comment = (TextView) findViewById(R.id.bazaardetail_tv_add_after_comment);
		tv_add_before_comment = (TextView) findViewById(R.id.bazaardetail_tv_loadmore);
		

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		topbar_back.setOnClickListener(this);
		img_share.setOnClickListener(this);
		img_more.setOnClickListener(this);
		img_fav.setOnClickListener(this);
		btn_apply.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		btn_reply.setOnClickListener(this);
		layout_particapators.setOnClickListener(this);
		tv_add_after_comment.setOnClickListener(this);
		tv_add_before_comment.setOnClickListener(this);
		img_head.setOnClickListener(this);
		tv_nickname.setOnClickListener(this);
		et_comment.setOnClickListener(this);

		// The hint overlay is hidden while the comment field has focus and shown again when focus
		// leaves it.
		et_comment.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					layout_input_hint.setVisibility(View.GONE);
				} else {
					layout_input_hint.setVisibility(View.VISIBLE);
				}

			}
		});
		// Paging starts only when scrolling comes to rest with the last row visible. Mid-fling
		// positions start nothing.
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// loadmoreFlag stays 1 while a page request is in flight, so repeated idle
					// events at the bottom do not send duplicate requests. It is reset when the
					// request completes or fails.
					if(listView.getLastVisiblePosition() == (listView.getCount()-1) && loadmoreFlag == 0){  
						// page_id is raised before the request so it asks for the next page, for
						// example page 1 becomes page 2 with 10 per page. An error or an empty
						// page lowers it again, so the next scroll retries the same page.
						page_id = page_id +1;
	                    System.out.println("page_id=  "+page_id);
	                    new BizBazaarsMsg(InviteDetailAct2.this, LOADMORE,null).GetMsg(id, CurrentUserInfo.getUserInfo().getToken(), String.valueOf(page_id), per_page);
	                    loadmoreFlag = 1;
	                }  
					break;
				default:
					
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
	}

	// With an empty token no request is sent and the loading layout stays on screen, because only
	// a GET_DETAIL success or failure hides it.
	private void getDetail() {
		if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
			BizBazaarDetail bbz = new BizBazaarDetail(this, GET_DETAIL, null);
			bbz.getDetail(id, CurrentUserInfo.getUserInfo().getToken());
		}
	}

	// The result comes back as FAV, and the handler then shows the server's new count and the
	// filled icon.
	private void favorite() {
		BizFavorit bf = new BizFavorit(this, FAV, null);
		bf.bazaarFav(id, CurrentUserInfo.getUserInfo().getToken());
	}

	// The result comes back as FAV_DELETE with the new count, and the counter is hidden once it
	// reaches zero.
	private void favoriteDelete() {
		BizFavorit bFavorit = new BizFavorit(this, FAV_DELETE, null);
		bFavorit.bazaarFavCancel(id, CurrentUserInfo.getUserInfo().getToken());
	}

	// Sends the current content as a message of type "1" under the ENTRY code, which bizSuccess
	// handles like an enrollment result.
	private void enroll() {
		BizBazaarsCreateMsg bzm = new BizBazaarsCreateMsg(this, ENTRY,null);
		bzm.createMessage(id, "1", content, CurrentUserInfo.getUserInfo()
				.getToken());
	}

	// Fetches page page_id of the post's messages under GET_MSG. The handler appends top-level
	// messages and then replies.
	private void getMessage() {
		new BizBazaarsMsg(this, GET_MSG,null).GetMsg(id,
				CurrentUserInfo.getUserInfo().getToken(), String.valueOf(this.page_id), per_page);
	}

	// Reads the input and sends either a reply or a new top-level message. Empty text sends
	// nothing, and in reply mode it also leaves isReply set for the next try.
	private void createMessage() {
		content = et_comment.getText().toString();
		// isReply, msg_id and user_id are static and set by showReply. isReply is cleared once
		// a reply has been sent.
		if (isReply == true) {
			if (!StringUtil.isStrEmpty(content)) {
				BizBazaarsCreateMsg bzm = new BizBazaarsCreateMsg(this, SEND,null);
				bzm.reply(id, msg_id,user_id,content, CurrentUserInfo.getUserInfo().getToken());
				isReply = false;
			}
		} else {
			if (!StringUtil.isStrEmpty(content)) {
				BizBazaarsCreateMsg bzm = new BizBazaarsCreateMsg(this, SEND,null);
				// A top-level message is addressed to the post's owner by the post's own id and
				// owner id, which come from the loaded bazaar.
				bzm.createMessage(bazaar.getId(), bazaar.getUser().getUserId(),content, CurrentUserInfo
						.getUserInfo().getToken());
			}
		}

	}

	// Started only from the confirmation dialog. On success bizSuccess tells the publish list
	// (what 3) and closes this screen.
	private void deleteBazaar() {
		BizBazaarDetail bzd = new BizBazaarDetail(this, DELETE,null);
		bzd.delete(id, CurrentUserInfo.getUserInfo().getToken());
	}
	
	// Reports the whole post with its content and topic and the type "bazaar". Only a successful
	// REPORT dismisses the popup.
	private void sendReport() {
		BizFeedback feedback = new BizFeedback(this, REPORT,null);
		feedback.report(CurrentUserInfo.getUserInfo().getToken(), bazaar.getContent(), bazaar.getTopic(), "bazaar");
		
	}
	
	// Asks for the viewer's own message on this post together with question_id. On success the
	// handler appends it and sets a new adapter.
	private void getMyMsg(){
		BizBazaarsMyMsg bzm = new BizBazaarsMyMsg(this,GET_MY_MSG,null);
		bzm.getMyMsg(id, question_id, CurrentUserInfo.getUserInfo().getToken(), String.valueOf(page_id), per_page);
	}
	
	// The anchored result is reversed and placed at the head of msgList by the GET_AFTER_MSG case.
	private void getAfterMsg(){
		BizBazaarsBackMsg bzm = new BizBazaarsBackMsg(this,GET_AFTER_MSG,null);
		// Uses the first message's id as the anchor. Nothing is sent while msgList is empty.
		if (msgList.isEmpty()) {
			return;
		}
		bzm.getAfterMsg(id,msgList.get(0).getId(), CurrentUserInfo.getUserInfo().getToken(), String.valueOf(page_id), per_page);
	}
	// The anchored result is appended to the tail of msgList in its received order.
	private void getBeforeMsg(){
		BizBazaarsBackMsg bzm = new BizBazaarsBackMsg(this,GET_BEFORE_MSG,null);
		// Uses the last message's id as the anchor. Nothing is sent while msgList is empty.
		if (msgList.isEmpty()) {
			return;
		}
		bzm.getBeforeMsg(id, msgList.get(msgList.size()-1).getId(),CurrentUserInfo.getUserInfo().getToken(), String.valueOf(page_id), per_page);
	}

	
	// Fills the header from bazaar. It is called after GET_DETAIL and UPDATE. It only appends
	// avatars and thumbnails, so UPDATE empties both containers before calling it.
	@SuppressLint("NewApi")
	private void showDetail() {
		if (bazaar != null) {
			tv_nickname.setText(bazaar.getUser().getNickName());
			tv_topic.setText(bazaar.getTopic());
			tv_content.setText(bazaar.getContent());
			if (!StringUtil.isStrEmpty(bazaar.getUser().getIconThum())) {
				mImageLoader.addTask(bazaar.getUser().getIconThum(), img_head);
			}
			// Only the two exact strings change the icon. Any other value leaves the layout's
			// default.
			if ("true".equals(is_fav)) {
				img_fav.setBackgroundResource(R.drawable.bazaar_icon_fav1);
			
			} else if ("false".equals(is_fav)) {
				img_fav.setBackgroundResource(R.drawable.bazaar_icon_fav);
			
			}
			// The type alias picks the badge. An alias outside these five leaves the badge
			// unchanged.
			if ("BUY".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_buy);
			}else if("SALE".equals(bazaar.getBazaarType().getType_alias())){
				img_type.setBackgroundResource(R.drawable.bazaar_type_sale);
			}else if("SEEK".equals(bazaar.getBazaarType().getType_alias())){
				img_type.setBackgroundResource(R.drawable.bazaar_type_seek);
			}else if("ACQUICE".equals(bazaar.getBazaarType().getType_alias())){
				img_type.setBackgroundResource(R.drawable.bazaar_type_acquice);
			}else if("INVITE".equals(bazaar.getBazaarType().getType_alias())){
				img_type.setBackgroundResource(R.drawable.bazaar_type_invite);
			}
			imgParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Enrollee avatars are 35dp squares with a wider left margin, using the same
			// parameters for every avatar.
			imgWidth = AppUtil.getInstance().dip2px((float) 35);
			imgHeight = imgWidth;
			imgParams.width = imgWidth;
			imgParams.height = imgWidth;

			imgParams.leftMargin = 15;
			imgParams.rightMargin = 5;
			imgParams.bottomMargin = 5;
			imgParams.topMargin = 5;
			
			// Three cases by enroll total: above 5 gives avatars plus a trailing more icon, 1 to 5
			// gives avatars only, and 0 hides the row. For example "7" takes the first branch and
			// "3" the second. A non-numeric total makes Integer.parseInt throw
			// NumberFormatException.
			if (Integer.parseInt(bazaar.getEnroll_total()) > 5) {
				layout_particapators.setVisibility(View.VISIBLE);
				apply_num = bazaar.getEnroll_total();
				// The label is the count followed by the Chinese suffix for people enrolled, for
				// example "7人已报名".
				tv_apply_num.setText(new StringBuilder(String.valueOf(apply_num))
						.append("人已报名").toString());
				for (int i = 0; i < bazaar.getEnrollUsers().size(); i++) {
					UserModel each = bazaar.getEnrollUsers().get(i).getUser();

					RoundImageView child = new RoundImageView(this);
					child.setLayoutParams(imgParams);
					child.setScaleType(ScaleType.CENTER_CROP);
					child.setImageResource(R.drawable.ic_head);
					if (!StringUtil.isStrEmpty(each.getIconThum())) {
						mImageLoader.addTask(each.getIconThum(), child);
					}
					layout_particapators.addView(child);
				}
				// The more icon goes last. The ENTRY case later removes children by index and
				// counts on this order.
				ImageView img = new ImageView(this);
				img.setLeft(20);
				img.setBackgroundResource(R.drawable.bdetail_icon_more);
				layout_particapators.addView(img);
				
			} else if (Integer.parseInt(bazaar.getEnroll_total()) > 0) {
				layout_particapators.setVisibility(View.VISIBLE);
				apply_num = bazaar.getEnroll_total();
				tv_apply_num.setText(new StringBuilder(String.valueOf(apply_num))
						.append("人已报名").toString());
				
				if (bazaar.getEnrollUsers().size() > 0) {
					for (int i = 0; i < bazaar.getEnrollUsers().size(); i++) {
						RoundImageView child = new RoundImageView(this);
						child.setLayoutParams(imgParams);
						child.setScaleType(ScaleType.CENTER_CROP);
						child.setImageResource(R.drawable.ic_head);
						System.out.println(new StringBuilder("icon : ").append(bazaar.getEnrollUsers().get(i).getUser().getIconThum()).toString());
						if (!StringUtil.isStrEmpty(bazaar.getEnrollUsers().get(i).getUser().getIconThum())) {
							
							mImageLoader.addTask(bazaar.getEnrollUsers().get(i).getUser().getIconThum(),child);
						}
						layout_particapators.addView(child);
					}
				}
				
			} else {
				layout_particapators.setVisibility(View.GONE);
				apply_num = bazaar.getEnroll_total();
			}
			
			
			// Counts above 99 show "99+", 1 to 99 show the number, and 0 hides the counter. For
			// example 150 shows "99+" and 42 shows "42".
			favNum = bazaar.getFavorites();
			if (Integer.parseInt(favNum) > 99) {
				tv_fav.setVisibility(View.VISIBLE);
				tv_fav.setText("99+");
			} else if (Integer.parseInt(favNum) > 0) {
				tv_fav.setVisibility(TextView.VISIBLE);
				tv_fav.setText(favNum);
				
			} else {
				tv_fav.setVisibility(View.GONE);
				
			}

			// Age of the post from its millisecond create time. For example 90,000,000 ms gives
			// day 1, hour 25−24=1 and min 1500−1440−60=0, so "1天前" (1 day ago) is shown. Under one
			// minute no branch runs and tv_time keeps its earlier text.
			long during = System.currentTimeMillis()
					- Long.parseLong(bazaar.getCreate_time());

			long day = during / (24 * 60 * 60 * 1000);
			long hour = (during / (60 * 60 * 1000) - day * 24);
			long min = ((during / (60 * 1000)) - day * 24 * 60 - hour * 60);

			if (day > 0) {
				tv_time.setText(new StringBuilder(String.valueOf(day)).append(
						"天前"));
			} else if (hour > 0) {
				tv_time.setText(new StringBuilder(String.valueOf(hour)).append(
						"小时前"));
			} else if (min > 0) {
				tv_time.setText(new StringBuilder(String.valueOf(min)).append(
						"分钟前"));
			}

			// Each small image becomes a square, center-cropped thumbnail with a default
			// background until the loader fills it.
			if (bazaar.getImageSmall().size() > 0) {
				for (int i = 0; i < bazaar.getImageSmall().size(); i++) {
					ImageView child = new ImageView(this);
					if (screenWidth > 500) {
						imgParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						imgWidth = AppUtil.getInstance().dip2px((float) 80);
						imgHeight = imgWidth;
						imgParams.width = imgWidth;
						imgParams.height = imgWidth;

						imgParams.leftMargin = 5;
						imgParams.rightMargin = 5;
						imgParams.bottomMargin = 5;
						imgParams.topMargin = 5;
						
					} else {
						imgParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						imgWidth = AppUtil.getInstance().dip2px((float) 60);
						imgHeight = imgWidth;
						imgParams.width = imgWidth;
						imgParams.height = imgWidth;

						imgParams.leftMargin = 5;
						imgParams.rightMargin = 5;
						imgParams.bottomMargin = 5;
						imgParams.topMargin = 5;
						
					}
					child.setLayoutParams(imgParams);
					child.setScaleType(ScaleType.CENTER_CROP);
					child.setBackgroundResource(R.drawable.ic_default);
					if (!StringUtil.isStrEmpty(bazaar.getImageSmall().get(i))) {
						mImageLoader.addTask(bazaar.getImageSmall().get(i),
								child);
					}
					layout_pic.addView(child);

					// 点击事件;

					child.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									InviteDetailAct2.this,
									PictureViewAct.class);
							intent.putStringArrayListExtra("urllist",
									bazaar.getImageBig());
							startActivity(intent);
						}
					});
				}
			}
			
		}
	}

	// Adds one cell view per message to the comment container, and nothing when msgList is empty.
	private void setComment() {
		if (msgList.size() > 0) {
			layout_comment_content.setVisibility(View.VISIBLE);
			img_line.setVisibility(View.VISIBLE);
			for (int i = 0; i < msgList.size(); i++) {
				layout_comment_content.addView(new ActInviteDetailCellView(this,msgList.get(i),bazaar.getTopic(),"InviteDetail").getView());
			}
		}
	}

	// Holds every view update driven by a request result. The Handler is built in onCreate, so it
	// binds to the main thread's looper and its cases run on the UI thread.
	private void initHandler() {
		handler = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Shows the content and hides the loader. The owner gets the second bottom bar,
				// and other viewers get the first bar, with the apply button only while is_enroll
				// is "false".
				case GET_DETAIL:
					layout_all.setVisibility(View.VISIBLE);
					layout_load.setVisibility(View.GONE);
					bazaar = (BazaarModel) msg.obj;
					is_fav = bazaar.getFavotited();
					showDetail();
					if (bazaar.getUser().getUserId().equals(CurrentUserInfo.getUserInfo().getUserId())) {
						layout_bottom.setVisibility(View.INVISIBLE);
						layout_bottom2.setVisibility(View.VISIBLE);
					} else {
						layout_bottom2.setVisibility(View.GONE);
						layout_bottom.setVisibility(View.VISIBLE);
						if ("false".equals(bazaar.getIs_enroll())) {
							btn_apply.setVisibility(View.VISIBLE);
						}else{
							btn_apply.setVisibility(View.GONE);
						}
					}
					break;
				// The server's count is shown as is, without the "99+" cap that showDetail
				// applies.
				case FAV:
					favNum = (String) msg.obj;
					tv_fav.setText(favNum);
					tv_fav.setVisibility(View.VISIBLE);
					is_fav = "true";
					img_fav.setBackgroundResource(R.drawable.bazaar_icon_fav1);
					break;
				case FAV_DELETE:
					favNum = (String) msg.obj;
					tv_fav.setText(favNum);
					if (Integer.parseInt(favNum) > 0) {
						tv_fav.setVisibility(View.VISIBLE);
					} else {
						tv_fav.setVisibility(View.GONE);
					}
					is_fav="false";
					img_fav.setBackgroundResource(R.drawable.bazaar_icon_fav);
					break;
				// Builds an avatar for the new enrollee and a fresh more icon, then adjusts the
				// row to the old enroll total.
				case ENTRY:
					enrollModel = (BazaarEnrollModel) msg.obj;
					imgParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					imgWidth = AppUtil.getInstance().dip2px((float) 35);
					imgHeight = imgWidth;
					imgParams.width = imgWidth;
					imgParams.height = imgWidth;

					imgParams.leftMargin = 15;
					imgParams.rightMargin = 5;
					imgParams.bottomMargin = 5;
					imgParams.topMargin = 5;
					
					layout_particapators.setVisibility(View.VISIBLE);
					RoundImageView child = new RoundImageView(InviteDetailAct2.this);
					child.setLayoutParams(imgParams);
					child.setScaleType(ScaleType.CENTER_CROP);

					ImageView img = new ImageView(InviteDetailAct2.this);
					img.setLeft(20);
					img.setBackgroundResource(R.drawable.bdetail_icon_more);
					if (!StringUtil.isStrEmpty(enrollModel.getUser().getIconThum())) {
						mImageLoader.addTask(enrollModel.getUser().getIconThum(),child);
					}
					// Above 5 it removes child 6, the more icon when five avatars follow the count
					// text at 0, and then child 1, the oldest avatar. It then appends the new
					// avatar and icon so five avatars remain.
					if (Integer.parseInt(bazaar.getEnroll_total()) > 5) {
						layout_particapators.removeViewAt(6);
						layout_particapators.removeViewAt(1);
						layout_particapators.addView(child);
						layout_particapators.addView(img);
					} else if(Integer.parseInt(bazaar.getEnroll_total()) == 5){
						layout_particapators.removeViewAt(1);
						layout_particapators.addView(child);
						layout_particapators.addView(img);
					}else{
						layout_particapators.addView(child);
					}
					// The label adds one to the total shown when the post was loaded, for example
					// "3" becomes "4人已报名".
					int num = Integer.parseInt(apply_num) + 1;
					tv_apply_num.setText(new StringBuilder(String.valueOf(num))
							.append("人已报名").toString());
					btn_apply.setVisibility(View.GONE);
					break;
				// Top-level messages are appended before replies. When an adapter exists, clearing
				// its row cache makes getView rebuild every row from msgList.
				case GET_MSG:
					BizBazaarMsgListModel msgListModel = (BizBazaarMsgListModel) msg.obj;
					msgList.addAll(msgListModel.getBazaarMsgList());
					msgList.addAll(msgListModel.getBazaarReplyList());
					
					if (msgList.size() > 0) {
						layout_comment_content.setVisibility(View.VISIBLE);
						img_line.setVisibility(View.VISIBLE);
					}
					
					
					
					if(adapter != null){
			        	 adapter.vArray.clear();
	                     adapter.notifyDataSetChanged();
					}else{
						adapter = new CommentAdapter();
						listView.setAdapter(adapter);
						
					}
					
					// Resizes the list to the full height of its rows, so every loaded comment is
					// laid out at once.
					setListViewHeightBasedOnChildren(listView);
					
					break;
				// The sent message goes first. Because every position shifts, the row cache is
				// cleared before the list is redrawn.
				case SEND:
					BazaarMsgModel bmsg = (BazaarMsgModel) msg.obj;
					msgList.add(0,bmsg);	
					if(layout_comment_content.getVisibility() == View.GONE){
			        	 layout_comment_content.setVisibility(View.VISIBLE);
					}
					if(adapter == null){
						adapter = new CommentAdapter();
						listView.setAdapter(adapter);
					}
					adapter.vArray.clear();
                    adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);
					break;
				// removeAllViews also drops tv_apply_num, so it is added back as child 0 before
				// showDetail refills the row. The new post is then passed to the publish list as
				// what 11.
				case UPDATE:
					layout_particapators.removeAllViews();
					layout_particapators.addView(tv_apply_num);
					layout_pic.removeAllViews();
					bazaar = (BazaarModel) msg.obj;
					showDetail();
					MyPublishAct.handler.obtainMessage(11, bazaar).sendToTarget();
					break;
				// This uses the adapter directly, so it needs an adapter set earlier by GET_MSG,
				// SEND, GET_MY_MSG or REFRESH_LIST.
				case LOADMORE:
					BizBazaarMsgListModel msgListModel1 = (BizBazaarMsgListModel) msg.obj;
					msgList.addAll(msgListModel1.getBazaarMsgList());
					msgList.addAll(msgListModel1.getBazaarReplyList());
						adapter.vArray.clear();
						adapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren(listView);
					break;
					
				// Always sets a new adapter, which also throws away any cached rows.
				case GET_MY_MSG:
					BazaarMsgModel myMsg = (BazaarMsgModel) msg.obj;
					msgList.add(myMsg);
					adapter = new CommentAdapter();
					listView.setAdapter(adapter);
					setListViewHeightBasedOnChildren(listView);
					break;
					
				// An empty result hides its trigger. Otherwise the items are reversed and put at
				// the head, so [A,B] with [C,D] becomes [D,C,A,B].
				case GET_AFTER_MSG:
					BizBazaarBackMsgListModel myMsgListModel = (BizBazaarBackMsgListModel) msg.obj;
					ArrayList<BazaarMsgModel> alist = myMsgListModel.getMsgList();
					if(alist.size() == 0){
						tv_add_after_comment.setVisibility(View.GONE);
					}
					Collections.reverse(alist);
					msgList.addAll(0,alist);
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);
					break;
				// An empty result hides the load more trigger. Items are added to the tail without
				// reversing.
				case GET_BEFORE_MSG:
					BizBazaarBackMsgListModel beforeMsgListModel = (BizBazaarBackMsgListModel) msg.obj;
					ArrayList<BazaarMsgModel> beforeList = beforeMsgListModel.getMsgList();
					if(beforeList.size() == 0){
						tv_add_before_comment.setVisibility(View.GONE);
					}
					msgList.addAll(beforeList);
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);
					break;
				// Adds the reply to the nested list of the row last tapped in onItemClick.
				case REFRESH_ITEM:
					BazaarMsgModel reMsg = (BazaarMsgModel) msg.obj;
					msgList.get(index).getMsgModelList().add(reMsg);
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);
					break;
				// Same as SEND, except that the message comes through this code rather than from a
				// request result here.
				case REFRESH_LIST:
					BazaarMsgModel rMsg = (BazaarMsgModel) msg.obj;
					msgList.add(0,rMsg);
					if(adapter == null){
						adapter = new CommentAdapter();
						listView.setAdapter(adapter);
					}
					if(layout_comment_content.getVisibility() == View.GONE){
			        	 layout_comment_content.setVisibility(View.VISIBLE);
					}
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);
					break;
				}
			}
		};
	}

	// Back notifies the letters screen with 101 and the user home with 201 before finishing. The
	// back key does the same in onKeyDown.
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			MyLettersAct2.handler.sendEmptyMessage(REFRESH_LIST);
			UserHomeAct.handler.sendEmptyMessage(201);
			finish();
			break;
			
		case R.id.bazaardetail_icon_more:
			// A new popup view is inflated on every tap, but only the first tap builds the popup
			// from it. Later taps toggle the existing popup.
			view_pop = getLayoutInflater().inflate(R.layout.popwindow_inform, null, false);
			if(pop_inform != null){
				if(pop_inform.isShowing()){
					pop_inform.dismiss();
				}else{
					pop_inform.showAtLocation((View) findViewById(R.id.bazaar_detail), Gravity.BOTTOM, 0, 0);
				}
			}else{
				initPopWindowInform();
			}
			break;
		case R.id.bazaardetail_icon_share:
			// The share link is BASE_URL + "/weixin/bazaar/" + id + "/share", so id 57 gives
			// BASE_URL/weixin/bazaar/57/share.
			String wwwUrl = new StringBuilder(String.valueOf(Constants.BASE_URL)).append("/weixin/bazaar/").append(id).append("/share").toString();
			// Uses the first small image as the share thumbnail, or none when the post has no
			// image.
			popWindow = new SharePopWindow(InviteDetailAct2.this,bazaar.getImageSmall().isEmpty() ? null : bazaar.getImageSmall().get(0),null,true,wwwUrl,bazaar.getTopic(),bazaar.getContent());
		popWindow.showAtLocation((View) findViewById(R.id.bazaar_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		break;
		case R.id.bazaardetail_icon_collect:
			// Before the detail loads is_fav is null, so this tap does nothing.
			if ("true".equals(is_fav)) {
				favoriteDelete();
			} else if ("false".equals(is_fav)) {
				favorite();
			}
			break;
		case R.id.bazaardetail_btn_apply:
			// On success bizSuccess shows a toast and the ENTRY case adds the viewer's avatar and
			// hides the button.
			BizBazaarsEnroll bz = new BizBazaarsEnroll(this, ENTRY,null);
			bz.entry(id, CurrentUserInfo.getUserInfo().getToken());
			break;
		case R.id.bazaardetail_btn_edit:
			// Passes the post's fields to the edit screen. from is forwarded as BazaarAct or
			// MyLetter, and any other value, null included, becomes MyPublish.
			Intent intent5 = new Intent(this, PublishDetailAct.class);
			intent5.putExtra("id", bazaar.getBazaarType().getType_id());
			intent5.putExtra("price", bazaar.getPrice());
			intent5.putExtra("title", bazaar.getTopic());
			intent5.putExtra("detail", bazaar.getContent());
			intent5.putExtra("phone", bazaar.getPhone());
			intent5.putExtra("topic_id", bazaar.getId());
			intent5.putExtra("publicity", bazaar.getPublicity());
			intent5.putStringArrayListExtra("images", bazaar.getImageSmall());
			if ("BazaarAct".equals(from)) {
				intent5.putExtra("from", "BazaarAct");
			} else if("MyLetter".equals(from)){
				intent5.putExtra("from", "MyLetter");
			}else{
				intent5.putExtra("from", "MyPublish");
			}
			startActivity(intent5);
			break;
		case R.id.bazaardetail_btn_reply:			
			Intent intent2 = new Intent(this, BazaarReplyAllAct.class);
			intent2.putExtra("id", bazaar.getId());
			intent2.putExtra("type", bazaar.getBazaarType().getType_alias());
			intent2.putExtra("user_id",bazaar.getUser().getUserId());
			intent2.putExtra("from", "MyLetter");
			startActivity(intent2);
			break;
			
		case R.id.bazaardetail_btn_delete:
			// The view id goes to the dialog as its tag, and btnOkClicked matches it before
			// deleting.
			ViewerUtil.showDialog(this, "确定要删除吗？", this, v.getId());
			break;
		case R.id.bazaardetail_img_head:
			Intent intent3 = new Intent(this, OtherMsgAct.class);
			intent3.putExtra("userId", bazaar.getUser().getUserId());
			startActivity(intent3);
			break;
		case R.id.bazaardetail_tv_nickname:
			Intent intent4 = new Intent(this, OtherMsgAct.class);
			intent4.putExtra("userId", bazaar.getUser().getUserId());
			startActivity(intent4);
			break;
		case R.id.bazaardetail_et_comment:
			et_comment.setFocusable(true);
			break;
		case R.id.bazaardetail_layout_particapator:
			Intent intent = new Intent(this, BazaarEntryAct.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		// Fetches the messages that get placed before the first loaded one.
		case R.id.bazaardetail_tv_add_after_comment:
			getAfterMsg();
			break;
		// Fetches the messages that get placed after the last loaded one.
		case R.id.bazaardetail_tv_loadmore:
			getBeforeMsg();
			break;
		}
	}
	
	/**
	 * notify the letter list and user home to refresh when back key is pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
		// Any popup still open is dismissed first. super still runs, so the default back handling
		// closes the screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (pop_inform != null && pop_inform.isShowing()) {
				pop_inform.dismiss();
			}
			MyLettersAct2.handler.sendEmptyMessage(REFRESH_LIST);
			UserHomeAct.handler.sendEmptyMessage(201);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Builds the report popup from view_pop, inflated just before in onClick, and shows it at the
	// bottom straight away. Cancel only dismisses it, and report sends sendReport.
	private void initPopWindowInform() {
		
		Button btn_inform= (Button) view_pop.findViewById(R.id.pop_btn_inform);
		Button btn_cancel = (Button) view_pop.findViewById(R.id.pop_btn_cancel);
		pop_inform = new PopupWindow(view_pop,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		pop_inform.setAnimationStyle(R.style.popwindow_anim);
		pop_inform.showAtLocation((View) findViewById(R.id.bazaar_detail), Gravity.BOTTOM, 0, 0);
		pop_inform.setFocusable(true);
		pop_inform.setOutsideTouchable(true);
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_inform.dismiss();
			}
		});
		btn_inform.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendReport();
			}
		});
		
	}
	
	// Static so that comment views elsewhere can start a reply. It stores the target in the static
	// fields, hides the hint, focuses the shared input and opens the keyboard through the global
	// helper.
	protected static void showReply(String msg_id,String user_id,boolean isReply) {
		InviteDetailAct2.msg_id = msg_id;
		InviteDetailAct2.user_id = user_id;
		InviteDetailAct2.isReply = isReply;
		layout_input_hint.setVisibility(View.GONE);
		et_comment.setFocusable(true);
		et_comment.setFocusableInTouchMode(true);
		et_comment.requestFocus();
    	AppGlobalInfo.instance().openKeyboard();

	}

	// Every Enter event is consumed here, and it sends the input only while the input method is
	// active. The field is cleared right after sending, so a following Enter event finds empty
	// content and createMessage sends nothing.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager stateCheck = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (stateCheck.isActive() == true) {
				stateCheck.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
				content = et_comment.getText().toString();
				createMessage();
				et_comment.setText("");
			}
			dispatch = true;
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}

	
	 // Both analytics agents are told when this screen resumes and pauses.
	 @Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		LDebug.o(InviteDetailAct2.this, "onPause()");
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	@Override
	public void connectError(int ConnectErrorCode, ConnError error) {
		bizFailed(ConnectErrorCode, null);
	}

	// A failed page load undoes the page increment and clears the in-flight flag, so the next
	// scroll retries. A failed detail load only hides the loader, and the content stays hidden.
	@Override
	public void bizFailed(int bizCode, BizHSCErrorModel error) {
		if (bizCode == LOADMORE) {
			page_id--;
			loadmoreFlag = 0;
		} else if (bizCode == GET_DETAIL) {
			layout_load.setVisibility(View.GONE);
		}
	}

	@Override
	public void bizStarted(int bizCode) {
	}

	/**
	 * 将请求结果交给 handler 更新界面
	 */
	@Override
	public void bizSuccess(int bizCode, BizModel bmodel) {
		switch (bizCode) {
		case GET_DETAIL:
			BizBazaarModel bbzm = (BizBazaarModel) bmodel;
			// With no post in the result nothing is posted and the loader stays on screen.
			if (bbzm.getBazaarModel() != null) {
				handler.obtainMessage(GET_DETAIL, bbzm.getBazaarModel())
						.sendToTarget();
			}
			break;
		case FAV:
			BizFavoritModel bfm = (BizFavoritModel) bmodel;
			if (StringUtil.isStrEmpty(bfm.getErrorCode())) {
				handler.obtainMessage(FAV, bfm.getFav_count()).sendToTarget();
			} else {
				ViewerUtil.showTipDialog(this, bfm.getMsg(), false);
			}
			break;
		case FAV_DELETE:
			BizFavoritModel bzm = (BizFavoritModel) bmodel;
			if (StringUtil.isStrEmpty(bzm.getErrorCode())) {
				handler.obtainMessage(FAV_DELETE, bzm.getFav_count())
						.sendToTarget();
			} else {
				ViewerUtil.showTipDialog(this, bzm.getMsg(), false);
			}
			break;
		case ENTRY:
			BizBazaarEnrollModel bzm1 = (BizBazaarEnrollModel) bmodel;
			if (StringUtil.isStrEmpty(bzm1.getErrorCode())) {
				Toast.makeText(this, "报名成功", Toast.LENGTH_SHORT).show();
				handler.obtainMessage(ENTRY, bzm1.getEnrollModel())
						.sendToTarget();
			} else {
				ViewerUtil.showTipDialog(this, bzm1.getMsg(), false);
			}
			break;
		case GET_MSG:
			// Forwarded without checking the error code.
			BizBazaarMsgListModel bzml = (BizBazaarMsgListModel) bmodel;
				handler.obtainMessage(GET_MSG, bzml).sendToTarget();
			break;
		case SEND:
			BizBazaarMsgModel bbz = (BizBazaarMsgModel) bmodel;
			if (StringUtil.isStrEmpty(bbz.getErrorCode())) {
				handler.obtainMessage(SEND, bbz.getMsgModel()).sendToTarget();
			} else {
				ViewerUtil.showTipDialog(this, bbz.getMsg(), false);
			}
			break;
		case DELETE:
			if (!StringUtil.isStrEmpty(bmodel.getErrorCode())) {
				ViewerUtil.showTipDialog(this, bmodel.getMsg(), false);
				break;
			}
			MyPublishAct.handler.obtainMessage(3).sendToTarget();
			finish();
			break;
		case REPORT:
			BizFeedbackModel bfm1 = (BizFeedbackModel) bmodel;
			if (StringUtil.isStrEmpty(bfm1.getErrorCode())) {
				pop_inform.dismiss();
             Toast.makeText(InviteDetailAct2.this, "举报成功", Toast.LENGTH_SHORT).show();
			}else{
				ViewerUtil.showTipDialog(this, bfm1.getMsg(), false);
			}
			break;
		case REPORT_MSG:
			BizFeedbackModel bfm2 = (BizFeedbackModel) bmodel;
			if (StringUtil.isStrEmpty(bfm2.getErrorCode())) {
				Toast.makeText(InviteDetailAct2.this, "举报成功", Toast.LENGTH_SHORT).show();
			}else{
				ViewerUtil.showTipDialog(this, bfm2.getMsg(), false);
			}
			break;
		// Three outcomes. An error shows the message and rolls back. Two empty lists show the all
		// loaded toast and roll back, so page 3 empty sets page_id to 2. Otherwise the page is
		// forwarded. Each outcome resets loadmoreFlag.
		case LOADMORE:
			BizBazaarMsgListModel msgListModel = (BizBazaarMsgListModel) bmodel;
			if(StringUtil.isStrEmpty(msgListModel.getErrorCode())){
				if(msgListModel.getBazaarMsgList().size() <= 0 && msgListModel.getBazaarReplyList().size() <= 0){
					Toast.makeText(InviteDetailAct2.this, "已加载全部", Toast.LENGTH_SHORT).show();
					page_id--;
					loadmoreFlag = 0;
				}else{
					handler.obtainMessage(LOADMORE, msgListModel).sendToTarget();
					loadmoreFlag = 0;
				}
			}else{
				Toast.makeText(InviteDetailAct2.this, msgListModel.getMsg(), Toast.LENGTH_SHORT).show();
				page_id--;
				loadmoreFlag = 0;
			}
			
			break;
			
		case GET_MY_MSG:
			BizBazaarMyMsgListModel myMsgListModel = (BizBazaarMyMsgListModel) bmodel;
			if(StringUtil.isStrEmpty(myMsgListModel.getErrorCode())){
				handler.obtainMessage(GET_MY_MSG,myMsgListModel.getMsgModel()).sendToTarget();
			}else{
				ViewerUtil.showTipDialog(this, myMsgListModel.getMsg(), false);
				}
			break;
			
		case GET_AFTER_MSG:
			BizBazaarBackMsgListModel myMsgListModel1 = (BizBazaarBackMsgListModel) bmodel;
			if(StringUtil.isStrEmpty(myMsgListModel1.getErrorCode())){
				handler.obtainMessage(GET_AFTER_MSG,myMsgListModel1).sendToTarget();
			}else{
				ViewerUtil.showTipDialog(this, myMsgListModel1.getMsg(), false);
				}
			break;
		case GET_BEFORE_MSG:
			BizBazaarBackMsgListModel myMsgListModel2 = (BizBazaarBackMsgListModel) bmodel;
			if(StringUtil.isStrEmpty(myMsgListModel2.getErrorCode())){
				handler.obtainMessage(GET_BEFORE_MSG,myMsgListModel2).sendToTarget();
			}else{
				ViewerUtil.showTipDialog(this, myMsgListModel2.getMsg(), false);
				}
			break;

		}
	}

	// Records the row for REFRESH_ITEM. Rows whose type is "ALL" do not open. Others open the
	// message screen with the author fields and the message itself.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		index = position;

		if(!("ALL".equals(msgList.get(position).getMessage_type()))){
			Intent intent = new Intent(InviteDetailAct2.this, InviteMsgAct.class);
			intent.putExtra("id", msgList.get(position).getId());
			intent.putExtra("topic_id",msgList.get(position).getTopic_id());
			intent.putExtra("createUserName", msgList.get(position).getUser().getNickName());
			intent.putExtra("createUserHead", msgList.get(position).getUser().getIconThum());
			intent.putExtra("createContent", msgList.get(position).getContent());
			intent.putExtra("createTime", msgList.get(position).getCreate_time());
			intent.putExtra("user_id", msgList.get(position).getUser().getUserId());
			intent.putExtra("msg", msgList.get(position));
			intent.putExtra("from", "MyLetter");
			startActivity(intent);
		}
	}


	// Builds a fresh report popup and places it with BOTTOM gravity at an offset of screen height
	// minus the row's top, for example 1920 − 800 = 1120 px. Returning true keeps a normal click
	// from also firing.
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id){
		currentMsg = msgList.get(position);
		currentPos = position;
		initPopItemInform();
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		pop_item_inform.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				mScreenHeight - r.top);
		return true;
	}

	/**
	 * 长按评论弹出的举报框
	 */
	private void initPopItemInform() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View contentView = mLayoutInflater.inflate(
				R.layout.item_bazaar_pop_inform, null);

		TextView tv_inform = (TextView) contentView
				.findViewById(R.id.item_bazaar_pop_inform_text);

		/* 框的高度尺寸 */
		pop_item_inform = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		pop_item_inform.setFocusable(true);
		pop_item_inform.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup on platform
		// versions that need one for that.
		pop_item_inform.setBackgroundDrawable(new BitmapDrawable());
		mScreenHeight = getScreenHeight();

		/**
		 * 设置举报项的监听器；
		 * */
		tv_inform.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The report text puts together the post id, the message id, the author's name,
				// nickname, phone and id, and the comment text, and is sent with the type "reply".
				String inform_content = "发布(id:" + bazaar.getId()
						+ "    消息id:" + currentMsg.getId() + ")中发现不合法内容，请作处理"
						+ "    作者:【真实姓名："
						+ currentMsg.getUser().getUserName() + "昵称："
						+ currentMsg.getUser().getNickName() + " 手机号："
						+ currentMsg.getUser().getPhoneNum() + "  用户ID:"
						+ currentMsg.getUser().getUserId() + "】   "
						+ "评论内容：【" + currentMsg.getContent() + "】   ";
				BizFeedback feed = new BizFeedback(InviteDetailAct2.this, REPORT_MSG,null);
				feed.report(CurrentUserInfo.getUserInfo().getToken(),inform_content,bazaar.getTopic(),"reply");
				pop_item_inform.dismiss();

			}
		});
	}

	// The adapter must be a CommentAdapter, because the cast fails otherwise. Each row is built
	// through getView, which also fills the row cache, then measured and summed.
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter

		CommentAdapter listAdapter = (CommentAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 in both directions is UNSPECIFIED, so each row reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus one divider between each pair, so 3 rows of 120 px with 2 px dividers give 360
		// + 4 = 364.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	// Rows are cached by position in vArray and returned unchanged once built. A change to msgList
	// therefore needs vArray.clear() before notifyDataSetChanged, which is the order every handler
	// case uses.
	class CommentAdapter extends BaseAdapter {
		SparseArray<View> vArray = new SparseArray<View>();
		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return msgList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// The block up to vArray.put runs only when no row is cached for this position. A
			// cached row is returned as it is.
			final BazaarMsgModel bazaarReplyMsg = msgList.get(position);
			View view = vArray.get(position);
			if(view == null){
				view = LayoutInflater.from(InviteDetailAct2.this).inflate(R.layout.bazaar_item_msg, null);
			
			RoundImageView img_head;
			TextView tv_nickname;
			final LinearLayout layout_reply;
			TextView tv_time, tv_content;
			ImageView img_cmt;

			layout_reply = (LinearLayout) view.findViewById(R.id.bazaar_item_msg_layout_reply);
			img_head = (RoundImageView) view.findViewById(R.id.bazaar_item_msg_img_head);
			tv_nickname = (TextView) view.findViewById(R.id.bazaar_item_msg_tv_nickname);
			tv_time = (TextView) view.findViewById(R.id.bazaar_item_msg_tv_time);
			tv_content = (TextView) view.findViewById(R.id.bazaar_item_msg_tv_content);
			img_cmt = (ImageView) view.findViewById(R.id.bazaar_item_msg_img_more);

			// Same day, hour and minute breakdown as the post header. An empty create time leaves
			// the layout's default text.
			if (!StringUtil.isStrEmpty(bazaarReplyMsg.getCreate_time())) {

				long during = System.currentTimeMillis()
						- Long.parseLong(bazaarReplyMsg.getCreate_time());

				long day = during / (24 * 60 * 60 * 1000);
				long hour = (during / (60 * 60 * 1000) - day * 24);
				long min = ((during / (60 * 1000)) - day * 24 * 60 - hour * 60);

				if (day > 0) {
					tv_time.setText(new StringBuilder(String.valueOf(day))
							.append("天前"));
				} else if (hour > 0) {
					tv_time.setText(new StringBuilder(String.valueOf(hour))
							.append("小时前"));
				} else if (min > 0) {
					tv_time.setText(new StringBuilder(String.valueOf(min))
							.append("分钟前"));
				}
			}

			if (!StringUtil.isStrEmpty(bazaarReplyMsg.getContent())) {
				tv_content.setText(bazaarReplyMsg.getContent());
			}

			// The avatar and name are filled only when the message has a user. Type "ALL" adds the
			// suffix for replying to everyone.
			if (bazaarReplyMsg.getUser() != null) {
				mImageLoader.addTask(bazaarReplyMsg.getUser().getIconThum(),img_head);
				if ("ALL".equals(bazaarReplyMsg.getMessage_type())) {
					tv_nickname.setText(new StringBuilder(String.valueOf(bazaarReplyMsg.getUser().getNickName())).append("  回复所有人：").toString());
				}else{
					tv_nickname.setText(bazaarReplyMsg.getUser().getNickName());
				}

			}

			 // More than two replies shows the full list with a collapse link, and the two links
			 // then swap between the full list and the first two. For example 5 replies show all
			 // 5, and tapping collapse shows 2.
			 replyMsgList = bazaarReplyMsg.getMsgModelList();
			int replyNum = replyMsgList.size();
			if (replyNum > 2) {
				layout_reply.setVisibility(View.VISIBLE);
				// A snapshot of the first two replies taken when the row is built, which the
				// collapse link shows.
				final ArrayList<BazaarMsgModel> first = new ArrayList<BazaarMsgModel>();
				first.addAll(replyMsgList.subList(0, 2));
				// The instance is not kept. It is given layout_reply as the container for the
				// replies.
				new BazaarMsgListView(bazaarReplyMsg.getTopic_id(),layout_reply, replyMsgList,InviteDetailAct2.this,"InviteDetail",bazaarReplyMsg);
			
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = 10;
				lp.gravity = Gravity.RIGHT;
				final TextView more = new TextView(InviteDetailAct2.this);
				more.setText("显示全部");
				more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				more.setTextColor(getResources().getColor(R.color.sky_blue));
				more.setLayoutParams(lp);
				final TextView more1 = new TextView(InviteDetailAct2.this);
				more1.setText("收起");
				more1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				more1.setTextColor(getResources().getColor(R.color.sky_blue));
				more1.setLayoutParams(lp);
				layout_reply.addView(more1);
				more.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						layout_reply.removeAllViews();
						// Expanding reads the message's current reply list, so replies added after
						// the row was built are included.
						new BazaarMsgListView(bazaarReplyMsg.getTopic_id(),layout_reply, bazaarReplyMsg.getMsgModelList(),InviteDetailAct2.this,"InviteDetail",bazaarReplyMsg);
						layout_reply.addView(more1);
					}
				});
				more1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						layout_reply.removeAllViews();
						new BazaarMsgListView(bazaarReplyMsg.getTopic_id(),layout_reply, first,InviteDetailAct2.this,"InviteDetail",bazaarReplyMsg);
						layout_reply.addView(more);
					}
				});

			}else if(replyNum > 0 && replyNum <=2){
				layout_reply.setVisibility(View.VISIBLE);
				new BazaarMsgListView(bazaarReplyMsg.getTopic_id(),layout_reply, replyMsgList,InviteDetailAct2.this,"InviteDetail",bazaarReplyMsg);
			}else{
				layout_reply.setVisibility(View.GONE);
			}
			// Opens the comment action popup for this row. The offsets scale with the icon size,
			// so a 40×40 icon gives −176 horizontally and −64 vertically.
			img_cmt.setTag(position);
			img_cmt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentMsg = bazaarReplyMsg;
					currentPos = position;
					cmtPopWindow = new PtCmtPopWindow(InviteDetailAct2.this, popItemsOnClick,"");
					cmtPopWindow.showAsDropDown(v, (int) -(img_cmt.getWidth()*4.4F), -(int)(img_cmt.getHeight()*1.6F));
					System.out.println("PluginTrendsPtAct.MyAdapter.getView(...).new OnClickListener() {...}.onClick():img.width="+img_cmt.getWidth()+",img.height="+img_cmt.getHeight());
				}
			});
			vArray.put(position, view);
			}
			return view;
		}
		
		/**
		 * Flattens a reply tree depth first into replyMsgList, so A→[B], B→[C] appends B and then
		 * C.
		 */
		private void addReplyMsg(BazaarMsgModel temp){
			if(temp.getMsgModelList().size() > 0){
				for(int j = 0 ;j < temp.getMsgModelList().size();j++){
					BazaarMsgModel tempMsg = temp.getMsgModelList().get(j);
					replyMsgList.add(tempMsg);
					addReplyMsg(tempMsg);
				}
			}
		}

	}
	// 评论弹出窗口各项的点击事件
		View.OnClickListener popItemsOnClick = new OnClickListener() {

	@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			cmtPopWindow.dismiss();
			switch (v.getId()) {
			case R.id.pop_layout_left1:
			{
				String inform_content = "发布(id:" + bazaar.getId()
				+ "    消息id:" + currentMsg.getId() + ")中发现不合法内容，请作处理"
				+ "    作者:【真实姓名："
				+ currentMsg.getUser().getUserName() + "昵称："
				+ currentMsg.getUser().getNickName() + " 手机号："
				+ currentMsg.getUser().getPhoneNum() + "  用户ID:"
				+ currentMsg.getUser().getUserId() + "】   "
				+ "评论内容：【" + currentMsg.getContent() + "】   ";
		BizFeedback feed = new BizFeedback(InviteDetailAct2.this, REPORT_MSG,null);
		feed.report(CurrentUserInfo.getUserInfo().getToken(),inform_content,bazaar.getTopic(),"bazaar");
			
			break;
		}
			case R.id.pop_layout_right:
				Intent intent = new Intent(InviteDetailAct2.this,InviteMsgAct.class);
				intent.putExtra("id", msgList.get(currentPos).getId());
				intent.putExtra("topic_id", msgList.get(currentPos).getTopic_id());
				intent.putExtra("createUserName", msgList.get(currentPos).getUser().getNickName());
				intent.putExtra("createUserHead", msgList.get(currentPos).getUser().getIconThum());
				intent.putExtra("createContent", msgList.get(currentPos).getContent());
				intent.putExtra("createTime", msgList.get(currentPos).getCreate_time());
				intent.putExtra("user_id", msgList.get(currentPos).getUser().getUserId());
				intent.putExtra("msg", (Serializable)msgList.get(currentPos));
				startActivity(intent);
				break;
			}

		}

	};
	// The tag is the view id given to showDialog, and only the delete button id has an action.
	@Override
	public void btnOkClicked(Dialog mDialog, Integer tag) {
		switch (tag) {
		case R.id.bazaardetail_btn_delete:
			deleteBazaar();
			break;
		
		}	
	}
	@Override
	public void btnCancelClicked(Dialog mDialog, Integer tag) {
		
	}
	// Full height in pixels of the default display, used to place the long click popup.
	private int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();

		Display d = getWindowManager().getDefaultDisplay();
		d.getMetrics(dm);
		return dm.heightPixels;

	}
}
