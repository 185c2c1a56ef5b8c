/*
 * Lets the user pick a school from a list fetched from the server, then passes the choice on in a
 * way that depends on the "from" extra. onCreate first settles which school counts as current
 * (uu), taken from the global schoolSrc or the user's university when opened from "main" and from
 * the "university" extra otherwise. It then builds the views and requests the list with the user's
 * token. The reply reaches bizSuccess under SCHOOL, which fills the adapter. A tap either returns
 * a result with code SELECT ("uinfo", "PublishContactAct") or stores the name globally and starts
 * MainAct ("main"). The static fields hold the last tapped row and the current school, and every
 * instance shares them.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.models.biz.BizSchoolListModel;
import com.fenvilio.xgm.models.biz.BizUpdateUserModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.SchoolModel;
import com.fenvilio.xgm.net.biz.BizSchool;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.main.MainAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectSchoolActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, BizResultReceiver {
	/**
	 * Request ids; each reply is routed in bizSuccess by matching its bizID against these.
	 */
	private static final int SCHOOL = 10000;
	private static final int COMMIT_USER_SCHOOL = 1001;
	/**
	 * Result code given to setResult whenever a school is handed back to the caller.
	 */
	private static final int SELECT = 1;
	private ListView lv_school;
	/**
	 * Set only by a successful SCHOOL reply and given to the adapter in the same order, so a list
	 * position indexes it directly.
	 */
	private ArrayList<SchoolModel> schoolList;
	private SelectSchoolAdapter schoolListAdapter;
	private ImageView topbar_back;
	/**
	 * Static views of the last tapped row, shared by all instances of this activity.
	 */
	public static ImageView img;
	public static View oldView;
	public static TextView tv_school;

	public static int index = 0;
	/**
	 * Position of the last tapped row, -1 until the first tap; the COMMIT_USER_SCHOOL reply uses
	 * it to look up the school id.
	 */
	public static int ArgClick = -1;
	private ProgressDialog pd;
	/**
	 * Result Intent created on each tap; the COMMIT_USER_SCHOOL reply adds to this same object.
	 */
	private Intent it;
	public String school;
	private String from;
	/**
	 * Name of the current school, passed to the adapter together with from.
	 */
	public static String uu = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		from = getIntent().getStringExtra("from");
		Log.e("school-from", from);
		// From the main screen, a school chosen earlier in the session wins; only when schoolSrc
		// is empty is the user's university used, e.g. schoolSrc "" and university "X" gives uu
		// "X".
		if ("main".equals(from)) {
			uu = AppGlobalInfo.schoolSrc;
			if ("".equals(uu)
					&& !StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo()
							.getUniversity())) {
				uu = CurrentUserInfo.getUserInfo().getUniversity();
			}
		} else {
			// Other callers pass the current school in the "university" extra; uu is null if it is
			// absent.
			uu = getIntent().getStringExtra("university");
		}
		// Views must exist before the request, because the SCHOOL reply sets the adapter on
		// lv_school.
		initview();
		getSchoolList();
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

	private void initview() {
		topbar_back = (ImageView) findViewById(R.id.school_img_back);
		lv_school = (ListView) findViewById(R.id.school_listview);
		lv_school.setOnItemClickListener(this);
		topbar_back.setOnClickListener(this);

	}

	/* 获得学校信息 */
	private void getSchoolList() {
		// The dialog is dismissed in bizSuccess (SCHOOL), bizFailed or connectError, whichever
		// reply comes.
		pd = ViewerUtil
				.getProgressDialog(SelectSchoolActivity.this, "努力Loading学校中");
		pd.show();
		new BizSchool(this, SCHOOL, null).getSchools(CurrentUserInfo.getUserInfo().getToken());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// Marks the tapped row and reads the school name from the row's own TextView, not from
		// schoolList.
		img = ((ImageView) view.findViewById(R.id.school_item_img_selected));
		tv_school = ((TextView) view.findViewById(R.id.school_item_tv_school));
		img.setVisibility(View.VISIBLE);
		ArgClick = position;
		System.out.println("学校---" + tv_school.getText().toString());
		it = new Intent();
		school = tv_school.getText().toString();
		// Only these three from values finish the activity; any other value just marks the row and
		// stays.
		if ("uinfo".equals(from)) {
			it.putExtra("school", school);
			it.putExtra("schoolId", schoolList.get(position).getSchoolId());
			setResult(SELECT, it);
			this.finish();
		} else if ("main".equals(from)) {
			// Stored globally so onCreate picks it up as uu the next time this screen opens from
			// "main".
			AppGlobalInfo.schoolSrc = school;
			Intent intent = new Intent(SelectSchoolActivity.this, MainAct.class);
			startActivity(intent);
			finish();
		} else if ("PublishContactAct".equals(from)) {
			// Updates the in-memory user's university id before returning both the model and its
			// name.
			CurrentUserInfo.getUserInfo().setUniversityId(
					schoolList.get(position).getSchoolId());
			it.putExtra("schoolModel", schoolList.get(position));
			it.putExtra("school", school);
			setResult(SELECT, it);
			this.finish();
		}

		System.out.println("当前位置----" + ArgClick);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_img_back:
			// When opened from "main", leaving through the top-bar back button also starts MainAct
			// before finishing.
			if ("main".equals(from)) {
				Intent intent = new Intent(SelectSchoolActivity.this,
						MainAct.class);
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same for "main", then still passes the key on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && "main".equals(from)) {
			Intent intent = new Intent(SelectSchoolActivity.this, MainAct.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void bizStarted(int bizID) {
		LDebug.o(this, "========> get school START!! <<<<<");
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case SCHOOL:
			pd.dismiss();
			LDebug.o(this, "========> get school connect success!! <<<<<");
			BizSchoolListModel schoolListModel = (BizSchoolListModel) model;
			// An empty error code means success; otherwise the code, message and request text are
			// joined into a tip dialog.
			if (StringUtil.isStrEmpty(schoolListModel.getErrorCode())) {
				schoolList = schoolListModel.getSchoolArrayList();
				schoolListAdapter = new SelectSchoolAdapter(schoolList, this,
						from, uu);
				lv_school.setAdapter(schoolListAdapter);

			} else {
				ViewerUtil.showTipDialog(this,
						"获取学校失败" + schoolListModel.getErrorCode()
								+ schoolListModel.getError()
								+ schoolListModel.getRequest(), false);
			}
			break;
		case COMMIT_USER_SCHOOL:
			BizUpdateUserModel userModel = (BizUpdateUserModel) model;
			// Returns the school from the last tap, so it relies on a prior onItemClick having set
			// it, school and ArgClick.
			if (StringUtil.isStrEmpty(userModel.getErrorCode())) {
				it.putExtra("school", school);
				it.putExtra("schoolId", schoolList.get(ArgClick).getSchoolId());
				setResult(SELECT, it);
				SelectSchoolActivity.this.finish();

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		// Dismisses the progress dialog for any bizID, since the list fetch is the only request
		// that shows it.
		pd.dismiss();
		LDebug.o(this, "========> get school connect failed!! <<<<<");
		ViewerUtil.showTipDialog(this,
				error.getStatusCode() + error.getMsg(), true);
	}

	@Override
	public void connectError(int bizID, ConnError error) {
		pd.dismiss();
		LDebug.o(this, "========> ConnectionError !!");
		ViewerUtil.showTipDialog(this, "网络连接错误！", true);
	}

}
