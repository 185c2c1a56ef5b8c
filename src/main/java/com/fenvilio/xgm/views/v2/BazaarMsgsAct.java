/*
 * Shows a bazaar message thread and lets the user send new messages into it. onCreate reads the
 * intent extras, builds the views and the Handler, then starts one request chosen by the "from"
 * extra. Each request carries a request code, and bizSuccess passes its result to the Handler
 * under the same code, where msgList is filled and the adapter is set. When scrolling stops at the
 * top, a LOADMORE request fetches the next page, and loadmoreFlag holds off further page requests
 * while one is pending. Pressing Enter sends the typed text through createMessage, and a touch
 * outside the EditText hides the keyboard.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.models.biz.BizBazaarMsgListModel;
import com.fenvilio.xgm.models.biz.BizBazaarMsgModel;
import com.fenvilio.xgm.models.biz.BizBazaarMyMsgListModel;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizBazaarsCreateMsg;
import com.fenvilio.xgm.net.biz.BizBazaarsMsg;
import com.fenvilio.xgm.net.biz.BizBazaarsMyMsg;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.MyLettersAct2;
import com.fenvilio.xgm.views.user.UserHomeAct;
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

public class BazaarMsgsAct extends Activity implements View.OnClickListener, BizResultReceiver {
	/**
	 * Each code tags a network request and is reused as the Handler message code for its result,
	 * so the value given to a Biz constructor decides which branch of bizSuccess and handleMessage
	 * runs; LOADMORE is applied directly in bizSuccess.
	 */
	private final static int SEND_MSG = 100;
	private final static int GET_MSG = 101;
	private final static int GET_REPLY = 102;
	private final static int LOADMORE = 103;
	private final static int REFRESH = 104;
	private final static int GET_MY_MSG = 105;

	private ImageView topbar_back;
	private TextView tv_topbar;
	private String topic;
	private EditText et_content;
	private String content;
	private ListView listView;
	private BazaarMsgAdapter adapter;
	private String id;
	private String topic_id;
	private String who;
	private String user_id;
	private String createUserId;
	/**
	 * 1-based page of the paged requests, sent as text together with per_page; for example the
	 * second page goes out as "2" and "10".
	 */
	private int page_id = 1;
	private String per_page = "10";
	private ArrayList<BazaarMsgModel> msgList = new ArrayList<BazaarMsgModel>();
	private Handler handler;
	/**
	 * 1 while a LOADMORE request is pending and 0 otherwise; it is cleared in bizSuccess,
	 * bizFailed and connectError.
	 */
	private int loadmoreFlag = 0;
	/**
	 * Message passed in by the caller; when present it is kept at index 0 of msgList as the
	 * heading of the thread.
	 */
	private BazaarMsgModel msgModel;
	private ImageLoader mImageLoader;
	private String from;
	private String question_id;
	private int showTime = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bazaar_msg);
		AppGlobalInfo.instance().openKeyboard();
		mImageLoader = ImageLoader.getInstance(this);
		id = getIntent().getStringExtra("id");
		topic_id = getIntent().getStringExtra("topic_id");
		topic = getIntent().getStringExtra("topic");
		who = getIntent().getStringExtra("who");
		user_id = getIntent().getStringExtra("user_id");
		createUserId = getIntent().getStringExtra("createUserId");
		msgModel = (BazaarMsgModel) getIntent().getSerializableExtra("msgModel");
		from = getIntent().getStringExtra("from");
		question_id = getIntent().getStringExtra("question_id");
		// The views and handler are set up before the first request is started, so a result posted
		// to handler finds both ready.
		initview();
		initHandler();
		// From BazaarDetailAct, a reply thread is loaded when an id is given and the topic's
		// messages otherwise; from MyLetter, the user's own question is loaded through GET_MY_MSG;
		// any other value starts no request.
		if ("BazaarDetailAct".equals(from)) {
			if (!StringUtil.isStrEmpty(id)) {
				getReply();
			} else {
				getMsg();
			}
		} else if ("MyLetter".equals(from)) {
			BizBazaarsMyMsg bizBazaarsMyMsg = new BizBazaarsMyMsg(this, GET_MY_MSG, null);
			bizBazaarsMyMsg.getMyMsg(topic_id, question_id, CurrentUserInfo.getUserInfo().getToken(), page_id + "",
					per_page);
		}

	}

	private void initview() {
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		tv_topbar = (TextView) findViewById(R.id.topbar_title_txt);
		et_content = (EditText) findViewById(R.id.bazaarmsg_et_input);
		listView = (ListView) findViewById(R.id.bazaarmsg_listview);
		tv_topbar.setText(topic);
		topbar_back.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {

				case SCROLL_STATE_IDLE:
					// reached the top of the list: load the next (older) page
					if (listView.getFirstVisiblePosition() == 0 && loadmoreFlag == 0) {
						// The page is advanced before the request goes out and is stepped back in
						// bizFailed or connectError.
						page_id++;

						// who picks the same endpoint as the first load: "user" pages a reply
						// thread by id, "topic" pages the topic's messages.
						if ("user".equals(who)) {
							new BizBazaarsMsg(BazaarMsgsAct.this, LOADMORE, null).getReply(topic_id, id,
								CurrentUserInfo.getUserInfo().getToken(), page_id + "", per_page);
						} else if ("topic".equals(who)) {
							new BizBazaarsMsg(BazaarMsgsAct.this, LOADMORE, null).GetMsg(topic_id,
								CurrentUserInfo.getUserInfo().getToken(), page_id + "", per_page);
						}
						// Set once the request is started, so further idle events at the top fetch
						// nothing until a result clears it.
						loadmoreFlag = 1;
					}
					break;

				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void getReply() {
		new BizBazaarsMsg(BazaarMsgsAct.this, GET_REPLY, null).getReply(topic_id, id,
				CurrentUserInfo.getUserInfo().getToken(), page_id + "", per_page);
	}

	private void getMsg() {
		new BizBazaarsMsg(BazaarMsgsAct.this, GET_MSG, null).GetMsg(topic_id,
				CurrentUserInfo.getUserInfo().getToken(), page_id + "", per_page);
	}

	/**
	 * Sends the EditText text as a new topic message when no id is set, or as a reply in thread id
	 * otherwise; empty text sends nothing, and the result returns through SEND_MSG.
	 */
	private void createMessage() {
		if (StringUtil.isStrEmpty(id)) {
			content = et_content.getText().toString();
			if (!StringUtil.isStrEmpty(content)) {
				new BizBazaarsCreateMsg(this, SEND_MSG, null).createMessage(topic_id, createUserId, content,
						CurrentUserInfo.getUserInfo().getToken());
			}
		} else {
			content = et_content.getText().toString();
			if (!StringUtil.isStrEmpty(content)) {
				// The reply goes to the other party: when the current user created the topic it is
				// addressed to user_id, otherwise to createUserId.
				if (CurrentUserInfo.getUserInfo().getUserId().equals(createUserId)) {
					new BizBazaarsCreateMsg(this, SEND_MSG, null).reply(topic_id, id, user_id, content,
							CurrentUserInfo.getUserInfo().getToken());
				} else
					new BizBazaarsCreateMsg(this, SEND_MSG, null).reply(topic_id, id, createUserId, content,
							CurrentUserInfo.getUserInfo().getToken());
			}
		}
	}

	private void initHandler() {
		// Runs on the looper of the thread that built it and applies request results to msgList
		// and the ListView; bizSuccess posts here with the request code as what.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SEND_MSG: {
					BazaarMsgModel msgModel = (BazaarMsgModel) msg.obj;
					et_content.setText("");
					// A sent message is appended at the end, the newest position, and the adapter
					// is created if no list has been loaded yet.
					msgList.add(msgModel);
					if (adapter == null) {
						adapter = new BazaarMsgAdapter();
						listView.setAdapter(adapter);
					}
					// Selecting past the last index scrolls the list to its bottom so the new
					// message is visible.
					listView.setSelection(msgList.size());
					adapter.notifyDataSetChanged();
					if ("BazaarDetailAct".equals(from)) {
						// When opened from BazaarDetailAct, that screen's static handler gets code
						// 104 after each sent message.
						BazaarDetailAct.handler.obtainMessage(104).sendToTarget();
					}
					break;
				}
				case GET_MSG:
					BizBazaarMsgListModel msgListModel1 = (BizBazaarMsgListModel) msg.obj;

					// The page is appended and the whole list reversed, so the last entry fetched
					// shows first; msgModel, if given, is then placed above it at index 0.
					msgList.addAll(msgListModel1.getBazaarMsgList());

					Collections.reverse(msgList);// 数组逆序
					if (msgModel != null)
						msgList.add(0, msgModel);

					// A fresh adapter is set instead of notifying the old one, and the selection
					// moves to the end to show the latest entry.
					adapter = new BazaarMsgAdapter();
					listView.setAdapter(adapter);
					listView.setSelection(msgList.size());
					System.out.println("list size:  " + msgList.size());
					break;
				case GET_REPLY:
					BizBazaarMsgListModel msgListModel = (BizBazaarMsgListModel) msg.obj;

					msgList.addAll(msgListModel.getBazaarMsgList());

					Collections.reverse(msgList);// 数组逆序
					if (msgModel != null)
						msgList.add(0, msgModel);

					adapter = new BazaarMsgAdapter();
					listView.setAdapter(adapter);
					listView.setSelection(msgList.size());
					System.out.println("list size:  " + msgList.size());
					if ("BazaarDetailAct".equals(from)) {
						BazaarDetailAct.handler.obtainMessage(104).sendToTarget();
					}
					break;
				case GET_MY_MSG:
					// Only the single question object is added here; unlike GET_MSG and GET_REPLY,
					// nothing is reversed and msgModel is not prepended.
					msgList.add((BazaarMsgModel) msg.obj);
					adapter = new BazaarMsgAdapter();
					listView.setAdapter(adapter);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		LDebug.o(this, "onPause()");
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			if ("MyLetter".equals(from)) {
				UserHomeAct.handler.sendEmptyMessage(201);
				MyLettersAct2.handler.sendEmptyMessage(100);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads msgList directly, so every change to the list must be followed by notifyDataSetChanged
	 * or a new adapter.
	 */
	class BazaarMsgAdapter extends BaseAdapter {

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
			System.out.println("getview msgList size:  " + msgList.size());
			final BazaarMsgModel replyMsgModel = msgList.get(position);
			View view = null;
			// Messages from other users use the left layout and the current user's own use the
			// right layout; a new row is inflated on each call rather than reusing convertView.
			if (!CurrentUserInfo.getUserInfo().getUserId().equals(replyMsgModel.getUser().getUserId())) {
				view = LayoutInflater.from(BazaarMsgsAct.this).inflate(R.layout.item_bazaar_msg_left, null);
			} else {
				view = LayoutInflater.from(BazaarMsgsAct.this).inflate(R.layout.item_bazaar_msg_right, null);
			}
			TextView time = (TextView) view.findViewById(R.id.item_bazaar_msg_tv_time);
			TextView content = (TextView) view.findViewById(R.id.item_bazaar_msg_tv_content);
			RoundImageView img_head = (RoundImageView) view.findViewById(R.id.item_bazaar_msg_img_head);

			content.setText(replyMsgModel.getContent());
			// create_time is parsed as a long and turned into a Date; Calendar.MONTH counts from
			// 0, so March gives 2 + 1 = 3, and the label reads month-day, weekday, then HH:mm, as
			// in "3-5 <weekday>  14:07".
			Date date = TimeUtil.getDate(Long.parseLong(replyMsgModel.getCreate_time()));
			Calendar cld = Calendar.getInstance();
			cld.setTime(date);
			int year = cld.get(Calendar.YEAR);
			int month = cld.get(Calendar.MONTH) + 1;
			int day = cld.get(Calendar.DATE);
			String weeks = AppUtil.getInstance().getWeekDay("周", year, month, day);
			String times = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
			time.setText(month + "-" + day + " " + weeks + "  " + times);

			// The avatar is queued on the ImageLoader only when the message has a user.
			if (replyMsgModel.getUser() != null) {
				mImageLoader.addTask(replyMsgModel.getUser().getIconThum(), img_head);
			}

			return view;
		}
	}

	@Override
	public void bizStarted(int requestCode) {

	}

	@Override
	public void bizSuccess(int requestCode, BizModel result) {
		switch (requestCode) {
		case SEND_MSG:
			BizBazaarMsgModel msgModel = (BizBazaarMsgModel) result;
			handler.obtainMessage(SEND_MSG, msgModel.getMsgModel()).sendToTarget();
			break;
		case GET_MSG:
			BizBazaarMsgListModel bazaarMsgListModel1 = (BizBazaarMsgListModel) result;
			if (StringUtil.isStrEmpty(bazaarMsgListModel1.getErrorCode())) {
				handler.obtainMessage(GET_MSG, bazaarMsgListModel1).sendToTarget();
			}
			break;
		case GET_REPLY:
			BizBazaarMsgListModel bazaarMsgListModel = (BizBazaarMsgListModel) result;
			if (StringUtil.isStrEmpty(bazaarMsgListModel.getErrorCode())) {
				handler.obtainMessage(GET_REPLY, bazaarMsgListModel).sendToTarget();
			}
			break;
		case LOADMORE:
			BizBazaarMsgListModel msgListModel = (BizBazaarMsgListModel) result;
			if (StringUtil.isStrEmpty(msgListModel.getErrorCode())) {
				// Only getBazaarMsgList is reversed and put in front, below the heading msgModel
				// if present, so older messages sit above the ones already shown.
				if (msgListModel.getBazaarMsgList().size() > 0 || msgListModel.getBazaarReplyList().size() > 0) {
					// The page is copied before reversing so the model's own list keeps its order.
					ArrayList<BazaarMsgModel> older = new ArrayList<BazaarMsgModel>(msgListModel.getBazaarMsgList());
					Collections.reverse(older);
					// Inserts at 1 when msgModel heads the list, else at 0; with a heading and 10
					// messages shown, a page of 10 fills positions 1 to 10 and the earlier ones
					// move to 11 to 20.
					msgList.addAll(this.msgModel != null && !msgList.isEmpty() && msgList.get(0) == this.msgModel ? 1 : 0, older);
					adapter.notifyDataSetChanged();
				}
				// The flag is cleared even for an empty page, and page_id stays advanced, so the
				// next scroll to the top asks for the page after this one.
				loadmoreFlag = 0;

			} else
				loadmoreFlag = 0;
			break;

		case GET_MY_MSG:
			BizBazaarMyMsgListModel bazaarMsgListModel2 = (BizBazaarMyMsgListModel) result;
			if (StringUtil.isStrEmpty(bazaarMsgListModel2.getErrorCode())) {
				handler.obtainMessage(GET_MY_MSG, bazaarMsgListModel2.getQuestion()).sendToTarget();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int requestCode, BizHSCErrorModel error) {
		// Only a LOADMORE failure is undone: page_id steps back, for example from 3 to 2, so the
		// next scroll to the top asks for the same page again.
		if (requestCode == LOADMORE) {
			page_id--;
			loadmoreFlag = 0;
		}
	}

	@Override
	public void connectError(int requestCode, ConnError error) {
		// A connection error on LOADMORE is undone the same way as a failed request.
		if (requestCode == LOADMORE) {
			page_id--;
			loadmoreFlag = 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back from MyLetter, the static handlers of UserHomeAct (201) and MyLettersAct2 (100)
		// are signalled, as with the top bar back button, before the default handling closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("MyLetter".equals(from)) {
				UserHomeAct.handler.sendEmptyMessage(201);
				MyLettersAct2.handler.sendEmptyMessage(100);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// An Enter key event is always consumed, so it never reaches the EditText; sending happens
		// only while the input method is active.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				// 点击发送
				content = et_content.getText().toString();
				if ("MyLetter".equals(from)) {
					// Nothing is sent until the thread has loaded, since the reply id comes from index 0.
					if (msgList.isEmpty()) {
						return true;
					}
					// From MyLetter the thread id is taken from the first list entry, the question
					// loaded by GET_MY_MSG.
					id = msgList.get(0).getId();
				}
				createMessage();
				et_content.setText("");
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * On a press, hides the keyboard when the focused view is an EditText and the touch lands
	 * outside it, then dispatches normally; other actions go to the window first and fall back to
	 * onTouchEvent.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only for an EditText whose bounds in the window don't contain the touch; the
	 * comparisons are strict, so edges count as outside: for an EditText at left 0 and 300 wide, x
	 * = 150 keeps the keyboard and x = 300 hides it.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
