/*
 * Logs a user in by phone number and password, then fetches that user's profile before leaving the
 * screen. Input is trimmed and checked locally. A BizLogin request carries the push registration
 * id as the device id. On success, a BizUpdateUser request is made with the token read from
 * CurrentUserInfo. When that succeeds, the credentials are stored on the current user, the user is
 * saved to the local database, the shared home list is cleared, and the screen returns to the page
 * that opened it.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizLoginModel;
import com.fenvilio.xgm.models.biz.BizUpdateUserModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizLogin;
import com.fenvilio.xgm.net.biz.BizUpdateUser;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.main.MainAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

/**
 * @Description:用户登陆界面
 */
public class LoginActivity extends  Activity implements View.OnClickListener, BizResultReceiver {

    /**
     * Request ids echoed back as bizID; they tell the login reply apart from the user-info reply
     * in bizSuccess.
     */
    public static int LOGIN = 10000;
    public static int GET_USERINFO = 10001;

    private EditText et_account;
    private EditText et_pwd;
    private Button bt_login;
    private RelativeLayout rela_regist;
    private String account;
    private String pwd;
    /**
     * Created only when the login button passes validation; the request callbacks dismiss it.
     */
    private ProgressDialog pd;
    private ImageView topbar_back;
    private RelativeLayout forgetPassLayout;

    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        initView();
        // 友盟推送：获取deviceToken
        deviceId = "android:"+UmengRegistrar.getRegistrationId(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    private void initView() {
        et_account = (EditText) findViewById(R.id.login_et_account);
        et_pwd = (EditText) findViewById(R.id.login_et_pwd);
        bt_login = (Button) findViewById(R.id.login_bt_login);
        rela_regist = (RelativeLayout) findViewById(R.id.login_rela_regaccount);
        topbar_back = (ImageView) findViewById(R.id.topbar_back);
        forgetPassLayout = (RelativeLayout) findViewById(R.id.login_rela_forget_password);

        topbar_back.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        rela_regist.setOnClickListener(this);
        forgetPassLayout.setOnClickListener(this);
    }

    /**
     * 判断手机号和密码是否有效
     */
    private boolean isAccountAndPwdValid() {
        boolean flag = false;
        // Both fields are trimmed and kept in fields, so the values sent and later stored are the
        // trimmed ones.
        account = et_account.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();
        // Checks run in order and only the first failure is shown as a toast; for example
        // "1380013800" (10 digits) fails the length check before the password is looked at.
        if (StringUtil.isStrEmpty(account)) {
            Toast.makeText(getApplicationContext(), "手机号就是你的帐号",
                    Toast.LENGTH_SHORT).show();
        } else if (account.length() < 11 || account.length() > 11) {
            Toast.makeText(getApplicationContext(), "亲，手机号是11位的噢",
                    Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isStrEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), "别这么奔放好咩",
                    Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6) {
            Toast.makeText(getApplicationContext(), "亲，密码至少6位噢",
                    Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                // A "from" extra of "DetailActivity" means the caller is still on the back stack,
                // so the screen just finishes; any other caller is sent to MainAct at tab index 0.
                if("DetailActivity".equals(getIntent().getStringExtra("from"))){
                    finish();
                }else{
                    Intent intent = new Intent(this,MainAct.class);
                    intent.putExtra("index",0);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.login_rela_regaccount:
                // 进入注册页
                Intent it = new Intent(this, RegPhoneActivity.class);
                // Register and reset-password open the same RegPhoneActivity, told apart only by
                // the "from" extra ("regist" or "resetpass").
                it.putExtra("from", "regist");
                startActivity(it);
                break;
            case R.id.login_rela_forget_password:
                // 进入找回密码
                Intent it2 = new Intent(this, RegPhoneActivity.class);
                it2.putExtra("from", "resetpass");
                startActivity(it2);
                break;
            case R.id.login_bt_login:
                // 判断登陆的帐号和密码是否有效，如果有效则发起登陆请求
                if (isAccountAndPwdValid()) {
                    // The dialog is shown before the request so that every callback has a dialog
                    // to dismiss.
                    pd = ViewerUtil.getProgressDialog(this, "努力登录ing");
                    pd.show();
                    new BizLogin(this, LOGIN, null).doLogin(account, pwd,
                            deviceId);
                }
                break;
        }
    }

    @Override
    public void bizStarted(int bizID) {
        LDebug.o(this, "========> Login START!! <<<<<");
    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        LDebug.o(this, "========> login connect success!! <<<<<");
        // The dialog is dismissed on every success callback, so it is gone while the follow-up
        // user-info request is running.
        pd.dismiss();
        if (bizID == LOGIN) // 登陆返回
        {
            BizLoginModel loginModel = (BizLoginModel) model;
            // An empty error code means the login succeeded; the profile request is chained with
            // the token read from CurrentUserInfo right after the login reply.
            if (StringUtil.isStrEmpty(loginModel.getErrorCode())) {
                // 获取用户信息
                new BizUpdateUser(this, GET_USERINFO, null)
                        .getUserInfo(CurrentUserInfo.getUserInfo().getToken());
            } else {
                ViewerUtil.showTipDialog(this, "登陆失败,原因:"
                        + loginModel.getErrorCode() + loginModel.getError()
                        + loginModel.getRequest(), false);
            }
        } else if (bizID == GET_USERINFO) {
            pd.dismiss();
            BizUpdateUserModel updateUserModel = (BizUpdateUserModel) model;
            if (StringUtil.isStrEmpty(updateUserModel.getErrorCode())) { // 进入主界面
                Toast.makeText(getApplicationContext(), "欢迎回到i微校",
                        Toast.LENGTH_SHORT).show();
                // The phone number, password, device id and login time (milliseconds since the
                // epoch, as a string) are set before the user is written to the database, so the
                // saved row includes them.
                CurrentUserInfo.getUserInfo().setPhoneNum(account);
                CurrentUserInfo.getUserInfo().setPassword(pwd);
                CurrentUserInfo.getUserInfo().setLastLoginTime(System.currentTimeMillis() + "");
                CurrentUserInfo.getUserInfo().setDeviceId(deviceId);

                // 如果登陆了，添加当前用户到本地表中
                DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());

                // 重新获取一次数据
                AppGlobalInfo.instance().getActHomeList().clear();
                // 返回上级
                if("DetailActivity".equals(getIntent().getStringExtra("from"))){
                    finish();
                }else{
                    Intent intent = new Intent(this,MainAct.class);
                    intent.putExtra("index",0);
                    startActivity(intent);
                    finish();
                }
            } else {
                ViewerUtil.showTipDialog(this, "获取用户信息失败,原因:"
                        + updateUserModel.getErrorCode()
                        + updateUserModel.getError()
                        + updateUserModel.getRequest(), false);
            }
        }
    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel erorr) {
        LDebug.o(this, "========> login connect failed!! <<<<<");
        // Handles failures of both the login and the user-info requests the same way, showing the
        // status code and message.
        pd.dismiss();
        ViewerUtil.showTipDialog(this,
                erorr.getStatusCode() + erorr.getMsg(), true);
    }

    @Override
    public void connectError(int bizID, ConnError erorr) {
        LDebug.o(this, "========> ConnectionError !!");
        pd.dismiss();
        ViewerUtil.showTipDialog(this, "网络连接错误！", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same route as the top-bar back button, closing the progress dialog first;
        // the key event is still passed on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 取消登录请求框
            if(pd != null){
                pd.dismiss();
            }
            if("DetailActivity".equals(getIntent().getStringExtra("from"))){
                finish();
            }else{
                Intent intent = new Intent(this,MainAct.class);
                intent.putExtra("index",0);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
