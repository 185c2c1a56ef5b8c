/*
 * Takes a password for the exchange scanning flow, sends it with the current user's token and, on
 * success, opens the QR scanner. A tap on the login button checks that the field is not empty,
 * then ticketLogin sends the request. The answer comes back through bizSuccess, bizFailed or
 * connectError. A success with no error code passes the right, from and pwd extras to
 * CaptureActivity and closes this screen.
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

public class ExchangeLoginAct extends Activity implements BizResultReceiver,View.OnClickListener{
    /**
     * Request ID for the login call, matched in bizSuccess.
     */
    private static final int LOGIN=1;
    private TextView tv_topbar;
    private ImageView topbar_back;
    private Button bt_login;
    private EditText et_pwd;
    /**
     * pwd holds the last submitted text; right is set to "true" only on success and passed to the
     * scanner.
     */
    private String pwd,right;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_login);
        initview();
    }

    private void initview() {
        tv_topbar= (TextView) findViewById(R.id.topbar_tv_user);
        topbar_back= (ImageView) findViewById(R.id.topbar_back);
        bt_login= (Button) findViewById(R.id.ticketlogin_bt_login);
        et_pwd= (EditText) findViewById(R.id.ticketlogin_et_pwd);
        tv_topbar.setText("奖项兑换扫描");
        topbar_back.setOnClickListener(this);
        bt_login.setOnClickListener(this);
    }
    private void ticketLogin(){
        // Without a token no request is sent and the user gets no feedback.
        if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())){
            new BizTicketLogin(this,LOGIN,null).exchangeLogin(pwd,CurrentUserInfo.getUserInfo().getToken());

        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topbar_back:
                finish();
                break;
            case R.id.ticketlogin_bt_login:
                // Concatenating with "" turns the Editable into a String.
                pwd=""+et_pwd.getText();
                if (StringUtil.isStrEmpty(pwd)){
                    Toast.makeText(this,"请输入登录密码",Toast.LENGTH_SHORT).show();
                }else {
                    ticketLogin();
                }
                break;
        }
    }

    @Override
    public void bizStarted(int bizID) {

    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        switch (bizID){
            case LOGIN:
                BizTicketLoginModel btlm= (BizTicketLoginModel) model;
                // Any non-empty error code is reported as a wrong password.
                if (!StringUtil.isStrEmpty(btlm.getErrorCode())){
                    Toast.makeText(this, "密码不正确",
                            Toast.LENGTH_SHORT).show();
                }else {
                    right="true";
                    Intent intent=new Intent(this, CaptureActivity.class);
                    intent.putExtra("right", right);
                    intent.putExtra("from", "exchangeLogin");
                    intent.putExtra("pwd", pwd);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from the scanner does not
                    // return here.
                    finish();
                }

                break;
        }
    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel error) {
        Toast.makeText(this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void connectError(int bizID, ConnError error) {
        Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
    }
}
