/*
 * Shows a candidate screen from the activity_voteuser layout, binding three buttons (comment,
 * canvass, vote) and two text views (title, introduction). All three buttons share this activity
 * as their click listener, and onClick picks a branch by view id.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilio.xgm.R;

/**
 * @desy 我的投票候选人页面
 *
 */
public class VoteCandidateAct extends Activity implements View.OnClickListener {

	private Button btn_comment, btn_canvass, btn_vote; // 我的留言，拉票action,投票
	private TextView tv_title, tv_script;// 候选人头衔，候选人简介

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voteuser);
		initView();
	}

	/**
	 * Binds the views by id and registers this activity as the listener for all three buttons.
	 */
	private void initView() {
		btn_comment = (Button) findViewById(R.id.vuser_btn_comment);
		btn_canvass = (Button) findViewById(R.id.vuser_btn_canvass);
		btn_vote = (Button) findViewById(R.id.vuser_btn_vote);
		tv_title = (TextView) findViewById(R.id.vuser_tv_title);
		tv_script = (TextView) findViewById(R.id.vuser_tv_script);
		btn_comment.setOnClickListener(this);
		btn_canvass.setOnClickListener(this);
		btn_vote.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vuser_btn_comment:

			break;
		case R.id.vuser_btn_canvass:

			break;
		case R.id.vuser_btn_vote:

			break;
		}

	}

}
