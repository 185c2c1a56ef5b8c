/*
 * Phone-number entry screen shared by registration and password reset, chosen by the "from" intent
 * extra. On Next, the trimmed number must be exactly 11 characters; then a progress dialog opens
 * and a code request is sent with the device ID. A reply with no error code saves the phone and
 * device ID to the current user and moves to RegPwdActivity with the same "from" value. Every
 * failure closes the dialog and shows a tip.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizRegistCodeModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizRegistCode;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册和重设密码共用的输入手机号界面，通过Intent传入的from区分，以便相应处理结果
 */
public class RegPhoneActivity extends Activity implements View.OnClickListener,BizResultReceiver {
	private EditText et_phone;
	private ImageView topbar_back;
	private Button bt_next;
	private ProgressDialog pd;
	private String phone, deviceId;
	/**
	 * The callbacks ignore bizID because this screen sends only this one kind of request.
	 */
	private static int REGPHONE = 1;// 区分业务类型
	private TextView topbar_tv_title;
	/**
	 * "regist" or "resetpass" selects the request in onClick and is passed on to RegPwdActivity.
	 */
	private String from = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regphone);
		initview();
		from = getIntent().getStringExtra("from");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each analytics session started here ends in onPause.
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	private void initview() {
		et_phone = (EditText) findViewById(R.id.regphone_et_phone);
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		bt_next = (Button) findViewById(R.id.regphone_bt_next);
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_user);
		topbar_tv_title.setText("输入手机号");
		topbar_back.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	// 检查手机号非空且为11位
	private boolean isPhoneNumber() {
		// Stores the trimmed text in phone, which bizSuccess later saves. Only the length is
		// checked, and the two tests reduce to length equal to 11; for example, a 10-character
		// entry gets the length toast.
		phone = et_phone.getText().toString().trim();
		if (StringUtil.isStrEmpty(phone)) {
			Toast.makeText(getApplicationContext(), "别这么奔放好咩", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (phone.length() < 11 || phone.length() > 11) {
			Toast.makeText(getApplicationContext(), "亲，手机号是11位的噢", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();// 后退
			break;
		case R.id.regphone_bt_next:
			if (isPhoneNumber()) {
				pd = ViewerUtil.getProgressDialog(RegPhoneActivity.this,
						"让验证码再飞一会儿");
				pd.show();
				// The same deviceId is sent now and saved on success, so the saved pair matches
				// the request.
				deviceId = AppUtil.getInstance().getDeviceId();
				// A from value other than the two below sends no request while the dialog is
				// already showing.
				if(from.equals("regist")){
					BizRegistCode bizRegistCode = new BizRegistCode(
							RegPhoneActivity.this, REGPHONE, null);
					bizRegistCode.doRegistGetCode(deviceId, phone);
				}else if(from.equals("resetpass")){
					// Reset goes through changePassword with a fixed "1" as its third argument.
					new BizRegistCode(
							RegPhoneActivity.this, REGPHONE, null).changePassword(deviceId, phone, "1");
				}
			}
			break;
		}
	}

	@Override
	public void bizStarted(int bizID) {
		LDebug.o(this, "========> RegistGetCode started!! <<<<<");
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		LDebug.o(this, "========> RegistGetCode success!! <<<<<");
		BizRegistCodeModel registModel = (BizRegistCodeModel) model;
		// Every callback dismisses the dialog that onClick opened before doing anything else.
		pd.dismiss();
		// A reply counts as success only when its error code is empty; otherwise the code, the
		// error text and the request are joined into the tip.
		if (StringUtil.isStrEmpty(registModel.getErrorCode())) 
		{
			CurrentUserInfo.getUserInfo().setPhoneNum(phone);// 保存手机号和设备号
			CurrentUserInfo.getUserInfo().setDeviceId(deviceId);

			Intent intent = new Intent(RegPhoneActivity.this,
					RegPwdActivity.class);
			intent.putExtra("from", from);
			startActivity(intent);
			// finish removes this screen from the back stack, so going back from RegPwdActivity
			// does not return here.
			finish();
		}
		else
		{
			ViewerUtil.showTipDialog(RegPhoneActivity.this, 
					"获取验证码失败,原因:" + registModel.getErrorCode()
					+ registModel.getError()
					+ registModel.getRequest(), false);
		}

	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel erorr) {
		pd.dismiss();
		LDebug.o(this, "========> RegistGetCode failed!! <<<<<");
		// The tip joins the status code and the message with no separator.
		ViewerUtil.showTipDialog(RegPhoneActivity.this, String.valueOf(erorr.getStatusCode())
				+ erorr.getMsg(), false);
	}

	@Override
	public void connectError(int bizID, ConnError erorr) {
		pd.dismiss();
		LDebug.o(this, "========> ConnectionError!! <<<<<");
		ViewerUtil.showTipDialog(RegPhoneActivity.this, "网络连接错误！", false);
	}

}
