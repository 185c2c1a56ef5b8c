package com.fenvilio.xgm.views.picshow;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picture view of PicSingleShowAct: drag and pinch-zoom like DragImageView, fitted to the view's
 * own bounds (no screen size is passed in). The bitmap may arrive later, from ImageDownLoader's
 * callback, and is fitted then.
 */
public class DragImageView2 extends DragImageView {

	public DragImageView2(Context context) {
		super(context);
	}

	public DragImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
