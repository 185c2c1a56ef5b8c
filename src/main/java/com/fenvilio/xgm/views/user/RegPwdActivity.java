/*
 * Screen where the user types the SMS verification code and a new password twice, then either
 * registers with a chosen school or resets the password, depending on whether the "from" extra is
 * "resetpass". On start it reads the device id and phone number from the shared CurrentUserInfo
 * and starts a 60-second countdown that keeps the resend button disabled until it ends. Each click
 * validates input, shows a progress dialog and fires a BizRegist request tagged with a request id.
 * The BizResultReceiver callbacks dismiss that dialog and branch on the same id. On success they
 * write the user back to CurrentUserInfo and DBManager, then open the next screen.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizRegistModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizRegist;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.cityschool.SelectCityAct;
import com.fenvilio.xgm.views.main.MainAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：验证码,填写密码页面
 */
public class RegPwdActivity extends Activity implements View.OnClickListener,BizResultReceiver{
	
	private EditText et_code,et_pwd1,et_pwd2,et_school;
	private Button bt_regist,bt_resend;
	private TextView tv_topbar;
	private ProgressDialog pd;
	private TimeCountTask timeCount;
	/**
	 * isCodeAndPwdValid fills code, pwd1 and pwd2, and bizSuccess reuses pwd1 as the password to
	 * store; university and universityId are set only by onActivityResult.
	 */
	private String code,pwd1,pwd2,deviceId,mobile,university,universityId,from;
	private ImageView topbar_back;
	/**
	 * Request ids passed to BizRegist and handed back as bizID to every callback, so each callback
	 * can tell which request finished.
	 */
	private final int GETCODE =1000,REGIST=1001,RESET_PASS =1002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_regpwd);
		// Any value other than "resetpass", including a missing extra (null), selects registration
		// mode; the "resetpass".equals(from) form used below stays null-safe.
		from = this.getIntent().getStringExtra("from");
		this.initview();
		this.initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick calls from touching the resend button after the screen
		// is gone.
		if(timeCount != null){
			timeCount.cancel();
		}
		super.onDestroy();
	}

	private void initview(){
		et_code = (EditText) this.findViewById(R.id.regpwd_et_code);
		et_pwd1 = (EditText) this.findViewById(R.id.regpwd_et_pwd1);
		et_pwd2 = (EditText) this.findViewById(R.id.regpwd_et_pwd2);
		bt_regist = (Button) this.findViewById(R.id.regpwd_bt_regist);
		bt_resend = (Button) this.findViewById(R.id.regpwd_bt_resend);
		et_school = (EditText) this.findViewById(R.id.regpwd_et_school);
		// Resend starts disabled; the countdown started in initData enables it again in onFinish.
		bt_resend.setClickable(false);
		topbar_back = (ImageView) this.findViewById(R.id.topbar_back);
		tv_topbar = (TextView) this.findViewById(R.id.topbar_tv_user);
		if("resetpass".equals(from)){
			tv_topbar.setText("重设密码");
			bt_regist.setText("重设密码");
		}
		else{
			tv_topbar.setText("欢迎注册i微校");
			bt_regist.setText("注册");
		}
		
		et_school.setOnClickListener(this);
		topbar_back.setOnClickListener(this);
		bt_resend.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		
	}
	
	private void initData(){
		deviceId = CurrentUserInfo.getUserInfo().getDeviceId();
		mobile = CurrentUserInfo.getUserInfo().getPhoneNum();
		// 60000 ms in total with one tick per second; for example, with 42500 ms left the label
		// reads "(42)".
		timeCount = new TimeCountTask(60000, 1000);//构造CountDownTimer对象
		timeCount.start();
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows its own toast; true only when
	 * every check passes. For example, "abc12" typed twice passes the match check but fails the
	 * 6-character minimum.
	 */
	private boolean isCodeAndPwdValid(){
		boolean bRet = false;
		code = et_code.getText().toString().trim();
		pwd1  = et_pwd1.getText().toString().trim();
		pwd2 = et_pwd2.getText().toString().trim();
		if(StringUtil.isStrEmpty(code)){
			Toast.makeText(this.getApplicationContext(), "这里需要验证码",Toast.LENGTH_SHORT).show();
		}
		else if(StringUtil.isStrEmpty(pwd1) || StringUtil.isStrEmpty(pwd2)){
			Toast.makeText(this.getApplicationContext(), "别这么奔放好咩",Toast.LENGTH_SHORT).show();
		}
		else if(!pwd1.equals(pwd2)){
			Toast.makeText(this.getApplicationContext(), "不是吧，照抄都会抄错", Toast.LENGTH_SHORT).show();
		}
		else if(pwd1.length() < 6 || pwd2.length() < 6){
			Toast.makeText(this.getApplicationContext(), "密码需要长过6位噢", Toast.LENGTH_SHORT).show();
		}
		else if(!"resetpass".equals(from) && StringUtil.isStrEmpty(universityId)){
			Toast.makeText(this.getApplicationContext(), "选一个学校先", Toast.LENGTH_SHORT).show();
		}
		else{
			bRet = true;
		}
		return bRet;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar_back:
			this.finish();
			break;
		case R.id.regpwd_bt_resend://重新发送
			// Acts only once the countdown has made the button clickable; a fresh countdown then
			// disables it again for 60 seconds.
			if(bt_resend.isClickable()){
				pd = ViewerUtil.getProgressDialog(this, "让验证码再飞一会儿");
				pd.show();
				// Reset mode asks for a code through changePassword, registration through
				// doRegistGetCode; both report under GETCODE.
				if("resetpass".equals(from)){
					new BizRegist(this, GETCODE, null).changePassword(deviceId, mobile, "1");
				}else{
					new BizRegist(this, GETCODE, null).doRegistGetCode(deviceId, mobile);
				}
				timeCount = new TimeCountTask(60000, 1000);//构造CountDownTimer对象
				timeCount.start();
			}
			break;
		case R.id.regpwd_et_school:
		{
			Intent it = new Intent(this,SelectCityAct.class);
			// onActivityResult does not check this request code (9); it reacts only to the result
			// code.
			this.startActivityForResult(it, 9);
		}
			break;
		case R.id.regpwd_bt_regist://重设密码或是注册
			if(isCodeAndPwdValid()){
				if("resetpass".equals(from)){
					pd = ViewerUtil.getProgressDialog(this, "别急，正在重设密码");
					pd.show();
					new BizRegist(this, RESET_PASS, null).doResetPass
					(deviceId, mobile, pwd1, code);
				}
				else{
					pd = ViewerUtil.getProgressDialog(this, "别急，注册可是门技术活");
					pd.show();
					new BizRegist(this, REGIST, null).doRegist(deviceId, mobile, universityId, pwd1, code);
				}
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries the "school" name and "schoolId" extras; any other result, such as
		// backing out, keeps the earlier choice.
		if(resultCode == 1){
			university = data.getStringExtra("school");
			universityId = data.getStringExtra("schoolId");
			et_school.setText(university);
		}
	}

	@Override
	public void bizStarted(int bizID) {
		switch(bizID){
		case GETCODE:
			LDebug.o(this, "========> GetCode Started!! <<<<<");
			break;
		case REGIST:
			LDebug.o(this, "========> Regist Started!! <<<<<");
			break;
		}
	}

	/**
	 * 业务逻辑成功返回
	 */
	@Override
	public void bizSuccess(int bizID, BizModel model) {
		// The cast assumes all three requests deliver a BizRegistModel. Reaching this method is
		// not enough for success: an empty error code marks success, and a non-empty one shows a
		// tip dialog with code, message and request.
		BizRegistModel registModel = (BizRegistModel)model;
		switch(bizID){
		    case GETCODE:
		    	pd.dismiss();
		    	if(StringUtil.isStrEmpty(registModel.getErrorCode())){
		    		CurrentUserInfo.getUserInfo().setPhoneNum(mobile);
		    		CurrentUserInfo.getUserInfo().setDeviceId(deviceId);
		    		Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
		    	}
		    	else{
		    		ViewerUtil.showTipDialog(this, "重新获取验证码失败,原因:"+registModel.getErrorCode()
		    				+registModel.getError()+registModel.getRequest(), false);
		    	}
		    	break;
		    case REGIST:
		    	pd.dismiss();
		    	if(StringUtil.isStrEmpty(registModel.getErrorCode())){
		    		LDebug.o(this, "========> Regist success!! <<<<<");
		    		CurrentUserInfo.getUserInfo().setPhoneNum(mobile);
		    		CurrentUserInfo.getUserInfo().setPassword(pwd1);
		    		CurrentUserInfo.getUserInfo().setUniversity(university);
		    		CurrentUserInfo.getUserInfo().setDeviceId(deviceId);
		    		// Saves the updated current user, password included, through DBManager.
		    		DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());
		    		Toast.makeText(this, "Welcome to i微校", Toast.LENGTH_SHORT).show();
		    		Intent it = new Intent(this,RegUInfoActivity.class);
		    		// Tells RegUInfoActivity that it was opened from this screen.
		    		it.putExtra("className", "RegPwdActivity");
		    		this.startActivity(it);
		    		this.finish();
		    	}
		    	else{
		    		ViewerUtil.showTipDialog(this, "注册失败,原因:"+registModel.getErrorCode()
		    				+registModel.getError()+registModel.getRequest(), false);
		    	}
		    	break;
		    case RESET_PASS:
		    	pd.dismiss();
		    	if(StringUtil.isStrEmpty(registModel.getErrorCode())){
		    		LDebug.o(this, "========> reset pass success!! <<<<<");
		    		CurrentUserInfo.getUserInfo().setPhoneNum(mobile);
		    		CurrentUserInfo.getUserInfo().setPassword(pwd1);
		    		CurrentUserInfo.getUserInfo().setDeviceId(deviceId);
		    		DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());
		    		Toast.makeText(this, "Welcome to i微校", Toast.LENGTH_SHORT).show();
		    		//清空内存实例中的list
		    		AppGlobalInfo.instance().getActHomeList().clear();
		    		Intent intent = new Intent(this, MainAct.class);
		    		intent.putExtra("index", 0);
		    		this.startActivity(intent);
		    		this.finish();
		    	}
		    	else{
		    		ViewerUtil.showTipDialog(this, "重设密码失败,原因:"+registModel.getErrorCode()
		    				+registModel.getError()+registModel.getRequest(), false);
		    	}
		    	break;
		}
	}

	/**
	 * 业务逻辑错误返回
	 */
	@Override
	public void bizFailed(int bizID, BizHSCErrorModel erorr) {
		// Dismissed before the switch; every click path that sends a request first assigns and
		// shows pd, so it is set by the time any callback runs.
		pd.dismiss();
		switch(bizID){
	    case GETCODE:
	    	LDebug.o(this, "========> GetCode bizFailed!! <<<<<");
	    	ViewerUtil.showTipDialog(this, "重新获取验证码失败，code="+erorr.getStatusCode(), false);
	    	break;
	    case REGIST:
	    	LDebug.o(this, "========> Regist bizFailed!! <<<<<");
	    	// Registration failures pass true as the last argument, unlike the other two cases,
	    	// and show the server message as well as the status code.
	    	ViewerUtil.showTipDialog(this, erorr.getStatusCode()+""+erorr.getMsg(), true);
	    	break;
	    case RESET_PASS:
	    	LDebug.o(this, "========> RESET_PASS bizFailed!! <<<<<");
	    	ViewerUtil.showTipDialog(this, "重设密码失败,，code="+erorr.getStatusCode(), false);
	    	break;
		}
	}
	
	/**
	 * 连接错误返回
	 */
	@Override
	public void connectError(int bizID, ConnError erorr) {
		// Connection errors are handled the same way for every request id.
		LDebug.o(this, "========> ConnectionError !!");
		pd.dismiss();
		ViewerUtil.showTipDialog(this, "网络连接错误！", false);
	}
	
	private class TimeCountTask extends CountDownTimer {
		public TimeCountTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			bt_resend.setClickable(false);
			// Integer division turns the remaining milliseconds into whole seconds for the label.
			bt_resend.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			bt_resend.setText("重新发送验证码");
			// Once the countdown ends, the resend click in onClick can send a new request.
			bt_resend.setClickable(true);
		}
	}
}
