package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.SchoolModel;

import java.util.ArrayList;

/**
 * School list of SelectSchoolActivity. The row whose school name equals uu (the school chosen
 * before) is marked with the selected icon and red text.
 */
public class SelectSchoolAdapter extends BaseAdapter {
	ArrayList<SchoolModel> school_list = new ArrayList<SchoolModel>();
	Activity context;
	private String from;
	LayoutInflater inflater;
	private String uu;

	public SelectSchoolAdapter(ArrayList<SchoolModel> list, Activity context,
			String from, String uu) {
		this.school_list = list;
		this.context = context;
		this.from = from;
		inflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_city_list, null);
			holder.tv_school = (TextView) convertView.findViewById(R.id.school_item_tv_school);
			holder.img_select = (ImageView) convertView.findViewById(R.id.school_item_img_selected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String name = school_list.get(position).getSchoolName();
		holder.tv_school.setText(name);
		// Both branches set colour and icon because a recycled row may carry another row's mark.
		if (name != null && name.equals(uu)) {
			holder.tv_school.setTextColor(Color.RED);
			holder.img_select.setVisibility(View.VISIBLE);
		} else {
			holder.tv_school.setTextColor(Color.BLACK);
			holder.img_select.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class Holder {
		TextView tv_school;
		ImageView img_select;
	}
}
