/*
 * Shows one flea-market listing and its message thread, and lets the user favorite, share, report,
 * contact the poster, reply, edit or delete it. onCreate binds the views, builds the handler, then
 * fires the detail request and the first message-page request together. Each network request is
 * tagged with a code that bizSuccess switches on. The results are re-posted as Messages with the
 * same code to the static handler, which updates the UI. msgList is shared by the handler,
 * MsgAdapter, the click handlers and onItemClick. is_fav and page_id carry state between clicks
 * and replies.
 */
package com.fenvilio.xgm.views.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.biz.BizBazaarModel;
import com.fenvilio.xgm.models.biz.BizBazaarMsgListModel;
import com.fenvilio.xgm.models.biz.BizFavoritModel;
import com.fenvilio.xgm.models.biz.BizFeedbackModel;
import com.fenvilio.xgm.models.data.BazaarModel;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizBazaarDetail;
import com.fenvilio.xgm.net.biz.BizBazaarsMsg;
import com.fenvilio.xgm.net.biz.BizFavorit;
import com.fenvilio.xgm.net.biz.BizFeedback;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.home.PtCmtPopWindow;
import com.fenvilio.xgm.views.home.SharePopWindow;
import com.fenvilio.xgm.views.picshow.PictureViewAct;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description：跳蚤市场Act
 */
