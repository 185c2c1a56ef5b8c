/*
 * Builds one message row for an invite detail screen from a BazaarMsgModel, like the bazaar row
 * but with its nested replies shown under it. initView fills time, content and user, then flattens
 * the reply tree into replyMsgList and renders it into layout_reply through BazaarMsgListView.
 * With more than five replies, only the first five show, with a link that expands to all and a
 * second link that collapses back. Tapping the row opens InviteMsgAct with the message's fields
 * and the whole model.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.home.JoinComUInfoAct;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.widget.DialogButtonListener;

import java.util.ArrayList;

public class ActInviteDetailCellView implements OnClickListener,DialogButtonListener {

	private View view;
	/**
	 * Every reply anywhere below this message, in depth-first order; addReplyMsg only appends, so
	 * it must be cleared before refilling.
	 */
	private ArrayList<BazaarMsgModel> replyMsgList = new ArrayList<BazaarMsgModel>();
	private BazaarMsgModel bazaarReplyMsg;

	private RoundImageView img_head;
	private TextView tv_nickname;
	private TextView tv_time;
	private TextView tv_content;
	private LinearLayout layout_reply;

	private Activity act;
	private String topic;

	private int flag = 0;

	private LinearLayout.LayoutParams params;

	private String from;

	private ImageLoader mImageLoader;
	private ImageDownLoader mImageDownLoader;

	public ActInviteDetailCellView(Activity act,
			BazaarMsgModel replyMsgModel, String topic, String from) {
		this.act = act;
		this.topic = topic;
		this.from = from;
		this.bazaarReplyMsg = replyMsgModel;
		mImageLoader = ImageLoader.getInstance(act);
		mImageDownLoader = ImageDownLoader.getInstance(act);
		initView();
	}

	private void initView() {
		view = LayoutInflater.from(act).inflate(R.layout.bazaar_item_msg, null);
		img_head = (RoundImageView) view.findViewById(R.id.bazaar_item_msg_img_head);
		tv_nickname = (TextView) view.findViewById(R.id.bazaar_item_msg_tv_nickname);
		tv_content = (TextView) view.findViewById(R.id.bazaar_item_msg_tv_content);
		tv_time = (TextView) view.findViewById(R.id.bazaar_item_msg_tv_time);
		layout_reply = (LinearLayout) view.findViewById(R.id.bazaar_item_msg_layout_reply);

		// The same millisecond arithmetic as the bazaar row: 3,720,000 ms gives day 0, hour 1,
		// minute 2 and shows the hour label. Under a minute or a future time leaves the text
		// unset.
		if (!StringUtil.isStrEmpty(bazaarReplyMsg.getCreate_time())) {
			long second = System.currentTimeMillis()
					- Long.parseLong(bazaarReplyMsg.getCreate_time());
			long day = second / (1000 * 60 * 60 * 24);
			long hour = second / (1000 * 60 * 60) - 24 * day;
			long minute = second / (1000 * 60) - 24 * day * 60 - 60 * hour;
			if (day > 0) {
				tv_time.setText(day + "天前");
			} else if (hour > 0) {
				tv_time.setText(hour + "小时前");
			} else if (minute > 0) {
				tv_time.setText(minute + "分钟前");
			}
		}

		if (!StringUtil.isStrEmpty(bazaarReplyMsg.getContent())) {
			tv_content.setText(bazaarReplyMsg.getContent());
		}

		if (bazaarReplyMsg.getUser() != null) {
			mImageLoader
					.addTask(bazaarReplyMsg.getUser().getIconThum(), img_head);
			tv_nickname.setText(bazaarReplyMsg.getUser().getNickName());
		}

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, InviteMsgAct.class);
				intent.putExtra("id", bazaarReplyMsg.getId());
				intent.putExtra("topic_id", bazaarReplyMsg.getTopic_id());
				if (bazaarReplyMsg.getUser() != null) {
					intent.putExtra("createUserName", bazaarReplyMsg.getUser().getNickName());
					intent.putExtra("createUserHead", bazaarReplyMsg.getUser().getIconThum());
				}
				intent.putExtra("createContent", bazaarReplyMsg.getContent());
				intent.putExtra("createTime", bazaarReplyMsg.getCreate_time());
				if (bazaarReplyMsg.getUser() != null) {
					intent.putExtra("user_id", bazaarReplyMsg.getUser().getUserId());
				}
				// The whole model is passed as an extra, which compiles only because
				// BazaarMsgModel is Serializable or Parcelable.
				intent.putExtra("msg", bazaarReplyMsg);
				act.startActivity(intent);
			}
		});

		replyMsgList.clear();
		addReplyMsg(bazaarReplyMsg);
		int replyNum = replyMsgList.size();
		// 0 hides the reply area, 1 to 5 lists every reply, and more than 5 hands off to
		// showMoreMsg for the collapsed form.
		if (replyNum > 0 && replyNum <= 5) {
			layout_reply.setVisibility(View.VISIBLE);
			new BazaarMsgListView(bazaarReplyMsg.getTopic_id(), layout_reply,
					replyMsgList, act, from, bazaarReplyMsg);
		} else if (replyNum > 5) {
			layout_reply.setVisibility(View.VISIBLE);
			showMoreMsg();
		} else {
			layout_reply.setVisibility(View.GONE);
		}
	}

	/**
	 * Collapsed form: the first five replies plus the expand link. The two links swap each other
	 * in, each clearing layout_reply and rebuilding the list before adding the other link.
	 */
	private void showMoreMsg() {
		final ArrayList<BazaarMsgModel> first = new ArrayList<BazaarMsgModel>();
		// The five are copied into their own list so the collapse link can rebuild from the same
		// slice later.
		first.addAll(replyMsgList.subList(0, 5));
		new BazaarMsgListView(bazaarReplyMsg.getTopic_id(), layout_reply,
				first, act, from, bazaarReplyMsg);

		// One params object is shared by both links: right-aligned with a 10-pixel right margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
		params.gravity = Gravity.RIGHT;

		final TextView more = new TextView(act);
		more.setText("显示全部");
		more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		more.setTextColor(act.getResources().getColor(R.color.sky_blue));
		more.setLayoutParams(params);
		layout_reply.addView(more);

		// Not added yet; it first appears after the expand link is tapped.
		final TextView more1 = new TextView(act);
		more1.setText("收起");
		more1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		more1.setTextColor(act.getResources().getColor(R.color.sky_blue));
		more1.setLayoutParams(params);

		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first drops the old rows and the expand link, so the full list is not
				// stacked on top of the collapsed one.
				layout_reply.removeAllViews();
				new BazaarMsgListView(bazaarReplyMsg.getTopic_id(), layout_reply,
						replyMsgList, act, from, bazaarReplyMsg);
				layout_reply.addView(more1);
			}
		});

		more1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_reply.removeAllViews();
				new BazaarMsgListView(bazaarReplyMsg.getTopic_id(), layout_reply,
						first, act, from, bazaarReplyMsg);
				layout_reply.addView(more);
			}
		});
	}

	/**
	 * Pre-order walk: a message with replies A (which has reply A1) and B yields A, A1, B. The
	 * recursion goes as deep as the reply nesting.
	 */
	private void addReplyMsg(BazaarMsgModel temp) {
		if (temp.getMsgModelList().size() > 0) {
			for (int j = 0; j < temp.getMsgModelList().size(); j++) {
				BazaarMsgModel each = temp.getMsgModelList().get(j);
				replyMsgList.add(each);
				addReplyMsg(each);
			}
		}
	}

	public View getView() {
		return view;
	}

	public void setOnClick() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		Intent intent = new Intent(act, JoinComUInfoAct.class);
		intent.putExtra("className", "DetailActivity");
		act.startActivity(intent);
	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {
	}
}
