/*
 * Collects the contact phone, a publicity switch and the user's school for a bazaar post, then
 * submits the post as a new one or as an edit. onCreate reads the post fields from the launching
 * intent and initview wires the views. Tapping affirm checks the phone and school, then either
 * submits or asks for phone verification. Network results come back through bizSuccess and
 * connectError, keyed by the request code given to each request object. A successful submit
 * finishes every activity in the global list and notifies other screens through their static
 * handlers.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.models.biz.BizBazaarModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.SchoolModel;
import com.fenvilio.xgm.net.biz.BizBazaarDetail;
import com.fenvilio.xgm.net.biz.BizBazaarVerifyPhone;
import com.fenvilio.xgm.net.biz.BizUpdateUser;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.user.SelectSchoolActivity;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

public class PublishContactAct extends Activity implements View.OnClickListener,
        DialogButtonListener, BizResultReceiver {

    private TextView tv_topbar, tv_code;
	private Button btn_back, btn_affirm;
	private CheckBox checkBox;
	private ProgressDialog pd;

    private LinearLayout layout_select_school;
    private static final int REQUEST_CODE = 100;
    private EditText et_phone, et_code, et_school;
    private ImageView topbar_back;

    /**
     * CODE and UPDATE are request codes passed as the "what" argument, so the callbacks can tell
     * which request answered.
     */
    private static final int CODE = 10, UPDATE = 11;

	/**
	 * publicity holds "1" or "0" and is kept in step with the checkbox by the listener set in
	 * initview.
	 */
	private String type, price, title, phone,publicity="0", detail, topic_id, code,
	               topbar_name,from,old_images;

    private RelativeLayout layout_code;

    /**
     * SEND is the request code for creating a new post; a switch can't repeat a value, so it must
     * differ from CODE, UPDATE and COMMIT_USER_SCHOOL.
     */
    private static final int SEND = 3;

    /**
     * Set once in onCreate from the stored university id; picking a school later doesn't change
     * it, and it picks the message sent to BazaarAct after a publish.
     */
    private int hasUniversity;
    private static final int COMMIT_USER_SCHOOL = 1000;
    /**
     * Becomes 1 once a verification-code request succeeds, which lets a phone other than the
     * stored one be submitted.
     */
    private int commit = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_contact);
        // Registering here makes the loops that finish every listed activity close this screen as
        // well.
        AppGlobalInfo.instance().getActivityList().add(this);

        if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getUniversityId())) {
            this.hasUniversity = 1;
        } else {
            this.hasUniversity = 0;
        }

        topbar_name = getIntent().getStringExtra("topbar_name");
        type = getIntent().getStringExtra("type");
        price = getIntent().getStringExtra("price");
        title = getIntent().getStringExtra("title");
        phone = getIntent().getStringExtra("phone");

        // Replaces the "0" default with whatever the intent carries.
        publicity = getIntent().getStringExtra("publicity");
        detail = getIntent().getStringExtra("detail");
        topic_id = getIntent().getStringExtra("topic_id");
        from = getIntent().getStringExtra("from");
        old_images = getIntent().getStringExtra("old_images");

		// initview has to run first, because the branch below uses et_phone and checkBox, and the
		// checkbox listener must be attached before setChecked.
		initview();

		// For any entry other than a new publish, the phone from the intent replaces the user's
		// own number that initview filled in. setChecked fires the listener only when the state
		// changes, which also updates the switch icon.
		if(!"Publish".equals(from)){
            et_phone.setText(phone);
            et_phone.setSelection(phone.length());

			if("1".equals(publicity)){
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}

	}

	private void initview() {
		topbar_back =  (ImageView)findViewById(R.id.topbar_back);
        tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
		tv_code = (TextView) findViewById(R.id.num);

		et_phone = (EditText) findViewById(R.id.pcontact_et_phone);
		et_code = (EditText) findViewById(R.id.pcontact_et_num);

		checkBox = (CheckBox) findViewById(R.id.pcontact_checkbox);
		btn_back = (Button) findViewById(R.id.pcontact_btn_back);
		btn_affirm = (Button) findViewById(R.id.pcontact_btn_affirm);


        layout_code = (RelativeLayout) findViewById(R.id.pcontact_layout_code);
        layout_select_school = (LinearLayout) findViewById(R.id.pcontact_layout_select_school);
        et_school = (EditText) findViewById(R.id.pcontact_et_school);
        // Default for a new post is the logged-in user's phone, with the cursor placed at its end.
        et_phone.setText(CurrentUserInfo.getUserInfo().getPhoneNum());
        et_phone.setSelection(et_phone.getText().length());

        topbar_back.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_affirm.setOnClickListener(this);
        layout_select_school.setOnClickListener(this);
        tv_topbar.setText(topbar_name);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox.setBackgroundResource(R.drawable.icon_switch_on);
					publicity = "1";
				} else {
					checkBox.setBackgroundResource(R.drawable.icon_switch_off);
					publicity = "0";
				}
			}
		});
	}

    private void sendAct(){
        // Images come from the static PublishDetailAct.files; the answer arrives in bizSuccess
        // with what == SEND.
        new BizBazaarDetail(this, SEND, null).create(type,title, detail, price, publicity, phone,code,
                CurrentUserInfo.getUserInfo().getToken(),PublishDetailAct.files);
    }

    private void update(){
        // Unlike create, an update also sends topic_id and old_images; the answer arrives with
        // what == UPDATE.
        new BizBazaarDetail(this, UPDATE, null).update(topic_id,type, title,detail,price, publicity, phone,code,
                CurrentUserInfo.getUserInfo().getToken(), old_images, PublishDetailAct.files);
    }

	protected void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计
		MobclickAgent.onResume(this); // 友盟统计
	}

	protected void onPause() {
        LDebug.o(this, "onPause()");
		super.onPause();
		StatService.onPause(this); // 百度统计
		MobclickAgent.onPause(this); // 友盟统计
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.topbar_back:
                // The view id is the dialog tag, so btnOkClicked knows which exit was confirmed.
                ViewerUtil.showDialog(this,
                        "确认退出吗？你已填写的信息不能保存哦~", this, v.getId());
                break;
			case R.id.pcontact_btn_back:
				finish();
				break;

			case R.id.pcontact_btn_affirm:

                phone = et_phone.getText().toString();
                code = et_code.getText().toString();
                // Only length is checked: exactly 11 characters passes, so 10 or 12 fails.
                if (phone.length() > 11 || phone.length() < 11) {
                    Toast.makeText(this, "请检查输入的电话号码", Toast.LENGTH_SHORT).show();
                } else {
                    // Without a school on the user, the picker row is shown and break leaves the
                    // switch before any submit.
                    if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getUniversityId())) {
                        Toast.makeText(PublishContactAct.this, "请选择学校", Toast.LENGTH_SHORT).show();
                        layout_select_school.setVisibility(View.VISIBLE);
                        break;
                    }
                    System.out.println("schoolId:  " + CurrentUserInfo.getUserInfo().getUniversityId());

                    // Known phone with a school set, or a freshly verified phone, may submit directly
                    if (phone.equals(CurrentUserInfo.getUserInfo().getPhoneNum()) && !StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getUniversityId()) || this.commit == 1) {
                        pd = ViewerUtil.getProgressDialog(this, "正在提交");
                        pd.show();
                        // Only from == "Publish" creates; every other value, including null, goes
                        // to update.
                        if ("Publish".equals(from)) {
                            sendAct();
                        }else{
                            update();
                        }
                        // Blocks repeat taps while the request runs. A response carrying an error
                        // code, or a connection error, makes the button clickable again.
                        btn_affirm.setClickable(false);
                    } else {
                        // Shows the code row so the user can tap it and request a code.
                        layout_code.setVisibility(View.VISIBLE);
                        Toast.makeText(PublishContactAct.this, "请验证手机号", Toast.LENGTH_SHORT).show();
                    }
                }
				break;

			case R.id.num:
                // Uses the same 11-character rule before asking for a code. The success callback,
                // CODE, sets commit.
                phone = et_phone.getText().toString();
                if (phone.length() > 11 || phone.length() < 11) {
                    Toast.makeText(this, "请检查输入的电话号码", Toast.LENGTH_SHORT).show();
                } else {
                    new BizBazaarVerifyPhone(this, CODE, null).doRegistGetCode(CurrentUserInfo.getUserInfo().getDeviceId(), phone);
                }
				break;

			case R.id.pcontact_layout_select_school:
                Intent intent = new Intent(PublishContactAct.this, SelectSchoolActivity.class);
                intent.putExtra("from", "PublishContactAct");
                // The chosen school comes back in onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
				break;
		}
	}

	@Override
	public void bizFailed(int what, BizHSCErrorModel error) {
		// Failures go through connectError with a null error, so only SEND and UPDATE failures
		// reset the dialog and button. A failed CODE request leaves commit as it was.
		connectError(what, null);
	}

	@Override
	public void bizStarted(int what) {

	}

	@Override
	public void bizSuccess(int what, BizModel model) {
		switch (what) {
            case CODE:
                // commit is set when the code request succeeds; the code typed into et_code is
                // only sent later with the post.
                this.commit = 1;
                break;
            case COMMIT_USER_SCHOOL:
                // The school profile update result needs no action here.
                break;

            case SEND:
                pd.dismiss();
                BizBazaarModel bazaarModel = (BizBazaarModel) model;
                // An empty error code marks success; otherwise the server message is shown and the
                // button is enabled again.
                if (StringUtil.isStrEmpty(bazaarModel.getErrorCode())) {
                    Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
                    System.out.println("activity size:  " + AppGlobalInfo.instance().getActivityList().size());
                    for (int i = 0; i < AppGlobalInfo.instance().getActivityList().size(); i++) {
                        AppGlobalInfo.instance().getActivityList().get(i).finish();
                    }
                    // 1000 goes out when the user had a school at creation, 1002 otherwise.
                    if (this.hasUniversity == 1) {
                        BazaarAct.handler.obtainMessage(1000, bazaarModel.getBazaarModel()).sendToTarget();
                    } else {
                        BazaarAct.handler.obtainMessage(1002, bazaarModel.getBazaarModel()).sendToTarget();
                    }
                } else {
                    ViewerUtil.showTipDialog(this, bazaarModel.getMsg(), false);
                    btn_affirm.setClickable(true);
                }
                break;

            case UPDATE:
                pd.dismiss();
                BizBazaarModel bazaarModel1 = (BizBazaarModel) model;
                if (StringUtil.isStrEmpty(bazaarModel1.getErrorCode())) {

                    for (int i = 0; i < AppGlobalInfo.instance().getActivityList().size(); i++) {
                        AppGlobalInfo.instance().getActivityList().get(i).finish();
                    }
                    // Edits started from MyPublish skip the BazaarAct 1001 message; every other
                    // source sends it.
                    if ("MyPublish".equals(from)) {
                        // MyPublishAct is notified once below, in the branch for the post type.
                    } else {
                        BazaarAct.handler.obtainMessage(1001, bazaarModel1.getBazaarModel()).sendToTarget();
                    }
                    // Type "5" posts notify an invite detail screen picked by from; other types
                    // notify BazaarDetailAct. MyPublish gets message 11 in both branches.
                    if ("5".equals(type)) {
                        if ("MyPublish".equals(from)) {
                            MyPublishAct.handler.obtainMessage(11, bazaarModel1.getBazaarModel()).sendToTarget();
                        } else if ("MyLetter".equals(from)) {
                            InviteDetailAct2.handler.obtainMessage(1000, bazaarModel1.getBazaarModel()).sendToTarget();
                        } else {
                            InviteDetailAct.handler.obtainMessage(1000, bazaarModel1.getBazaarModel()).sendToTarget();
                        }
                    } else {
                        if ("MyPublish".equals(from)) {
                            MyPublishAct.handler.obtainMessage(11, bazaarModel1.getBazaarModel()).sendToTarget();
                        } else {
                            BazaarDetailAct.handler.obtainMessage(1000, bazaarModel1.getBazaarModel()).sendToTarget();
                        }

                    }
                } else {
                    ViewerUtil.showTipDialog(this, bazaarModel1.getMsg(), false);
                    btn_affirm.setClickable(true);
                }
                break;
        }

	}

	@Override
	public void connectError(int what, ConnError error) {
        // pd exists only after a submit started, so the null check covers errors that arrive
        // before any submit.
        if ((what == SEND || what == UPDATE) && pd != null) {
            pd.dismiss();
            btn_affirm.setClickable(true);
        }
	}

    @Override
    public void btnOkClicked(Dialog dialog, Integer tag) {
        // The tag is either the clicked view id or the key code from onKeyDown.
        switch (tag){
            // Confirming either exit path finishes every registered activity, this one included.
            case KeyEvent.KEYCODE_BACK:
                for (int i = 0; i < AppGlobalInfo.instance().getActivityList().size(); i++) {
                    AppGlobalInfo.instance().getActivityList().get(i).finish();
                }
                break;
            case R.id.topbar_back:
                for (int i = 0; i < AppGlobalInfo.instance().getActivityList().size(); i++) {
                    AppGlobalInfo.instance().getActivityList().get(i).finish();
                }
                break;
        }
    }

    @Override
    public void btnCancelClicked(Dialog dialog, Integer tag) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the default finish, so leaving needs the dialog's
        // confirmation. The key code becomes the dialog tag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ViewerUtil.showDialog(this,
                    "确认退出吗？你已填写的信息不能保存哦~", this, keyCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode isn't checked; any result that carries data is applied.
        if (REQUEST_CODE == requestCode && data != null) {
            et_school.setText(data.getStringExtra("school"));
            SchoolModel schoolModel = (SchoolModel) data.getSerializableExtra("schoolModel");
            // Sends the new school id together with the user's current profile fields. The
            // response arrives as COMMIT_USER_SCHOOL, and bizSuccess takes no action on it.
            new BizUpdateUser(this, COMMIT_USER_SCHOOL, null).updateUserProfile(
                    CurrentUserInfo.getUserInfo().getToken(),
                    CurrentUserInfo.getUserInfo().getUserName(),
                    CurrentUserInfo.getUserInfo().getSex(),
                    schoolModel.getSchoolId(),
                    CurrentUserInfo.getUserInfo().getAdmissionTime(),
                    CurrentUserInfo.getUserInfo().getSpecialty(),
                    CurrentUserInfo.getUserInfo().getNickName()
            );
        }
    }
}
