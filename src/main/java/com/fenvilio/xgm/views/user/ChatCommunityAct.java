/*
 * Private-message screen between the current user and one community, whose id arrives in the
 * commId extra. onCreate records the community in the local database, requests the message history
 * and marks the messages read. The history reply is merged into DBManager's store, and the list is
 * rebuilt from what the database holds for cid. A sent message is stored and appended once the
 * server confirms it, and the handler then clears the input. Depending on the from and className
 * extras, leaving by the back key or a read-receipt reply posts refresh messages to UserHomeAct
 * and MyLettersAct so their lists and unread counts update.
 */
package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizCommunityMsgListModel;
import com.fenvilio.xgm.models.biz.BizMessageModel;
import com.fenvilio.xgm.models.data.CommunityMessageModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.LetterCommunityModel;
import com.fenvilio.xgm.net.biz.BizGetCommunityMessage;
import com.fenvilio.xgm.net.biz.BizMsgNum;
import com.fenvilio.xgm.net.biz.BizSendMessage;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The lint warning about the anonymous Handler in initHandler holding a reference to this activity
 * is suppressed.
 */
@SuppressLint("HandlerLeak")
public class ChatCommunityAct extends Activity implements BizResultReceiver,
		OnClickListener {

	private Handler handler;
	private EditText et_content;
	private Button bt_send;
	private String content, cid; // 消息内容，社团id
	private TextView tv_topbar;
	private ImageView topbar_back;
	private LetterCommunityModel currentComm;
	private ImageView topbar_next_img;
	private String communityName, communityLogo;
	private ListView chatListView;

	private List<CommunityMessageModel> fromNetList = new ArrayList<CommunityMessageModel>();
	private List<CommunityMessageModel> fromDbList = new ArrayList<CommunityMessageModel>();
	/**
	 * Rows shown by MyAdapter: replaced from the database on the history reply, appended to on
	 * each confirmed send and emptied by the clear button.
	 */
	private List<CommunityMessageModel> resultList = new ArrayList<CommunityMessageModel>();
	private MyAdapter adapter;
	private String from; // 发私信的界面
	/**
	 * Compared with "MyLetterAct" in refreshCommList, separately from from, which is compared with
	 * "MyLetter".
	 */
	private String className;

	/**
	 * These also serve as biz ids so the callbacks can tell replies apart, and SEND_MSG and
	 * READ_MSG double as handler codes.
	 */
	private static final int SEND_MSG = 1, READ_MSG = 2, GET_ALL = 3;// 发送消息，读完消息，
																		// 获取消息留痕
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatcommunity);
		currentComm = (LetterCommunityModel) getIntent().getSerializableExtra(
				"community");
		from = getIntent().getStringExtra("from");
		cid = getIntent().getStringExtra("commId");
		communityName = getIntent().getStringExtra("name");
		communityLogo = getIntent().getStringExtra("logo");
		className = getIntent().getStringExtra("className");
		// Recorded before any request, so the community is stored even if the history fetch fails.
		DBManager.getInstance().addCommunity(cid,// 添加进留痕数据库
				communityLogo, communityName);
		initView();
		initHandler();
		// The history fetch and the read receipt are sent back to back, and their replies arrive
		// separately through bizSuccess.
		getCommunityMsg();
		readedMsg();
	}

	private void getCommunityMsg() {

		BizGetCommunityMessage biz = new BizGetCommunityMessage(this, GET_ALL,
				null);
		biz.getCommunityMsg(CurrentUserInfo.getUserInfo().getToken(), cid);
	}

	/*
	 * 返回键：通知相关界面刷新后关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("MyLetter".equals(from)) {
				// Code 201 is sent only when the screen was opened with from set to "MyLetter";
				// UserHomeAct decides what it means.
				UserHomeAct.handler.sendEmptyMessage(201);
			}

			finish();
			refreshCommList();
			// Returns false after finishing instead of passing the key to super.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void refreshCommList() {
		// 来自我的私信时，刷新私信列表
		if ("MyLetterAct".equals(className)) {
			MyLettersAct.handler.sendEmptyMessage(3);
			UserHomeAct.myHandler.sendEmptyMessage(0);// 刷新用户中心未读消息数量
		}
	}

	private void initView() {
		et_content = (EditText) findViewById(R.id.chatcommunity_et_content);
		bt_send = (Button) findViewById(R.id.chatcommunity_bt_send);
		tv_topbar = (TextView) findViewById(R.id.topbar_back_txt);
		topbar_back = (ImageView) findViewById(R.id.topbar_back_img);
		topbar_next_img = (ImageView) findViewById(R.id.topbar_next_img);
		topbar_next_img.setImageDrawable(getResources().getDrawable(
				R.drawable.message_icon_delete));
		topbar_next_img.setVisibility(View.VISIBLE);
		tv_topbar.setText("私信  " + communityName);
		tv_topbar.setSingleLine(true);
		tv_topbar.setEllipsize(TextUtils.TruncateAt.END);

		topbar_next_img.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		topbar_back.setOnClickListener(this);
		chatListView = (ListView) findViewById(R.id.chatcommunity_listview);
	}

	private void sendMsg() {
		BizSendMessage biz = new BizSendMessage(this, SEND_MSG, null);
		biz.sendMsg(CurrentUserInfo.getUserInfo().getToken(), cid, content);
	}

	private void readedMsg() {
		BizMsgNum biz = new BizMsgNum(this, READ_MSG, null);
		biz.readMsg(CurrentUserInfo.getUserInfo().getToken(), cid);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SEND_MSG:
					et_content.setText("");
					break;
				case READ_MSG:
					refreshCommList();
					break;
				}
			}
		};

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.chatcommunity_bt_send:
			// Only an empty field is skipped; text made only of spaces still counts, since "  "
			// has length 2.
			content = et_content.getText().toString() + "";
			if (content.length() > 0) {
				sendMsg();
			}
			break;
		case R.id.topbar_back_img:
			if ("MyLetter".equals(from)) {
				UserHomeAct.handler.sendEmptyMessage(201);
			}
			finish();
			break;
		case R.id.topbar_next_img:// 清空留痕数据库
			// Deletes the stored messages for cid. The on-screen list is emptied even when
			// delCommMsg returns false; only the toast depends on the result.
			boolean flag = DBManager.getInstance().delCommMsg(cid);
			if (flag) {
				Toast.makeText(ChatCommunityAct.this, "已清空该社团消息",
						Toast.LENGTH_SHORT).show();
			}
			resultList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void bizStarted(int bizID) {

		switch (bizID) {
		case GET_ALL:
			pd = ViewerUtil.getProgressDialog(this, "Loading...");
			pd.show();
			break;
		}
	}

	@Override
	public void bizSuccess(int bizID, BizModel result) {

		switch (bizID) {
		case SEND_MSG:
			BizMessageModel msgModel = (BizMessageModel) result;
			DBManager.getInstance().addCommMsg(msgModel.getCurrentMsg());
			resultList.add(msgModel.getCurrentMsg());
			// A send can succeed before the history reply has set an adapter, so one is created
			// here if needed.
			if (adapter == null) {
				adapter = new MyAdapter();
				chatListView.setAdapter(adapter);
			}

			adapter.notifyDataSetChanged();
			chatListView.setSelection(resultList.size() - 1);// 滑动到底部
			// The input is cleared only after the server confirms the send, so a failed send
			// leaves the typed text in place.
			handler.sendEmptyMessage(SEND_MSG);
			break;
		case READ_MSG:
			// Goes through the handler to refreshCommList, so the letter list and unread count
			// update once the server marks cid as read.
			handler.sendEmptyMessage(READ_MSG);
			break;
		case GET_ALL:
			pd.dismiss();
			BizCommunityMsgListModel msgListModel = (BizCommunityMsgListModel) result;
			// An empty server list skips the insert, but the list is still reloaded from the
			// database below.
			if (msgListModel.getCommArrayList().size() > 0) {
				DBManager.getInstance().addCommMsgs(
						msgListModel.getCommArrayList());
			}
			// The screen shows what the database holds after the server list is merged in, so
			// messages kept locally for cid appear too. These rows replace whatever resultList
			// held.
			resultList.clear();
			resultList.addAll(DBManager.getInstance().loadCommMsgs(cid));

			adapter = new MyAdapter();
			chatListView.setAdapter(adapter);
			chatListView.setSelection(resultList.size() - 1);// 刷新到底部
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel bizErrorModel) {
		pd.dismiss();
		ViewerUtil.showTipDialog(this, bizErrorModel.getStatusCode()
				+ bizErrorModel.getMsg(), false);
	}

	@Override
	public void connectError(int bizID, ConnError error) {
		pd.dismiss();
		Toast.makeText(this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Both branches return resultList.size().
			return resultList.size() == 0 ? 0 : resultList.size();
		}

		@Override
		public Object getItem(int position) {
			return resultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CommunityMessageModel msg = resultList.get(position);
			// The direction picks the bubble: FROM_COMMUNITY inflates the left layout and
			// FROM_USER the right one; any other value keeps the convertView that was passed in.
			if ("FROM_COMMUNITY".equals(msg.getDirection())) {
				convertView = LayoutInflater.from(ChatCommunityAct.this)
						.inflate(R.layout.item_chat_message_left, null);
			} else if ("FROM_USER".equals(msg.getDirection())) {
				convertView = LayoutInflater.from(ChatCommunityAct.this)
						.inflate(R.layout.item_chat_message_right, null);
			}

			TextView time = (TextView) convertView
					.findViewById(R.id.item_chat_message_tv_time);
			TextView content = (TextView) convertView
					.findViewById(R.id.item_chat_message_tv_content);

			content.setText(msg.getContent());
			// create_time is parsed as a long and turned into a Date. For example, 5 March at
			// 09:07 shows as 3-5, then getWeekDay's weekday text, then 09:07.
			Date date = TimeUtil.getDate(Long.valueOf(Long.parseLong(msg.getCreate_time())));
			Calendar cld = Calendar.getInstance();
			cld.setTime(date);
			int year = cld.get(Calendar.YEAR);
			int month = cld.get(Calendar.MONTH) + 1;
			int day = cld.get(Calendar.DAY_OF_MONTH);
			String weeks = AppUtil.getInstance().getWeekDay("周", year, month, day);
			String times = TimeUtil.formatDateToStr(date,
					"HH:mm", Locale.US);
			time.setText(month + "-" + day + " " + weeks + "  " + times);

			return convertView;
		}

	}
}
