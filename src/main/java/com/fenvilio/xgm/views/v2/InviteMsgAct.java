/*
 * Shows one comment (author, avatar, text and relative age) with its whole reply thread flattened
 * below it, and lets the user post a reply to it. onCreate reads the intent extras into fields,
 * and initview renders them and flattens the msg tree into replyMsgList through the recursive
 * addReplyMsg before handing the list to BazaarMsgListView. Pressing Enter sends the text through
 * BizBazaarsCreateMsg. On success the new reply is appended to msg, the list is rebuilt and the
 * calling detail activity is notified through its static handler; on failure the typed text is
 * restored. The static et_content and user_id are shared with showReply, so a reply row can
 * retarget the input.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.models.biz.BizBazaarMsgModel;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizBazaarsCreateMsg;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 回复评论
 */
public class InviteMsgAct extends Activity implements View.OnClickListener, BizResultReceiver {

    private RoundImageView img_head;
    private TextView tv_nickname;
    private TextView tv_time;
    private TextView tv_content;
    private ImageView topbar_back;
    private TextView tv_topbar;
    private LinearLayout layout_reply;
    private String createName;
    private String createContent;
    private String id;
    private String topic_id;
    private String userName;
    private String createTime;
    /**
     * Static so that showReply can replace the reply target; any later showReply call overwrites
     * the value read from the intent, and createMessage sends whatever is stored here.
     */
    private static String user_id;
    private String createHead;
    private ImageLoader mImageLoader;
    private BazaarMsgModel msg;
    /**
     * Public and static so the static showReply can focus it.
     */
    public static EditText et_content;
    private static final int GET_MSG = 3;
    /**
     * Every reply under msg at any depth, in the order addReplyMsg visits them; cleared and
     * rebuilt after each successful send.
     */
    private ArrayList<BazaarMsgModel> replyMsgList = new ArrayList<>();
    private int page_id = 1;
    private String per_page = "10";
    /**
     * Last text submitted, kept because the input is emptied right after sending, so restoreReply
     * can put it back if the request fails.
     */
    private String content;
    private static final int SEND = 4;
    private static String msg_id;
    private String from;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_msg);
        mImageLoader = ImageLoader.getInstance(this);
        createName = getIntent().getStringExtra("createUserName");
        createHead = getIntent().getStringExtra("createUserHead");
        createContent = getIntent().getStringExtra("createContent");
        id = getIntent().getStringExtra("id");
        user_id = getIntent().getStringExtra("user_id");
        topic_id = getIntent().getStringExtra("topic_id");
        userName = getIntent().getStringExtra("userName");
        createTime = getIntent().getStringExtra("createTime");
        msg = (BazaarMsgModel) getIntent().getSerializableExtra("msg");
        from = getIntent().getStringExtra("from");//判断是从哪个activity进来的
        initview();
    }

    private void initview() {
        topbar_back = (ImageView) findViewById(R.id.topbar_back);
        tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
        et_content = (EditText) findViewById(R.id.invite_msg_et_content);
        layout_reply = (LinearLayout) findViewById(R.id.invite_msg_layout_reply);
        tv_nickname = (TextView) findViewById(R.id.invite_msg_tv_nickname);
        tv_content = (TextView) findViewById(R.id.invite_msg_tv_content);
        img_head = (RoundImageView) findViewById(R.id.invite_msg_img_head);
        tv_time = (TextView) findViewById(R.id.invite_msg_tv_time);
        tv_topbar.setText("回复评论");
        topbar_back.setOnClickListener(this);
        tv_nickname.setText(createName);
        tv_content.setText(createContent);
        mImageLoader.addTask(createHead, img_head);


        if (!StringUtil.isStrEmpty(userName)) {
            et_content.setHint("回复@" + userName);
        } else {
            et_content.setHint("回复@" + createName);
        }
        if (!StringUtil.isStrEmpty(createTime)) {
            // createTime holds epoch milliseconds as a string, and a non-numeric value makes
            // parseLong throw. Each unit subtracts the larger ones: for 5,400,000 ms elapsed, day
            // is 0, hour is 1 and min is 90 - 60 = 30, so "1小时前" is shown; under one minute no
            // branch matches and tv_time keeps its layout text.
            long second = System.currentTimeMillis() - Long.parseLong(createTime);
            long day = second / (24 * 60 * 60 * 1000);
            long hour = second / (60 * 60 * 1000) - day * 24;
            long min = second / (60 * 1000) - day * 24 * 60 - hour * 60;
            if (day > 0) {
                tv_time.setText(day + "天前");
            } else if (hour > 0) {
                tv_time.setText(hour + "小时前");
            } else if (min > 0) {
                tv_time.setText(min + "分钟前");
            }
        }
        addReplyMsg(msg);
        int replyNum = replyMsgList.size();
        if (replyNum > 0) {
            layout_reply.setVisibility(View.VISIBLE);
            new BazaarMsgListView(topic_id, layout_reply, replyMsgList, InviteMsgAct.this, "InviteMsg", msg);
        } else {
            layout_reply.setVisibility(View.GONE);
        }
    }

    private void createMessage() {
        // Nothing is sent when StringUtil.isStrEmpty reports empty text; the request carries
        // topic_id, the comment id, user_id and the current user's token, and its result comes
        // back tagged SEND.
        content = et_content.getText().toString();
        if (!StringUtil.isStrEmpty(content)) {
            new BizBazaarsCreateMsg(this, SEND, null)
                    .reply(topic_id, id, user_id, content, CurrentUserInfo.getUserInfo().getToken());
        }
    }


    @Override
    public void bizStarted(int what) {
    }

    @Override
    public void bizSuccess(int what, BizModel model) {
        switch (what) {
            case SEND://发送评论或回复
                BizBazaarMsgModel msgModel = (BizBazaarMsgModel) model;
                //在刷新list之前，给msg.MsgModelList赋值
                msg.getMsgModelList().add(msgModel.getMsgModel());
                // The new reply is now inside msg's tree, so the flat list is cleared before
                // walking it again; without clearing, every earlier reply would appear twice.
                replyMsgList.clear();
                addReplyMsg(msg);
                layout_reply.removeAllViews();
                int replyNum = replyMsgList.size();
                // Zero replies hide the area, and more than five go through showMoreMsg, which
                // builds the same list view into the emptied container.
                if (replyNum > 0 && replyNum <= 5) {
                    layout_reply.setVisibility(View.VISIBLE);
                    new BazaarMsgListView(topic_id, layout_reply, replyMsgList, InviteMsgAct.this, "InviteMsg", msg);
                } else if (replyNum > 5) {
                    layout_reply.setVisibility(View.VISIBLE);
                    showMoreMsg();
                } else {
                    layout_reply.setVisibility(View.GONE);
                }
                //从MyLetter进来时刷新InviteDetailAct2的list，否则刷新InviteDetailAct的list
                if ("MyLetter".equals(from)) {
                    // Message 100 carries the new reply model to the static handler of whichever
                    // detail screen opened this one, so that screen is expected to still be alive.
                    InviteDetailAct2.handler.obtainMessage(100, msgModel.getMsgModel()).sendToTarget();
                } else {
                    InviteDetailAct.handler.obtainMessage(100, msgModel.getMsgModel()).sendToTarget();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void bizFailed(int what, BizHSCErrorModel error) {
        restoreReply(what);
    }

    @Override
    public void connectError(int what, ConnError error) {
        restoreReply(what);
    }

    /**
     * Only a failed SEND is handled: the text saved in content goes back into the input, because
     * Enter cleared it, and a toast reports the failure.
     */
    private void restoreReply(int what) {
        if (what == SEND) {
            ((EditText) findViewById(R.id.invite_msg_et_content)).setText(content);
            Toast.makeText(this, "回复失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 递归得到每条评论的所有回复
     */
    private void addReplyMsg(BazaarMsgModel temp) {
        // Depth-first and pre-order: a reply is added before its own replies, so for msg with
        // children A (which has child A1) and B the list becomes A, A1, B. It appends without
        // clearing, so callers clear replyMsgList first.
        if (temp.getMsgModelList().size() > 0) {
            for (int j = 0; j < temp.getMsgModelList().size(); j++) {
                BazaarMsgModel each = temp.getMsgModelList().get(j);
                replyMsgList.add(each);
                addReplyMsg(each);
            }
        }
    }

    private void showMoreMsg() {
        new BazaarMsgListView(topic_id, layout_reply, replyMsgList, InviteMsgAct.this, "InviteMsg", msg);
    }

    /**
     * Stores the reply target in the static fields, then focuses the input and opens the keyboard;
     * it relies on an InviteMsgAct whose initview has run and that has not yet been destroyed.
     */
    protected static void showReply(String msg_id, String user_id) {
        InviteMsgAct.msg_id = msg_id;
        InviteMsgAct.user_id = user_id;
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        AppGlobalInfo.instance().openKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                finish();
                break;
        }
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
    protected void onDestroy() {
        // The static reference is cleared only if it still points at this instance's view.
        if (et_content == findViewById(R.id.invite_msg_et_content)) {
            et_content = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed here and never reaches the EditText. While the input method is active,
        // it hides the keyboard, sends the text and then empties the input, so the text is read
        // before setText("") clears it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                content = et_content.getText().toString();
                createMessage();
                et_content.setText("");
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks whether the tap fell outside the focused EditText; other actions
        // go straight to the window, falling back to onTouchEvent when no view consumes them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有 TouchEvent 了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * For a field at left 20, top 100, 200 wide and 50 high, a touch at (30, 120) returns false,
     * while (10, 120) returns true; because the comparisons are strict, a touch exactly on an edge
     * counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
