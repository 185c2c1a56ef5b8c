/*
 * Loads the trend entries for the "aId" extra through BizTrends and lists them in a ListView,
 * showing a progress dialog until a callback arrives. A success with an empty error code stores
 * the list and installs MyAdapter. An error code, a failure or a connection error instead shows a
 * dialog or a toast. MyAdapter renders each entry's content and its formatted creation time, and
 * highlights the first row.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizTrendListModel;
import com.fenvilio.xgm.models.data.TrendsModel;
import com.fenvilio.xgm.net.biz.BizTrends;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrendsActivity extends Activity implements BizResultReceiver ,View.OnClickListener{
	
	private ListView lv_dongtai;
	private MyAdapter adapter;
	private static final int GETALL = 2;
	private String aId;
	private ImageView topbar_back;
	private List<TrendsModel> commList;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dongtai);
		aId=getIntent().getStringExtra("aId");
		initview();
		// The request is issued before pd is created, and every callback dismisses pd, so pd must
		// be set before any callback runs.
		getComments();
		pd=ViewerUtil.getProgressDialog(TrendsActivity.this, "努力Loading中");
		pd.show();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//百度统计
		StatService.onResume(this);	
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	private void initview(){
		topbar_back =(ImageView) findViewById(R.id.school_img_back);
		topbar_back.setOnClickListener(this);
		lv_dongtai=(ListView) findViewById(R.id.dongtai_listview);
	}

	private void getComments(){
		new BizTrends(TrendsActivity.this, GETALL, null).
											getTrends(aId);
	}

	@Override
	public void bizStarted(int bizID) {
		
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		// The cast happens before the bizID check, so any model delivered here must be a
		// BizTrendListModel.
		BizTrendListModel dtList = (BizTrendListModel) model;
		pd.dismiss();
		switch (bizID) {
		case GETALL:
			// An empty error code marks success; otherwise the code, the error and the request are
			// concatenated into the tip dialog.
			if (StringUtil.isStrEmpty(dtList.getErrorCode())) {
				commList =dtList.getCommArrayList();
				adapter =new MyAdapter();
				lv_dongtai.setAdapter(adapter);
			} else {
				ViewerUtil.showTipDialog(TrendsActivity.this, "获取失败"+dtList.getErrorCode()+dtList.getError()+dtList.getRequest(), false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel erorr) {
		pd.dismiss();
		ViewerUtil.showTipDialog(TrendsActivity.this, erorr.getStatusCode()+erorr.getMsg(), false);
	}

	@Override
	public void connectError(int bizID, ConnError erorr) {
		pd.dismiss();
		Toast.makeText(TrendsActivity.this, "网络连接错误!", Toast.LENGTH_LONG).show();
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_img_back:
			this.finish();
			break;

		default:
			break;
		}
		
	}
	

	private class MyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Returns 0 until a successful load sets commList.
			return  commList==null? 0:commList.size();
		}

		@Override
		public Object getItem(int position) {
			return commList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TrendsModel cmt = commList.get(position);
			// A new row view is inflated on every call, so the styling applied to row 0 never
			// carries over into other rows.
			View view = LayoutInflater.from(TrendsActivity.this).inflate(R.layout.item_dongtai, null);
			TextView time = (TextView)view.findViewById(R.id.item_dongtai_time);
			TextView content = (TextView)view.findViewById(R.id.item_dongtai_content);
			RelativeLayout bg = (RelativeLayout)view.findViewById(R.id.item_dongtai_bg);
			if (position==0) {
				bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.dongtai_bg1));
				time.setTextColor(getResources().getColor(R.color.yellow_ff));
				content.setTextColor(getResources().getColor(R.color.yellow_ff));
			}
			
			content.setText(cmt.getContent());
			if (StringUtil.isStrEmpty(cmt.getCreated_at())) {
				time.setText("暂无");
			}else {
				// created_at must be a numeric string here; its parsed value is handed to
				// TimeUtil.getDate.
				Date date =TimeUtil.getDate(Long.parseLong(cmt.getCreated_at()));
				Calendar cld =Calendar.getInstance();
				cld.setTime(date);
				int year =cld.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to print months 1 through 12.
				int month =cld.get(Calendar.MONTH)+1;
				int day =cld.get(Calendar.DAY_OF_MONTH);   //一个月的第几天
				AppUtil.getInstance().getWeekDay("周", year, month, day);
				String hours = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
				// Month and day are printed without zero padding, followed by two spaces and the
				// time in HH:mm.
				time.setText(year+"-"+month+"-"+day+"  "+hours);
			}
			
			return view;
		}
		
	}


}
