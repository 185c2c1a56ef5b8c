/*
 * Shows the user's private-letter communities by merging a list fetched from the server with
 * communities saved in the local database. onCreate and onResume send the request, and bizSuccess
 * passes the server list to the static handler, where handleMessage does the merge and sets a new
 * adapter. Tapping a row opens ChatCommunityAct. A long press shows a popup that deletes that one
 * community and reports it as read, and the top-bar delete icon asks for confirmation before
 * clearing everything. The adapter, the click handlers and the deletions all read commList by row
 * position.
 */
package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizLetterCommListModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.LetterCommunityModel;
import com.fenvilio.xgm.net.biz.BizLetterCommunity;
import com.fenvilio.xgm.net.biz.BizMsgLetterBazaars;
import com.fenvilio.xgm.net.biz.BizMsgNum;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class MyLettersAct extends Activity implements BizResultReceiver, OnClickListener,
OnItemClickListener, OnItemLongClickListener,DialogButtonListener {
	/**
	 * Request ids passed to the Biz classes and handed back as bizID; MSG_COUNT_BY_COMMUNITY and
	 * REFRESH_LIST are also used as handler message codes.
	 */
	private static final int MSG_COUNT_BY_COMMUNITY=2;
	private static final int REFRESH_LIST=3;
	private static final int READ_MSG=4;
	private static final int BAZAAR_MSG=5;
	
	private ImageView topbar_back,topbar_next;
	private TextView tv_topbar;
	private ListView lv_comm;
	private LinearLayout layout_loading;
	/**
	 * Public and static so other code can post REFRESH_LIST; it stays null until initHandler runs
	 * in onCreate.
	 */
	public static Handler handler;
	private LettersAdapter adapter;
	/**
	 * Rows on screen: after each load, the server entries come first, followed by the local
	 * entries the server did not return.
	 */
	private ArrayList<LetterCommunityModel> commList=new ArrayList<LetterCommunityModel>();
	private ArrayList<LetterCommunityModel> dbCommList=new ArrayList<LetterCommunityModel>();
	private ArrayList<LetterCommunityModel> dbCommList2=new ArrayList<LetterCommunityModel>();
	private PopupWindow popWindow;
	private String cid;
	/**
	 * Position of the last tapped row, recorded in onItemClick and compared in getView.
	 */
	private int index;
	private ImageLoader mImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myletters);
		mImageLoader=ImageLoader.getInstance(this);
		initview();
		// The stored communities are reversed here and again on every load, so the local part of
		// the list shows them in the opposite of load order.
		dbCommList=(ArrayList<LetterCommunityModel>) DBManager.getInstance().loadCommunitis();
		Collections.reverse(dbCommList);
		initHandler();
		// onResume also calls getLetterComm, so the first launch sends two requests, and each
		// result rebuilds the whole list.
		getLetterComm();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
		getLetterComm();
	}

	private void initview(){
		topbar_back=(ImageView) findViewById(R.id.topbar_back_img);
		tv_topbar=(TextView) findViewById(R.id.topbar_title_txt);
		lv_comm=(ListView) findViewById(R.id.letters_listview);
		layout_loading=(LinearLayout) findViewById(R.id.letters_layout_loading);
		topbar_next=(ImageView) findViewById(R.id.topbar_next_img);
		
		topbar_next.setImageDrawable(getResources().getDrawable(R.drawable.message_icon_delete));
		topbar_next.setVisibility(View.VISIBLE);
		tv_topbar.setText("私信");
		topbar_back.setOnClickListener(this);
		topbar_next.setOnClickListener(this);
		lv_comm.setOnItemClickListener(this);
		lv_comm.setOnItemLongClickListener(this);
	}
	
	//获取私信社区列表
	private void getLetterComm(){
		new BizLetterCommunity(this,MSG_COUNT_BY_COMMUNITY, null).getLetterComm(CurrentUserInfo
				.getUserInfo().getToken());
	}
	private void getBazaarMsg(){
		new BizMsgLetterBazaars(this, BAZAAR_MSG, null).GetMsg(CurrentUserInfo.getUserInfo().getToken());
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		handler=new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_COUNT_BY_COMMUNITY:
					lv_comm.setVisibility(View.VISIBLE);
					layout_loading.setVisibility(View.GONE);
					// The server list that bizSuccess attached as msg.obj.
					commList=(ArrayList<LetterCommunityModel>) msg.obj;
					dbCommList=(ArrayList<LetterCommunityModel>) DBManager.getInstance().loadCommunitis();
					Collections.reverse(dbCommList);
					//去重
					for (int i = 0; i < commList.size(); i++) {
						for (int j = 0; j < dbCommList.size(); j++) {
							if(dbCommList.get(j).getId().equals(commList.get(i).getId())){
								dbCommList.remove(j);
								j--;
							}
						}
					}
					commList.addAll(dbCommList);
					// A new adapter is set on every load, so REFRESH_LIST and the popup deletion
					// act on whichever adapter was set last.
					adapter=new LettersAdapter();
					lv_comm.setAdapter(adapter);
					if(commList.size()>0){}else{
						adapter.notifyDataSetChanged();
						Toast.makeText(MyLettersAct.this,"没有最新的私信", Toast.LENGTH_SHORT).show();
					}
					break;
				case REFRESH_LIST:
					// Needs at least one finished load, because adapter is only assigned in the
					// case above.
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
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
		case R.id.topbar_back_img:
			finish();
			break;
		case R.id.topbar_next_img:
			// The tag is the delete icon's id; btnOkClicked runs the clear without reading it.
			ViewerUtil.showDialog(this, "确定清空消息列表吗？", this, R.id.topbar_next_img);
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
		case MSG_COUNT_BY_COMMUNITY:
			BizLetterCommListModel commListModel=(BizLetterCommListModel) model;
			// The handler was built on the main thread in onCreate, so the list update runs there
			// whichever thread delivers this callback.
			handler.obtainMessage(MSG_COUNT_BY_COMMUNITY, commListModel.getLetterCommList()).sendToTarget();
			break;
		case READ_MSG:
			// A successful read report after a single deletion reloads the list from the server.
			getLetterComm();
			break;
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		// Both failure callbacks only hide the loading view and show a toast, so the list keeps
		// what it last showed.
		layout_loading.setVisibility(View.GONE);
		Toast.makeText(this, error.getMsg(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void connectError(int bizID, ConnError error) {
		layout_loading.setVisibility(View.GONE);
		Toast.makeText(this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		index=position;
		Intent letter=new Intent(this,ChatCommunityAct.class);
		letter.putExtra("commId", commList.get(position).getId());
		letter.putExtra("name", commList.get(position).getName());
		letter.putExtra("logo", commList.get(position).getLogoPath());
		letter.putExtra("className", "MyLetterAct");
		// The whole model goes into the Intent, which requires LetterCommunityModel to be
		// Serializable or Parcelable.
		letter.putExtra("community", commList.get(position));
		letter.putExtra("from", "MyLetter");
		startActivity(letter);
	}

	class LettersAdapter extends BaseAdapter{
		SparseArray<View> vArray;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// vArray is replaced on every call, so the lookup below finds nothing and a new row is
			// inflated each time; convertView is not used.
			vArray=new SparseArray<View>();
			final LetterCommunityModel comm=commList.get(position);
			View view=null;
			if(vArray.size()!=0){
				view=vArray.get(position);
			}
			if(view==null){
				view=LayoutInflater.from(MyLettersAct.this).inflate(R.layout.item_letter, null);
				ImageView img_head=(ImageView) view.findViewById(R.id.item_letter_img_logo);
				TextView tv_nickname=(TextView) view.findViewById(R.id.item_letter_tv_community);
				TextView tv_count=(TextView) view.findViewById(R.id.item_letter_tv_count);
				tv_nickname.setText(comm.getName());
				// Badge rule on the parsed count: 1 to 99 is shown as is, 100 and above show
				// "99+", and zero, negative or empty hide it. Examples: "7" shows 7, "150" shows
				// 99+, "0" hides it. A count that is not numeric makes parseInt throw.
				if(!StringUtil.isStrEmpty(comm.getCount())){
					if(Integer.parseInt(comm.getCount())<=0||Integer.parseInt(comm.getCount())>=100){
						if(Integer.parseInt(comm.getCount())>=100){
							tv_count.setVisibility(View.VISIBLE);
							tv_count.setText("99+");
						}else{
							if(index==position){
								tv_count.setVisibility(View.GONE);
							}else{
								tv_count.setVisibility(View.GONE);
							}
						}
					}else{
						tv_count.setVisibility(View.VISIBLE);
						tv_count.setText(comm.getCount());
					}
				}else{
					tv_count.setVisibility(View.GONE);
				}
				if(!StringUtil.isStrEmpty(comm.getLogoPath())){
					// The logo loads through the shared ImageLoader only when a path is set;
					// otherwise the layout's default image stays.
					mImageLoader.addTask(comm.getLogoPath(), img_head);
				}
				vArray.put(position, view);
			}

			return view;
		}
		
	}

	//popwindow删除单个对话
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		cid=commList.get(position).getId();
		initPopWIndow(view, position, cid);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	//清空列表
	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		// This clears only the local store and the shown list, so the next load, such as the one
		// in onResume, can bring server entries back.
		DBManager.getInstance().delCommunities();
		commList.clear();
		// the adapter only exists once the list has been loaded
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {
		
	}

	private void initPopWIndow(View v,final int position,final String cid){
		RelativeLayout pv=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_delete, null);
		popWindow=new PopupWindow(this);
		// A background drawable is set so that touches outside the popup dismiss it on older
		// Android versions.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setContentView(pv);
		TextView tvDel=(TextView) pv.findViewById(R.id.pop_del_tv);
		popWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth()/4);
		popWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);

		// x is a quarter of the screen width, and y is the status bar height plus the row height
		// times (position+1). Example: a 50px bar, 120px rows and position 2 give y = 50 + 360 =
		// 410, just below the pressed row when rows start at the top.
		popWindow.showAtLocation(v, Gravity.TOP|Gravity.LEFT, getWindowManager().getDefaultDisplay().getWidth()/4, 
				getStateBar()+v.getHeight()*(position+1));
		//删除对应社区
		tvDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				DBManager.getInstance().delCommunity(cid);
				// position was captured when the popup was built, so the item removed is whatever
				// sits at that index now. The readMsg call below triggers a full reload when it
				// succeeds.
				commList.remove(position);
				adapter.notifyDataSetChanged();
				new BizMsgNum(MyLettersAct.this, READ_MSG, null).readMsg(CurrentUserInfo.getUserInfo().getToken(), cid);
			}
		});
	}
	
	/**
	 * The top of the window's visible display frame, used as the status bar height.
	 */
	private int getStateBar() {
	    Rect frame = new Rect();
	    this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
	    int statusBarHeight = frame.top;  
	    System.out.println("---------------------->"+statusBarHeight);
	    return statusBarHeight;
	}
}
