/*
 * Signs in to the e-ticket check system with a password and, when the server grants the right,
 * opens the QR scanner. onClick reads the password field and rejects an empty one with a toast.
 * ticketLogin sends the password with the current user's token, and the reply comes back through
 * the BizResultReceiver callbacks under LOGIN. If right is "true", CaptureActivity starts with the
 * right, the password and "ticketLogin" as from.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizTicketLoginModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizTicketLogin;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;

/** 电子票登录 */
public class TicketLoginAct extends Activity implements BizResultReceiver,
		View.OnClickListener {
	private static final int LOGIN = 1;
	private Button bt_login;
	private TextView tv_topbar;
	private ImageView topbar_back;
	private EditText et_pwd;
	/**
	 * Set by onClick before the request and reused in bizSuccess to pass the password on to the
	 * scanner.
	 */
	private String pwd;
	private String right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_login);
		initview();
	}

	private void initview() {
		tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		bt_login = (Button) findViewById(R.id.ticketlogin_bt_login);
		et_pwd = (EditText) findViewById(R.id.ticketlogin_et_pwd);

		tv_topbar.setText("电子票管理系统");
		topbar_back.setOnClickListener(this);
		bt_login.setOnClickListener(this);

	}

	private void ticketLogin() {
		// Without a token no request is sent, and no message is shown, so the button then appears
		// to do nothing.
		if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
			new BizTicketLogin(this, LOGIN, null).ticketLogin(pwd, CurrentUserInfo.getUserInfo()
					.getToken());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.ticketlogin_bt_login:

			// Concatenating with "" turns the field's text into a String before the emptiness
			// check.
			pwd = "" + et_pwd.getText();
			if (StringUtil.isStrEmpty(pwd)) {
				Toast.makeText(this, "请输入登录密码", Toast.LENGTH_SHORT).show();
			} else {
				ticketLogin();
			}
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
		switch (bizID) {
		case LOGIN:
			BizTicketLoginModel ticketLoginModel = (BizTicketLoginModel) model;
			right = ticketLoginModel.getRight();
			// Only the exact string "true" grants access; any other value, including null, gets
			// the invalid-password toast.
			if ("true".equals(right)) {
				Intent intent = new Intent(TicketLoginAct.this,
						CaptureActivity.class);
				intent.putExtra("right", right);
				intent.putExtra("from", "ticketLogin");
				intent.putExtra("pwd", pwd);
				// This activity stays open beneath the scanner, so backing out of the scanner
				// returns here.
				startActivity(intent);
			} else {
				Toast.makeText(this, "无效的验票密码", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Failures and connection errors are reported to the user with a short message.
	 */
	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		// The bizID is not checked, so every failed request gets the same message.
		Toast.makeText(this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void connectError(int bizID, ConnError error) {
		Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
	}

}
