/*
 * Shows a paged list of comments for one item, named by the intent's "aId", "type" and "token"
 * extras, and lets the user reply, open pictures and profiles, and report a comment. Requests go
 * out through the Biz* helpers with a request code (GETALL, LOADMORE, GET_REPLY_MSG, GOOD,
 * NO_GOOD, INFORM). Results come back through bizSuccess, bizFailed or connectError, which update
 * pluginDtList and refresh MyAdapter. The static fields cId, userId, currentPos and hasUid,
 * together with the static reply bar views, carry the current reply target between the row click
 * handlers, the popup listener and the send button. The static handler applies UI changes posted
 * from callbacks and from the image download thread, and loadMoreFlag with page_id drives paging
 * when a scroll stops at the last row.
 */
package com.fenvilio.xgm.views.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.fenvilio.xgm.models.biz.BizCommentModel;
import com.fenvilio.xgm.models.biz.BizPluginTrendListModel;
import com.fenvilio.xgm.models.biz.BizPluginTrendModel;
import com.fenvilio.xgm.models.data.CommentModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.ReplyMsgModel;
import com.fenvilio.xgm.net.biz.BizPluginTrends;
import com.fenvilio.xgm.net.biz.BizReplyMsg;
import com.fenvilio.xgm.net.biz.BizSendMessage;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;
import com.fenvilio.xgm.views.picshow.PictureViewAct;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.CommunityHomeAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the BizResultReceiver for every request it starts, so each callback must branch on the
 * request code it was issued with.
 */