public class BazaarDetailAct extends Activity implements OnClickListener,
		OnItemClickListener, BizResultReceiver, DialogButtonListener {
	/**
	 * These values are both network request codes, matched in bizSuccess and restoreAfterFailure,
	 * and Message.what values for the handler, so each must stay distinct across both uses.
	 */
	private static final int GET_DETAIL = 1;
	private static final int FAVORITE = 2;
	private static final int FAVORITE_CANCEL = 3;
	private static final int DELETE = 20;
	private static final int GET_MSG = 21;
	private static final int REPORT = 22;
	private static final int REPORT_MSG = 23;
	/**
	 * UPDATE, REFRESH and REFRESH_LIST are handled by the handler but never posted from this
	 * class.
	 */
	private static final int UPDATE = 1000;
	private static final int REFRESH_LIST = 101;
	private static final int LOADMORE = 102;
	private static final int REFRESH = 104;
	private ImageView topbar_back;
	private TextView tv_topbar;
	private ViewPager mPager;
	private TextView tv_topic;
	private TextView tv_price;
	private TextView tv_time;
	private TextView tv_num;
	private TextView tv_name;
	private TextView tv_loadmore;
	private TextView tv_content;
	private TextView tv_fav;
	private ImageView img_collet;
	private ImageView img_share;
	private ImageView img_more;
	private ImageView img_line;
	private ImageView img_listview_line;
	private LinearLayout layout_comment;
	private LinearLayout layout_msg;
	private LinearLayout layout_phone;
	private LinearLayout layout_sms;
	private RelativeLayout layout_bottom;
	private RelativeLayout layout_bottom1;
	private LinearLayout layout_loading;
	private RelativeLayout layout_all;
	private Button btn_reply;
	private Button btn_edit;
	private Button btn_delete;
	private RoundImageView img_head;
	private ImageView img_type;
	/**
	 * Holds the string "true" or "false" as reported by the server and flipped by the FAVORITE
	 * replies. Any other value, including null before the detail arrives, makes the collect icon
	 * do nothing.
	 */
	private String is_fav;
	private CommentListview listView;
	/**
	 * Public and static, so other code holding this field can post messages to whichever instance
	 * created it last.
	 */
	public static Handler handler;
	private BazaarModel bazaar;
	/**
	 * Filled once from the detail reply and shared by reference with ImagePageAdapter.
	 */
	private List<String> mImageUrl = new ArrayList<String>();
	private ImageLoader mImageLoader;
	private PageIndicator mIndicator;
	private MsgAdapter adapter;
	private SharePopWindow popWindow;
	/**
	 * Listing id from the launching intent, used in every request this screen sends.
	 */
	private String id;
	/**
	 * Rows backing MsgAdapter. It is rebuilt on GET_MSG, prepended on REFRESH_LIST and appended on
	 * LOADMORE.
	 */
	private ArrayList<BazaarMsgModel> msgList = new ArrayList<BazaarMsgModel>();
	/**
	 * Id of the last row built by MsgAdapter.getView whose author is the current user. It is
	 * passed as "id" when opening the message screen.
	 */
	private String mId;
	private String from;
	private String user_id;
	/**
	 * 1-based page of messages last requested. Load-more increments it before the request and
	 * rolls it back when the page is empty or the request fails.
	 */
	private int page_id = 1;
	private String per_page = "10";
	/**
	 * Set to the position of the most recently built pager page. Because ViewPager preloads pages,
	 * this can be a neighbour rather than the page on screen.
	 */
	private int index;
	private String favNum;
	private PopupWindow pop_inform;
	private View view_pop;
	private PtCmtPopWindow cmtPopWindow;
	private BazaarMsgModel currentMsg;

	/**
	 * Handles the two items of the comment popup. Dismissing first means the popup closes
	 * whichever item was chosen. Both branches read currentMsg and bazaar, so these must be set
	 * before the popup is shown.
	 */
	OnClickListener popItemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cmtPopWindow.dismiss();
			switch (v.getId()) {
			// 举报留言
			case R.id.pop_layout_left1:
				// Builds the report text from the listing id plus the message's id, author details
				// and content. It is sent with REPORT_MSG and type "reply", so bizSuccess answers
				// with a toast only.
				String cnt_inform = "发布(id:" + bazaar.getId()
						+ "    消息id:" + currentMsg.getId()
						+ ")中发现不合法内容，请作处理    作者:【"
						+ "真实姓名："
						+ currentMsg.getUser().getUserName()
						+ "昵称："
						+ currentMsg.getUser().getNickName()
						+ " 手机号："
						+ currentMsg.getUser().getPhoneNum()
						+ "  用户ID:"
						+ currentMsg.getUser().getUserId()
						+ "】   评论内容：【"
						+ currentMsg.getContent() + "】   ";
				BizFeedback bizFeedback = new BizFeedback(BazaarDetailAct.this,
						REPORT_MSG, null);
				bizFeedback.report(CurrentUserInfo.getUserInfo().getToken(),
						cnt_inform, bazaar.getTopic(), "reply");
				break;
			// 查看留言
			case R.id.pop_layout_right:
				// Opens the thread view for this message's author, keyed by topic, user id and
				// message id.
				Intent it = new Intent(BazaarDetailAct.this, BazaarMsgsAct.class);
				System.out.println("topic_id:  " + currentMsg.getTopic_id());
				it.putExtra("topic_id", currentMsg.getTopic_id());
				it.putExtra("who", "user");
				it.putExtra("user_id", currentMsg.getUser().getUserId());
				it.putExtra("id", currentMsg.getId());
				it.putExtra("topic", bazaar.getTopic());
				startActivity(it);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bazaar_detail);
		mImageLoader = ImageLoader.getInstance(this);
		// "from" names the launching screen. It picks the bottom bar here, and later decides which
		// list screen is told about a delete and what the edit screen is told.
		from = getIntent().getStringExtra("from");
		id = getIntent().getStringExtra("id");
		initview();
		// The handler must exist before either request can reply, because bizSuccess posts
		// straight to it. The two requests run independently, so message rows may arrive before
		// the listing itself.
		initHandler();
		getDetail();
		getMessage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	private void initview() {
		// top
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		tv_topbar = (TextView) findViewById(R.id.topbar_title_txt);
		// 中间
		tv_topic = (TextView) findViewById(R.id.bazaardetail_tv_topic);
		tv_price = (TextView) findViewById(R.id.bazaardetail_tv_price);
		tv_num = (TextView) findViewById(R.id.bazaardetail_tv_num);
		tv_name = (TextView) findViewById(R.id.bazaardetail_tv_username);
		tv_time = (TextView) findViewById(R.id.bazaardetail_tv_time);
		tv_content = (TextView) findViewById(R.id.bazaardetail_tv_content);
		img_head = (RoundImageView) findViewById(R.id.bazaardetail_img_head);
		layout_all = (RelativeLayout) findViewById(R.id.bazaardetail_layout_all);
		layout_loading = (LinearLayout) findViewById(R.id.bazaardetail_layout_loading);
		mPager = (ViewPager) findViewById(R.id.bazaardetail_viewpager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// bottom
		layout_msg = (LinearLayout) findViewById(R.id.bazaardetail_layout_msg);
		layout_phone = (LinearLayout) findViewById(R.id.bazaardetail_layout_phone);
		layout_sms = (LinearLayout) findViewById(R.id.bazaardetail_layout_sms);
		img_collet = (ImageView) findViewById(R.id.bazaardetail_icon_collect);
		img_share = (ImageView) findViewById(R.id.bazaardetail_icon_share);
		img_more = (ImageView) findViewById(R.id.bazaardetail_icon_more);
		layout_comment = (LinearLayout) findViewById(R.id.bazaardetail_layout_comment);
		img_line = (ImageView) findViewById(R.id.line);
		tv_fav = (TextView) findViewById(R.id.bazaardetail_tv_fav);
		layout_bottom = (RelativeLayout) findViewById(R.id.bazaardetail_layout_bottom);
		layout_bottom1 = (RelativeLayout) findViewById(R.id.bazaardetail_layout_bottom1);
		btn_reply = (Button) findViewById(R.id.bazaardetail_btn_reply);
		btn_edit = (Button) findViewById(R.id.bazaardetail_btn_edit);
		btn_delete = (Button) findViewById(R.id.bazaardetail_btn_delete);
		// 类型图标
		img_type = (ImageView) findViewById(R.id.bazaardetail_img_type);
		listView = (CommentListview) findViewById(R.id.bazaardetail_listview);
		tv_loadmore = (TextView) findViewById(R.id.bazaardetail_tv_loadmore);
		img_listview_line = (ImageView) findViewById(R.id.listview_line);
		// 动态去掉黑线方案 设置title为""
		tv_topbar.setText("");
		// bind button
		topbar_back.setOnClickListener(this);
		layout_msg.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		layout_sms.setOnClickListener(this);
		img_collet.setOnClickListener(this);
		img_share.setOnClickListener(this);
		img_more.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		// 回复
		btn_reply.setOnClickListener(this);
		// 加载更多
		tv_loadmore.setOnClickListener(this);
		img_head.setOnClickListener(this);
		tv_name.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// Launched from the market list, the plain bar (layout_bottom) is shown. From anywhere
		// else, layout_bottom1 is shown. showDetail also switches to layout_bottom1 when the
		// viewer is the author.
		if ("BazaarAct".equals(from)) {
			layout_bottom.setVisibility(View.VISIBLE);
			layout_bottom1.setVisibility(View.GONE);
		} else {
			layout_bottom1.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.INVISIBLE);
		}
	}

	// 添加收藏
	private void favorite() {
		// The reply comes back to bizSuccess as FAVORITE and carries the new favorite count.
		BizFavorit bizFavorit = new BizFavorit(BazaarDetailAct.this, FAVORITE,
				null);
		bizFavorit.bazaarFav(id, CurrentUserInfo.getUserInfo().getToken());
	}

	// 取消收藏
	private void favoriteDelete() {
		BizFavorit bizFavorit = new BizFavorit(BazaarDetailAct.this,
				FAVORITE_CANCEL, null);
		bizFavorit.bazaarFavCancel(id, CurrentUserInfo.getUserInfo().getToken());
	}

	// 删除跳蚤
	private void deleteBazaar() {
		BizBazaarDetail bizBazaarDetail = new BizBazaarDetail(this, DELETE,
				null);
		bizBazaarDetail.delete(id, CurrentUserInfo.getUserInfo().getToken());
	}

	// 获取跳蚤详情列表
	private void getMessage() {
		// Requests page page_id with per_page rows, tagged GET_MSG. Those rows replace msgList
		// rather than extend it; load-more uses its own LOADMORE tag.
		BizBazaarsMsg bizBazaarsMsg = new BizBazaarsMsg(this, GET_MSG, null);
		bizBazaarsMsg.GetMsg(id, CurrentUserInfo.getUserInfo().getToken(),
				page_id + "", per_page);
	}

	/**
	 * Builds the report text for the whole listing from its id, author details and content. It is
	 * sent with type "topic" and code REPORT, whose success also closes the report popup. It needs
	 * bazaar loaded.
	 */
	private void sendReport() {
		StringBuilder sb = new StringBuilder();
		sb.append("发布(id:" + bazaar.getId()).append(
				")中发现不合法内容，请作处理    作者:【"
						+ "真实姓名："
						+ bazaar.getUser().getUserName()
						+ "昵称："
						+ bazaar.getUser().getNickName()
						+ " 手机号："
						+ bazaar.getUser().getPhoneNum()
						+ "  用户ID:"
						+ bazaar.getUser().getUserId() + "】   内容：【"
						+ bazaar.getContent() + "】   ");
		BizFeedback bizFeedback = new BizFeedback(this, REPORT, null);
		bizFeedback.report(CurrentUserInfo.getUserInfo().getToken(),
				sb.toString(), bazaar.getTopic(), "topic");
	}

	/**
	 * Copies the loaded bazaar into the header, price, favorite, time, type and contact views.
	 * Does nothing while bazaar is null. The handler calls it both after the first load and on
	 * UPDATE.
	 */
	private void showDetail() {
		if (bazaar != null) {
			// The author viewing their own listing always gets layout_bottom1, whatever "from"
			// chose.
			if (CurrentUserInfo.getUserInfo().getUserId()
					.equals(bazaar.getUser().getUserId())) {
				layout_bottom1.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.INVISIBLE);
			}
			// 主题
			tv_topic.setText(bazaar.getTopic());
			// 浏览量
			tv_num.setText("浏览" + bazaar.getBrowsers() + "次");
			// 昵称
			tv_name.setText(bazaar.getUser().getNickName());
			// 具体描述
			tv_content.setText(bazaar.getContent());
			// 价格
			if (!StringUtil.isStrEmpty(bazaar.getPrice())) {
				tv_price.setText(bazaar.getPrice());
				// Negotiable or swap-only wording is shown as is. Any other price gets a yuan
				// sign, so "35" shows as "¥35". An empty price hides the field.
				if ("面议".equals(bazaar.getPrice())
						|| "只换不卖".equals(bazaar.getPrice())) {
					tv_price.setText(bazaar.getPrice());
				} else {
					tv_price.setText("¥" + bazaar.getPrice());
				}
			} else {
				tv_price.setVisibility(View.GONE);
			}
			// 是否被收藏
			is_fav = bazaar.getFavotited();
			// The icon is only changed for exact "true" or "false". Any other value keeps the
			// layout's default.
			if ("true".equals(is_fav)) {
				img_collet.setBackgroundResource(R.drawable.bazaar_icon_fav1);
			} else if ("false".equals(is_fav)) {
				img_collet.setBackgroundResource(R.drawable.bazaar_icon_fav);
			}
			// 发布时间
			long time = System.currentTimeMillis()
					- Long.parseLong(bazaar.getCreate_time());
			long day_count = time / (1000 * 60 * 60 * 24);
			long hour_count = time / (1000 * 60 * 60) - 24 * day_count;
			long min_count = time / (1000 * 60) - 24 * day_count * 60
					- hour_count * 60;
			if (day_count > 0) {
				tv_time.setText(day_count + "天前");
			} else if (hour_count > 0) {
				tv_time.setText(hour_count + "小时前");
			} else if (min_count > 0) {
				tv_time.setText(min_count + "分钟前");
			}
			// 类型图标
			if ("BUY".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_buy);
			} else if ("SALE".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_sale);
			} else if ("SEEK".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_seek);
			} else if ("ACQUICE".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_acquice);
			} else if ("INVITE".equals(bazaar.getBazaarType().getType_alias())) {
				img_type.setBackgroundResource(R.drawable.bazaar_type_invite);
			}
			// 收藏数量
			if (Integer.parseInt(bazaar.getFavorites()) > 99) {
				tv_fav.setVisibility(View.VISIBLE);
				tv_fav.setText("99+");
			} else if (Integer.parseInt(bazaar.getFavorites()) > 0) {
				tv_fav.setVisibility(View.VISIBLE);
				tv_fav.setText(bazaar.getFavorites());
			} else {
				tv_fav.setVisibility(View.GONE);
			}
			// 头像
			if (!StringUtil.isStrEmpty(bazaar.getUser().getIconThum())) {
				mImageLoader.addTask(bazaar.getUser().getIconThum(), img_head);
			}
			// 打电话
			if ("0".equals(bazaar.getPublicity())) {
				layout_phone.setVisibility(View.GONE);
				layout_sms.setVisibility(View.GONE);
			} else {
				layout_phone.setVisibility(View.VISIBLE);
				layout_sms.setVisibility(View.VISIBLE);
			}

			// Seek and acquire listings hide the collect icon and its count. This runs after the
			// count logic above, so it overrides the badge for those types.
			if ("SEEK".equals(bazaar.getBazaarType().getType_alias())
					|| "ACQUICE".equals(bazaar.getBazaarType().getType_alias())) {
				// bottom 收藏隐藏
				img_collet.setVisibility(View.GONE);
				tv_fav.setVisibility(View.GONE);
			} else {
				img_collet.setVisibility(View.VISIBLE);
			}
		}
	}

	// 显示评论
	private void setComment() {
		// Adds one cell view per message each time it is called, without removing earlier ones.
		if (msgList.size() > 0) {
			layout_comment.setVisibility(View.VISIBLE);
			img_line.setVisibility(View.VISIBLE);
			for (int i = 0; i < msgList.size(); i++) {
				layout_comment.addView(new ActBazaarDetailCellView(this, msgList
						.get(i), bazaar.getTopic()).getView());
			}
		}
	}

	@Override
	protected void onPause() {
		LDebug.o(BazaarDetailAct.this, "onPause()");
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Pages through the listing's large images. Each page is a fresh ImageView; destroyItem
	 * removes it and isViewFromObject matches it by identity.
	 */
	private class ImagePageAdapter extends PagerAdapter {
		private List<String> mList = new ArrayList<String>();
		private Context mContext;

		public ImagePageAdapter(Context mContext, List<String> mImageUrl) {
			super();
			this.mList = mImageUrl;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final String imageUrl = mList.get(position);
			index = position;
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView
					.setBackgroundResource(R.drawable.bg_no_pic_vbazaar_detail);
			imageView.setTag(imageUrl);
			// The cached bitmap, if any, is set at once. Otherwise the no-picture background
			// shows.
			Bitmap bitmap = ImageDownLoader.getInstance(mContext)
					.downloadImage(imageUrl, imageView, false, false);
			imageView.setImageBitmap(bitmap);
			container.addView(imageView);
			// A tap opens the full-size viewer on this image, with the whole large-image list for
			// swiping.
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转动画，查看大图
					Intent it = new Intent(BazaarDetailAct.this,
							PictureViewAct.class);
					it.putExtra("weburl", imageUrl);
					it.putStringArrayListExtra("urllist",
							bazaar.getImageBig());
					startActivity(it);
				}
			});
			return imageView;
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created on the main thread in onCreate, so it is bound to the main looper. Every UI
		// update from network replies therefore runs here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 初始化详情界面
				case GET_DETAIL:
					bazaar = (BazaarModel) msg.obj;
					// viewpage 图片
					if (bazaar.getImageBig().size() > 0) {
						mImageUrl.addAll(bazaar.getImageBig());
						mPager.setAdapter(new ImagePageAdapter(
								BazaarDetailAct.this, mImageUrl));
						mIndicator.setViewPager(mPager);
					} else {
						mPager.setVisibility(View.GONE);
					}
					// Swaps the loading view for the content only once the detail arrives. Until
					// then, clicks that read bazaar are not reachable.
					layout_all.setVisibility(View.VISIBLE);
					layout_loading.setVisibility(View.GONE);
					// 初始化收藏标志，用作点击状态的判断
					is_fav = bazaar.getFavotited();
					showDetail();
					break;
				case FAVORITE:
					// The reply's count string replaces the badge text, and is_fav flips so the
					// next tap cancels.
					favNum = (String) msg.obj;
					tv_fav.setText(favNum);
					tv_fav.setVisibility(View.VISIBLE);
					is_fav = "true";
					img_collet.setBackgroundResource(R.drawable.bazaar_icon_fav1);
					break;
				case FAVORITE_CANCEL:
					favNum = (String) msg.obj;
					tv_fav.setText(favNum);
					// A count such as "0" hides the badge. The string must parse as an int.
					if (Integer.parseInt(favNum) > 0) {
						tv_fav.setVisibility(View.VISIBLE);
					} else {
						tv_fav.setVisibility(View.GONE);
					}
					is_fav = "false";
					img_collet.setBackgroundResource(R.drawable.bazaar_icon_fav);
					break;
				// 跳蚤涌动
				case GET_MSG:
					BizBazaarMsgListModel bizBazaarMsgListModel = (BizBazaarMsgListModel) msg.obj;
					// The "load more" link shows only when the total exceeds one page of 10,
					// matching per_page.
					if (!StringUtil.isStrEmpty(bizBazaarMsgListModel.getTotal())) {
						if (Integer.parseInt(bizBazaarMsgListModel.getTotal()) > 10) {
							tv_loadmore.setVisibility(View.VISIBLE);
							img_listview_line.setVisibility(View.VISIBLE);
						} else {
							tv_loadmore.setVisibility(View.GONE);
							img_listview_line.setVisibility(View.GONE);
						}
					}
					// Messages and replies are concatenated and then reversed. For example,
					// messages [a,b] and reply [c] become [a,b,c], then [c,b,a].
					msgList.clear();
					msgList.addAll(bizBazaarMsgListModel.getBazaarMsgList());
					msgList.addAll(bizBazaarMsgListModel.getBazaarReplyList());
					// 反序排列
					Collections.reverse(msgList);

					if (msgList.size() > 0) {
						layout_comment.setVisibility(View.VISIBLE);
						img_line.setVisibility(View.VISIBLE);
					}
					// 初始化adapter
					if (adapter != null) {
						adapter.vArray.clear();
						adapter.notifyDataSetChanged();
					} else {
						adapter = new MsgAdapter();
						listView.setAdapter(adapter);
					}
					// 设置listview高度
					setListViewHeightBasedOnChildren(listView);
					break;
				// 跳蚤区留言
				case REFRESH_LIST:
					if (adapter == null) {
						adapter = new MsgAdapter();
						listView.setAdapter(adapter);
					}
					// A new message goes on top, which shifts every position. The view cache is
					// cleared for that reason.
					msgList.add(0, (BazaarMsgModel) msg.obj);
					if (layout_comment.getVisibility() == View.GONE) {
						layout_comment.setVisibility(View.VISIBLE);
					}
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					// 设置listview高度
					setListViewHeightBasedOnChildren(listView);
					break;
				// 加载更多
				case LOADMORE:
					// Load-more pages are appended in server order, without the reversal done for
					// the first page.
					BizBazaarMsgListModel morModel = (BizBazaarMsgListModel) msg.obj;
					msgList.addAll(morModel.getBazaarMsgList());
					msgList.addAll(morModel.getBazaarReplyList());
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					// 设置listview高度
					setListViewHeightBasedOnChildren(listView);
					break;
				case REFRESH:
					// Resets to page 1 and refetches, which replaces msgList through GET_MSG.
					page_id = 1;
					getMessage();
					break;
				case UPDATE:
					bazaar = (BazaarModel) msg.obj;
					showDetail();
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
			finish();
			break;
		// 举报
		case R.id.bazaardetail_icon_more:
			// A new view is inflated on every click, but only the first click builds the popup
			// from it. Later clicks just toggle the existing popup.
			view_pop = getLayoutInflater().inflate(R.layout.popwindow_inform,
					null, false);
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
			// Share link is BASE_URL + "/weixin/bazaar/" + id + "/share". The first small image is
			// the thumbnail, or null when there is none.
			String wwwUrl = Constants.BASE_URL + "/weixin/bazaar/" + id
					+ "/share";
			String imgurl = null;
			if (bazaar.getImageSmall().size() > 0) {
				imgurl = bazaar.getImageSmall().get(0);
			}
			popWindow = new SharePopWindow(this, imgurl, null, true, wwwUrl,
					bazaar.getTopic(), bazaar.getContent());
			popWindow.showAtLocation((View) findViewById(R.id.bazaar_detail),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// 收藏
		case R.id.bazaardetail_icon_collect:
			// Tapping does nothing until is_fav has been set to "true" or "false" by the detail or
			// a favorite reply.
			if ("true".equals(is_fav)) {
				favoriteDelete();
			} else if ("false".equals(is_fav)) {
				favorite();
			}
			break;
		// 留言
		case R.id.bazaardetail_layout_msg:
			if (bazaar != null) {
				Intent it = new Intent(this, BazaarMsgsAct.class);
				it.putExtra("topic_id", bazaar.getId());
				it.putExtra("topic", bazaar.getTopic());
				it.putExtra("who", "user");
				// mId is whatever MsgAdapter.getView last recorded for the current user's own row,
				// which may be null.
				it.putExtra("id", mId);
				it.putExtra("createUserId",bazaar.getUser().getUserId());
				it.putExtra("from", "BazaarDetailAct");
				// Scans every row so that the last row of type "QUESTION" is the one passed.
				for (int i = 0; i < msgList.size(); i++) {
					BazaarMsgModel msg = msgList.get(i);
					if ("QUESTION".equals(msg.getMessage_type())) {
						it.putExtra("msgModel", msg);
					}
				}
				startActivity(it);
			}
			break;
		// 打电话
		case R.id.bazaardetail_layout_phone:
			if (bazaar != null) {
				// Opens the dialer and the SMS composer prefilled with the listing's phone.
				// Neither places a call or sends anything on its own.
				Uri phoneUri = Uri.parse("tel:" + bazaar.getPhone());
				Intent it = new Intent(Intent.ACTION_DIAL, phoneUri);
				startActivity(it);
			}
			break;
		// 发短信
		case R.id.bazaardetail_layout_sms:
			if (bazaar != null) {
				Uri smsToUri = Uri.parse("smsto:" + bazaar.getPhone());
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(mIntent);
			}
			break;
		case R.id.bazaardetail_btn_reply:
			Intent it_reply = new Intent(this, BazaarReplyAllAct.class);
			it_reply.putExtra("id", bazaar.getId());
			startActivity(it_reply);
			break;
		case R.id.bazaardetail_btn_delete:
			// The button id is the dialog tag; btnOkClicked matches it to run the delete.
			ViewerUtil.showDialog(this, "确定要删除吗？", this, v.getId());
			break;
		case R.id.bazaardetail_btn_edit:
			// Passes the listing's fields to the publish screen for editing. Any "from" other than
			// "BazaarAct" is reported as "MyPublish".
			Intent it_edit = new Intent(this, PublishDetailAct.class);
			it_edit.putExtra("id", bazaar.getBazaarType().getType_id());
			it_edit.putExtra("price", bazaar.getPrice());
			it_edit.putExtra("title", bazaar.getTopic());
			it_edit.putExtra("detail", bazaar.getContent());
			it_edit.putExtra("phone", bazaar.getPhone());
			it_edit.putExtra("topic_id", bazaar.getId());
			it_edit.putExtra("publicity", bazaar.getPublicity());
			it_edit.putStringArrayListExtra("images", bazaar.getImageSmall());
			if ("BazaarAct".equals(from)) {
				it_edit.putExtra("from", "BazaarAct");
			} else {
				it_edit.putExtra("from", "MyPublish");
			}
			startActivity(it_edit);
			break;
		// 头像 昵称
		case R.id.bazaardetail_img_head:
			Intent it_user = new Intent(this, OtherMsgAct.class);
			it_user.putExtra("userId",bazaar.getUser().getUserId());
			startActivity(it_user);
			break;
		case R.id.bazaardetail_tv_username:
			Intent it_user1 = new Intent(this, OtherMsgAct.class);
			it_user1.putExtra("userId",bazaar.getUser().getUserId());
			startActivity(it_user1);
			break;
		// 加载更多
		case R.id.bazaardetail_tv_loadmore:
			// The page is advanced before the request and the link is disabled until a reply comes
			// back. It is made clickable again in the LOADMORE success branch of bizSuccess, or
			// when the request fails.
			page_id++;
			BizBazaarsMsg bizBazaarsMsg = new BizBazaarsMsg(this, LOADMORE,
					null);
			bizBazaarsMsg.GetMsg(id, CurrentUserInfo.getUserInfo().getToken(),
					page_id + "", per_page);
			tv_loadmore.setClickable(false);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The popup is dismissed, but the key still goes to the default handling through super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pop_inform != null && pop_inform.isShowing()) {
				pop_inform.dismiss();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getDetail() {
		BizBazaarDetail bizBazaarDetail = new BizBazaarDetail(this, GET_DETAIL,
				null);
		bizBazaarDetail.getDetail(id, CurrentUserInfo.getUserInfo().getToken());
	}

	private void initPopWindowInform() {
		// The listeners set to this are replaced below by the anonymous ones, since a View keeps
		// one click listener.
		Button btn_inform = (Button) view_pop.findViewById(R.id.pop_btn_inform);
		Button btn_cancel = (Button) view_pop.findViewById(R.id.pop_btn_cancel);
		btn_inform.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		pop_inform = new PopupWindow(view_pop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_inform.setAnimationStyle(R.style.popwindow_anim);
		pop_inform.setFocusable(true);
		pop_inform.setOutsideTouchable(true);
		// A background drawable is set so touches outside the popup can dismiss it.
		pop_inform.setBackgroundDrawable(new BitmapDrawable());
		pop_inform.showAtLocation((View) findViewById(R.id.bazaar_detail), Gravity.BOTTOM, 0, 0);
		// 取消
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_inform.dismiss();
			}
		});
		// 举报
		btn_inform.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReport();
			}
		});
	}

	@Override
	public void bizSuccess(int requestCode, BizModel result) {
		switch (requestCode) {
		case GET_DETAIL:
			BizBazaarModel bizBazaarModel = (BizBazaarModel) result;
			handler.obtainMessage(GET_DETAIL, bizBazaarModel.getBazaarModel())
					.sendToTarget();
			break;
		case FAVORITE:
			BizFavoritModel favoritModel = (BizFavoritModel) result;
			// 失败
			if (!StringUtil.isStrEmpty(favoritModel.getErrorCode())) {
				// Refused: shows the server's message, and icon, badge and is_fav stay unchanged.
				ViewerUtil.showTipDialog(this, favoritModel.getMsg(), false);
				// 成功
			} else {
				handler.obtainMessage(FAVORITE, favoritModel.getFav_count())
						.sendToTarget();
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
			break;
		case FAVORITE_CANCEL:
			BizFavoritModel favoritModel2 = (BizFavoritModel) result;
			if (!StringUtil.isStrEmpty(favoritModel2.getErrorCode())) {
				ViewerUtil.showTipDialog(this, favoritModel2.getMsg(), false);
			} else {
				handler.obtainMessage(FAVORITE_CANCEL, favoritModel2.getFav_count())
						.sendToTarget();
				Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
			}
			break;
		case REPORT:
			BizFeedbackModel feedbackModel = (BizFeedbackModel) result;
			if (StringUtil.isStrEmpty(feedbackModel.getErrorCode())) {
				pop_inform.dismiss();
				Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
			} else {
				ViewerUtil.showTipDialog(this, feedbackModel.getMsg(), false);
			}
			break;
		case REPORT_MSG:
			BizFeedbackModel feedbackModel1 = (BizFeedbackModel) result;
			if (StringUtil.isStrEmpty(feedbackModel1.getErrorCode())) {
				Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
			} else {
				ViewerUtil.showTipDialog(this, feedbackModel1.getMsg(), false);
			}
			break;
		case DELETE:
			if (!StringUtil.isStrEmpty(result.getErrorCode())) {
				ViewerUtil.showTipDialog(this, result.getMsg(), false);
				break;
			}
			// Tells the list screen named by "from" through its static handler, then closes. Any
			// other "from" just closes.
			if ("BazaarAct".equals(from)) {
				BazaarAct.handler.obtainMessage(3).sendToTarget();
			} else if ("MyPublish".equals(from)) {
				MyPublishAct.handler.obtainMessage(3).sendToTarget();
			}
			finish();
			break;
		case GET_MSG:
			BizBazaarMsgListModel bazaarMsgListModel = (BizBazaarMsgListModel) result;
			handler.obtainMessage(GET_MSG, bazaarMsgListModel).sendToTarget();
			break;
		case LOADMORE:
			BizBazaarMsgListModel morModel = (BizBazaarMsgListModel) result;
			if (StringUtil.isStrEmpty(morModel.getErrorCode())) {
				// Re-enables the link that onClick disabled, before the empty check, so it is
				// clickable even when the next branch hides it.
				tv_loadmore.setClickable(true);
				// 本页没有数据时隐藏加载更多，并回退页码
				if (morModel.getBazaarMsgList().size() <= 0
						&& morModel.getBazaarReplyList().size() <= 0) {
					tv_loadmore.setVisibility(View.GONE);
					Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
					page_id--;
					return;
				}
				handler.obtainMessage(LOADMORE, morModel).sendToTarget();
			} else {
				// On a server error, page_id keeps its increment.
				Toast.makeText(this, morModel.getMsg(), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	@Override
	public void bizStarted(int requestCode) {

	}

	@Override
	public void bizFailed(int requestCode, BizHSCErrorModel error) {
		restoreAfterFailure(requestCode);
	}

	@Override
	public void connectError(int requestCode, ConnError error) {
		restoreAfterFailure(requestCode);
	}

	/**
	 * A failed detail load only hides the spinner, leaving the content layout hidden. A failed
	 * load-more undoes the page increment and re-enables the link so the same page can be retried.
	 */
	private void restoreAfterFailure(int requestCode) {
		if (requestCode == GET_DETAIL) {
			layout_loading.setVisibility(View.GONE);
		} else if (requestCode == LOADMORE) {
			page_id--;
			tv_loadmore.setClickable(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// "ALL" rows are broadcast replies and open nothing. Other rows open the thread for that
		// message's author, with the row itself passed along.
		if (!"ALL".equals(msgList.get(position).getMessage_type())) {
			Intent it = new Intent(this, BazaarMsgsAct.class);
			it.putExtra("topic_id", msgList.get(position).getTopic_id());
			it.putExtra("who", "user");
			// 通过查看这条被点击的留言的用户的用户ID 来判断留言 加入 一样的用户
			it.putExtra("user_id", msgList.get(position).getUser().getUserId());
			it.putExtra("createUserId",bazaar.getUser().getUserId());
			it.putExtra("id", msgList.get(position).getId());
			it.putExtra("topic", bazaar.getTopic());
			it.putExtra("msgModel", msgList.get(position));
			it.putExtra("from", "BazaarDetailAct");
			startActivity(it);
		}
	}

	/*** 动态设置listview高度 ***/
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		MsgAdapter listAdapter = (MsgAdapter) listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				// 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight();
				// 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Caches each inflated row in vArray by position and never uses convertView. The cache must be
	 * cleared whenever rows move or change, as every handler branch does before notifying.
	 */
	class MsgAdapter extends BaseAdapter {
		SparseArray<View> vArray = new SparseArray<View>();

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BazaarMsgModel bazaarReplyMsg = msgList.get(position);
			View view = vArray.get(position);
			if (view == null) {
				// Rows by the current user record their id in mId and user_id. Rows are built in
				// position order, so the last such row wins.
				if (CurrentUserInfo.getUserInfo().getUserId()
						.equals(bazaarReplyMsg.getUser().getUserId())) {
					mId = bazaarReplyMsg.getId();
					user_id = bazaarReplyMsg.getUser().getUserId();
				}
				view = LayoutInflater.from(BazaarDetailAct.this).inflate(
						R.layout.bazaar_item_msg, null);
				RoundImageView img_head = (RoundImageView) view
						.findViewById(R.id.bazaar_item_msg_img_head);
				TextView tv_nickname = (TextView) view
						.findViewById(R.id.bazaar_item_msg_tv_nickname);
				TextView tv_content = (TextView) view
						.findViewById(R.id.bazaar_item_msg_tv_content);
				TextView tv_time = (TextView) view
						.findViewById(R.id.bazaar_item_msg_tv_time);
				// 更多按钮隐藏
				ImageView img_cmt = (ImageView) view
						.findViewById(R.id.bazaar_item_msg_img_more);
				img_cmt.setVisibility(View.GONE);
				// 发布时间
				if (!StringUtil.isStrEmpty(bazaarReplyMsg.getCreate_time())) {
					long time = System.currentTimeMillis()
							- Long.parseLong(bazaarReplyMsg.getCreate_time());
					long day_count = time / (1000 * 60 * 60 * 24);
					long hour_count = time / (1000 * 60 * 60) - 24 * day_count;
					long min_count = time / (1000 * 60) - 24 * day_count * 60
							- hour_count * 60;
					if (day_count > 0) {
						tv_time.setText(day_count + "天前");
					} else if (hour_count > 0) {
						tv_time.setText(hour_count + "小时前");
					} else if (min_count > 0) {
						tv_time.setText(min_count + "分钟前");
					} else {
						tv_time.setText("刚刚");
					}
				}
				// When a row carries a last message, its content replaces the row's own, and the
				// nickname has no reply-to-all suffix.
				if (bazaarReplyMsg.getLastMesModel() != null) {
					tv_content.setText(bazaarReplyMsg.getLastMesModel()
							.getContent());
					mImageLoader.addTask(bazaarReplyMsg.getUser().getIconThum(),
							img_head);
					tv_nickname.setText(bazaarReplyMsg.getUser().getNickName());
				} else {
					// 内容
					if (!StringUtil.isStrEmpty(bazaarReplyMsg.getContent())) {
						tv_content.setText(bazaarReplyMsg.getContent());
					}
					// 头像
					if (bazaarReplyMsg.getUser() != null) {
						mImageLoader.addTask(bazaarReplyMsg.getUser()
								.getIconThum(), img_head);
						// Broadcast rows add a reply-to-all marker after the nickname.
						if ("ALL".equals(bazaarReplyMsg.getMessage_type())) {
							tv_nickname
									.setText(bazaarReplyMsg.getUser()
											.getNickName() + "  回复所有人：");
						} else {
							tv_nickname.setText(bazaarReplyMsg.getUser()
									.getNickName());
						}
					}
				}
				vArray.put(position, view);
			}
			return view;
		}

	}

	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		// Only the delete confirmation is acted on; the tag is the delete button's id.
		switch (tag) {
		case R.id.bazaardetail_btn_delete:
			deleteBazaar();
			break;
		}
	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {

	}
}
