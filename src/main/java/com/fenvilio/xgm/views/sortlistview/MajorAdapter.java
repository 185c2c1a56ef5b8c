package com.fenvilio.xgm.views.sortlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Major list sorted by pinyin. The first row of each sort letter shows the letter above the name.
 * Rows are built in code, as the project has no row layout for this list.
 */
public class MajorAdapter extends BaseAdapter {
	private List<MajorModel> list;
	private Context mContext;

	public MajorAdapter(Context mContext, List<MajorModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Shows a new list, e.g. the filtered one.
	 */
	public void updateListView(List<MajorModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MajorModel major = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			int pad = dip2px(10);
			holder.tvLetter = new TextView(mContext);
			holder.tvLetter.setBackgroundColor(Color.parseColor("#E0E0E0"));
			holder.tvLetter.setTextColor(Color.parseColor("#454545"));
			holder.tvLetter.setPadding(pad, dip2px(5), pad, dip2px(5));
			holder.tvTitle = new TextView(mContext);
			holder.tvTitle.setTextColor(Color.BLACK);
			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.tvTitle.setPadding(pad, pad, pad, pad);
			layout.addView(holder.tvLetter, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(holder.tvTitle, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The letter heads a group: shown only where it differs from the row above.
		if (position == 0
				|| !major.getSortLetters().equals(list.get(position - 1).getSortLetters())) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(major.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(major.getName());
		return convertView;
	}

	private int dip2px(float dp) {
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
}
