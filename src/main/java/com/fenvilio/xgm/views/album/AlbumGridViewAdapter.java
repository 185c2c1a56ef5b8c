/*
 * Builds each grid cell in code, reuses cells through a ViewHolder kept in the cell's tag, and
 * loads thumbnails through ImageManager2. The check state of each cell is read from the shared
 * selected list on every bind. Clicks never change that list; they only flip the button and tell
 * the listener. The item position travels in the tags of both child views.
 */
package com.fenvilio.xgm.views.album;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.fenvilio.xgm.R;

import java.util.ArrayList;

/**
 * Grid of the phone's pictures for AlbumAct. Each cell is a square thumbnail with a check button
 * in its top right corner, checked when the path is in the selected list. Tapping the thumbnail
 * or the button toggles the button and reports the new state to the OnItemClickListener; the
 * selected list itself (and the limit of 6) belongs to the caller.
 */
public class AlbumGridViewAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	/** 所有图片地址 */
	private ArrayList<String> dataList;
	/** 选中的图片地址, 与调用者共用同一个列表 */
	private ArrayList<String> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Both lists are kept by reference, so changes the caller makes appear at the next bind or
	 * notifyDataSetChanged.
	 */
	public AlbumGridViewAdapter(Context c, ArrayList<String> dataList,
			ArrayList<String> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stored as the cell's tag; onClick reaches it through the image's parent.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public ToggleButton toggleButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			SquareLayout cell = new SquareLayout(mContext);

			viewHolder.imageView = new ImageView(mContext);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Both children share this adapter as their click listener; onClick tells them apart
			// by type.
			viewHolder.imageView.setOnClickListener(this);
			cell.addView(viewHolder.imageView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			viewHolder.toggleButton = new ToggleButton(mContext);
			// Empty texts leave only the checkbox drawable visible on the button.
			viewHolder.toggleButton.setText("");
			viewHolder.toggleButton.setTextOn("");
			viewHolder.toggleButton.setTextOff("");
			StateListDrawable checkBg = new StateListDrawable();
			checkBg.addState(new int[] { android.R.attr.state_checked }, mContext.getResources()
					.getDrawable(android.R.drawable.checkbox_on_background));
			// The empty state set matches every state, so it must be added after the checked entry
			// or it would always win.
			checkBg.addState(new int[] {}, mContext.getResources()
					.getDrawable(android.R.drawable.checkbox_off_background));
			viewHolder.toggleButton.setBackgroundDrawable(checkBg);
			viewHolder.toggleButton.setOnClickListener(this);
			cell.addView(viewHolder.toggleButton, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));

			convertView = cell;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String path = dataList.get(position);
		// Tags are set again on every bind because a reused cell moves to other positions.
		viewHolder.imageView.setTag(position);
		viewHolder.toggleButton.setTag(position);
		// Requested at 100x100 dp. ImageManager2 ignores a late result if the view has since been
		// bound to another path.
		ImageManager2.from(mContext).displayImage(viewHolder.imageView, path,
				R.drawable.ic_default, 100, 100);
		viewHolder.toggleButton.setChecked(selectedDataList.contains(path));
		return convertView;
	}

	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag();
		ToggleButton toggleButton;
		if (view instanceof ToggleButton) {
			// 点击勾选框时它已自行切换
			toggleButton = (ToggleButton) view;
		} else {
			// The image's parent is the SquareLayout cell, whose tag is the ViewHolder.
			toggleButton = ((ViewHolder) ((View) view.getParent()).getTag()).toggleButton;
			toggleButton.toggle();
		}
		// Nothing here turns the toggle back, so any limit on picks has to be enforced in the
		// listener, which receives the button itself.
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(toggleButton, position, dataList.get(position),
					toggleButton.isChecked());
		}
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(ToggleButton view, int position, String path,
				boolean isChecked);
	}

	/** 宽高相等的格子 */
	private static class SquareLayout extends FrameLayout {

		public SquareLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Passing the width spec as the height makes each cell as tall as it is wide; a 240 px
			// column gives 240x240 cells.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
