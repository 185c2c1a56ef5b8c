/*
 * Hosts the tab activities inside one window. showTab starts or resumes the tab's activity through
 * LocalActivityManager under a fixed id, then swaps that activity's decor view into the content
 * frame. TAB_IDS, TAB_CLASSES and tv_tabs are all indexed by the same tab constants, so the three
 * arrays must stay in the same order. The static fields give other screens access to this activity
 * and to the unread dot, and both are set in onCreate.
 */
package com.fenvilio.xgm.views.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.views.home.MessageActivity;
import com.fenvilio.xgm.views.home.SearchActivity;
import com.fenvilio.xgm.views.user.UserHomeAct;
import com.fenvilio.xgm.views.v2.BazaarAct;
import com.fenvilio.xgm.views.v2.HomePageAct2;

/**
 * 主界面：活动、发现、我 三个标签页，每页是一个Activity，由LocalActivityManager嵌在本页中。
 * int extra "index" 选择打开的标签页（0 活动，1 发现，2 我），默认0。
 * 顶栏（搜索、消息）只在活动页显示。
 */
public class MainAct extends ActivityGroup implements View.OnClickListener {

	/**
	 * Array indexes as well as tab ids, so each value must match its position in TAB_IDS,
	 * TAB_CLASSES and tv_tabs.
	 */
	private static final int TAB_ACT = 0, TAB_BAZAAR = 1, TAB_ME = 2;

	private static final String[] TAB_IDS = { "act", "bazaar", "me" };
	private static final Class<?>[] TAB_CLASSES = { HomePageAct2.class, BazaarAct.class,
			UserHomeAct.class };

	/**
	 * Set in onCreate and never cleared here, so it holds the most recently created MainAct.
	 */
	public static MainAct instance;
	/* "我"标签上的未读消息红点，由UserHomeAct设置 */
	public static ImageView img_msg_circle;

	private RelativeLayout layout_topbar;
	private FrameLayout layout_content;
	private TextView[] tv_tabs = new TextView[3];
	/**
	 * Starts at -1 so the first showTab call is never skipped as a repeat.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_act);
		instance = this;
		AppGlobalInfo.instance().setMainActvity(this);
		initView();

		// The extra must be 0, 1 or 2, since showTab uses it directly as an array index.
		showTab(getIntent().getIntExtra("index", TAB_ACT));
	}

	private void initView() {
		layout_topbar = (RelativeLayout) findViewById(R.id.main_topbar);
		layout_content = (FrameLayout) findViewById(R.id.main_layout_content);
		img_msg_circle = (ImageView) findViewById(R.id.main_img_msg_circle);
		tv_tabs[TAB_ACT] = (TextView) findViewById(R.id.main_tv_tab_act);
		tv_tabs[TAB_BAZAAR] = (TextView) findViewById(R.id.main_tv_tab_bazaar);
		tv_tabs[TAB_ME] = (TextView) findViewById(R.id.main_tv_tab_me);

		findViewById(R.id.main_tab_act).setOnClickListener(this);
		findViewById(R.id.main_tab_bazaar).setOnClickListener(this);
		findViewById(R.id.main_tab_me).setOnClickListener(this);
		findViewById(R.id.main_tv_search).setOnClickListener(this);
		findViewById(R.id.main_tv_message).setOnClickListener(this);
	}

	/**
	 * 切换标签页：已打开过的页面直接恢复（onResume），否则新建
	 */
	private void showTab(int index) {
		// Tapping the tab that is already shown does nothing.
		if (index == currentTab) {
			return;
		}
		currentTab = index;
		for (int i = 0; i < tv_tabs.length; i++) {
			tv_tabs[i].setTextColor(getResources().getColor(
					i == index ? R.color.sky_blue : R.color.gray_73));
		}
		// Only the activity tab shows the top bar with search and messages.
		layout_topbar.setVisibility(index == TAB_ACT ? View.VISIBLE : View.GONE);

		Intent intent = new Intent(this, TAB_CLASSES[index]);
		Window window = getLocalActivityManager().startActivity(TAB_IDS[index], intent);
		// The previous tab's view is detached, but its activity stays alive in the manager under
		// its id.
		layout_content.removeAllViews();
		// startActivity can return null, and then the content frame is left empty.
		if (window != null) {
			View view = window.getDecorView();
			layout_content.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_act:
			showTab(TAB_ACT);
			break;
		case R.id.main_tab_bazaar:
			showTab(TAB_BAZAAR);
			break;
		case R.id.main_tab_me:
			showTab(TAB_ME);
			break;
		case R.id.main_tv_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.main_tv_message:
			startActivity(new Intent(this, MessageActivity.class));
			break;
		default:
			break;
		}
	}
}
