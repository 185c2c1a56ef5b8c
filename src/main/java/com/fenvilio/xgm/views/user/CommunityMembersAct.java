/*
 * Lists the members of the community whose id comes in the "commId" extra, and opens a member's
 * profile on tap. onCreate binds the views and starts a BizMembers request. bizSuccess stores the
 * returned list in membersList and posts MEMBERS, and the handler then attaches a new MyAdapter
 * that reads that list. Tapping a row passes that member's user id to OtherMsgAct.
 */
package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizMembersListModel;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizMembers;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;

import java.util.List;

/**
 * 社团成员
 */
@SuppressLint("HandlerLeak") public class CommunityMembersAct extends Activity
		implements BizResultReceiver , View.OnClickListener ,
		AdapterView.OnItemClickListener {
	private TextView tv_topbar ;
	private ImageView topbar_back ;
	private ListView lv_members ;
	/**
	 * Used both as the BizMembers request id and as the handler message code.
	 */
	private static final int MEMBERS = 1 ;
	private Handler handler ;
	/**
	 * Shared by the adapter and onItemClick; bizSuccess sets it before sending the MEMBERS
	 * message, so it is in place when the adapter is created.
	 */
	private List<UserModel> membersList ;
	private MyAdapter adapter ;
	private String commId ;
	private ImageLoader mImageLoader ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communitymembers);
		mImageLoader = ImageLoader.getInstance(this);
		commId = getIntent().getStringExtra("commId");
		initview();
		getMembers();
		initHandler();
	}

	private void initview() {
		tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
		lv_members = (ListView) findViewById(R.id.members_listview);
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		tv_topbar.setText("社团成员");

		topbar_back.setOnClickListener(this);
		lv_members.setOnItemClickListener(this);
	}

	private void getMembers() {
		BizMembers mem = new BizMembers(this, MEMBERS, null);
		mem.getMembers(commId);
	}

	private void initHandler() {
		// Runs on the main thread, where the adapter must be set; each MEMBERS message builds a
		// new adapter over the current membersList.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MEMBERS:
					adapter = new MyAdapter();
					lv_members.setAdapter(adapter);
					break;

				default:
					break;
				}
			}
		};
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
		case MEMBERS:
			BizMembersListModel membersListModel = (BizMembersListModel) model;
			membersList = membersListModel.getMembersList();
			handler.sendEmptyMessage(MEMBERS);
			break;

		default:
			break;
		}

	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
	}

	@Override
	public void connectError(int bizID, ConnError error) {
	}

	/**
	 * Reads membersList directly, so getCount and getItem reflect whatever list the last
	 * bizSuccess stored.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return membersList.size();
		}

		@Override
		public Object getItem(int position) {
			return membersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// vArray is new and empty on each call, so the lookup below yields null and every call
			// inflates and binds a fresh item_letter row; convertView is not used.
			SparseArray<View> vArray = new SparseArray<View>();
			UserModel member = membersList.get(position);
			View view;
			if (vArray.size() != 0) {
				view = vArray.get(position);
			} else {
				view = null;
			}
			if (view == null) {
				view = LayoutInflater.from(CommunityMembersAct.this).inflate(
						R.layout.item_letter, null);
				ImageView img_head = (ImageView) view
						.findViewById(R.id.item_letter_img_logo);
				TextView tv_nickname = (TextView) view
						.findViewById(R.id.item_letter_tv_community);
				tv_nickname.setText(member.getNickName());
				// Members without a thumbnail keep the layout's default head image.
				if (!StringUtil.isStrEmpty(member.getIconThum())) {
					// Hands the thumbnail URL and the target view to the shared loader, which
					// fills the image in later.
					mImageLoader.addTask(member.getIconThum(), img_head);
				}
				vArray.put(position, view);
				return view;
			} else {
				return view;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(CommunityMembersAct.this,
				OtherMsgAct.class);
		// position indexes membersList directly, matching getItem, since no header views are added
		// to the list.
		intent.putExtra("userId", membersList.get(position).getUserId());
		startActivity(intent);

	}
}
