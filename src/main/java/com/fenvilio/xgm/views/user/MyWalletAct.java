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
 * 钱包：电子票(MyTicketAct)、优惠券(ExpiryAct2)两个标签页，由LocalActivityManager嵌在本页中。
 * MyTicketAct隐藏了自己的顶栏，ExpiryAct2没有顶栏，顶栏和返回键在这里。
 */
public class MyWalletAct extends ActivityGroup implements View.OnClickListener {

	private static final String[] TAB_IDS = { "ticket", "expiry" };
	private static final Class<?>[] TAB_CLASSES = { MyTicketAct.class, ExpiryAct2.class };

	private FrameLayout layout_content;
	private TextView[] tv_tabs = new TextView[2];
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_tab_host);
		initView();
		showTab(0);
	}

	private void initView() {
		layout_content = (FrameLayout) findViewById(R.id.two_tab_layout_content);
		((TextView) findViewById(R.id.two_tab_tv_title)).setText("钱包");
		tv_tabs[0] = (TextView) findViewById(R.id.two_tab_tv_left);
		tv_tabs[1] = (TextView) findViewById(R.id.two_tab_tv_right);
		tv_tabs[0].setText("电子票");
		tv_tabs[1].setText("优惠券");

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
		Window window = getLocalActivityManager().startActivity(TAB_IDS[index],
				new Intent(this, TAB_CLASSES[index]));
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
