/*
 * Takes free-text feedback and sends it with the current user's token through BizSendMessage,
 * using this activity as the receiver. The send button is disabled while the request is out and is
 * enabled again by either failure callback. On success the returned message is saved through
 * DBManager, a thanks toast is shown and the screen closes. Resume and pause are reported to
 * MobclickAgent.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizMessageModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.FeedbackModel;
import com.fenvilio.xgm.net.biz.BizSendMessage;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends Activity implements View.OnClickListener, BizResultReceiver {

    private ImageView topbar_back;
    private TextView tv_topbar;

    private FeedbackModel currentFb;

    private Button bt_send;
    private EditText et_content;

    private String feedback;
    /**
     * Request id for the send; the callbacks don't check bizID because this is the only request
     * made here.
     */
    private static int FEEDBACK = 0x001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initview();

    }

    private String ImageName;
    private int imgFlag;
    private Uri resultUri;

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

    private void initview() {
        topbar_back = (ImageView) findViewById(R.id.topbar_back);
        tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
        bt_send = (Button) findViewById(R.id.feedback_bt_send);
        et_content = (EditText) findViewById(R.id.feedback_et_content);

        tv_topbar.setText("意见反馈");
        topbar_back.setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                this.finish();
                break;
            case R.id.feedback_bt_send:
                feedback = et_content.getText().toString();
                // Blank input shows a toast and sends nothing.
                if(!StringUtil.isStrEmpty(feedback)){
                    // Disabled so repeated taps can't send duplicates while the request is
                    // pending.
                    bt_send.setEnabled(false);
                    new BizSendMessage(this,FEEDBACK,null).sendMsg(CurrentUserInfo.getUserInfo().getToken(),"4",feedback);

                }else {
                    Toast.makeText(getApplicationContext(),"留白可不是英雄所为噢",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void bizStarted(int bizID) {

    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        // The result is cast to BizMessageModel, and its current message is stored locally before
        // the activity finishes.
        BizMessageModel msgModel = (BizMessageModel) model;
        DBManager.getInstance().addCommMsg(msgModel.getCurrentMsg());
        Toast.makeText(getApplicationContext(),"谢谢你的反馈噢",Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel error) {
        // Enabled again so the user can retry after the failure dialog.
        bt_send.setEnabled(true);
        ViewerUtil.showTipDialog(this, "反馈失败!", true);
    }

    @Override
    public void connectError(int bizID, ConnError error) {
        bt_send.setEnabled(true);
        ViewerUtil.showTipDialog(this, "网络错误!", true);
    }
}
