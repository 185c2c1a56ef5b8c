package com.fenvilio.xgm.views.user;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;

/**
 * 两个标签页的宿主：两个页面由LocalActivityManager嵌在本页中。title为null时不显示顶栏（页面有自己的顶栏）。
 */
public abstract class TwoTabHostAct extends ActivityGroup implements View.OnClickListener {

	private final String title;
	private final String[] tabIds;
	private final String[] tabNames;
	private final Class<?>[] tabClasses;

	private FrameLayout layout_content;
	private TextView[] tv_tabs = new TextView[2];
	private int currentTab = -1;

	protected TwoTabHostAct(String title, String[] tabIds, String[] tabNames, Class<?>[] tabClasses) {
		this.title = title;
		this.tabIds = tabIds;
		this.tabNames = tabNames;
		this.tabClasses = tabClasses;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_tab_host);
		initView();
		showTab(0);
	}

	private void initView() {
		layout_content = (FrameLayout) findViewById(R.id.two_tab_layout_content);
		if (title == null) {
			findViewById(R.id.two_tab_topbar).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.two_tab_tv_title)).setText(title);
		}
		tv_tabs[0] = (TextView) findViewById(R.id.two_tab_tv_left);
		tv_tabs[1] = (TextView) findViewById(R.id.two_tab_tv_right);
		tv_tabs[0].setText(tabNames[0]);
		tv_tabs[1].setText(tabNames[1]);

		findViewById(R.id.two_tab_img_back).setOnClickListener(this);
		tv_tabs[0].setOnClickListener(this);
		tv_tabs[1].setOnClickListener(this);
	}

	/**
	 * 切换标签页：已打开过的页面直接恢复（onResume），否则新建
	 */
	private void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		currentTab = index;
		for (int i = 0; i < tv_tabs.length; i++) {
			tv_tabs[i].setTextColor(getResources().getColor(
					i == index ? R.color.sky_blue : R.color.gray_73));
		}
		Window window = getLocalActivityManager().startActivity(tabIds[index],
				new Intent(this, tabClasses[index]));
		layout_content.removeAllViews();
		if (window != null) {
			layout_content.addView(window.getDecorView(), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.two_tab_img_back:
			finish();
			break;
		case R.id.two_tab_tv_left:
			showTab(0);
			break;
		case R.id.two_tab_tv_right:
			showTab(1);
			break;
		default:
			break;
		}
	}
}
