/*
 * Shows one bazaar post with its enrolled users, pictures, favourite count and comment thread, and
 * lets the user favourite, enrol, comment, reply, report, share, edit or delete it. onCreate binds
 * the views, builds the handler and then asks for the detail. Each network result comes back
 * through bizSuccess, bizFailed or connectError under the same integer code that started the
 * request, and bizSuccess forwards it as a Message to ownHandler, whose handleMessage changes the
 * views. The detail has to arrive before the comments are fetched, because the GET_DETAIL branch
 * of the handler is what calls getMessage. The static handler, input views and reply target are
 * shared by every instance, so static calls act on the instance that was created last.
 */
package com.fenvilio.xgm.views.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.biz.BizBazaarEnrollModel;
import com.fenvilio.xgm.models.biz.BizBazaarModel;
import com.fenvilio.xgm.models.biz.BizBazaarMsgListModel;
import com.fenvilio.xgm.models.biz.BizBazaarMsgModel;
import com.fenvilio.xgm.models.biz.BizFavoritModel;
import com.fenvilio.xgm.models.biz.BizFeedbackModel;
import com.fenvilio.xgm.models.data.BazaarEnrollModel;
import com.fenvilio.xgm.models.data.BazaarModel;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizBazaarDetail;
import com.fenvilio.xgm.net.biz.BizBazaarsCreateMsg;
import com.fenvilio.xgm.net.biz.BizBazaarsEnroll;
import com.fenvilio.xgm.net.biz.BizBazaarsMsg;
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
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.fenvilio.xgm.views.user.UserHomeAct;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 跳蚤圈详情
 */
