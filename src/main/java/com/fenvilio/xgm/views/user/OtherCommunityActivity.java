/*
 * Shows the communities of the user whose id arrives in the "userId" intent extra, and opens a
 * community's home page when one is tapped. onCreate asks BizUserCommunity for the list with the
 * current user's token, tagged GET_COMMUNITY. bizSuccess posts the returned list to the handler,
 * which stores it in commList and puts a new adapter on the ListView. The adapter and the item
 * click listener both index commList by position, so they depend on the handler having set it.
 * bizFailed and connectError do nothing, so on failure no adapter is set.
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
import com.fenvilio.xgm.models.biz.BizCommunityListModel;
import com.fenvilio.xgm.models.data.CommunityInfoModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizUserCommunity;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;

import java.util.ArrayList;

/**
 * 社团
 *
 */
public class OtherCommunityActivity extends Activity implements
		BizResultReceiver,AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Serves both as the request id given to BizUserCommunity and as the Message.what, so
	 * bizSuccess and the handler match the same response.
	 */
	private static final int GET_COMMUNITY = 1;
	private Handler handler;
	private ArrayList<CommunityInfoModel> commList;
	private ListView lv_comm;
	private CommunitiesAdapter adapter;
	private ImageLoader mImageLoader;
	private String userId;//当前部落显示的用户id
	private TextView tv_topbar;
	private ImageView topbar_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherscommunity);
		// getStringExtra gives null when the extra is missing; the value is passed unchanged to
		// the request.
		userId = getIntent().getStringExtra("userId");
		mImageLoader = ImageLoader.getInstance(this);
		initview();
		getCommunities();
		initHandler();
	}
	
	private void initview(){
		lv_comm = (ListView) findViewById(R.id.others_community_listview);
		tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		
		tv_topbar.setText("Ta的社团");
		
		lv_comm.setOnItemClickListener(this);
		topbar_back.setOnClickListener(this);
	}

	/************************ 网络获取部落列表 *************************/
	/**
	 * 获取部落列表
	 */
	private void getCommunities() {
		BizUserCommunity bizUC = new BizUserCommunity(this, GET_COMMUNITY,
				null);
		// The answer comes back through this activity's BizResultReceiver callbacks with bizID
		// GET_COMMUNITY.
		bizUC.getCommunities(userId, CurrentUserInfo.getUserInfo().getToken());
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The handler is created in onCreate on the main thread, so handleMessage, which touches
		// the ListView, runs there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_COMMUNITY:
					// Unchecked cast; msg.obj is the list that bizSuccess took from getCommList().
					commList = (ArrayList<CommunityInfoModel>) msg.obj;
					// A new adapter is built for each response, so the list shows exactly the
					// latest commList.
					adapter = new CommunitiesAdapter();
					lv_comm.setAdapter(adapter);
					break;
				}
			}
			
		};
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar_back:
			finish();
			break;
		}
	}

	@Override
	public void bizStarted(int bizID) {
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case GET_COMMUNITY:
			BizCommunityListModel commListModel = (BizCommunityListModel) model;
			// Only the list moves to the handler; the view is updated in handleMessage, not here.
			handler.obtainMessage(GET_COMMUNITY, commListModel.getCommList()).sendToTarget();
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
	}

	@Override
	public void connectError(int bizID, ConnError error) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CommunityHomeAct.class);
		// The clicked position indexes commList directly, which matches the adapter's getItemId
		// returning the position; the community's id goes out as the "creatorid" extra.
		intent.putExtra("creatorid", commList.get(position).getId());
		startActivity(intent);
	}

	/*********************** 部落适配器 *********************************/
	class CommunitiesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return commList.size();
		}

		@Override
		public Object getItem(int position) {
			return commList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// vArray is created anew on each call, so it is empty at the check below and each call
			// inflates and fills a fresh row.
			SparseArray<View> vArray = new SparseArray<View>();
			CommunityInfoModel community = commList.get(position);
			View view;
			if (vArray.size() != 0) {
				view = vArray.get(position);
			} else {
				view = null;
			}

			if (view == null) {
				view = LayoutInflater.from(OtherCommunityActivity.this)
						.inflate(R.layout.item_letter, null);
				ImageView img_head = (ImageView) view
						.findViewById(R.id.item_letter_img_logo);
				TextView tv_nickname = (TextView) view
						.findViewById(R.id.item_letter_tv_community);
				tv_nickname.setText(community.getName());
				// The logo is queued for loading only when a path exists; otherwise the ImageView
				// keeps whatever the layout gives it.
				if (!StringUtil.isStrEmpty(community.getLogoPath()))
					mImageLoader.addTask(community.getLogoPath(), img_head);
				vArray.put(position, view);
			}
			return view;
		}
	}
}
