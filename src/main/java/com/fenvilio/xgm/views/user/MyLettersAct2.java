/*
 * Shows the signed-in user's reply messages as a list and lets the user open one, delete one, or
 * clear them all. Each onResume builds a fresh main-thread handler and requests the bazaar
 * messages. bizSuccess forwards the returned list to that handler, which makes it commList,
 * appends dbCommList2 and attaches a new LettersAdapter. A row tap picks a detail screen from the
 * topic type, a long press opens a delete popup, and the top-bar icon asks before clearing
 * everything; all of these index into the shared commList.
 */
package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizLetterCommListModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.LetterCommunityModel;
import com.fenvilio.xgm.net.biz.BizLetterCommunity;
import com.fenvilio.xgm.net.biz.BizMsgLetterBazaars;
import com.fenvilio.xgm.net.biz.BizMsgNum;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.v2.BazaarMsgsAct;
import com.fenvilio.xgm.views.v2.InviteDetailAct2;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class MyLettersAct2 extends Activity implements BizResultReceiver,View.OnClickListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogButtonListener{
	private TextView tv_topbar;
	private ImageView topbar_back,topbar_next;
	private LinearLayout layout_loading;
	private ListView lv_comm;
	/**
	 * Request ids passed to the network helpers and echoed back in bizSuccess; BAZAAR_MSG is also
	 * reused as the handler message code for the loaded list.
	 */
	private static final int MSG_COUNT_BY_COMMUNITY=2,READ_MSG = 4,BAZAAR_MSG=5;
	/**
	 * Handler message codes for redrawing the list, for dropping the row at index, and for
	 * requesting the bazaar messages again.
	 */
	private static final int REFRESH_LIST = 3,REFRESH_MSG=100,REFRESH_BAZAAR_MSG=101;
	/**
	 * Public and static so it can be reached without an instance; each onResume replaces it, so
	 * messages go to the handler built by the latest resume.
	 */
	public static Handler handler;
	private LettersAdapter adapter;
	/**
	 * commList backs the adapter and is replaced on each load; dbCommList2 is appended after the
	 * server rows.
	 */
	private ArrayList<LetterCommunityModel> commList = new ArrayList<LetterCommunityModel>(),
			dbCommList = new ArrayList<LetterCommunityModel>(),
			dbCommList2 = new ArrayList<LetterCommunityModel>();
	private PopupWindow popWindow;
	private String cid;
	private ImageLoader mImageLoader;
	/**
	 * Position of the last tapped row, read by the REFRESH_MSG case to remove that row.
	 */
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myletters);
		mImageLoader = ImageLoader.getInstance(this);
		initview();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
		
		// Reverses dbCommList2 in place before the reload below appends it to the server rows.
		Collections.reverse(dbCommList2);
		// The handler must exist before the request is sent, because bizSuccess posts the result
		// to it.
		initHandler();
		getBazaarMsg();
	}
	private void initview() {
		topbar_back=(ImageView)findViewById(R.id.topbar_back_img);
		tv_topbar=(TextView)findViewById(R.id.topbar_title_txt);
		lv_comm=(ListView)findViewById(R.id.letters_listview);
		layout_loading=(LinearLayout)findViewById(R.id.letters_layout_loading);

		topbar_next=(ImageView)findViewById(R.id.topbar_next_img);
		// The top-bar right icon becomes the clear-all button, handled in onClick.
		topbar_next.setImageDrawable(getResources().getDrawable(R.drawable.message_icon_delete));
		topbar_next.setVisibility(View.VISIBLE);
		
		tv_topbar.setText("私信");
		topbar_back.setOnClickListener(this);
		topbar_next.setOnClickListener(this);
		lv_comm.setOnItemClickListener(this);
		lv_comm.setOnItemLongClickListener(this);
	}

	private void getLetterComm() {
		// The token identifies the signed-in user; bizSuccess receives the result under
		// MSG_COUNT_BY_COMMUNITY and posts it to the handler under the same code.
		new BizLetterCommunity(this, MSG_COUNT_BY_COMMUNITY, null ).getLetterComm(CurrentUserInfo.getUserInfo().getToken());
	}
	private void getBazaarMsg() {
		// The result arrives in bizSuccess under BAZAAR_MSG, or in bizFailed or connectError.
		new BizMsgLetterBazaars(this, BAZAAR_MSG, null).GetMsg(CurrentUserInfo.getUserInfo().getToken());
	}
	
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Built with the no-argument constructor, so it runs on the thread calling onResume, the
		// main thread, which lets the cases below update views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case BAZAAR_MSG:
					layout_loading.setVisibility(View.GONE);
					lv_comm.setVisibility(View.VISIBLE);
					// Replaces the previous rows with the freshly loaded list before the local
					// rows are appended.
					commList = (ArrayList<LetterCommunityModel>)msg.obj;
					if(dbCommList2!=null && dbCommList2.size()>0){
						commList.addAll(dbCommList2);
					}
					System.out.println("list.all.size="+commList.size()+";list.db.size="+dbCommList2.size());
					// A new adapter is attached on each load rather than notifying the previous
					// one.
					adapter = new LettersAdapter();
					lv_comm.setAdapter(adapter);
					break;
				case REFRESH_LIST:
					// Clearing the stored rows before notifying makes the redraw start from an
					// empty cache.
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					break;
				case REFRESH_MSG:
					// index is the position saved by the last onItemClick, so this drops the row
					// the user opened.
					commList.remove(index);
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					break;
				case REFRESH_BAZAAR_MSG:
					getBazaarMsg();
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
		case R.id.topbar_back_img:
			finish();
			break;
		case R.id.topbar_next_img:
			// The button id is passed as the tag; btnOkClicked ignores the tag and clears
			// everything on confirm.
			ViewerUtil.showDialog(this, "确定清空消息列表吗？", (DialogButtonListener) this,R.id.topbar_next_img);
			break;

		default:
			break;
		}
	}
	@Override
	public void bizStarted(int bizID) {
		
	}
	@Override
	public void bizSuccess(int bizID, BizModel model) {
		BizLetterCommListModel commListModel;
		switch (bizID) {
		case MSG_COUNT_BY_COMMUNITY:
			commListModel = (BizLetterCommListModel)model;
			// Passes the list to the main-thread handler instead of touching views here.
			handler.obtainMessage(MSG_COUNT_BY_COMMUNITY, commListModel.getLetterCommList()).sendToTarget();
			break;
		case BAZAAR_MSG:
			BizLetterCommListModel bazaarsMsgList = (BizLetterCommListModel)model;
			handler.obtainMessage(BAZAAR_MSG, bazaarsMsgList.getLetterCommList()).sendToTarget();
			break;
			default:
				break;
		}
	}
	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		// Only the spinner is hidden; commList and the current adapter stay as they were.
		layout_loading.setVisibility(View.GONE);
		Toast.makeText(this, error.getMsg(), Toast.LENGTH_SHORT).show();
	}
	@Override
	public void connectError(int bizID, ConnError error) {
		layout_loading.setVisibility(View.GONE);
		Toast.makeText(this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
	}
	
	class LettersAdapter extends BaseAdapter{
		/**
		 * Rows stored by position as getView builds them; the handler clears it before redraws.
		 */
		SparseArray<View> vArray;
		@Override
		public int getCount() {
			return commList.size();
		}

		@Override
		public Object getItem(int position) {
			return commList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			vArray = new SparseArray<View>();
			LetterCommunityModel comm = commList.get(position);
				View view =null;
				if(vArray.size()!=0){
					view = vArray.get(position);
				}if(view==null){
				// convertView is not reused; each call inflates a new row from bazaar_item_msg2.
				view = LayoutInflater.from(MyLettersAct2.this).inflate(R.layout.bazaar_item_msg2, null);
				TextView des = (TextView)view.findViewById(R.id.bazaar_item_msg_tv_des),
						replyUser = (TextView)view.findViewById(R.id.bazaar_item_msg_tv_nickname),
						replyMsg = (TextView)view.findViewById(R.id.bazaar_item_msg_tv_content),
						myMsg = (TextView)view.findViewById(R.id.bazaar_item_msg_tv_content_my),
						replyTime = (TextView)view.findViewById(R.id.bazaar_item_msg_tv_time);
				LinearLayout myMsgLayout = (LinearLayout)view.findViewById(R.id.bazaar_item_msg_layout_reply);
				ImageView img = (ImageView)view.findViewById(R.id.bazaar_item_msg_img);

				des.setText(comm.getTopic().getContent());
				// When the topic has at least one small image, the first image replaces the text
				// description; otherwise the text shows and the image is hidden.
				if(comm.getTopic().getImageSmall().size()>0){
					des.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);
					mImageLoader.addTask(comm.getTopic().getImageSmall().get(0), img);
				}else{
					des.setVisibility(View.VISIBLE);
					img.setVisibility(View.GONE);
				}
				replyUser.setText(comm.getNewReplyMsg().getUser().getNickName());
				replyMsg.setText(comm.getNewReplyMsg().getContent());
				
				// The quoted own comment is shown only when its content is non-empty.
				if (!StringUtil.isStrEmpty(comm.getMyComment().getContent())) {
					myMsg.setText("回复评论："+comm.getMyComment().getContent());
					myMsgLayout.setVisibility(View.VISIBLE);
				}else{
					myMsgLayout.setVisibility(View.GONE);
				}
				// create_time must be a numeric string; parseLong throws on anything else,
				// including null.
				Date date = TimeUtil.getDate(Long.parseLong(comm.getNewReplyMsg().getCreate_time()));
				Calendar cld = Calendar.getInstance();
				cld.setTime(date);
				// Calendar.MONTH counts from zero, hence the +1: a March reply has MONTH 2 and
				// shows as 3.
				int year = cld.get(Calendar.YEAR), month = cld.get(Calendar.MONTH) + 1, day = cld
						.get(Calendar.DATE);
				String weeks = AppUtil.getInstance().getWeekDay("周", year,
						month, day);
				String time = TimeUtil.formatDateToStr(date, "HH:mm",
						Locale.US);
				// The row shows month and day only, e.g. 3月14日.
				replyTime.setText(month+"月"+day+"日");
				
				
				vArray.put(position, view);
			}
				return view;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Saved so a later REFRESH_MSG removes this row.
		index = position;
		// Topic type id 5 opens InviteDetailAct2; every other type opens BazaarMsgsAct.
		if("5".equals(commList.get(position).getTopic().getBazaarType().getType_id())){
			Intent letter = new Intent(this,InviteDetailAct2.class);
			letter.putExtra("id", commList.get(position).getTopic().getId());
			// A nonzero question_id is passed on as is; with 0 the reply's own id is used instead,
			// e.g. question_id "0" and id "42" passes "42". parseInt throws on a non-numeric
			// value.
			if(Integer.parseInt(commList.get(position).getNewReplyMsg().getQuestion_id())!=0){
				letter.putExtra("question_id",commList.get(position).getNewReplyMsg().getQuestion_id());
			}else{
				letter.putExtra("question_id",commList.get(position).getNewReplyMsg().getId());
			}
			letter.putExtra("from", "MyLetter");
			startActivity(letter);
		}else{
			Intent letter = new Intent(this,BazaarMsgsAct.class);
			letter.putExtra("id", commList.get(position).getNewReplyMsg().getReply_id());
			letter.putExtra("topic_id",commList.get(position).getNewReplyMsg().getTopic_id());
			letter.putExtra("user_id", commList.get(position).getNewReplyMsg().getUser().getUserId());
			letter.putExtra("createUserId", commList.get(position).getTopic().getUser().getUserId());
			letter.putExtra("question_id",commList.get(position).getNewReplyMsg().getId());
			letter.putExtra("who", "user");
			letter.putExtra("from", "MyLetter");
			startActivity(letter);
			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The entry's id is captured now because the popup's delete handler runs later.
		cid = commList.get(position).getId();
		initPopWIndow(view,position,cid);
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}
	
	
	
	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		// Clears the stored entries as well as the in-memory list.
		DBManager.getInstance().delCommunities();
		commList.clear();
		// the adapter only exists once the list has been loaded
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {
	}



	private void initPopWIndow(final View v, final int position,final String cid) {
		RelativeLayout pv = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.popwindow_delete, null);
		popWindow = new PopupWindow(this);
		// A background drawable lets outside touches dismiss the popup, together with
		// setOutsideTouchable and setFocusable below.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setContentView(pv);
		TextView tvDel = (TextView) pv.findViewById(R.id.pop_del_tv);

		// The popup is a quarter of the display width wide.
		popWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 4);
		popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);

		// x is a quarter of the display width; y is the status bar height plus the row height
		// times position+1, e.g. status bar 50, row 120, position 2 gives 50 + 360 = 410.
		popWindow.showAtLocation(v, Gravity.TOP+Gravity.LEFT, getWindowManager().getDefaultDisplay().getWidth() / 4,
		        getStateBar()+(v.getHeight()* (position+1)));
        tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除操作
				popWindow.dismiss();
				DBManager.getInstance().delCommunity(cid);//数据库删除一条信息
				// position and cid come from the long press, so the local list, the database and
				// the server call all refer to the same entry.
				commList.remove(position);
				adapter.notifyDataSetChanged();
				// Reports the entry as read to the server; READ_MSG has no case in bizSuccess, so
				// only failures surface, through bizFailed or connectError.
				new BizMsgNum(MyLettersAct2.this, READ_MSG, null).readMsg(CurrentUserInfo.getUserInfo().getToken(), cid);
			}
		});
	
	}
	 
	
	private int getStateBar() {
	    Rect frame = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	    // The visible frame's top edge sits just below the status bar, so its y equals the bar
	    // height.
	    int statusBarHeight = frame.top;
	    System.out.println("---------------------->"+statusBarHeight);
	    return statusBarHeight;
	}
	
}