public class InviteDetailAct extends Activity implements OnClickListener, OnItemClickListener, OnItemLongClickListener,
		BizResultReceiver, DialogButtonListener {

	/**
	 * Holds the handler of the most recently created instance, so code outside the activity can
	 * post UPDATE, REFRESH_ITEM or REFRESH_LIST messages to it by code.
	 */
	public static Handler handler;
	/**
	 * The handler this instance created, so its own results are drawn into its own views.
	 */
	private Handler ownHandler;
	/**
	 * Each of these integers is used twice: as the bizType handed to a request object, and as
	 * msg.what when bizSuccess forwards that result to ownHandler.
	 */
	private static final int GET_DETAIL = 3;
	/**
	 * Makes the handler append a reply to the comment at index, the one the user last opened from
	 * the list.
	 */
	private static final int REFRESH_ITEM = 100;
	/**
	 * Makes the handler put a new comment at the top of the list, the same way a SEND result does.
	 */
	private static final int REFRESH_LIST = 101;

	/**
	 * Makes the handler reload the post from a new BazaarModel, and the post is then passed on to
	 * BazaarAct.handler.
	 */
	private static final int UPDATE = 1000;

	/**
	 * id is the post id taken from the intent. from names the screen that opened this one, and it
	 * picks the bottom bar, the edit target and the list that is told about a delete.
	 */
	private String id, from;
	/**
	 * Holds "true", "false" or null. While it is null (detail not loaded yet) the favourite icon
	 * keeps its default look and tapping it does nothing.
	 */
	private String is_fav;
	private String favNum;
	/**
	 * Enrolment total as the server string. The ENTRY handler parses it and adds one to show the
	 * count after a successful sign-up.
	 */
	private String apply_num;
	/**
	 * Backs the comment list: top-level messages followed by replies, in the order pages arrive,
	 * with sent comments put at index 0.
	 */
	private ArrayList<BazaarMsgModel> msgList = new ArrayList<BazaarMsgModel>();

	/**
	 * Screen height in pixels, used to place the long-press report popup just above the pressed
	 * row.
	 */
	private int mScreenHeight;
	/**
	 * Null until the GET_DETAIL result arrives. Most click handlers read it without a check, so
	 * they rely on the detail having loaded.
	 */
	private BazaarModel bazaar;
	private BazaarEnrollModel enrollModel;
	private SharePopWindow popWindow;
	private ImageLoader mImageLoader;
	// 跳蚤圈参与者
	private static final int ENTRY = 6;
	/**
	 * Code for a further comment page, as opposed to GET_MSG, which is the first page.
	 */
	private static final int LOADMORE = 12;
	private static final int SEND = 8;
	private static final int FAV = 4;
	private static final int FAV_DELETE = 5;
	private static final int GET_MSG = 7;
	private static final int REPORT = 10;
	private static final int REPORT_MSG = 11;

	/**
	 * Code for deleting the post, sent only after the confirmation dialog's OK button is pressed.
	 */
	private static final int DELETE = 9;

	/**
	 * Size of the last thumbnail laid out; showDetail and the ENTRY handler overwrite these each
	 * time they build images.
	 */
	private int imgWidth, screenWidth, imgHeight;
	/**
	 * Position of the comment last opened by an item click, which REFRESH_ITEM then extends.
	 */
	private int index;
	/**
	 * Reused layout params; one instance is shared by every avatar that showDetail adds in a
	 * single pass.
	 */
	private LinearLayout.LayoutParams imgParams;
	/**
	 * Text last read from the comment box by createMessage or dispatchKeyEvent.
	 */
	private String content;
	private CommentAdapter adapter;
	/**
	 * pop_inform is built once on the first "more" tap and then shown or hidden; pop_item_inform
	 * is rebuilt on every long press.
	 */
	private PopupWindow pop_inform, pop_item_inform;
	private View view_pop;

	/**
	 * Raised by each load-more tap and lowered again when a page comes back empty or with an error
	 * code, so the next tap asks for the same page.
	 */
	private int page_id = 1;
	/**
	 * Reset to 0 wherever a load-more response is handled.
	 */
	private int loadmoreFlag = 0;
	/**
	 * Page size sent with every comment request; the GET_MSG handler shows the load-more link only
	 * when the total is above 10.
	 */
	private String per_page = "10";

	/**
	 * Static so that showReply can hide the hint without an instance; it always points at the
	 * views of the instance created last.
	 */
	private static LinearLayout layout_input_hint;

	private RoundImageView img_head;
	private TextView tv_nickname, tv_time, tv_topic, tv_content, tv_apply_num, tv_fav, tv_loadmore;
	/**
	 * Static for the same reason as layout_input_hint, so that showReply can focus it and both key
	 * handlers can read it.
	 */
	public static EditText et_comment;
	private ImageView topbar_back, img_type, img_share, img_more, img_fav, img_line, img_listview_line;
	private RelativeLayout layout_bottom, layout_bottom2, layout_all;
	private LinearLayout layout_load, layout_comment_content, layout_particapators, layout_pic;
	private Button btn_apply, btn_reply, btn_edit, btn_delete;
	/**
	 * Written by the static showReply and read by createMessage. msg_id and user_id keep their last
	 * values until showReply is called again, isReply is cleared once a reply is sent, and all are
	 * shared by every instance.
	 */
	private static String msg_id, user_id;
	private static boolean isReply = false;
	/**
	 * A custom list whose height is set to fit every row by setListViewHeightBasedOnChildren.
	 */
	private CommentListview listView;
	/**
	 * The comment chosen by a long press or by its overflow icon; the report and open-detail
	 * actions read it, together with currentPos.
	 */
	private BazaarMsgModel currentMsg;
	private PtCmtPopWindow cmtPopWindow;
	private int currentPos;

	/**
	 * Starts the screen: views first, then the handler, then the detail request, because results
	 * are delivered through the handler into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_detail);
		mImageLoader = ImageLoader.getInstance(this);
		// Width in raw pixels; showDetail uses it to choose 80dp thumbnails above 500px and 60dp
		// otherwise.
		this.screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		this.id = this.getIntent().getStringExtra("id");
		this.from = this.getIntent().getStringExtra("from");
		mScreenHeight = getScreenHeight();

		initview();
		// Must run before the detail request, because bizSuccess posts the result to ownHandler.
		initHandler();
		// Keeps this instance's own handler even if a newer instance later replaces the static
		// one.
		ownHandler = handler;
		getDetail();

	}

	/**
	 * Looks up every view, registers this activity as the click and list listener, and picks the
	 * bottom bar from where the screen was opened.
	 */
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
		tv_loadmore = (TextView) findViewById(R.id.bazaardetail_tv_loadmore);
		img_listview_line = (ImageView) findViewById(R.id.listview_line);

		// The list's click opens a comment's detail screen, and its long press offers a report
		// popup.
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
		tv_loadmore.setOnClickListener(this);
		img_head.setOnClickListener(this);
		tv_nickname.setOnClickListener(this);
		et_comment.setOnClickListener(this);

		// The input hint is shown only while the comment box does not have focus.
		et_comment.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					layout_input_hint.setVisibility(View.GONE);
				} else {
					layout_input_hint.setVisibility(View.VISIBLE);
				}
			}
		});
		// Opening from BazaarAct shows the first bottom bar, and any other origin shows the
		// second. showDetail later switches to the second bar if the current user wrote the post.
		if ("BazaarAct".equals(this.from)) {
			layout_bottom.setVisibility(View.VISIBLE);
			layout_bottom2.setVisibility(View.GONE);
		} else {
			layout_bottom2.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 跳蚤圈详情
	 */
	private void getDetail() {
		// Nothing is requested without a login token, and the loading view then stays on screen.
		if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
			new BizBazaarDetail(this, GET_DETAIL, null).getDetail(id, CurrentUserInfo.getUserInfo().getToken());
		}
	}

	/**
	 * The result comes back under FAV, and its favourite count replaces the one on screen.
	 */
	private void favorite() {
		new BizFavorit(this, FAV, null).bazaarFav(id, CurrentUserInfo.getUserInfo().getToken());
	}

	/**
	 * The result comes back under FAV_DELETE, and the badge hides when the returned count is zero.
	 */
	private void favoriteDelete() {
		new BizFavorit(this, FAV_DELETE, null).bazaarFavCancel(id, CurrentUserInfo.getUserInfo().getToken());
	}

	/**
	 * 报名
	 */
	private void enroll() {
		// Signs up by posting a message built from content. Its result arrives under ENTRY, the
		// same code the apply button uses, so the ENTRY branches run for it too.
		new BizBazaarsCreateMsg(this, ENTRY, null).createMessage(id, "1", content, CurrentUserInfo.getUserInfo()
				.getToken());
	}

	/**
	 * 获取跳蚤市场留言列表
	 */
	private void getMessage() {
		// page_id is sent as a string, so the load-more handler can move it up or down before
		// calling again.
		new BizBazaarsMsg(this, GET_MSG, null).GetMsg(id, CurrentUserInfo.getUserInfo().getToken(),
				page_id + "", per_page);
	}

	/**
	 * 发布跳蚤圈留言或回复某条留言
	 */
	private void createMessage() {

		// Reads the box at call time, so whatever text is in it now is sent.
		content = et_comment.getText().toString();
		// isReply, msg_id and user_id are set by the static showReply. When it is set, the text is
		// sent as a reply to that comment; otherwise it is a new comment on the post.
		if (isReply) {
			// Empty text sends nothing and leaves isReply set, so the next non-empty text still
			// goes out as a reply.
			if (!StringUtil.isStrEmpty(content)) {
				new BizBazaarsCreateMsg(this, SEND, null).reply(id, msg_id, user_id, content, CurrentUserInfo
						.getUserInfo().getToken());
				// Cleared as soon as the reply request is made, not when it succeeds, so a failed
				// reply does not stay in reply mode.
				isReply = false;
			}

		} else {
			if (!StringUtil.isStrEmpty(content)) {
				// A top-level comment is addressed to the post's author and needs bazaar to be
				// loaded.
				new BizBazaarsCreateMsg(this, SEND, null).createMessage(bazaar.getId(), bazaar.getUser().getUserId(),
						content, CurrentUserInfo.getUserInfo().getToken());
			}
		}

	}

	/**
	 * Runs only from btnOkClicked; the result under DELETE tells the originating list and closes
	 * this screen.
	 */
	private void deleteBazaar() {
		new BizBazaarDetail(this, DELETE, null).delete(id, CurrentUserInfo.getUserInfo().getToken());
	}

	/**
	 * Reports the whole post with its topic and content; a success closes pop_inform, the popup
	 * that started the request.
	 */
	private void sendReport() {
		new BizFeedback(this, REPORT, null).report(CurrentUserInfo.getUserInfo().getToken(), bazaar.getContent(),
				bazaar.getTopic(), "topic");
	}

	/**
	 * Fills the header, favourite state, type badge, enrolled avatars, favourite count, relative
	 * time and picture strip from bazaar. Callers that run it again must clear the avatar and
	 * picture containers first, as the UPDATE branch does, because views are only ever added here.
	 */
	@SuppressLint("NewApi")
	private void showDetail() {
		if (this.bazaar != null) {
			// Authors always get the edit and delete bar, whatever screen they came from.
			if (CurrentUserInfo.getUserInfo().getUserId().equals(bazaar.getUser().getUserId())) {
				layout_bottom2.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.INVISIBLE);
			}

			tv_nickname.setText(bazaar.getUser().getNickName());
			tv_topic.setText(bazaar.getTopic());
			tv_content.setText(bazaar.getContent());

			if (!StringUtil.isStrEmpty(bazaar.getUser().getIconThum())) {
				this.mImageLoader.addTask(bazaar.getUser().getIconThum(), img_head);
			}

			// A null is_fav matches neither string and leaves the icon as it is.
			if ("true".equals(is_fav)) {
				img_fav.setBackgroundResource(R.drawable.bazaar_icon_fav1);
			} else if ("false".equals(is_fav)) {
				img_fav.setBackgroundResource(R.drawable.bazaar_icon_fav);
			}

			// Each type alias maps to its own badge drawable; an alias not listed here leaves the
			// badge unchanged.
			if ("BUY".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_buy);
			} else if ("SALE".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_sale);
			} else if ("SEEK".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_seek);
			} else if ("ACQUICE".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_acquice);
			} else if ("INVITE".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_group);
			}

			// Avatars are square thumbnails 35dp wide, converted to pixels by AppUtil.dip2px, with
			// a 15px left margin that spaces them along the row.
			imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imgWidth = AppUtil.getInstance().dip2px((float) 35);
			imgHeight = imgWidth;
			imgParams.width = imgWidth;
			imgParams.height = imgWidth;
			imgParams.leftMargin = 15;
			imgParams.rightMargin = 5;
			imgParams.bottomMargin = 5;
			imgParams.topMargin = 5;

			// getEnroll_total must be a decimal string, or parseInt throws. Above 5 a trailing
			// "more" icon follows the avatars; 1 to 5 shows only the avatars; 0 hides the row.
			if (Integer.parseInt(bazaar.getEnroll_total()) > 5) {
				layout_particapators.setVisibility(View.VISIBLE);
				tv_apply_num.setVisibility(View.VISIBLE);
				apply_num = bazaar.getEnroll_total();
				tv_apply_num.setText(apply_num + "人已报名");
				// Adds one avatar for every user the server listed, starting from the default head
				// image until the loader replaces it.
				for (int i = 0; i < bazaar.getEnrollUsers().size(); i++) {
					UserModel each = bazaar.getEnrollUsers().get(i).getUser();

					RoundImageView child = new RoundImageView(this);
					child.setLayoutParams(imgParams);
					child.setScaleType(ScaleType.CENTER_CROP);
					child.setImageResource(R.drawable.ic_head);
					if (!StringUtil.isStrEmpty(each.getIconThum())) {
						this.mImageLoader.addTask(each.getIconThum(), child);
					}
					layout_particapators.addView(child);
				}

				// The "more" icon is the last child of the row. The ENTRY handler relies on that
				// when it removes the view at index 6.
				ImageView img = new ImageView(this);
				img.setLeft(20);
				img.setBackgroundResource(R.drawable.bdetail_icon_more);
				layout_particapators.addView(img);

			} else if (Integer.parseInt(bazaar.getEnroll_total()) > 0) {
				// When the server lists no users for a positive total, the count text still shows
				// but no avatars are added.
				layout_particapators.setVisibility(View.VISIBLE);
				apply_num = bazaar.getEnroll_total();
				tv_apply_num.setText(apply_num + "人已报名");
				tv_apply_num.setVisibility(View.VISIBLE);

				if (bazaar.getEnrollUsers().size() > 0) {
					for (int i = 0; i < bazaar.getEnrollUsers().size(); i++) {

						RoundImageView child = new RoundImageView(this);
						child.setLayoutParams(imgParams);
						child.setScaleType(ScaleType.CENTER_CROP);
						child.setImageResource(R.drawable.ic_head);
						System.out
								.println("icon : " + bazaar.getEnrollUsers().get(i).getUser().getIconThum());
						if (!StringUtil.isStrEmpty(bazaar.getEnrollUsers().get(i).getUser().getIconThum())) {
							this.mImageLoader.addTask(bazaar.getEnrollUsers().get(i).getUser().getIconThum(), child);
						}

						layout_particapators.addView(child);

					}
				}

			} else {
				// apply_num is kept even when zero, because the ENTRY handler adds one to it after
				// a sign-up.
				layout_particapators.setVisibility(View.GONE);
				apply_num = bazaar.getEnroll_total();
			}

			favNum = bazaar.getFavorites();
			// The badge is capped: 150 shows "99+", 7 shows "7", and 0 hides it.
			if (Integer.parseInt(favNum) > 99) {
				tv_fav.setVisibility(View.VISIBLE);
				tv_fav.setText("99+");
			} else if (Integer.parseInt(favNum) > 0) {
				tv_fav.setVisibility(View.VISIBLE);
				tv_fav.setText(favNum);
			} else {
				tv_fav.setVisibility(View.GONE);
			}

			// Age in milliseconds, split into whole days, then leftover hours, then leftover
			// minutes. For example 95,400,000 ms (26.5 hours) gives day 1 and shows "1天前", while
			// 5,400,000 ms gives hour 1 and minute 30 and shows "1小时前".
			long laytime = System.currentTimeMillis() - Long.parseLong(bazaar.getCreate_time());
			long day = laytime / (1000 * 60 * 60 * 24);
			long hour = laytime / (1000 * 60 * 60) - 24 * day;
			long minute = laytime / (1000 * 60) - 24 * day * 60 - 60 * hour;
			// Posts less than a minute old match no branch, so the time text keeps whatever it
			// held before.
			if (day > 0) {
				tv_time.setText(day + "天前");
			} else if (hour > 0) {
				tv_time.setText(hour + "小时前");
			} else if (minute > 0) {
				tv_time.setText(minute + "分钟前");
			}

			// Every large image gets its own thumbnail and its own layout params, sized by
			// screenWidth.
			if (bazaar.getImageBig().size() > 0) {
				for (int i = 0; i < bazaar.getImageBig().size(); i++) {
					ImageView child = new ImageView(this);
					if (screenWidth > 500) {
						imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						imgWidth = AppUtil.getInstance().dip2px((float) 80);
						imgHeight = imgWidth;
						imgParams.width = imgWidth;
						imgParams.height = imgWidth;
						imgParams.leftMargin = 5;
						imgParams.rightMargin = 5;
						imgParams.bottomMargin = 5;
						imgParams.topMargin = 5;
					} else {
						imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
					// Empty URLs keep the default placeholder background.
					if (!StringUtil.isStrEmpty(bazaar.getImageBig().get(i))) {
						this.mImageLoader.addTask(bazaar.getImageBig().get(i), child);
					}

					layout_pic.addView(child);
					// Each thumbnail remembers its own index, so a tap opens the viewer at that
					// picture.
					child.setOnClickListener(new PicClick(i));
				}

			}

		}

	}

	/**
	 * Opens the full-screen viewer with every large image URL and the one at index as the starting
	 * picture.
	 */
	class PicClick implements OnClickListener {
		int index;

		public PicClick(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(InviteDetailAct.this, PictureViewAct.class);
			intent.putStringArrayListExtra("urllist", bazaar.getImageBig());
			intent.putExtra("weburl", bazaar.getImageBig().get(index));
			startActivity(intent);
		}

	}

	/**
	 * Builds the main-thread handler that applies every result to the views; bizSuccess reaches it
	 * through ownHandler.
	 */
	@SuppressLint("NewApi")
	private void initHandler() {
		handler = new Handler() {

			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// Clears the avatar row, puts the count text back as its first child, and clears
				// the pictures before showDetail adds them again, so nothing is added twice.
				case UPDATE:
					layout_particapators.removeAllViews();
					layout_particapators.addView(tv_apply_num);
					layout_pic.removeAllViews();
					bazaar = ((BazaarModel) msg.obj);
					showDetail();

					// Passes the updated post to BazaarAct with code 1001, so that screen can
					// refresh its copy.
					BazaarAct.handler.obtainMessage(1001, bazaar).sendToTarget();
					break;

				// First arrival of the detail: swaps the loading view for the content, records the
				// favourite state, then asks for the first comment page.
				case GET_DETAIL:
					layout_all.setVisibility(View.VISIBLE);
					layout_load.setVisibility(View.GONE);
					bazaar = ((BazaarModel) msg.obj);
					is_fav = bazaar.getFavotited();
					showDetail();
					getMessage();
					// The apply button shows only when the server says the user has not enrolled
					// yet.
					if ("false".equals(bazaar.getIs_enroll())) {
						btn_apply.setVisibility(View.VISIBLE);
					} else {
						btn_apply.setVisibility(View.GONE);
					}
					break;

				// Adds the new enrollee's avatar to the row. The row's first child is not an
				// avatar (UPDATE makes it the count text), so avatars start at index 1.
				case ENTRY:
					enrollModel = (BazaarEnrollModel) msg.obj;
					imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					imgWidth = AppUtil.getInstance().dip2px((float) 35);
					imgHeight = imgWidth;
					imgParams.width = imgWidth;
					imgParams.height = imgWidth;
					imgParams.leftMargin = 15;
					imgParams.rightMargin = 5;
					imgParams.bottomMargin = 5;
					imgParams.topMargin = 5;
					layout_particapators.setVisibility(View.VISIBLE);
					RoundImageView child = new RoundImageView(InviteDetailAct.this);
					child.setLayoutParams(imgParams);
					child.setScaleType(ScaleType.CENTER_CROP);

					ImageView img = new ImageView(InviteDetailAct.this);
					img.setLeft(20);
					img.setBackgroundResource(R.drawable.bdetail_icon_more);
					if (!StringUtil.isStrEmpty(enrollModel.getUser().getIconThum())) {
						mImageLoader.addTask(enrollModel.getUser().getIconThum(), child);
					}
					if (Integer.parseInt(bazaar.getEnroll_total()) > 5) {
						// With more than five enrolled the row is [first, a1..a5, more]. Removing
						// index 6 drops the "more" icon and removing index 1 drops the oldest
						// avatar, giving [first, a2..a5]; then the new avatar and a fresh "more"
						// icon go at the end.
						layout_particapators.removeViewAt(6);
						layout_particapators.removeViewAt(1);
						layout_particapators.addView(child);
						layout_particapators.addView(img);
					} else if (Integer.parseInt(bazaar.getEnroll_total()) == 5) {
						layout_particapators.removeViewAt(1);
						layout_particapators.addView(child);
						layout_particapators.addView(img);
					} else {
						layout_particapators.addView(child);
					}

					// Shows one more than the last known total. apply_num itself is not changed
					// here.
					int num = Integer.parseInt(apply_num) + 1;
					tv_apply_num.setText(num + "人已报名");
					btn_apply.setVisibility(View.GONE);
					break;

				// msg.obj is the server's new favourite count as a string, shown as it is, without
				// the 99+ cap.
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
					// A zero count hides the badge, the same rule showDetail uses.
					if (Integer.parseInt(favNum) > 0) {
						tv_fav.setVisibility(View.VISIBLE);
					} else {
						tv_fav.setVisibility(View.GONE);
					}
					is_fav = "false";
					img_fav.setBackgroundResource(R.drawable.bazaar_icon_fav);
					break;

				// First page of comments: both lists are appended to msgList, the rows are
				// rebuilt, and the list is resized to fit.
				case GET_MSG:
					BizBazaarMsgListModel msgListModel = (BizBazaarMsgListModel) msg.obj;
					// An empty total leaves the load-more link's visibility unchanged.
					if (!StringUtil.isStrEmpty(msgListModel.getTotal())) {
						if (Integer.parseInt(msgListModel.getTotal()) > 10) {
							tv_loadmore.setVisibility(View.VISIBLE);
							img_listview_line.setVisibility(View.VISIBLE);
						} else {
							tv_loadmore.setVisibility(View.GONE);
							img_listview_line.setVisibility(View.GONE);
						}
					}
					// Top-level messages go first and then replies, so positions follow that
					// order.
					msgList.addAll(msgListModel.getBazaarMsgList());
					msgList.addAll(msgListModel.getBazaarReplyList());
					if (msgList.size() > 0) {
						layout_comment_content.setVisibility(View.VISIBLE);
						img_line.setVisibility(View.VISIBLE);
					}
					// Clearing the adapter's row cache makes getView inflate rows again for the
					// new data instead of returning views built for earlier positions.
					if (adapter != null) {
						adapter.vArray.clear();
						adapter.notifyDataSetChanged();
					} else {
						adapter = new CommentAdapter();
						listView.setAdapter(adapter);
					}
					// The list height has to be set again after every data change, because it is
					// fixed to the measured height of its rows.
					setListViewHeightBasedOnChildren(listView);

					break;

				// A sent comment goes to index 0, which shifts every position up by one; that is
				// why the row cache is cleared.
				case SEND:
					msgList.add(0, ((BazaarMsgModel) msg.obj));
					if (layout_comment_content.getVisibility() == View.GONE) {
						layout_comment_content.setVisibility(View.VISIBLE);
					}
					if (adapter == null) {
						adapter = new CommentAdapter();
						listView.setAdapter(adapter);
					}
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);
					break;

				// Appends a further page after the rows already present. The adapter exists by
				// now, because the link only shows after GET_MSG has built it.
				case LOADMORE:
					BizBazaarMsgListModel listModel = (BizBazaarMsgListModel) msg.obj;
					msgList.addAll(listModel.getBazaarMsgList());
					msgList.addAll(listModel.getBazaarReplyList());
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);
					break;

				// Appends the reply to the comment at index, the one last opened by an item click,
				// and rebuilds the rows so its reply block shows it.
				case REFRESH_ITEM:
					msgList.get(index).getMsgModelList().add(((BazaarMsgModel) msg.obj));
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);
					break;

				case REFRESH_LIST:
					msgList.add(0, ((BazaarMsgModel) msg.obj));
					if (adapter == null) {
						adapter = new CommentAdapter();
						listView.setAdapter(adapter);
					}
					if (layout_comment_content.getVisibility() == View.GONE) {
						layout_comment_content.setVisibility(View.VISIBLE);
					}
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Routes every clickable view by id; most branches read bazaar and so need the detail to have
	 * loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			// Coming from MyLetter, UserHomeAct is sent code 201 before this screen closes;
			// onKeyDown does the same for the back key.
			if ("MyLetter".equals(from)) {
				UserHomeAct.handler.sendEmptyMessage(201);
			}

			this.finish();
			break;
		// view_pop is inflated on every tap, but only the first tap builds the popup from it;
		// later taps show or hide the popup built then.
		case R.id.bazaardetail_icon_more:
			view_pop = this.getLayoutInflater().inflate(R.layout.popwindow_inform, null, false);
			if (pop_inform != null) {
				if (pop_inform.isShowing()) {
					pop_inform.dismiss();
				} else {
					pop_inform.showAtLocation((View) findViewById(R.id.bazaar_detail), Gravity.BOTTOM, 0, 0);
				}
			} else {
				initPopWindowInform();
			}
			break;

		case R.id.bazaardetail_icon_share:
			String wwwUrl = Constants.BASE_URL + "/weixin/bazaar/" + id + "/share";
			// The share sheet gets the first small image as its thumbnail when there is one, and
			// null otherwise.
			String imgurl = null;
			if (bazaar.getImageSmall().size() > 0) {
				imgurl = bazaar.getImageSmall().get(0);
			}
			popWindow = new SharePopWindow(this, imgurl, null, true, wwwUrl, bazaar.getTopic(), bazaar.getContent());
			popWindow.showAtLocation((View) findViewById(R.id.bazaar_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.bazaardetail_icon_collect:
			// is_fav decides between adding and removing the favourite; while the detail has not
			// loaded it is null and the tap does nothing.
			if ("true".equals(is_fav)) {
				favoriteDelete();
			} else if ("false".equals(is_fav)) {
				favorite();
			}
			break;

		// Opens the reply-to-all screen with the post id, type alias and author id.
		case R.id.bazaardetail_btn_reply:
			Intent intent2 = new Intent(this, BazaarReplyAllAct.class);
			intent2.putExtra("id", bazaar.getId());
			intent2.putExtra("type", bazaar.getBazaarType().getType_alias());
			intent2.putExtra("user_id", bazaar.getUser().getUserId());
			this.startActivity(intent2);
			break;

		// Only asks for confirmation. btnOkClicked receives this button's id as the tag and
		// performs the delete.
		case R.id.bazaardetail_btn_delete:
			ViewerUtil.showDialog(this, "确定要删除吗？", this, v.getId());
			break;

		// Sends every editable field and the small image URLs to the publish screen, with the
		// origin reduced to BazaarAct or MyPublish.
		case R.id.bazaardetail_btn_edit:
			Intent intent = new Intent(this, PublishDetailAct.class);
			intent.putExtra("id", bazaar.getBazaarType().getType_id());
			intent.putExtra("price", bazaar.getPrice());
			intent.putExtra("title", bazaar.getTopic());
			intent.putExtra("detail", bazaar.getContent());
			intent.putExtra("phone", bazaar.getPhone());
			intent.putExtra("topic_id", bazaar.getId());
			intent.putExtra("publicity", bazaar.getPublicity());
			intent.putStringArrayListExtra("images", bazaar.getImageSmall());
			if ("BazaarAct".equals(from)) {
				intent.putExtra("from", "BazaarAct");
			} else {
				intent.putExtra("from", "MyPublish");
			}
			this.startActivity(intent);
			break;

		case R.id.bazaardetail_img_head:
			Intent intent5 = new Intent(this, OtherMsgAct.class);
			intent5.putExtra("userId", bazaar.getUser().getUserId());
			startActivity(intent5);
			break;

		case R.id.bazaardetail_tv_nickname:
			Intent intent4 = new Intent(this, OtherMsgAct.class);
			intent4.putExtra("userId", bazaar.getUser().getUserId());
			startActivity(intent4);
			break;
		// Each tap asks for the page after the last one. bizSuccess or bizFailed steps page_id
		// back when nothing new arrives.
		case R.id.bazaardetail_tv_loadmore:

			// 加载更多留言
			page_id += 1;
			new BizBazaarsMsg(this, LOADMORE, null).GetMsg(id, CurrentUserInfo.getUserInfo().getToken(), page_id + "",
					per_page);
			// Further taps are blocked until a load-more response makes it clickable again.
			tv_loadmore.setClickable(false);

			break;

		// The result arrives under ENTRY; on success the handler adds the user's avatar and hides
		// this button.
		case R.id.bazaardetail_btn_apply:
			// 跳蚤圈报名
			new BizBazaarsEnroll(this, ENTRY, null).entry(id, CurrentUserInfo.getUserInfo().getToken());
			break;

		case R.id.bazaardetail_et_comment:

			et_comment.setFocusable(true);
			break;

		// Tapping the avatar row opens the full list of enrolled users for this post.
		case R.id.bazaardetail_layout_particapator:
			Intent intent3 = new Intent(this, BazaarEntryAct.class);
			intent3.putExtra("id", id);
			startActivity(intent3);

			break;
		}
	}

	/**
	 * The back key closes the report popup if it is open, tells UserHomeAct when needed, and then
	 * lets the default back handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pop_inform != null) {
				if (pop_inform.isShowing()) {
					pop_inform.dismiss();
				}
			}
			if ("MyLetter".equals(from)) {
				UserHomeAct.handler.sendEmptyMessage(201);
			}
		}
		// The super call keeps the default back behaviour, so the activity still finishes.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化底部举报菜单
	 */
	private void initPopWindowInform() {
		// Expects view_pop to have just been inflated by the "more" click, since the popup is
		// built around it.
		Button btn_inform = (Button) view_pop.findViewById(R.id.pop_btn_inform);
		Button btn_cancel = (Button) view_pop.findViewById(R.id.pop_btn_cancel);
		// A focusable popup with a background drawable and outside touch enabled closes when the
		// user touches outside it.
		pop_inform = new PopupWindow(view_pop, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pop_inform.setAnimationStyle(R.style.popwindow_anim);
		pop_inform.setFocusable(true);
		pop_inform.setOutsideTouchable(true);
		pop_inform.setBackgroundDrawable(new BitmapDrawable());
		pop_inform.showAtLocation((View) findViewById(R.id.bazaar_detail), Gravity.BOTTOM, 0, 0);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop_inform.dismiss();
			}
		});

		btn_inform.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendReport();
			}
		});
	}

	/**
	 * Static entry point that turns the comment box into a reply to one comment. It saves the
	 * target ids, hides the hint, focuses the box and opens the keyboard through AppGlobalInfo,
	 * acting on the views of the instance created last.
	 */
	protected static void showReply(String msgId, String userId, boolean reply) {
		msg_id = msgId;
		user_id = userId;
		isReply = reply;
		layout_input_hint.setVisibility(View.GONE);
		et_comment.setFocusable(true);
		et_comment.setFocusableInTouchMode(true);
		et_comment.requestFocus();
		AppGlobalInfo.instance().openKeyboard();

	}

	/**
	 * 回车键收起键盘并发送留言
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter sends the comment and is consumed, so the box never gets a newline. Other keys go
		// through the default dispatch.
		boolean flag = false;
		// The action is not checked, so a press delivers both a down and an up event. The first
		// sends and clears the box, and the second finds it empty, so createMessage sends nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the focused view's window token, so getCurrentFocus
			// must return a view here.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				content = et_comment.getText().toString();
				createMessage();
				et_comment.setText("");

			}
			// Enter is reported as handled even when the input method is not active and nothing
			// was sent.
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;

	}

	/**
	 * 获取点击事件  
	 */
	@SuppressLint("NewApi")
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch outside the focused comment box hides the keyboard before the touch reaches its
		// target, so the tap still works.
		boolean flag = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			flag = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go to the window first and fall back to the activity's onTouchEvent
			// when no view handles them.
			flag = this.getWindow().superDispatchTouchEvent(ev) || this.onTouchEvent(ev);
		}
		return flag;
	}

	/** 
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏 
	 * @return 
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when the focused view is an EditText and the touch falls outside its
		// on-screen rectangle. A null focus or a view that is not an EditText returns false.
		boolean flag = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置  
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			// Touch coordinates and getLocationInWindow are both window-relative. For a box at
			// (20,1000) sized 600x80, a tap at (300,1040) is inside and keeps the keyboard, while
			// (300,900) is outside and hides it; a tap exactly on an edge counts as outside.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件  
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Each resume and pause is reported to both Baidu Mobile Stats and Umeng analytics, and the
	 * two calls are made in pairs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		LDebug.o(this, "onPause()");
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void bizStarted(int bizType) {

	}

	/**
	 * Runs for every request this activity started, keyed by the code given to it. On an empty
	 * error code the payload goes to ownHandler; otherwise the server's message is shown in a tip
	 * dialog.
	 */
	@Override
	public void bizSuccess(int bizType, BizModel model) {
		switch (bizType) {

		// No request in this activity uses UPDATE, but any result under that code is still
		// forwarded to the handler.
		case UPDATE:
			BizBazaarModel model12 = (BizBazaarModel) model;
			ownHandler.obtainMessage(UPDATE, model12.getBazaarModel()).sendToTarget();
			break;

		case FAV:
			// 收藏
			BizFavoritModel model3 = (BizFavoritModel) model;
			if (StringUtil.isStrEmpty(model3.getErrorCode())) {
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				ownHandler.obtainMessage(FAV, model3.getFav_count()).sendToTarget();
			} else {
				ViewerUtil.showTipDialog(this, model3.getMsg(), false);
			}

			break;

		case FAV_DELETE:
			// 取消收藏
			BizFavoritModel model6 = (BizFavoritModel) model;
			if (StringUtil.isStrEmpty(model6.getErrorCode())) {
				ownHandler.obtainMessage(FAV_DELETE, model6.getFav_count()).sendToTarget();
				Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				ViewerUtil.showTipDialog(this, model6.getMsg(), false);
			}
			break;

		// A null post is dropped, so the loading view stays and the comments are never requested.
		case GET_DETAIL:
			// 跳蚤圈详情
			BizBazaarModel model2 = (BizBazaarModel) model;
			if (model2.getBazaarModel() != null) {
				ownHandler.obtainMessage(GET_DETAIL, model2.getBazaarModel()).sendToTarget();
			}
			break;

		case ENTRY:
			BizBazaarEnrollModel bizBazaarEnrollModel = (BizBazaarEnrollModel) model;

			if (StringUtil.isStrEmpty(bizBazaarEnrollModel.getErrorCode())) {
				Toast.makeText(this, "报名成功", Toast.LENGTH_SHORT).show();
				ownHandler.obtainMessage(ENTRY, bizBazaarEnrollModel.getEnrollModel()).sendToTarget();
			} else {
				ViewerUtil.showTipDialog(this, bizBazaarEnrollModel.getMsg(), false);
			}

			break;

		// Both new comments and replies come back here, and a success puts the message at the top
		// of the list.
		case SEND:
			BizBazaarMsgModel bizBazaarMsgModel = (BizBazaarMsgModel) model;
			if (StringUtil.isStrEmpty(bizBazaarMsgModel.getErrorCode())) {
				ownHandler.obtainMessage(SEND, bizBazaarMsgModel.getMsgModel()).sendToTarget();
			} else {
				ViewerUtil.showTipDialog(this, bizBazaarMsgModel.getMsg(), false);
			}

			break;

		// Forwarded without checking the error code; the handler reads the total and both lists
		// directly.
		case GET_MSG:
			BizBazaarMsgListModel model4 = (BizBazaarMsgListModel) model;
			ownHandler.obtainMessage(GET_MSG, model4).sendToTarget();
			break;

		// On success, the list the user came from is sent code 3 before this screen closes. Other
		// origins are not notified.
		case DELETE:
			if (!StringUtil.isStrEmpty(model.getErrorCode())) {
				ViewerUtil.showTipDialog(this, model.getMsg(), false);
				break;
			}
			if ("BazaarAct".equals(from)) {
				BazaarAct.handler.obtainMessage(3).sendToTarget();
			} else if ("MyPublish".equals(from)) {
				MyPublishAct.handler.obtainMessage(3).sendToTarget();
			}
			this.finish();
			break;

		// pop_inform exists here, because sendReport is only called from that popup's button.
		case REPORT:
			BizFeedbackModel model10 = (BizFeedbackModel) model;
			if (StringUtil.isStrEmpty(model10.getErrorCode())) {
				pop_inform.dismiss();
				Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
			} else {
				ViewerUtil.showTipDialog(this, model10.getMsg(), false);
			}
			break;

		// Comment reports need no view changes, only a toast or the error message.
		case REPORT_MSG:
			if (StringUtil.isStrEmpty(model.getErrorCode())) {
				Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
			} else {
				ViewerUtil.showTipDialog(this, model.getMsg(), false);
			}
			break;

		// Every outcome enables the link again. An empty page hides it and steps page_id back; an
		// error steps it back too. A page with content is handed to the handler.
		case LOADMORE:
			BizBazaarMsgListModel model7 = (BizBazaarMsgListModel) model;
			if (StringUtil.isStrEmpty(model7.getErrorCode())) {
				tv_loadmore.setClickable(true);
				// A page counts as having content if either the message list or the reply list is
				// not empty.
				if (model7.getBazaarMsgList().size() > 0 || model7.getBazaarReplyList().size() > 0) {
					ownHandler.obtainMessage(LOADMORE, model7).sendToTarget();
					loadmoreFlag = 0;
				} else {
					tv_loadmore.setVisibility(View.GONE);
					Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
					page_id -= 1;
					loadmoreFlag = 0;
				}
			} else {
				Toast.makeText(this, model7.getMsg(), Toast.LENGTH_SHORT).show();
				tv_loadmore.setClickable(true);
				page_id -= 1;
				loadmoreFlag = 0;
			}

			break;
		}
	}

	/**
	 * Failures only change state for the detail and load-more requests; other failed requests
	 * leave the screen as it is.
	 */
	@Override
	public void bizFailed(int bizType, BizHSCErrorModel error) {
		if (bizType == GET_DETAIL) {
			// The content layout stays hidden, so a failed detail load leaves the screen blank.
			layout_load.setVisibility(View.GONE);
		} else if (bizType == LOADMORE) {
			tv_loadmore.setClickable(true);
			page_id -= 1;
			loadmoreFlag = 0;
		}
	}

	/**
	 * Connection errors are handled like server failures; bizFailed does not read the error
	 * argument, so null is fine.
	 */
	@Override
	public void connectError(int bizType, ConnError error) {
		bizFailed(bizType, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reply-to-all messages do not open a detail screen; every other kind does.
		if (!"ALL".equals(msgList.get(position).getMessage_type())) {
			// Saved so that a later REFRESH_ITEM adds its reply to this comment.
			index = position;
			Intent intent = new Intent(this, InviteMsgAct.class);
			intent.putExtra("id", msgList.get(position).getId());
			intent.putExtra("topic_id", msgList.get(position).getTopic_id());
			intent.putExtra("createUserName", msgList.get(position).getUser().getNickName());
			intent.putExtra("createUserHead", msgList.get(position).getUser().getIconThum());
			intent.putExtra("createContent", msgList.get(position).getContent());
			intent.putExtra("createTime", msgList.get(position).getCreate_time());
			intent.putExtra("user_id", msgList.get(position).getUser().getUserId());
			intent.putExtra("msg", msgList.get(position));
			startActivity(intent);
		}
	}

	/**
	 * Builds comment rows from msgList and keeps each one in vArray by position. getView ignores
	 * convertView and returns the cached row, so the cache must be cleared whenever positions or
	 * contents change.
	 */
	class CommentAdapter extends BaseAdapter {
		/**
		 * Caches rows by position; the handler clears it before every notifyDataSetChanged.
		 */
		SparseArray<View> vArray = new SparseArray<View>();

		public int getCount() {
			return msgList.size();
		}

		public Object getItem(int position) {
			return msgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a row only when none is cached for the position: relative time, text, avatar,
		 * nickname, the reply block and the overflow icon.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final BazaarMsgModel bazaarReplyMsg = msgList.get(position);
			View v = vArray.get(position);
			if (v == null) {
				v = LayoutInflater.from(InviteDetailAct.this).inflate(R.layout.bazaar_item_msg, null);

				RoundImageView img_head = (RoundImageView) v.findViewById(R.id.bazaar_item_msg_img_head);
				TextView tv_nickname = (TextView) v.findViewById(R.id.bazaar_item_msg_tv_nickname);
				TextView tv_content = (TextView) v.findViewById(R.id.bazaar_item_msg_tv_content);
				TextView tv_time = (TextView) v.findViewById(R.id.bazaar_item_msg_tv_time);
				final ImageView img_cmt = (ImageView) v.findViewById(R.id.bazaar_item_msg_img_more);
				final LinearLayout layout_reply = (LinearLayout) v.findViewById(R.id.bazaar_item_msg_layout_reply);

				// Same day, hour and minute split as showDetail, except that anything under a
				// minute shows "刚刚".
				if (!StringUtil.isStrEmpty(bazaarReplyMsg.getCreate_time())) {
					long laytime = System.currentTimeMillis() - Long.parseLong(bazaarReplyMsg.getCreate_time());
					long day = laytime / (1000 * 60 * 60 * 24);
					long hour = laytime / (1000 * 60 * 60) - 24 * day;
					long minute = laytime / (1000 * 60) - 24 * day * 60 - 60 * hour;
					if (day > 0) {
						tv_time.setText(day + "天前");
					} else {
						if (hour > 0) {
							tv_time.setText(hour + "小时前");
						} else if (minute > 0) {
							tv_time.setText(minute + "分钟前");
						} else {
							tv_time.setText("刚刚");
						}
					}

				}

				if (!StringUtil.isStrEmpty(bazaarReplyMsg.getContent())) {
					tv_content.setText(bazaarReplyMsg.getContent());
				}
				// Rows with no user keep the layout's default avatar and nickname; "ALL" messages
				// add a reply-to-all suffix to the name.
				if (bazaarReplyMsg.getUser() != null) {
					mImageLoader.addTask(bazaarReplyMsg.getUser().getIconThum(), img_head);
					if ("ALL".equals(bazaarReplyMsg.getMessage_type())) {
						tv_nickname.setText(bazaarReplyMsg.getUser().getNickName() + "  回复所有人：");
					} else {
						tv_nickname.setText(bazaarReplyMsg.getUser().getNickName());
					}
				}

				// One or two replies show in full; more than two show the first two plus an expand
				// link; none hides the block.
				int replyNum = bazaarReplyMsg.getMsgModelList().size();

				if (replyNum > 0 && replyNum <= 2) {
					layout_reply.setVisibility(View.VISIBLE);
					new BazaarMsgListView(bazaarReplyMsg.getTopic_id(), layout_reply, bazaarReplyMsg.getMsgModelList(),
							InviteDetailAct.this, "InviteDetail", bazaarReplyMsg);
				} else if (replyNum > 2) {
					layout_reply.setVisibility(View.VISIBLE);
					// Keeps the first two replies so collapsing can draw them again.
					final ArrayList<BazaarMsgModel> first = new ArrayList<BazaarMsgModel>();
					first.addAll(bazaarReplyMsg.getMsgModelList().subList(0, 2));
					new BazaarMsgListView(bazaarReplyMsg.getTopic_id(), layout_reply, first, InviteDetailAct.this,
							"InviteDetail", bazaarReplyMsg);

					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.rightMargin = 10;
					params.gravity = Gravity.RIGHT;

					// Counts the hidden replies, so five replies give "更多3条回复".
					int num = bazaarReplyMsg.getMsgModelList().size() - 2;
					final TextView more = new TextView(InviteDetailAct.this);
					more.setText("更多" + num + "条回复");
					more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					more.setTextColor(getResources().getColor(R.color.sky_blue));
					more.setLayoutParams(params);
					layout_reply.addView(more);

					// The collapse link is made now but added only after an expand; both links
					// share one set of layout params.
					final TextView more1 = new TextView(InviteDetailAct.this);
					more1.setText("收起");
					more1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					more1.setTextColor(getResources().getColor(R.color.sky_blue));
					more1.setLayoutParams(params);

					// Expanding draws every reply again and swaps in the collapse link.
					more.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							layout_reply.removeAllViews();
							new BazaarMsgListView(bazaarReplyMsg.getTopic_id(), layout_reply, bazaarReplyMsg
									.getMsgModelList(), InviteDetailAct.this, "InviteDetail", bazaarReplyMsg);
							layout_reply.addView(more1);
						}
					});

					// Collapsing draws only the first two replies again and brings back the expand
					// link.
					more1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							layout_reply.removeAllViews();
							new BazaarMsgListView(bazaarReplyMsg.getTopic_id(), layout_reply, first,
									InviteDetailAct.this, "InviteDetail", bazaarReplyMsg);
							layout_reply.addView(more);
						}
					});
				} else {
					layout_reply.setVisibility(View.GONE);
				}

				// The overflow icon saves this row's message and position for popItemsOnClick,
				// then opens the action popup next to itself.
				img_cmt.setTag(position);
				img_cmt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						currentMsg = bazaarReplyMsg;
						currentPos = position;
						cmtPopWindow = new PtCmtPopWindow(InviteDetailAct.this, popItemsOnClick, "");
						// The offsets are relative to the icon's size, so a 40x40 icon puts the
						// popup 176px to its left and 64px above its usual drop-down spot.
						cmtPopWindow.showAsDropDown(v, (int) -(4.4f * img_cmt.getWidth()), -(int) (1.6f * img_cmt.getHeight()));
						System.out.println("PluginTrendsPtAct.MyAdapter.getView(...).new OnClickListener() {...}.onClick():img.width="
								+ img_cmt.getWidth() + ",img.height=" + img_cmt.getHeight());
					}
				});

				vArray.put(position, v);
			}
			return v;
		}
	}

	/**
	 * Full display height in pixels from the default display's metrics.
	 */
	private int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Sets the list height to the sum of its rows' heights plus one divider between each pair of
	 * rows, so every row shows. Three 120px rows with a 2px divider give 364.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// The cast means the list must have a CommentAdapter or no adapter at all; with no adapter
		// nothing changes.
		CommentAdapter listAdapter = (CommentAdapter) listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// Goes through getView, so rows are also cached by this pass, and the list then
				// shows these same views.
				View listItem = listAdapter.getView(i, null, listView);
				// Both measure specs are 0, which means UNSPECIFIED, so each row is measured at
				// its natural size.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			final ViewGroup.LayoutParams params = listView.getLayoutParams();
			// With zero rows the result is minus one divider height.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * tag is the id passed to ViewerUtil.showDialog; only the delete button's id starts a request.
	 */
	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		switch (tag) {
		case R.id.bazaardetail_btn_delete:
			deleteBazaar();
			break;
		default:
			break;
		}

	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {

	}

	/**
	 * Builds a small report popup for the long-pressed comment. Its text button sends a REPORT_MSG
	 * feedback built from currentMsg, then closes the popup.
	 */
	private void initPopItemInform() {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View contentView = layoutInflater.inflate(R.layout.item_bazaar_pop_inform, null);
		TextView tv_inform = (TextView) contentView.findViewById(R.id.item_bazaar_pop_inform_text);
		// Unlike pop_inform it is rebuilt on every long press, so each press gets a fresh
		// listener.
		pop_item_inform = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		pop_item_inform.setFocusable(true);
		pop_item_inform.setOutsideTouchable(true);
		pop_item_inform.setBackgroundDrawable(new BitmapDrawable());

		// Read again here so the offset used in onItemLongClick matches the current display.
		mScreenHeight = getScreenHeight();

		tv_inform.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//弹出框的目的就是为了向后台发送不良内容举报的信息

				String cnt_inform = "发布(id:" + bazaar.getId() + "    消息id:" + currentMsg.getId()
						+ ")中发现不合法内容，请作处理" + "    作者:" + "【真实姓名：" + currentMsg.getUser().getUserName() + "昵称："
						+ currentMsg.getUser().getNickName() + " 手机号："
						+ currentMsg.getUser().getPhoneNum() + "  用户ID:" + currentMsg.getUser().getUserId() + "】   " + "评论内容："
						+ "【" + currentMsg.getContent() + "】   ";

				new BizFeedback(InviteDetailAct.this, REPORT_MSG, null).report(
						CurrentUserInfo.getUserInfo().getToken(), cnt_inform, bazaar.getTopic(), "reply");

				pop_item_inform.dismiss();//发送完成之后，就关闭弹框
			}
		});

	}

	/**
	 * Saves the pressed comment and its position, then shows the report popup just above the row.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		currentMsg = msgList.get(position);
		currentPos = position;
		initPopItemInform();
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		// With bottom gravity the y offset counts up from the bottom edge. For a 1920px screen and
		// a row whose top is at 800, y is 1120, so the popup's bottom meets the row's top.
		pop_item_inform.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mScreenHeight - rect.top);

		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}

	/**
	 * Handles the overflow popup's buttons for the comment saved by that row's icon: one reports
	 * it and the other opens its detail screen.
	 */
	View.OnClickListener popItemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup closes before either action runs, and on any other button.
			cmtPopWindow.dismiss();
			switch (v.getId()) {
			// The report text carries the post id, message id, the author's account fields and the
			// comment text, and it is sent under REPORT_MSG.
			case R.id.pop_layout_left1:

				//弹出框的目的就是为了向后台发送不良内容举报的信息
				String cnt_inform = "发布(id:" + bazaar.getId() + "    消息id:" + currentMsg.getId()
						+ ")中发现不合法内容，请作处理" + "    作者:" + "【真实姓名：" + currentMsg.getUser().getUserName() + "昵称："
						+ currentMsg.getUser().getNickName() + " 手机号："
						+ currentMsg.getUser().getPhoneNum() + "  用户ID:" + currentMsg.getUser().getUserId() + "】   "
						+ "评论内容：" + "【" + currentMsg.getContent() + "】   ";
				new BizFeedback(InviteDetailAct.this, REPORT_MSG, null).report(
						CurrentUserInfo.getUserInfo().getToken(), cnt_inform, bazaar.getTopic(), "reply");

				break;

			// Opens the same detail screen as an item click, using the position saved by the
			// overflow icon, but does not update index.
			case R.id.pop_layout_right:
				// 打开该条留言的详情页
				Intent intent = new Intent(InviteDetailAct.this, InviteMsgAct.class);
				intent.putExtra("id", msgList.get(currentPos).getId());
				intent.putExtra("topic_id", msgList.get(currentPos).getTopic_id());
				intent.putExtra("createUserName", msgList.get(currentPos).getUser().getNickName());
				intent.putExtra("createUserHead", msgList.get(currentPos).getUser().getIconThum());
				intent.putExtra("createContent", msgList.get(currentPos).getContent());
				intent.putExtra("createTime", msgList.get(currentPos).getCreate_time());
				intent.putExtra("user_id", msgList.get(currentPos).getUser().getUserId());
				intent.putExtra("msg", msgList.get(currentPos));
				startActivity(intent);

				break;

			default:
				break;
			}
		}

	};
}
