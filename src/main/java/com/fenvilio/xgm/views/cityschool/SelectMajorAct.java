/*
 * Shows the majors of a school whose id arrives in the "id" intent extra, and returns the chosen
 * major name to the caller. onCreate requests the list once, and bizSuccess binds the returned
 * strings to the list view. Picking an ordinary entry returns it at once under result code SELECT.
 * Picking "其他" opens MajorSearchActivity instead, and the major that screen sends back is passed
 * on under the same code.
 */
package com.fenvilio.xgm.views.cityschool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.sortlistview.MajorSearchActivity;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectMajorAct extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener, BizResultReceiver {
	/**
	 * Request id of the only request this screen sends; bizSuccess does not check bizID.
	 */
	private static final int SCHOOL = 10000;
	private ImageView topbar_back;
	//自定义适配器
	SchoolAdapter adapter;
	//定义变量
	private int school_pos=-1;
	public String school;
	private ArrayList<String> schoolList;
	private ListView lv_school;
	private String id;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_major);
		// Read before getSchoolList, which decides from this id whether to send the request.
		id=getIntent().getStringExtra("id");
		initview();
		getSchoolList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	private void initview() {
		topbar_back=(ImageView) findViewById(R.id.school_img_back);
		lv_school=(ListView) findViewById(R.id.listview_major);
		lv_school.setOnItemClickListener(this);
		topbar_back.setOnClickListener(this);
	}
	/*
	 * @description 获取列表
	 */
	private void getSchoolList(){
		// With no school id no request is sent: a tip dialog is shown and the list gets no
		// adapter.
		if (StringUtil.isStrEmpty(id)) {
			ViewerUtil.showTipDialog(this, "请先选择学校！", false);
		}
		else {
			String token= CurrentUserInfo.getUserInfo().getToken();
			BizMajor biz=new BizMajor(this, SCHOOL, null);
			biz.getMajor(token,id);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		school_pos=position;
		adapter.notifyDataSetChanged();
		// The "其他" entry leads to a search screen instead of returning directly; its answer
		// arrives in onActivityResult.
		if (adapter.school_list.get(position).equals("其他")) {
			Intent intent=new Intent(this, MajorSearchActivity.class);
			startActivityForResult(intent, SELECT);
		}else {
			Intent it=new Intent();
			it.putExtra("major",adapter.school_list.get(position));
			setResult(SELECT, it);
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The search screen must finish with result code 8 (SELECT) and a "major" extra. That name
		// is passed up unchanged under the same code, so the caller sees the same result as for a
		// direct pick.
		if (resultCode== SELECT) {
			Intent it=new Intent();
			it.putExtra("major", data.getStringExtra("major"));
			setResult(SELECT, it);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_img_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Used both as the request code for the search screen and as the result code returned to this
	 * screen's caller.
	 */
	private static final int SELECT = 8;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen without setting a result.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void bizStarted(final int bizID) {
			LDebug.o(this,
					"========> get school START!! <<<<<");
	}
	
	@Override
	public void bizSuccess(final int bizID, BizModel model) {
			LDebug.o(this,
					"========> get school connect success!! <<<<<");
				BizMajorListModel schoolListModel=(BizMajorListModel) model;

				if (StringUtil.isStrEmpty(schoolListModel.getErrorCode())) {
					
					schoolList=schoolListModel.getCityList();
					// An empty reply still yields one row, "其他", so the user can always reach the
					// search screen.
					if (schoolList.size()==0) {
						schoolList.add("其他");
					}

					adapter=new SchoolAdapter(schoolList, this, "", "");
					
					lv_school.setAdapter(adapter);
						
				}else {
					ViewerUtil.showTipDialog(this, 
							"获取学校失败"+schoolListModel.getErrorCode()
							+schoolListModel.getError()+schoolListModel.getRequest(), 
							false);
				}
	}
	
	@Override
	public void bizFailed(final int bizID, BizHSCErrorModel error) {
			LDebug.o(this,
					"========> get school connect failed!! <<<<<");
			
			ViewerUtil.showTipDialog(this, error.getStatusCode() + error.getMsg(), true);
	}

	@Override
	public void connectError(int bizID, ConnError error) {
		//关闭等待框
		if (pd != null) {
			pd.dismiss();
		}
			
			LDebug.o(this,
					"========> ConnectionError !!");
			ViewerUtil.showTipDialog(this, "网络连接错误！", true);
	    
	}
	/**
	 * Shows each major string as a row. The row at school_pos is red with the check image visible,
	 * and the rest are black with it hidden. Both branches set both properties because rows are
	 * recycled.
	 */
	class SchoolAdapter extends BaseAdapter {
		ArrayList<String> school_list=new ArrayList<String>();
		Context context;
		private String from;
		LayoutInflater inflater;
		private String uu;
		
		
		public SchoolAdapter(ArrayList<String> list, Context context,
				String from, String uu) {
			this.school_list = list;
			this.context = context;
			this.from = from;
			inflater=LayoutInflater.from(context);
			this.uu = uu;
		}

		@Override
		public int getCount() {
			return school_list.size();
		}

		@Override
		public Object getItem(int position) {
			return school_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView==null) {
				holder=new Holder();
				convertView=inflater.inflate(R.layout.item_city_list, null);
				holder.tv_school=(TextView) convertView.findViewById(R.id.school_item_tv_school);
				holder.img_select=(ImageView) convertView.findViewById(R.id.school_item_img_selected);
				convertView.setTag(holder);
			}
			else {
				holder=(Holder) convertView.getTag();
			}
			holder.tv_school.setText(school_list.get(position));
			if (position==school_pos) {
			holder.tv_school.setTextColor(Color.RED);
			holder.img_select.setVisibility(View.VISIBLE);
          LDebug.o(this, "==>school 666666666666 <");
			}
			else {
				holder.tv_school.setTextColor(Color.BLACK);
				LDebug.o(this, "==>school 77777777777 <");
				holder.img_select.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		class Holder {
			TextView tv_school;
			ImageView img_select;
		}
	}

}
