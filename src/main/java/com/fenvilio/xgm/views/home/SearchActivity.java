/*
 * Lets the user type a keyword, sends it as an activity search and lists the titles that come
 * back; tapping a title opens DetailActivity with that item's actId. The search button starts the
 * request through BizActivity with this activity as the receiver. The reply arrives through one of
 * the BizResultReceiver callbacks, and each of them dismisses the shared progress dialog. A
 * successful reply stores its list in actList, which SearchAdapter reads for its count, items and
 * rows, so the adapter is created only after actList has been filled.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizActListModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.net.biz.BizActivity;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

//搜索爆料
public class SearchActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
												,BizResultReceiver{
	
	private EditText et_keyword;
	
	private Button bt_search;
	
	private ImageView topbar_back;
	
	private String keyword;
	
	private ProgressDialog pd;
	
	/**
	 * Request id handed to BizActivity; the callbacks ignore it because this screen sends only one
	 * kind of request.
	 */
	private static final int INIT_DATA = 1;
	
	/**
	 * Latest search result, null until the first successful reply; SearchAdapter reads this field
	 * directly.
	 */
	private List<ActivityModel> actList;
	
	private ListView listview;
	
	private SearchAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initview();
		// Built once and reused: shown before each request and dismissed in every result callback.
		pd = ViewerUtil.getProgressDialog(this, "搜索美好的事情，需要的是耐心");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initview(){
		et_keyword = (EditText) findViewById(R.id.search_et_key);
		topbar_back = (ImageView) findViewById(R.id.search_img_back);
		bt_search = (Button) findViewById(R.id.search_bt_search);
		listview = (ListView) findViewById(R.id.search_listview);
		listview.setOnItemClickListener(this);
		topbar_back.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_img_back:
			finish();
			break;
		case R.id.search_bt_search:
			keyword = et_keyword.getText().toString();
			// Input that StringUtil.isStrEmpty rejects shows a hint and sends no request.
			if(StringUtil.isStrEmpty(keyword)){
				Toast.makeText(getApplicationContext(), "你得告诉我，你想找点啥先？", Toast.LENGTH_SHORT).show();
			}else{
				pd.show();
				if(!StringUtil.isStrEmpty(keyword)){
					// Empty strings go for the two remaining search arguments; the answer comes
					// back in bizSuccess, bizFailed or connectError.
					new BizActivity(this, INIT_DATA, null).getSearchActs(keyword	, "", "");
				}
			}
		default:
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,DetailActivity.class);
		// Clicks can only arrive after an adapter is set, which happens when a search answers.
		intent.putExtra("actId", ((ActivityModel)adapter.getItem(position)).getActId());
		startActivity(intent);
	}
	@Override
	public void bizStarted(int bizID) {
		
	}
	@Override
	public void bizSuccess(int bizID, BizModel model) {
		// The cast assumes every reply to this receiver is a BizActListModel. An empty error code
		// means success; otherwise the code, message and request are joined into a tip dialog.
		BizActListModel actListModel = (BizActListModel)model;
		pd.dismiss();
		if(StringUtil.isStrEmpty(actListModel.getErrorCode())){
			actList = actListModel.getActArrayList();
			LDebug.o(this, actList.size());
			if(actList.size() == 0){
				Toast.makeText(getApplicationContext(), "你说的这个暂时还不懂，换一个吧", Toast.LENGTH_SHORT).show();
			}
			// A new adapter is set for every result, an empty one too, so the list view rebinds to
			// the new actList.
			adapter = new SearchAdapter();
			listview.setAdapter(adapter);
		}else{
			ViewerUtil.showTipDialog(getApplicationContext(),
			"请求失败，原因："+actListModel.getErrorCode()+actListModel.getError()+actListModel.getRequest(), false);
		}
	}
	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		pd.dismiss();
		ViewerUtil.showTipDialog(this, error.getStatusCode()+error.getMsg(), false);
	}
	@Override
	public void connectError(int bizID, ConnError error) {
		pd.dismiss();
		ViewerUtil.showTipDialog(this, "网络连接错误", false);
	}
	
	/**
	 * Keeps a row's title view in the row's tag, so recycled rows skip findViewById.
	 */
	private class Holder{
		TextView tv_title;
	}
	public  class SearchAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return actList.size();
		}

		@Override
		public Object getItem(int position) {
			return actList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityModel act = actList.get(position);
			Holder holder;
			// A null convertView means no recycled row is available, so one is inflated and its
			// holder stored as the tag; otherwise the holder is read back from the tag.
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(SearchActivity.this).
						inflate(R.layout.item_search, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.item_search_tv_title);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.tv_title.setText(act.getTitle());
			return convertView;
		}
		
	}

}
