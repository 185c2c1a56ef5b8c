/*
 * Builds one message row for a bazaar detail screen from a BazaarMsgModel: relative post time,
 * content, the poster's avatar and nickname. All setup runs in the constructor through initView,
 * so getView returns a filled view right after construction. Tapping the row opens BazaarMsgsAct
 * for that message. btnOkClicked opens JoinComUInfoAct when an instance serves as a dialog's
 * listener.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Dialog;
import android.content.Intent;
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

public class ActBazaarDetailCellView implements OnClickListener,DialogButtonListener {

	private View view;
	private BazaarMsgModel bazaarReplyMsg;

	private RoundImageView img_head;
	private TextView tv_nickname;
	private TextView tv_time;
	private TextView tv_content;

	private BazaarDetailAct act;
	private String topic;

	private int flag = 0;

	private LinearLayout.LayoutParams params;

	private ImageLoader mImageLoader;
	private ImageDownLoader mImageDownLoader;

	public ActBazaarDetailCellView(BazaarDetailAct act,
			BazaarMsgModel replyMsgModel, String topic) {
		this.act = act;
		this.topic = topic;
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

		// create_time is parsed as epoch milliseconds, so the variable named second holds
		// milliseconds. For a difference of 90,061,000 ms: day = 1, hour = 25 − 24 = 1, minute =
		// 1501 − 1440 − 60 = 1, and only the day label is shown. Under one minute, or a future
		// time, sets no text, and the layout's own text stays. A non-numeric value throws
		// NumberFormatException.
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

		// With no user attached, the avatar and nickname keep their layout defaults.
		if (bazaarReplyMsg.getUser() != null) {
			mImageLoader
					.addTask(bazaarReplyMsg.getUser().getIconThum(), img_head);
			tv_nickname.setText(bazaarReplyMsg.getUser().getNickName());
		}

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "who" is always "user", and user_id is sent only when the message has a user.
				// The topic string comes from the constructor, not from the message.
				Intent intent = new Intent(act, BazaarMsgsAct.class);
				System.out.println("topic_id:  "+bazaarReplyMsg.getTopic_id());
				intent.putExtra("topic_id", bazaarReplyMsg.getTopic_id());
				intent.putExtra("who", "user");
				if (bazaarReplyMsg.getUser() != null) {
					intent.putExtra("user_id", bazaarReplyMsg.getUser().getUserId());
				}
				intent.putExtra("id", bazaarReplyMsg.getId());
				intent.putExtra("topic", topic);
				act.startActivity(intent);
			}
		});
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
