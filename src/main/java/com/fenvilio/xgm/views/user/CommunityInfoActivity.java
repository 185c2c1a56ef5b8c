/*
 * Shows a community's name, description and logo for the id passed in the "commId" extra. onCreate
 * binds the views, creates the handler and then starts the request. The network layer reports back
 * through the BizResultReceiver callbacks, and bizSuccess forwards the result as a GET_INFO
 * message. The handler stores it in comInfo, swaps the loading layout for the scroll view and
 * calls setInfo to fill the views.
 */
package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizCommunityInfoModel;
import com.fenvilio.xgm.models.data.CommunityInfoModel;
import com.fenvilio.xgm.net.biz.BizCommunityInfo;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

/**
 * 社团简介-Activity
 */
@SuppressLint("HandlerLeak") public class CommunityInfoActivity extends Activity
		implements BizResultReceiver , View.OnClickListener {
	/**
	 * Serves as both the request id given to BizCommunityInfo and the handler message code, so the
	 * two switches match on the same value.
	 */
	private static final int GET_INFO = 0 ;
	private LinearLayout layout_loading ;
	private ScrollView layout_all ;
	private TextView tv_name , tv_content , topbar_name ;
	private String cId ;
	/**
	 * Stays null until the GET_INFO message arrives; setInfo reads it and so must run only after
	 * the handler has set it.
	 */
	CommunityInfoModel comInfo ;
	private ImageView img_logo , topbar_back ;
	private Handler handler ;
	private ImageDownLoader mImageDownLoader ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communityinfo);
		mImageDownLoader = ImageDownLoader.getInstance(this);
		cId = getIntent().getStringExtra("commId");
		initview();
		// The handler must exist before getComInfo starts the request, because bizSuccess posts
		// its result to it.
		initHandler();
		getComInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the session resume to both analytics libraries; onPause reports the matching
		// pause.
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

		layout_loading = (LinearLayout) findViewById(R.id.cominfo_layout_loading);
		layout_all = (ScrollView) findViewById(R.id.cominfo_layout_all);
		tv_name = (TextView) findViewById(R.id.cominfo_tv_name);
		tv_content = (TextView) findViewById(R.id.cominfo_tv_content);
		topbar_name = (TextView) findViewById(R.id.topbar_tv_user);
		img_logo = (ImageView) findViewById(R.id.cominfo_img_head);
		topbar_back = (ImageView) findViewById(R.id.topbar_back);

		topbar_name.setText("社团简介");

		topbar_back.setOnClickListener(this);

	}

	private void setInfo() {
		tv_name.setText(comInfo.getName());
		tv_content.setText(comInfo.getDescription());
		// With an empty logo path the image view keeps whatever the layout gives it.
		if (!StringUtil.isStrEmpty(comInfo.getLogoPath())) {
			// Returns a bitmap when one is available at once, or null, in which case the
			// placeholder drawable is shown.
			Bitmap bm = mImageDownLoader.downloadImage(
					comInfo.getLogoPath(), img_logo, false, true);
			if (bm != null) {
				// Scales the logo to 128 by 128, then rounds its corners with radius 10 before
				// display.
				Bitmap bmp = PhotoTools.resizeBitmap(bm, 128f, 128f);
				bmp = PhotoTools.toRoundCorner(bmp, 10);
				img_logo.setImageBitmap(bmp);
				img_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				img_logo.setImageResource(R.drawable.login_btn_image);
			}

		}

	}

	private void initHandler() {
		// Created on the main thread from onCreate, so handleMessage runs there and may touch
		// views even if the result arrives on another thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_INFO:
					comInfo = (CommunityInfoModel) msg.obj;
					layout_loading.setVisibility(View.GONE);
					layout_all.setVisibility(View.VISIBLE);
					setInfo();
					break;

				default:
					break;
				}

			}
		};
	}

	private void getComInfo() {
		BizCommunityInfo info = new BizCommunityInfo(this, GET_INFO, null);
		info.getCommInfo(cId);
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

	@Override
	public void bizStarted(int bizID) {
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case GET_INFO:
			BizCommunityInfoModel comInfoModel = (BizCommunityInfoModel) model;
			// Carries the current community model as msg.obj; the handler casts it back to
			// CommunityInfoModel.
			handler.obtainMessage(GET_INFO,
					comInfoModel.getCurrentCmt()).sendToTarget();
			break;

		default:
			break;
		}

	}

	/**
	 * Failures are not handled, so the loading layout stays visible after a failed or unreachable
	 * request.
	 */
	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
	}

	@Override
	public void connectError(int bizID, ConnError error) {
	}
}
