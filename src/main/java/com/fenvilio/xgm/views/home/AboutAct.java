/*
 * Sets the title, makes the back arrow finish the page, and shows the versionName the package
 * manager reports for this app's own package.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.xgm.R;

/**
 * "About" page opened from the settings screen: app logo, name and installed version.
 */
public class AboutAct extends Activity implements View.OnClickListener {

	private ImageView topbar_back;
	private TextView tv_topbar;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_act);
		initView();
	}

	private void initView() {
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
		tv_version = (TextView) findViewById(R.id.about_tv_version);

		tv_topbar.setText("关于我们");
		topbar_back.setOnClickListener(this);
		try {
			// Flags 0 requests no extra package data; only versionName is used.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tv_version.setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			tv_version.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		default:
			break;
		}
	}
}
