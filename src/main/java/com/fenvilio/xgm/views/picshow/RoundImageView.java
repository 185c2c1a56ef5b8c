/*
 * Draws the picture clipped to a circle. onDraw builds a circular path centred in the padded
 * content area, with a radius of half that area's shorter side. It clips the canvas to the path
 * and lets ImageView draw inside it.
 */
package com.fenvilio.xgm.views.picshow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn inside the largest circle that fits its content area.
 */
public class RoundImageView extends ImageView {

	private Path clipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Padding is excluded, e.g. a 100x80 view with 10 padding on each side gives 80x60, a
		// radius of 30.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		clipPath.reset();
		clipPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
				Math.min(w, h) / 2f, Path.Direction.CW);
		// Restoring to the saved count stops the clip from affecting whatever is drawn after this
		// view.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
