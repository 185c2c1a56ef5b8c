/*
 * Builds the sign-in panel of the detail page from a SigninDetailModel: either a scan-to-sign-in
 * button or a block showing the user's sign-in number and a sponsor logo. The constructor inflates
 * everything immediately, and getView hands out the result. Clicking the button sends logged-out
 * users to LoginActivity and logged-in users to the QR scanner CaptureActivity. The dialog
 * callbacks open JoinComUInfoAct with cid.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.SigninDetailModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.JoinComUInfoAct;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.widget.DialogButtonListener;

/**
 * 详情页签到
 * 
 */
public class ActPluginCellViewSign2 implements View.OnClickListener,
		DialogButtonListener {
	private DetailActivity act;
	private SigninDetailModel signInModel;
	private String cid;

	private View view;
	private Button bt_sign;// 签到 - button
	private TextView tv_sign_num;// 签到 - tv我的序号：
	private RelativeLayout layout_sign;// 签到 - 已签到
	private LinearLayout layout_ad;// 签到 - 已参加的活动广告
	private ImageLoader mImageLoader;
	private ImageDownLoader mImageDownLoader;

	private Context context;

	/**
	 * sign must be non-null, because initView reads its fields directly.
	 */
	public ActPluginCellViewSign2(DetailActivity act, SigninDetailModel sign) {
		this.act = act;
		this.signInModel = sign;
		mImageLoader = ImageLoader.getInstance(act);
		mImageDownLoader = ImageDownLoader.getInstance(act);
		initView();
	}

	private void initView() {
		view = LayoutInflater.from(act).inflate(
				R.layout.item_plug_sign_in_new, null);

		layout_sign = (RelativeLayout) view.findViewById(R.id.sign_layout_issign);
		tv_sign_num = (TextView) view.findViewById(R.id.sign_tv_mynum);
		layout_ad = (LinearLayout) view.findViewById(R.id.sign_layout_sponer);

		bt_sign = (Button) view.findViewById(R.id.plug_sign_btn_sign);
		bt_sign.setOnClickListener(this);
		
		// Text, size and colour are set in code, so they take the place of whatever the layout
		// declares for this button.
		bt_sign.setText("扫码签到");
		bt_sign.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		bt_sign.setTextColor(act.getResources().getColor(R.color.white));
		
		// Only the exact string "false" shows the button. Any other value, null included, takes
		// the signed-in branch, and "false".equals(null) does not throw.
		if ("false".equals(signInModel.getIs_sign_in())) {
			bt_sign.setVisibility(View.VISIBLE);
			layout_sign.setVisibility(View.GONE);
		} else {
			bt_sign.setVisibility(View.GONE);
			layout_sign.setVisibility(View.VISIBLE);
			// The index is shown exactly as the model returns it, with no formatting.
			tv_sign_num.setText(signInModel.getSign_in_index());
			
			tv_sign_num.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

			// 广告共用
			View item_sponer = LayoutInflater.from(act).inflate(
					R.layout.sign_sponer, null);
			final RoundImageView img = (RoundImageView) item_sponer
					.findViewById(R.id.sign_sponer_img);
			System.out.println("comLogo=" + signInModel.getCommunity_logo()
					+ ",ad_logo=" + signInModel.getSponsor_logo());

			// 图片处理
			mImageLoader.addTask(signInModel.getSponsor_logo(), img);
			layout_ad.addView(item_sponer);
			layout_ad.setVisibility(View.GONE);
		}
	}

	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 签到按钮
		case R.id.plug_sign_btn_sign:
			// 没有登录的时候
			if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo()
					.getToken())) {
				Intent i = new Intent(act, LoginActivity.class);
				i.putExtra("from", "DetailActivity");
				act.startActivity(i);
			} else {
				// 已经登录，立即签到
				Intent i = new Intent(act, CaptureActivity.class);
				i.putExtra("from", "checkin");
				act.startActivity(i);
			}
			break;
		}
	}

	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {

		// Passes cid as communityId to the join form, mirroring the join panel's OK handler.
		Intent intent = new Intent(act, JoinComUInfoAct.class);
		intent.putExtra("className", "DetailActivity");
		intent.putExtra("communityId", cid);
		act.startActivity(intent);

	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {

	}
}
