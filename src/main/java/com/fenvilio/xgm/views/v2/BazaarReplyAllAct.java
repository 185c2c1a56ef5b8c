/*
 * Compose screen that sends one text either as a new message (type INVITE) or as a reply to all on
 * item id. The send button starts the request. On success, bizSuccess passes the created message
 * to the matching detail screen's static handler and closes. When the result carries an error
 * code, it shows the server's message in a tip dialog instead. A TextWatcher cuts the input back
 * when it goes past 1000 characters.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizBazaarMsgModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizBazaarsCreateMsg;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

public class BazaarReplyAllAct extends Activity implements View.OnClickListener, BizResultReceiver{
	/**
	 * Request code of the single send request, checked in bizSuccess.
	 */
	private final static int SEND = 10;
	private String id;
	private String user_id;
	/**
	 * "INVITE" sends through createMessage to user_id; any other value, including none, sends
	 * through replyAll.
	 */
	private String type;
	/**
	 * "MyLetter" sends the result to InviteDetailAct2 instead of InviteDetailAct.
	 */
	private String from;
	private TextView tv_cancel;
	private TextView tv_send;
	private EditText et_content;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_all);
		id=getIntent().getStringExtra("id");
		type=getIntent().getStringExtra("type");
		user_id=getIntent().getStringExtra("user_id");
		from=getIntent().getStringExtra("from");
		initview();
	}

	private void initview() {
		tv_cancel = (TextView)findViewById(R.id.reply_all_tv_cancel);
		tv_send = (TextView)findViewById(R.id.reply_all_tv_send);
		et_content = (EditText)findViewById(R.id.reply_all_et_content);

		tv_cancel.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		et_content.addTextChangedListener(mTextWatcher);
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
		case R.id.reply_all_tv_cancel:
			finish();
			break;
		case R.id.reply_all_tv_send:
			//点击发送
			content = et_content.getText().toString();
			content.trim();
			// Empty input sends nothing and leaves the screen open.
			if(!StringUtil.isStrEmpty(content)){
				if("INVITE".equals(type)){
					new BizBazaarsCreateMsg(this, SEND, null).createMessage(id,user_id,content,CurrentUserInfo.getUserInfo().getToken());
				}else{
					new BizBazaarsCreateMsg(this, SEND, null).replyAll(id,content,CurrentUserInfo.getUserInfo().getToken());
				}
				
			}
			break;	
		default:
			break;
		}
	}

	@Override
	public void bizStarted(int requestCode) {
	}

	@Override
	public void bizSuccess(int requestCode, BizModel result) {
		switch (requestCode) {
		case SEND:
			BizBazaarMsgModel msgModel = (BizBazaarMsgModel)result;
			if(StringUtil.isStrEmpty(msgModel.getErrorCode())){
				if("INVITE".equals(type)){
					if("MyLetter".equals(from)){
						// Code 101 carries the created message to the invite detail screen:
						// InviteDetailAct2 when opened from MyLetter, otherwise InviteDetailAct if
						// its handler is set.
						InviteDetailAct2.handler.obtainMessage(101,msgModel.getMsgModel()).sendToTarget();
					}else if(InviteDetailAct.handler!=null)
					    InviteDetailAct.handler.obtainMessage(101,msgModel.getMsgModel()).sendToTarget();
				}else if(BazaarDetailAct.handler!=null){
					// Opened from My posts, no detail screen may have run yet.
					BazaarDetailAct.handler.obtainMessage(101,msgModel.getMsgModel()).sendToTarget();
				}
				// The screen closes only on success; with an error code it stays open and the
				// typed text is kept.
				finish();
			}else{
				ViewerUtil.showTipDialog(this, msgModel.getMsg(), false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request and connection failures are not handled here, so the screen stays open with the text
	 * in place.
	 */
	@Override
	public void bizFailed(int requestCode, BizHSCErrorModel error) {
	}

	@Override
	public void connectError(int requestCode, ConnError error) {
	}
	
	/**
	 * temp holds the latest text from onTextChanged, and afterTextChanged checks it against the
	 * 1000-character limit.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private int num;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			temp = s;	
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_content.getSelectionStart();
			editEnd = et_content.getSelectionEnd();
			// num is negative once over the limit; for example, 1003 characters give -3.
			num = 1000-temp.length();

			if (temp.length() > 1000) {
				Toast.makeText(BazaarReplyAllAct.this, 
						"你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
				// Drops as many characters before the selection start as exceed the limit, through
				// the selection end. For example, typing a 1001st character at the end puts the
				// cursor at 1001, and delete(1000, 1001) leaves 1000 characters.
				s.delete(editStart+num, editEnd);
				// Setting the text runs this watcher again, now within the limit, and the cursor
				// is then put at the end of temp.
				et_content.setText(s);
				et_content.setSelection(temp.length());
			}
		}
	};
}
