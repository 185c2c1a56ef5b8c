/*
 * Activity that lists the users enrolled in a bazaar, whose id arrives in the "id" intent extra.
 * onCreate binds the views and then starts a BizBazaarsEnrollUser request with that id and the
 * current token. The result comes back through bizSuccess under the GET_USERS request code. When
 * there is no error code, the loading view is hidden, the grid is shown, and an adapter over
 * userList is attached if the list is non-empty; otherwise the server message appears in a dialog.
 * bizFailed, bizStarted and connectError do nothing, so the loading view stays on screen in those
 * cases.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizBazaarEnrollListModel;
import com.fenvilio.xgm.models.data.BazaarEnrollModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizBazaarsEnrollUser;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.album.ImageManager2;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;

import java.util.ArrayList;

public class BazaarEntryAct extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,BizResultReceiver{
	/**
	 * Request code passed to the biz call and matched again in bizSuccess to route its result.
	 */
	private static final int GET_USERS = 1;
	
	private String id;
	
	private ImageView topbar_back;
	private TextView tv_topbar;
	
	private LinearLayout layout_loading;
	private GridView gridview;
	private EnrollUserAdapter adapter;
	private ArrayList<BazaarEnrollModel> userList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bazaar_entry);
		
		// The id is passed to the request as is; a missing extra yields null.
		id = getIntent().getStringExtra("id");
		
		initview();
		
		getEnrollUsers();
		
	}
	
	private void initview() {
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
		gridview = (GridView) findViewById(R.id.bazaar_entry_grid);
		layout_loading = (LinearLayout) findViewById(R.id.bazaar_entry_layout_loading);
		
		tv_topbar.setText("已报名");
		topbar_back.setBackgroundResource(R.drawable.back_icon_topbar);
		
		topbar_back.setOnClickListener(this);
		gridview.setOnItemClickListener(this);
	}
	
	private void getEnrollUsers(){
		// This activity is the result receiver; the third argument is passed as null.
		new BizBazaarsEnrollUser(this, GET_USERS, null).getUsers(id, CurrentUserInfo.getUserInfo().getToken());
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
	public void bizFailed(int requestType, BizHSCErrorModel error) {
		
	}

	@Override
	public void bizStarted(int requestType) {
		
	}

	@Override
	public void bizSuccess(int request, BizModel result) {
		switch (request) {
		case GET_USERS:
			BizBazaarEnrollListModel enrollListModel = (BizBazaarEnrollListModel) result;
			// An empty error code counts as success.
			if (StringUtil.isStrEmpty(enrollListModel.getErrorCode())) {
				layout_loading.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				// With an empty list the grid is shown but no adapter is attached, so nothing is
				// listed and userList stays unset. No item can be tapped, so onItemClick is never
				// reached with a null list.
				if (enrollListModel.getEnrollList().size()>0) {
					// Every successful result replaces userList and attaches a new adapter.
					userList = enrollListModel.getEnrollList();
					adapter = new EnrollUserAdapter();
					gridview.setAdapter(adapter);
				}
			} else {
				ViewerUtil.showTipDialog(BazaarEntryAct.this,
						enrollListModel.getMsg(), false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void connectError(int requestType, ConnError error) {
		
	}
	
	/**
	 * The adapter reads the activity's userList directly. It is created only after userList has
	 * been assigned, so getCount never sees it unset.
	 */
	class EnrollUserAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row is inflated only when there is no view to recycle. Its children are cached in
			// a ViewHolder stored as the view's tag, and the grey text colour is set once here
			// because it is the same for every row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BazaarEntryAct.this).inflate(R.layout.item_ticketroom, null);
				viewHolder.img_head = (RoundImageView) convertView.findViewById(R.id.item_ticket_img_head);
				viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.item_ticket_tv_nickname);
				viewHolder.tv_nickname.setTextColor(getResources().getColor(R.color.gray_99));
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			UserModel user = userList.get(position).getUser();
			// Rows whose user is null show an empty nickname and the default avatar.
			if (user != null) {
				// Each branch below sets both the nickname and the avatar, so a recycled row never
				// keeps an earlier user's data.
				viewHolder.tv_nickname.setText(user.getNickName());
				if (!StringUtil.isStrEmpty(user.getIconThum())) {
					ImageManager2.from(BazaarEntryAct.this).displayImage(viewHolder.img_head,
							user.getIconThum(), R.drawable.login_btn_image, 60, 60);
				} else {
					// The ic_head drawable stands in when the user has no thumbnail URL.
					viewHolder.img_head.setImageResource(R.drawable.ic_head);
				}
			} else {
				viewHolder.tv_nickname.setText("");
				viewHolder.img_head.setImageResource(R.drawable.ic_head);
			}
			
			return convertView;
		}
		
		 private class ViewHolder{
			 public RoundImageView img_head;
			 public TextView tv_nickname;
		 }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The intent is created before the null check; a null user just returns without starting
		// it.
		Intent i = new Intent(this, OtherMsgAct.class);
		// Like getView, this skips entries whose user is null. Only the user id is passed to the
		// profile screen.
		UserModel user = userList.get(position).getUser();
		if (user == null) {
			return;
		}
		i.putExtra("userId", user.getUserId());
		startActivity(i);
	}
}
