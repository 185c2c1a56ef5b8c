/*
 * Builds a detail-page panel with a description text, a join button and a row of round avatars,
 * one per given user. The constructor stores its inputs, takes the shared image loaders and
 * inflates everything at once, so getView returns a finished view. A click on the join button
 * branches on the login token and then on act.status: without a token it opens LoginActivity; with
 * an empty status or any status other than APPROVED or PENDING it opens JoinComUInfoAct; APPROVED
 * shows a tip dialog; PENDING shows a confirm dialog whose OK button, handled in btnOkClicked,
 * opens the same form. Tapping an avatar opens RegUInfoActivity for the current user or
 * OtherMsgAct for anyone else.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.JoinComUInfoAct;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.fenvilio.xgm.views.user.RegUInfoActivity;
import com.fenvilio.xgm.views.widget.DialogButtonListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 引入报名
 *
 */
public class ActPluginCellViewJoinCom2 implements View.OnClickListener,DialogButtonListener {
	private String aid, cid;
	private View view;
	private DetailActivity act;

	private List<String> picList;
	private ArrayList<UserModel> users = new ArrayList<UserModel>();

	private Button button;
	private TextView com_txt;

	private GridView picGridView;
	private LinearLayout picLayout;

	private LinearLayout.LayoutParams imgParams;// 图片布局
	private ImageView icon;

	private int imgWidth;
	private int imgHeight;
	private int flag = 0;

	private Context context;
	private String commcontent;

	private ImageLoader mImageLoader;
	private ImageDownLoader mImageDownLoader;
	private ActivityModel activityModel;
	/**
	 * users and actModel must be non-null, because initView reads users.size() and
	 * actModel.getDescription(). initView runs last, after every field it reads has been set.
	 */
	public ActPluginCellViewJoinCom2(DetailActivity act,ActivityModel actModel,ArrayList<UserModel> users, String aid,String cid, String commcontent,Context context) {
		this.act = act;
		this.users = users;
		this.aid = aid;
		this.cid = cid;
		this.commcontent = commcontent;
		this.context = context;
		this.activityModel = actModel;
		mImageLoader = ImageLoader.getInstance(act);
		mImageDownLoader = ImageDownLoader.getInstance(act);
		initView();
	}

	private void initView() {
		// The view is inflated with no parent; whoever calls getView attaches it.
		view = LayoutInflater.from(act).inflate(R.layout.item_detail_plug_join2,null);

		button = (Button) view.findViewById(R.id.item_detailplug_join_btn);
		button.setOnClickListener(this);

		com_txt = (TextView) view.findViewById(R.id.item_join_tv_abstract);
		com_txt.setText(activityModel.getDescription());

		// The label is set once, while the view is built. onClick reads act.status again on every
		// click, so it follows later changes even if the label does not.
		if(act.status != null && act.status.equals("PENDING")){
			button.setText("正在审核");
		}

		imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Each avatar is a square of 50 dp converted to pixels. The margins below are raw pixel
		// values and are not converted from dp.
		imgWidth = AppUtil.getInstance().dip2px(50);
		imgHeight = imgWidth;
		imgParams.width = imgWidth;
		imgParams.height = imgHeight;
		imgParams.leftMargin = 15;
		imgParams.rightMargin = 5;
		imgParams.bottomMargin = 5;
		imgParams.topMargin = 5;

		// An empty list adds no avatars and leaves the row container as inflated.
		if(users.size() > 0){
			for (int i = 0; i < users.size(); i++) {
				// each is final so that the anonymous listener below can capture it; every avatar
				// gets its own listener bound to its own user.
				final UserModel each = users.get(i);
				RoundImageView cellView = new RoundImageView(act);
				cellView.setLayoutParams(imgParams);
				// The placeholder drawable shows until the loader replaces it. A load is queued
				// only when the thumbnail URL is non-empty, so users without one keep the
				// placeholder.
				cellView.setImageDrawable(act.getResources().getDrawable(R.drawable.occupied_pic_zhezhao));
				if(!StringUtil.isStrEmpty(each.getIconThum())){
					mImageLoader.addTask(each.getIconThum(), cellView);
				}
				cellView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						System.out.println("userId=  "+each.getUserId());
						// The user is recognised as the current one by comparing phone numbers, so
						// each.getPhoneNum() must be non-null here.
						if(each.getPhoneNum().equals(CurrentUserInfo.getUserInfo().getPhoneNum())){
							Intent i = new Intent(act, RegUInfoActivity.class);
							i.putExtra("className", "DetailActivity");
							act.startActivity(i);
						}else{
							Intent i = new Intent(act,OtherMsgAct.class);
							i.putExtra("userId", each.getUserId());
							i.putExtra("nickname", each.getNickName());
							// getUniversity() must return non-null for any user other than the
							// current one, because its school name is read directly.
							i.putExtra("university", each.getUniversity().getSchoolName());
							i.putExtra("sex", each.getSex());
							i.putExtra("special", each.getSpecialty());
							i.putExtra("headUrl", each.getIcon());
							i.putExtra("headThumbUrl", each.getIconThum());
							act.startActivity(i);
						}
					}
				});
				((LinearLayout) view.findViewById(R.id.plug_join_layout)).addView(cellView);
			}
		}
	}

	public View getView() {
		return view;
	}

	/**
	 * Replaces the description text with commcontent and makes the text visible.
	 */
	public void setOnClick() {
		com_txt.setText(commcontent);
		com_txt.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.item_detailplug_join_btn:
			// An empty token means the user is not logged in. Only the else branch sends them to
			// login, with "DetailActivity" as the return marker.
			if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
				System.out.println("join status ：  "+act.status);
				if (StringUtil.isStrEmpty(act.status)) {
					Intent intent = new Intent(act, JoinComUInfoAct.class);
					intent.putExtra("className", "DetailActivity");
					intent.putExtra("communityId", cid);
					act.startActivity(intent);
				} else if (act.status.equals("APPROVED")) {
					ViewerUtil.showTipDialog(act, "亲，您已经在里面了:_D",
							false);
				} else if(act.status.equals("PENDING")){
					// The button id is passed as the dialog tag and this object as the listener.
					// btnOkClicked ignores the tag and opens the join form.
					ViewerUtil.showDialog(context,"社团正在审核，你可以随时修改你的报名表，智能吧，呵呵。",this,Integer.valueOf(view.getId()));
				}else{
					Intent intent = new Intent(act, JoinComUInfoAct.class);
					intent.putExtra("className", "DetailActivity");
					intent.putExtra("communityId", cid);
					act.startActivity(intent);
				}
				
			} else {
				Intent intent = new Intent(act, LoginActivity.class);
				intent.putExtra("from", "DetailActivity");
				act.startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {

		Intent intent = new Intent(act, JoinComUInfoAct.class);
		intent.putExtra("className", "DetailActivity");
		intent.putExtra("communityId", cid);
		act.startActivity(intent);
	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {

	}
}
