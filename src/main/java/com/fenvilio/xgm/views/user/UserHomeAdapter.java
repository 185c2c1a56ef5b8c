package com.fenvilio.xgm.views.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.AsyncImageLoader;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserHomeAdapter extends BaseAdapter {

	Context context;

	ArrayList<ActivityModel> actList;

	LayoutInflater inflater;

	private SparseArray<View> vArray =new SparseArray<View>();
	
	
	public UserHomeAdapter(Context context, ArrayList<ActivityModel> actList) {
		this.context = context;
		this.actList = actList;
		inflater = LayoutInflater.from(context);
	}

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
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		vArray.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityModel act = actList.get(position);// item

		View view=vArray.get(position);
		if (view==null) {
			view = inflater.inflate(R.layout.item_user_home, null);

			ImageView img_act = (ImageView) view
					.findViewById(R.id.item_uhome_img_act);
			TextView tv_actName = (TextView) view
					.findViewById(R.id.item_uhome_tv_actname);
			TextView tv_org = (TextView) view.findViewById(R.id.item_uhome_tv_org);
			TextView tv_time = (TextView) view.findViewById(R.id.item_uhome_tv_time);

			tv_actName.setText(act.getTitle());
			tv_org.setText(act.getCorporation());
			tv_time.setText(act.getStartTime());
			if (StringUtil.isStrEmpty(act.getStartTime())) {
				tv_time.setText("暂无");
			} else {
				Date date = TimeUtil.parseCST2Date(act.getStartTime());
				Calendar cld = Calendar.getInstance();
				cld.setTime(date);
				int year = cld.get(Calendar.YEAR);
				int month = cld.get(Calendar.MONTH) + 1;
				int day = cld.get(Calendar.DAY_OF_MONTH);
				String weeks = AppUtil.getInstance().getWeekDay("周", year, month,
						day);
				String time = TimeUtil
						.formatDateToStr(date, "HH:mm", Locale.US);

				tv_time.setText(month + "-" + day + " " + weeks + "  " + time);
			}
			Drawable d = null;
			if (!StringUtil.isStrEmpty(act.getHaibaosmall())) {
				d = AsyncImageLoader.loadDrawable(act.getHaibaosmall(), img_act,
						context);
			}

			if (d != null) {
				img_act.setImageDrawable(d);
			}
			
			vArray.put(position, view);
		}

		return view;
	}
}
