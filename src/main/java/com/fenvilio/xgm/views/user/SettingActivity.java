/*
 * Settings screen that toggles no-image mode, clears cached files on external storage, opens the
 * feedback and about screens, and logs the user out. The no-image flag is read from the "setup"
 * preferences in initview. Each change of the switch writes it back and copies it into
 * AppGlobalInfo. Clearing the cache walks the iweixiao folder through delFolder and delAllFile,
 * which call each other for subfolders. Logout first asks for confirmation through
 * ViewerUtil.showDialog with this class as listener, and btnOkClicked then wipes the session and
 * restarts MainAct.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.home.AboutAct;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends Activity implements View.OnClickListener,
		DialogButtonListener {
	private static final int LOGOUT = 3;
	private TextView tv_topbar;
	private ImageView img_topbar;
	private RelativeLayout rela_feedback;
	private RelativeLayout rela_about;
	private RelativeLayout rela_clear;// 清除缓存
	private Button bt_exit;
	private CheckBox checkBox_3gBox;// 无图模式
	private SharedPreferences sharedPreferences;
	/**
	 * 0 means no-image mode off, any other value on; mirrors the stored preference.
	 */
	private int switch_3g_nopic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initview();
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
		tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
		img_topbar = (ImageView) findViewById(R.id.topbar_back);
		rela_feedback = (RelativeLayout) findViewById(R.id.setting_rela_feedback);
		rela_about = (RelativeLayout) findViewById(R.id.setting_rela_about);
		rela_clear = (RelativeLayout) findViewById(R.id.setting_rela_clear);
		bt_exit = (Button) findViewById(R.id.setting_bt_exit);
		checkBox_3gBox = (CheckBox) findViewById(R.id.chexbox_3g);

		sharedPreferences = getSharedPreferences("setup", Context.MODE_PRIVATE);
		// A missing key reads as 0, so the switch starts off on first use.
		switch_3g_nopic = sharedPreferences.getInt("switch_3g_nopic", 0);
		if (switch_3g_nopic == 0) {
			checkBox_3gBox.setChecked(false);
			// The background drawable shows the state. setChecked runs before the listener is
			// attached, so loading the state never writes it back.
			checkBox_3gBox.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_switch_off));
		} else {
			checkBox_3gBox.setChecked(true);
			checkBox_3gBox.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_switch_on));
		}

		// One editor is reused for every change, and each change is committed synchronously.
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		checkBox_3gBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkBox_3gBox.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.icon_switch_on));
							switch_3g_nopic = 1;
							editor.putInt("switch_3g_nopic", switch_3g_nopic);
							editor.commit();
							// Copied into the global object so other code can read the current
							// value without opening the preferences.
							AppGlobalInfo.instance().setSwitch_3g_nopic(
									switch_3g_nopic);
						} else {
							checkBox_3gBox.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.icon_switch_off));
							switch_3g_nopic = 0;
							editor.putInt("switch_3g_nopic", switch_3g_nopic);
							editor.commit();
							AppGlobalInfo.instance().setSwitch_3g_nopic(
									switch_3g_nopic);
						}
					}

				});
		tv_topbar.setText("设置");
		img_topbar.setOnClickListener(this);
		rela_feedback.setOnClickListener(this);
		rela_about.setOnClickListener(this);
		rela_clear.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			SettingActivity.this.finish();
			break;
		case R.id.setting_rela_feedback:
			startActivity(new Intent(SettingActivity.this,
					FeedbackActivity.class));
			break;
		case R.id.setting_rela_about:
			startActivity(new Intent(SettingActivity.this, AboutAct.class));
			break;
		case R.id.setting_rela_clear: {
			// The cache root is the iweixiao folder under external storage; only its contents are
			// walked, not the folder itself.
			String sdPath = (Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "");
			String filePath = sdPath + "/iweixiao";
			delFolder(filePath);
			break;
		}
		case R.id.setting_bt_exit:
			// The clicked view's id is passed as the tag that the dialog hands back to
			// btnOkClicked and btnCancelClicked.
			ViewerUtil.showDialog(SettingActivity.this, "i微校希望你暂时离开时也面带微笑噢",
					this, v.getId());
			break;
		default:
			break;
		}
	}

	// 清理文件夹内容
	// param folderPath 文件夹完整绝对路径
	public void delFolder(String folderPath) {
		try {
			// A path that is missing or not a directory returns silently, with no toast.
			File file = new File(folderPath);

			if (!file.isDirectory()) {
				return;
			}
			String[] tempList = file.list();
			File temp = null;
			// Each child path gets exactly one separator, e.g. "/a/" + "b" and "/a" + "/" + "b"
			// both give "/a/b".
			for (int i = 0; i < tempList.length; i++) {
				if (folderPath.endsWith(File.separator)) {
					temp = new File(folderPath + tempList[i]);
				} else {
					temp = new File(folderPath + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					temp.delete();
				}
				// For a subdirectory, its contents are cleared by delAllFile.
				if (temp.isDirectory()) {
					delAllFile("" + temp);// 先删除文件夹里面的文件
					String filePath = "" + temp;
					filePath = filePath.toString();
					File myFilePath = new File(filePath);
				}
			}
			// The toast appears only if the walk finishes; any exception skips it and is only
			// printed.
			Toast.makeText(SettingActivity.this, "清理完成", Toast.LENGTH_SHORT)
					.show();

		} catch (Exception e) {
			System.out.println("删除文件夹操作出错");
			e.printStackTrace();
		}
	}

	// 删除指定文件夹下所有文件
	// param path 文件夹完整绝对路径
	public void delAllFile(String path) {
		File file = new File(path);
		// Nothing is done for a missing path or a plain file.
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Nested contents are cleared first, then delFolder walks the same subfolder
				// again, showing its own completion toast each time it is called.
				this.delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				this.delFolder(path + "/" + tempList[i]);
			}
		}
	}

	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		// Clears the in-memory token and university, deletes the stored users, then replaces the
		// current user object with a fresh one.
		CurrentUserInfo.getUserInfo().setToken("");
		CurrentUserInfo.getUserInfo().setUniversity("");
		DBManager.getInstance().delAllUser();
		CurrentUserInfo.setCurrentInfo(new CurrentUserInfo());
		Toast.makeText(SettingActivity.this, "退出登录成功!", Toast.LENGTH_SHORT).show();
		// startActivity only queues the new MainAct, so MainAct.instance, read afterwards, still
		// holds whatever was stored before this method ran.
		startActivity(new Intent(SettingActivity.this, MainAct.class));
		finish();
		// Replaces the activity list and empties the home list so nothing from the old session is
		// kept.
		AppGlobalInfo.instance().setActList(new ArrayList<>());
		AppGlobalInfo.instance().getActHomeList().clear();
		MainAct.instance.finish();
	}

	/**
	 * Cancel leaves the session and all settings unchanged.
	 */
	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {
	}

}
