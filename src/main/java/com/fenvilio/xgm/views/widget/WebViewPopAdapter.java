package com.fenvilio.xgm.views.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.xgm.R;

/**
 * Grid adapter of the share popup: one item_webviewpop cell per entry of the parallel
 * items/icons arrays.
 */
public class WebViewPopAdapter extends BaseAdapter {

	private Context context;
	private String[] items;
	private int[] icons;

	public WebViewPopAdapter(Context context, String[] items, int[] icons) {
		this.context = context;
		this.items = items;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_webviewpop, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_webviewpop_icon);
		TextView tv = (TextView) convertView.findViewById(R.id.item_webviewpop_text);
		img.setImageResource(icons[position]);
		tv.setText(items[position]);
		return convertView;
	}
}