public class PluginTrendsPtAct extends Activity implements BizResultReceiver,
		AdapterView.OnItemClickListener, OnClickListener{
	/**
	 * Codes GET_REPLY_MSG, GOOD, NO_GOOD and LOADMORE serve both as request codes and as handler
	 * message codes. The handler posts them after a successful result. SHOWIMG is only ever a
	 * handler message.
	 */
	private final static int GETALL = 2;// 全部动态
	protected static final int SHOWIMG = 0;// 显示图片
	private static final int GET_REPLY_MSG =3;//回复
	private static final int GOOD =4;// 赞
	private static final int NO_GOOD =5;//取消赞

	/**
	 * onActivityResult compares the result code, not the request code, against REPORT, so the list
	 * reloads only when a child finishes with result code 100.
	 */
	private static final int REPORT = 100;
	private static final int INFORM = 1001;
	private static final int LOADMORE = 1002;
	
	/**
	 * Filled by initPopItemInform just before the long-press popup is shown, and used to turn a
	 * row's screen y into a bottom-anchored offset.
	 */
	private int mScreenHeight;
	private MyAdapter adapter;
	private ImageLoader mImageLoader;
	private ImageDownLoader mImageDownLoader;
	private PtCmtPopWindow popupWindow;
	private ImageView topbar_back,img_report;
	private ProgressDialog pd,pd_commit;
	private PopupWindow pop_item_inform;
	private ListView lv_dongtai;
	private RelativeLayout layout_loadmore;
	/**
	 * Static so the static showReply can reach them; they are null until initview runs.
	 */
	public static RelativeLayout rela_cmt;// 让对评论的内容和输入框隐藏
	public static EditText et_content;// 输入内容
	private Button bt_send;// 提交按钮
	/**
	 * content holds the last reply text read from the input. filepath, ImageName and realpath are
	 * written by the download thread. cnt_inform holds the report text built for INFORM.
	 */
	private String goodNum,ImageName,filepath,realpath,content,cnt_inform;
	private String token,type,aId;
	private List<CommentModel> pluginDtList;
	public static Handler handler;
	/**
	 * Reset to 1 by getComments and incremented before each load-more request. bizFailed and
	 * connectError decrement it, so a failed page is asked for again on the next scroll to the
	 * bottom.
	 */
	private int page_id = 1; //分页加载动作/
	/**
	 * Reply target, read by the send button when it builds the BizReplyMsg request.
	 */
	private static String cId, userId;// 当前评论的id和评论人的id
	/**
	 * Row index whose replies are replaced when a GET_REPLY_MSG result arrives.
	 */
	private static int currentPos = 0;
	/**
	 * Set by the comment icon's click handler; the GOOD and NO_GOOD success paths and the like
	 * popup read it.
	 */
	private CommentModel currenPt; // 当前的评论类
	private static boolean hasUid = false;
	/**
	 * 0 means idle and 1 means a load-more request is in flight. The success branches of GETALL
	 * and LOADMORE, and a failed LOADMORE, set it back to 0.
	 */
	private int loadMoreFlag;
	/**
	 * Compared against 500 in GridAdapter to choose the cell size.
	 */
	private int screenWidth;//手机的宽
	
	/**
	 * Extras are read before getComments because the request sends aId, type and token. The
	 * handler exists before any callback can post to it, and the progress dialog that the GETALL
	 * callbacks dismiss is shown after the request is issued.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugin_pt);
		mImageLoader = ImageLoader.getInstance(this);
		mImageDownLoader = ImageDownLoader.getInstance(this);		
		Intent mIntent=this.getIntent();
		aId=mIntent.getStringExtra("aId");
		type=mIntent.getStringExtra("type");
		token=mIntent.getStringExtra("token");		
		initview();
		initHandler();		
		getComments();
		pd = ViewerUtil.getProgressDialog(this, "努力Loading中");//启动加载框
		pd.show();				
		// 600 is above the 500 threshold, so GridAdapter cells are 80dp.
		screenWidth=600;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session hooks, paired with the calls in onPause.
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Stores the reply target in the static fields that the send button uses, then shows the reply
	 * bar, focuses the input and opens the keyboard through AppGlobalInfo.
	 */
	protected static void showReply(boolean hasId, String cntId, String uId,int positon) {
		hasUid = hasId;
		cId = cntId;
		userId = uId;
		currentPos = positon;
		rela_cmt.setVisibility(View.VISIBLE);
		 et_content.setFocusable(true);
		 et_content.setFocusableInTouchMode(true);
												
		 et_content.requestFocus();

		AppGlobalInfo.instance().openKeyboard();

	}
	
	/**
	 * Binds views and listeners; it must run before showReply or the handler touch the reply bar.
	 */
	private void initview(){
		topbar_back=(ImageView) this.findViewById(R.id.school_img_back);
		rela_cmt = (RelativeLayout) findViewById(R.id.plugin_pt_comm_bottom);
		et_content = (EditText) findViewById(R.id.plugin_pt_comm_et_input);
		bt_send = (Button) findViewById(R.id.plugin_pt_comm_bt_send);
		img_report=(ImageView) findViewById(R.id.img_report);//右上角的反馈
		layout_loadmore=(RelativeLayout) findViewById(R.id.plugin_pt_bottom_loadmore);		
		topbar_back.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		img_report.setOnClickListener(this);
		lv_dongtai=(ListView) this.findViewById(R.id.plugin_pt_listview);
		lv_dongtai.setOnItemClickListener(this);
		lv_dongtai.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state is checked, so a load-more starts once the list stops
				// scrolling, not while it moves.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// True when the last row is on screen. For example, with 20 rows and last
					// visible position 19, page_id goes from 1 to 2 and page 2 is requested.
					if (lv_dongtai.getLastVisiblePosition() == lv_dongtai.getCount() - 1) {
						// Blocks a second request while one is pending; the flag is set to 1 after
						// the request is issued and cleared by the result callbacks.
						if (loadMoreFlag == 0){
							layout_loadmore.setVisibility(View.VISIBLE);
							page_id++;
							System.out.println("page_id=  " + page_id);
							new BizPluginTrends(PluginTrendsPtAct.this,LOADMORE, null).getTrends(aId, type, token, 
									String.valueOf(page_id));
							loadMoreFlag = 1;
						};
					}												
					break;

				default:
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
	 * Always starts from page 1; a successful GETALL replaces the list and the adapter, so any
	 * pages loaded earlier are dropped.
	 */
	private void getComments() {
		// 获取评论列表
		page_id = 1;
		new BizPluginTrends(this,GETALL, null).getTrends(aId, type, token, String.valueOf(page_id));
		
	}
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created on the main thread in onCreate, so messages posted from the download thread run
		// their UI work on the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SHOWIMG:
					//显示图片方法
					adapter.notifyDataSetChanged();
					break;
				case GET_REPLY_MSG:
					et_content.setText("");
					rela_cmt.setVisibility(View.GONE);
					break;
				case GOOD:
					// goodNum is parsed as an int, so a null or non-numeric value throws here. The
					// new count is written back to the current comment.
					goodNum = String.valueOf(Integer.parseInt(goodNum) + 1);
					currenPt.setLike_count(goodNum);
					break;
				case NO_GOOD:
					goodNum = String.valueOf(Integer.parseInt(goodNum) - 1);
					currenPt.setLike_count(goodNum);
					break;
				case LOADMORE:
					// Hides the footer after the new page has been added to the list.
					layout_loadmore.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public void bizStarted(int bizID) {
		// Runs when any request starts; it only delegates to AppUtil.
		AppUtil.getInstance().switch3gNopic(this);		
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		// Each case casts the model to the type that request returns, and treats an empty error
		// code as success.
		switch (bizID) {
		case GETALL://获取评论
			BizPluginTrendListModel dtList=(BizPluginTrendListModel) model;
			pd.dismiss();
			if (StringUtil.isStrEmpty(dtList.getErrorCode())) {
				// The list is replaced, and a new adapter rebinds the ListView so the first page
				// shows from the top.
				pluginDtList = dtList.getCommArrayList();
				adapter = new MyAdapter();
				lv_dongtai.setAdapter(adapter);
				loadMoreFlag=0;
			} else {
				loadMoreFlag=0;
				ViewerUtil.showTipDialog(this,"获取失败"+dtList.getErrorCode()+dtList.getError()+dtList.getRequest(), false);
			}
			break;
		case GET_REPLY_MSG:
			pd_commit.dismiss();
			BizCommentModel bizCommentModel = (BizCommentModel) model;			
			if (StringUtil.isStrEmpty(bizCommentModel.getErrorCode())){
				// currentPos picks the row that was being replied to; its replies are replaced by
				// those of the comment the server returns.
				currenPt = (CommentModel) adapter.getItem(currentPos);
				currenPt.setReplies(bizCommentModel.getCurrentCmt().getReplies());
				adapter.notifyDataSetChanged();				
				// The handler clears the input and hides the reply bar.
				handler.obtainMessage(GET_REPLY_MSG).sendToTarget();
			}else {
				ViewerUtil.showTipDialog(this,  "回复失败"+bizCommentModel.getErrorCode()+
				bizCommentModel.getError()+bizCommentModel.getRequest(),false);
			}							
			break;
		case GOOD://点赞
			BizPluginTrendModel  pluginTrendModel = (BizPluginTrendModel) model;
			if (StringUtil.isStrEmpty(pluginTrendModel.getErrorCode())){
				// The liked flag is stored as the string "true"; the count change itself goes
				// through the GOOD handler message.
				currenPt.setLiked("true");
				handler.obtainMessage(GOOD, pluginTrendModel).sendToTarget();
				adapter.notifyDataSetChanged();
			}else {
				ViewerUtil.showTipDialog(this,  
				"点赞失败"+pluginTrendModel.getErrorCode()+
				pluginTrendModel.getError()+pluginTrendModel.getRequest(),false);
			}			
			break;
		case NO_GOOD://取消赞
			BizPluginTrendModel  cancelModel = (BizPluginTrendModel) model;
			if (StringUtil.isStrEmpty(cancelModel.getErrorCode())){
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
				currenPt.setLiked("false");
				handler.obtainMessage(NO_GOOD, cancelModel).sendToTarget();
				adapter.notifyDataSetChanged();
			}else {
				ViewerUtil.showTipDialog(this,  
				"点赞失败"+cancelModel.getErrorCode()
				+cancelModel.getError()+cancelModel.getRequest(),false);
			}	
			break;	
		// No error code is checked for the report result; any success callback shows the thanks
		// toast.
		case INFORM://通知后台
			Toast.makeText(this, "谢谢你。我们将尽快处理。", Toast.LENGTH_LONG)
					.show();	
			break;
		case LOADMORE:
			BizPluginTrendListModel dtListMore=(BizPluginTrendListModel) model;
			// An empty page marks the end. The footer is hidden and the flag cleared, but page_id
			// is not rolled back, so the next scroll to the bottom asks for the page after it.
			if(dtListMore.getCommArrayList().size()>0){
				if(StringUtil.isStrEmpty(dtListMore.getErrorCode())){		
				pluginDtList.addAll(dtListMore.getCommArrayList());
				handler.obtainMessage(LOADMORE).sendToTarget();
				adapter.notifyDataSetChanged();
				loadMoreFlag=0;		
				}else{
					loadMoreFlag=0;
					ViewerUtil.showTipDialog(this, "获取失败"+dtListMore.getErrorCode()+dtListMore.getError()+dtListMore.getRequest(), false);
				}
			}else{
				Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
				layout_loadmore.setVisibility(View.GONE);
				loadMoreFlag=0;	
			}		
			break;
		default:
			break;
		}
		
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel erorr) {
		// The main dialog is dismissed on every failure. The commit dialog is dismissed only when
		// it exists and is showing, because it is created only by the send button.
		pd.dismiss();
		if(pd_commit!=null&&pd_commit.isShowing()){
			pd_commit.dismiss();
		}
		// Undoing the page step and clearing the flag lets the same page be retried on the next
		// scroll to the bottom.
		if (bizID == LOADMORE) {
			page_id--;
			loadMoreFlag = 0;
			layout_loadmore.setVisibility(View.GONE);
		}
		ViewerUtil.showTipDialog(this, erorr.getStatusCode()+erorr.getMsg(), false);
	}

	@Override
	public void connectError(int bizID, ConnError erorr) {
		pd.dismiss();
		if(pd_commit!=null&&pd_commit.isShowing()){
			pd_commit.dismiss();
		}
		if (bizID == LOADMORE) {
			page_id--;
			loadMoreFlag = 0;
			layout_loadmore.setVisibility(View.GONE);
		}
		Toast.makeText(this, "网络连接错误!", Toast.LENGTH_LONG).show();	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_img_back://左上角返回
			this.finish();
			break;
		case R.id.img_report://右上角反馈
			// Opens SendCommentAct for the same item with request code REPORT; the list reloads in
			// onActivityResult.
			Intent intent=new Intent(this, SendCommentAct.class);
			intent.putExtra("aId", aId);
			startActivityForResult(intent,REPORT);		
			break;
		case R.id.plugin_pt_comm_bt_send://回复按钮
			content = et_content.getText().toString();			
			// A reply needs a non-empty user token. Without one, LoginActivity opens with a "from"
			// extra and the typed text stays in the input.
			if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
				if (!StringUtil.isStrEmpty(content)) {
					pd_commit = ViewerUtil.getProgressDialog(this, "正在提交……");
					pd_commit.show();
					// The statics set by showReply or the row handlers pick which comment and user
					// the reply goes to; hasUid is passed through unchanged.
					new BizReplyMsg(this,GET_REPLY_MSG, null).replyMsg(userId,cId, aId, 
							content,CurrentUserInfo.getUserInfo().getToken(), hasUid);
				} else {
					Toast.makeText(this, "输入内容不能为空", 
							Toast.LENGTH_SHORT).show();
				}
			} else {
				startActivity(new Intent(PluginTrendsPtAct.this,
						LoginActivity.class).putExtra("from",
						"DetailActivity"));
				
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case REPORT:// 评论后刷新列表
			getComments();
			break;

		default:
			break;
		}

	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
		// Maps the ideographic space (12288) to an ASCII space, and shifts the full-width forms
		// 65281 to 65374 down by 65248 into 33 to 126. For example, full-width 'Ａ' (65313) becomes
		// 'A' (65). A null input throws.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
		// 评论出现的按钮
		showReply( false, cId, userId,currentPos);
	}
	

	/**
	 * Inflates a new row on every getView call without reusing convertView. It reports zero rows
	 * while pluginDtList is null, before the first load finishes.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pluginDtList == null ? 0 : pluginDtList.size();
		}

		@Override
		public Object getItem(int position) {
			return pluginDtList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CommentModel pt=pluginDtList.get(position);
			final ArrayList<String> picList = pt.getPicturessmall();
			final ArrayList<String> picListBig = pt.getPicturesbig();
			View view = LayoutInflater.from(PluginTrendsPtAct.this).
					inflate(R.layout.item_plugin_pt_dongtai, null);
			GridView gridView = (GridView)view.findViewById(R.id.item_plugin_pt_dt_org_dt_gridview);			
			final TextView time = (TextView) view.findViewById(R.id.item_plugin_pt_dt_org_dt_time);// 时间
			final TextView content = (TextView) view.findViewById(R.id.item_plugin_pt_dt_org_dt_content);// 内容							
			final LinearLayout imgLayout=(LinearLayout) view.findViewById(R.id.item_plugin_pt_dt_org_pic_layout);			
			final TextView org_name=(TextView) view.findViewById(R.id.item_plugin_pt_dt_org_name);
			final TextView good_num=(TextView) view.findViewById(R.id.item_plugin_pt_dt_org_dt_good_num);
			final RoundImageView org_logo=(RoundImageView) view.findViewById(R.id.item_plugin_pt_dt_org_icon);
			ImageView cmt_img=(ImageView) view.findViewById(R.id.item_plugin_pt_dt_org_dt_btn_cmt);
			final ImageView img_good=(ImageView) view.findViewById(R.id.item_plugin_pt_dt_org_dt_good_img);
			LinearLayout cmt_layout=(LinearLayout) view.findViewById(R.id.item_plugin_pt_dt_org_dt_cmt_content_layout);
			LinearLayout good_layout=(LinearLayout) view.findViewById(R.id.item_plugin_pt_dt_org_good_layout);
			ImageView img_line=(ImageView) view.findViewById(R.id.item_plugin_pt_dt_org_line);
			ImageView img_inform=(ImageView) view.findViewById(R.id.item_plugin_pt_dt_inform);
			RelativeLayout layout_item_all=(RelativeLayout) view.findViewById(R.id.item_plugin_pt_dt_org_layout_all);
			
			Integer.parseInt(pt.getLike_count());
			// Only the first row gets black content text.
			if(position==0){
				content.setTextColor(getResources().getColor(R.color.black));
			}
			content.setText(pt.getContent());
			org_name.setText(pt.getCreaterUname());
			org_name.setTextColor(getResources().getColor(R.color.blue_1271b9));
			good_num.setText(pt.getLike_count());
			if (!StringUtil.isStrEmpty(pt.getCreaterUname())){
				org_name.setText(pt.getCreaterUname());
			}
			 // createTime must parse as a long or this throws. Calendar months are zero-based,
			 // hence +1, so a March 7 time shows as "3月7日".
			 Date date = TimeUtil.getDate(Long.parseLong(pt.getCreateTime()));
			 Calendar cld=Calendar.getInstance();
			 cld.setTime(date);
			 int year=cld.get(Calendar.YEAR); //获取年份
			 int month=cld.get(Calendar.MONTH)+1; //获取月份
			 int day=cld.get(Calendar.DAY_OF_MONTH); //获取日
			AppUtil.getInstance().getWeekDay("周", year, month, day);
			 TimeUtil.formatDateToStr(date, "HH:mm", java.util.Locale.US);
			 time.setText(month+"月"+day+"日");
			// The liked state is a string, and only the exact value "true" shows the liked icon.
			if("true".equals(pt.getLiked())){
				img_good.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_good_icon1));//已赞过的图标
			}else{
				img_good.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_good_icon));//未赞
			}
			//机构图标		
			if(!StringUtil.isStrEmpty(pt.getCreaterFaceImgBig())){
				// The avatar is rounded and resized to 128x128 with corner radius 10 here only
				// when the downloader hands back a bitmap right away.
				Bitmap bitmap=mImageDownLoader.downloadImage(pt.getCreaterFaceImgBig(),org_logo, false, true);
				if(bitmap!=null){
					org_logo.setImageBitmap(PhotoTools.toRoundCorner(PhotoTools.resizeBitmap(bitmap, 128, 128), 10));
				}
			}
			// 多图功能
			if (picList.size()>0){			
					for(int i=0;i<picList.size();i++){
						ImageView imageView = new ImageView(PluginTrendsPtAct.this);	
						int picSize = AppUtil.dip2px(80);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setBackgroundResource(R.drawable.ic_default);																					
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, picSize);
							lp.setMargins(5, 0, 0, 0);							
							imageView.setLayoutParams(lp);																						
						imageView.setMaxWidth(picSize);
						imageView.setMaxHeight(picSize);
						imageView.setMinimumWidth(picSize);
						imageView.setMinimumHeight(picSize);		
						final String urlString = picList.get(i);
						if (urlString != null) {
							mImageLoader.addTask(urlString, imageView);
							imgLayout.addView(imageView);
						}
						imageView.setTag(i);
						imageView.setOnClickListener(new OnClickListener() {// 添加一个监听事件
									@Override
									public void onClick(View v) {
										int pos = Integer.parseInt(v.getTag().toString());
										Intent intent = new Intent(PluginTrendsPtAct.this,
												PictureViewAct.class);
										intent.putExtra("weburl", picListBig.get(pos));
										intent.putStringArrayListExtra("urllist",picListBig);
										startActivity(intent);
									}
								});					
					}
			}
			// Zero replies hide the block, one to five show them all, and more than five show the
			// first five with a toggle. For example, with 8 replies, tapping "显示全部" rebuilds the
			// block with all 8 plus "收起", which restores the five.
			int commentNum = pt.getReplies().size();
			if(commentNum>0&&commentNum<=5){
				cmt_layout.setVisibility(View.VISIBLE);
				new PtCmtListView(cmt_layout, pt.getReplies(), pt.getCommId(),position,PluginTrendsPtAct.this);
			}else if(commentNum>5){
				cmt_layout.setVisibility(View.VISIBLE);
				// Holds the first five in its own list, so the collapse handler can rebuild the
				// same short view later.
				final ArrayList<ReplyMsgModel> first=new ArrayList<ReplyMsgModel>();
				first.addAll(pt.getReplies().subList(0, 5));
				new PtCmtListView(cmt_layout,first,pt.getCommId(),position,PluginTrendsPtAct.this);
				// Both toggle labels share this params object: right-aligned with a 10px right
				// margin.
				LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.rightMargin=10;
				params.gravity=Gravity.RIGHT;
				final TextView more=new TextView(PluginTrendsPtAct.this);
				more.setText("显示全部");
				more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				more.setTextColor(getResources().getColor(R.color.sky_blue));
				more.setLayoutParams(params);
				final TextView collapse=new TextView(PluginTrendsPtAct.this);
				collapse.setText("收起");
				collapse.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				collapse.setTextColor(getResources().getColor(R.color.sky_blue));
				collapse.setLayoutParams(params);
								
				cmt_layout.addView(more);
				more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cmt_layout.removeAllViews();
						new PtCmtListView(cmt_layout,pt.getReplies(),pt.getCommId(),position,PluginTrendsPtAct.this);
						cmt_layout.addView(collapse);
					}
				});
				collapse.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cmt_layout.removeAllViews();
						new PtCmtListView(cmt_layout,first,pt.getCommId(),position,PluginTrendsPtAct.this);
						cmt_layout.addView(more);
					}
				});
			}else{
				cmt_layout.setVisibility(View.GONE);
			}
			// The like strip and its divider are hidden for every row.
			good_layout.setVisibility(View.GONE);
			img_line.setVisibility(View.GONE);
			// The tag stores the row index, which the click handler reads back to look up the
			// comment in pluginDtList.
			org_logo.setTag(position);
			org_logo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag().toString());				
					// The full-size viewer opens only when both the big and small avatar URLs are
					// present; otherwise a toast says no avatar is set.
					if(!StringUtil.isStrEmpty(pluginDtList.get(pos).getCreaterFaceImgBig())&&!StringUtil.isStrEmpty(pluginDtList.get(pos).getCreaterFaceImg())){
						Intent intent = new Intent(PluginTrendsPtAct.this,PicSingleShowAct.class);
						intent.putExtra("weburl", pluginDtList.get(pos).getCreaterFaceImgBig());
						startActivity(intent);
					}else{
						Toast.makeText(PluginTrendsPtAct.this, "这个小伙伴没有设置头像哦^_^", Toast.LENGTH_SHORT).show();
					}
						
				}
			});
			org_name.setTag(position);
			org_name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag().toString());
					// Creator type "user" opens the user profile and "manager" opens the community
					// page. Other types do nothing, and a null type throws.
					if(pluginDtList.get(pos).getCreatorType().equals("user")){
						Intent it = new Intent(PluginTrendsPtAct.this, OtherMsgAct.class);
						it.putExtra("userId", pluginDtList.get(pos).getCreaterUid());
						it.putExtra("nickname",pluginDtList.get(pos).getCreaterUname());
						it.putExtra("headUrl", pluginDtList.get(pos).getCreaterFaceImgBig());
						it.putExtra("headThumbUrl", pluginDtList.get(pos).getCreaterFaceImg());
						startActivity(it);
					}else if(pluginDtList.get(pos).getCreatorType().equals("manager")){
						Intent it = new Intent(PluginTrendsPtAct.this,
								CommunityHomeAct.class);
						it.putExtra("creatorid", pluginDtList.get(pos).getCreaterUid());
						it.putExtra("name", pluginDtList.get(pos).getCreaterUname());
						startActivity(it);
					}
					
				}
			});
			
			cmt_img.setTag(position);
			cmt_img
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The target and currenPt are recorded before the popup opens, because
							// popItemsOnClick and the like/unlike results act on them.
							cId = pt.getCommId();
							userId = pt.getUserId();
							currenPt = pt;
							currentPos = position;
							Integer.parseInt(v.getTag().toString()); 
							
							// 弹出popupwindow
							popupWindow = new PtCmtPopWindow(PluginTrendsPtAct.this,
									popItemsOnClick,currenPt.getLiked());
							// 显示窗口
							popupWindow.showAsDropDown(v,-(int)(cmt_img.getWidth()*4.4f), -(int)(cmt_img.getHeight()*1.6f));
							System.out.println("PluginTrendsPtAct.MyAdapter.getView(...).new OnClickListener() {...}.onClick():img.width="+cmt_img.getWidth()+",img.height="+cmt_img.getHeight());
						}
					});
			// 举报
			img_inform.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the two-choice report dialog for this row's comment.
					setPopReport(pt);
				}
			});		
			
			// Builds a new popup on each long press, then places it bottom-centered with a y
			// offset of screen height minus the row's top y. With a 1920px screen and the row top
			// at 800, the offset is 1120, so the popup's bottom edge sits at y=800.
			layout_item_all.setOnLongClickListener(new OnLongClickListener() {			
				@Override
				public boolean onLongClick(View v) {
					//初始化popwindow
					initPopItemInform(pt);
					int[] a=new int[2];
					v.getLocationOnScreen(a);
					System.out.println("x="+a[0]+"   y="+a[1]);
					pop_item_inform.showAtLocation(lv_dongtai, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,mScreenHeight-a[1]);
					// The long press is reported as consumed.
					return true;
				}
			});
			
			layout_item_all.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Tapping a row makes its comment the reply target. The hint names the user's
					// managed community when there is one, otherwise the nickname, and stays
					// unchanged when the comment has no user.
					cId = pt.getCommId();
					userId = pt.getUserId();
					currentPos = position;
					showReply(false, cId, userId,currentPos);
					if(pt.getUser()!=null){
						if(pt.getUser().getManaged_community()!=null){
							et_content.setHint("回复@"+pt.getUser().getManaged_community().getName());
						}else{
							et_content.setHint("回复@"+pt.getUser().getNickName());
						}				
					}
				}
			});
			
			return view;
		}	
	}
	
	/**
	 * Downloads one URL on a new thread into Constants.CACHE_STORE_PATH + "cache/", naming the
	 * file after the last path segment plus ".cach"; for example ".../a/b.jpg" becomes
	 * "b.jpg.cach". On HTTP 200 or 201 it streams the body in 4096-byte chunks and posts SHOWIMG
	 * to refresh the list.
	 */
	private void downloadImage(final String mWebUrl,final ImageView imageView){
		new Thread(){
			@Override
			public void run() {
				super.run();
				// 保存文件路径
				filepath = Constants.CACHE_STORE_PATH + "cache/";
				// 文件名
				ImageName = mWebUrl.substring(mWebUrl.lastIndexOf("/") + 1,mWebUrl.length()) + ".cach";
				realpath = filepath + ImageName;
				File file = new File(filepath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File f=new File(realpath);
				// The empty file is created before any network access, so it exists even when the
				// download fails or the network is down.
				if(!f.exists()){
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}		
				}
				FileOutputStream out = null;
				InputStream in = null;
				HttpURLConnection conn = null;
				try {
					// Without network, nothing is fetched and only a log line is written.
					if(AppUtil.getInstance().getNetStatus()){
						URL u = new URL(mWebUrl);
						conn = (HttpURLConnection) u.openConnection();
						if (conn.getResponseCode() == 200|| conn.getResponseCode() == 201) {
							in = conn.getInputStream();
							out = new FileOutputStream(f);
							byte[] b = new byte[4096];
							int n;
							while ((n = in.read(b)) != -1) {
								out.write(b, 0, n);
							}		
							out.flush();
							out.close();
							in.close();
							conn.disconnect();
							handler.obtainMessage(SHOWIMG).sendToTarget();
						} else {
							Log.d("PluginTrendsPt", "Error-Code:"+conn.getResponseCode()+",msg="+ conn.getResponseMessage());
						}
					}else{
						Log.d("PluginTrendsPt", "loadImageFromUrl-error:Network is Not Avail");					
					}				
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (in != null) in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) conn.disconnect();
				}
			}
		}.start();
	}
	
	/**
	 * Shows small pictures in a grid. A tap starts a cache download of the small URL and opens
	 * PictureViewAct at the matching big picture.
	 */
	public class GridAdapter extends BaseAdapter{
		private List<String> picListSmall;
		private List<String> picListBig;
		public GridAdapter(ArrayList<String> list, ArrayList<String> pic) {
			this.picListSmall=list;
			this.picListBig=pic;
		}
		@Override
		public int getCount() {		
			return picListSmall==null?0:picListSmall.size();
			}

		@Override
		public Object getItem(int position) {
			return picListSmall.get(position);
			}

		@Override
		public long getItemId(int position) {
			return position;
			}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ImageView imageView=new ImageView(PluginTrendsPtAct.this);
			int w;
			// With screenWidth at 600, cells are 80dp square; at 500 or below they would be 60dp.
			if(screenWidth>500){
				w = AppUtil.getInstance().dip2px(80);
			}else{
				w = AppUtil.getInstance().dip2px(60);
			}
			imageView.setLayoutParams(new GridView.LayoutParams(w, w));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.bg_no_pic_community_icon);
			final String urlString = picListSmall.get(position);
			if (urlString != null) {
				mImageLoader.addTask(urlString, imageView);
			}
			imageView.setTag(position);
			imageView.setOnClickListener(new OnClickListener() {// 添加一个监听事件
						@Override
						public void onClick(View v) {
							int pos = Integer.parseInt(v.getTag().toString());
							downloadImage(urlString, imageView);
							Intent intent = new Intent(PluginTrendsPtAct.this,
								PictureViewAct.class);
							intent.putExtra("weburl", picListBig.get(pos));
							// The cast holds because the constructor accepts only ArrayList
							// values.
							intent.putStringArrayListExtra("urllist",(ArrayList<String>) picListBig);
							startActivity(intent);
						}
					});								
			return imageView;
		}
	}

	
	
	/**
	 * Item 0 ("举报") builds a report with the comment id, the creator's real name, nickname, phone
	 * and uid, the content, and each big picture URL numbered from 1. It sends this with the user
	 * token; item 1 only closes the dialog.
	 */
	private void setPopReport(final CommentModel pt){
		final CharSequence[] items = { "举报", "取消"};	
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							cnt_inform = "爆料(id:"+pt.getCommId()+")中发现不合法内容，请作处理 "
									+ "   作者:【真实姓名："+pt.getCreaterRealName()
									+ "昵称："+pt.getCreaterUname()
									+ " 手机号："+pt.getPhone()+"  用户ID:"+pt.getCreaterUid()
									+ "】   爆料内容：【"+ pt.getContent()+ "】   ";
							for (int i = 0; i < pt.getPicturesbig().size(); i++) {
								cnt_inform += "图片" + (i + 1) + ": "
										+ pt.getPicturesbig().get(i);
							}
							new BizSendMessage(PluginTrendsPtAct.this,INFORM, null).sendMsg(
									CurrentUserInfo.getUserInfo().getToken(),"12", cnt_inform);							
						}
					}	
				}).create();
		dlg.show();
	}

	/**
	 * Makes a new PopupWindow for each long press and records the screen height the caller uses
	 * for placement. Tapping its text sends the same report as setPopReport and closes the popup.
	 */
	private void initPopItemInform(final CommentModel pt){
		LayoutInflater inflater =
				(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.item_bazaar_pop_inform, null);

		TextView tv_inform=(TextView) contentView.findViewById(R.id.item_bazaar_pop_inform_text);

		pop_item_inform = new PopupWindow(contentView, 
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pop_item_inform.setFocusable(true);// 取得焦点
		pop_item_inform.setOutsideTouchable(true);//设置点击弹框之外的地方自动消失
		pop_item_inform.setBackgroundDrawable(new BitmapDrawable());//设置点击弹框之外的地方自动消失
		
		mScreenHeight=getScreenHeight();
	
		tv_inform.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cnt_inform = "爆料(id:"+pt.getCommId()+")中发现不合法内容，请作处理 "
						+ "   作者:【真实姓名："+pt.getCreaterRealName()
						+ "昵称："+pt.getCreaterUname()
						+ " 手机号："+pt.getPhone()+"  用户ID:"+pt.getCreaterUid()
						+ "】   爆料内容：【"+ pt.getContent()+ "】   ";
				for (int i = 0; i < pt.getPicturesbig().size(); i++) {
					cnt_inform += "图片" + (i + 1) + ": "
							+ pt.getPicturesbig().get(i);
				}
				new BizSendMessage(PluginTrendsPtAct.this,INFORM, null).sendMsg(
						CurrentUserInfo.getUserInfo().getToken(),"12", cnt_inform);
				pop_item_inform.dismiss();
			}
		});
	}
	
	
	/**
	 * Returns the default display's height in pixels.
	 */
	private int getScreenHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}
	

	// 为弹出窗口实现监听类
	OnClickListener popItemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			popupWindow.dismiss();
			switch (v.getId()) {
			case R.id.pop_layout_right:				
				showReply(false, cId, userId, currentPos);
				break;
			default:
				break;
			}
		}

	};
}
