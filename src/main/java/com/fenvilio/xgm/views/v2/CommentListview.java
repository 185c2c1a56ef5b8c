package com.fenvilio.xgm.views.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for comments placed inside a ScrollView: it is always as tall as all its rows, so it
 * never scrolls by itself and the ScrollView scrolls the whole page.
 */
public class CommentListview extends ListView {

	public CommentListview(Context context) {
		super(context);
	}

	public CommentListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
