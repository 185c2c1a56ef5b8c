/*
 * One Matrix holds the whole transform. fitImage rebuilds it whenever the bitmap, the view size or
 * the screen size changes, and touch handling applies translations and scales on top of it. mode
 * records whether the current gesture is a drag, a pinch or neither. keepInArea runs after every
 * change to centre or clamp the picture within the area. The current scale is read back from the
 * matrix rather than stored separately.
 */
package com.fenvilio.xgm.views.picshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows one picture fitted to the screen area; one finger drags it, two fingers zoom it (up to
 * four times the fitted size). Released below the fitted size it springs back. The area is the
 * view itself until setScreen_W / setScreen_H give the visible screen (PicSelectAct passes the
 * screen minus the status bar).
 */
public class DragImageView extends ImageView {

	/** 最大放大倍数(相对适配屏幕的缩放) */
	private static final float MAX_ZOOM_RATE = 4.0f;

	/**
	 * Zero until set, in which case areaWidth and areaHeight fall back to the view's own size.
	 */
	private int screen_W;
	private int screen_H;

	/**
	 * Zero when there is no bitmap, which makes fitImage return early and hands touches to
	 * ImageView.
	 */
	private int bitmap_W;
	private int bitmap_H;

	private Matrix matrix = new Matrix();
	/**
	 * Scratch array that getScale fills, reused to avoid an allocation on every move event.
	 */
	private final float[] values = new float[9];
	/** 适配屏幕时的缩放比例 */
	private float fitScale = 1.0f;

	/** 拖动时上一次的触摸点 */
	private float lastX;
	private float lastY;
	/** 两指缩放开始时两指间的距离和图片缩放比例 */
	private float beforeLength;
	private float beforeScale;
	/**
	 * Holds one of the MODE_ values below; it is set on finger down and reset on every finger up
	 * or cancel.
	 */
	private int mode;
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	public DragImageView(Context context) {
		super(context);
		init();
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// setImageMatrix takes effect only when the scale type is MATRIX.
		setScaleType(ScaleType.MATRIX);
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fitImage();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fitImage();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			bitmap_W = bm.getWidth();
			bitmap_H = bm.getHeight();
		} else {
			bitmap_W = 0;
			bitmap_H = 0;
		}
		// Any zoom or drag from the previous picture is discarded.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** The screen size once set, no larger than the view; otherwise the view's own size. */
	private int areaWidth() {
		// Before layout getWidth is 0, so the screen value is used. With a screen height of 1794
		// in a 1920 px view, 1794 is used. A screen value larger than the view is ignored.
		if (screen_W > 0 && (getWidth() == 0 || screen_W < getWidth())) {
			return screen_W;
		}
		return getWidth();
	}

	private int areaHeight() {
		if (screen_H > 0 && (getHeight() == 0 || screen_H < getHeight())) {
			return screen_H;
		}
		return getHeight();
	}

	/** 等比缩放图片到显示区域内并居中 */
	private void fitImage() {
		int w = areaWidth();
		int h = areaHeight();
		if (bitmap_W <= 0 || bitmap_H <= 0 || w <= 0 || h <= 0) {
			return;
		}
		// Takes the smaller ratio so the whole picture fits. For a 2000x1000 bitmap in a 1080x1794
		// area, min(0.54, 1.794) gives 0.54, so the picture is drawn at 1080x540 and shifted down
		// by (1794-540)/2 = 627.
		fitScale = Math.min(w / (float) bitmap_W, h / (float) bitmap_H);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((w - bitmap_W * fitScale) / 2f,
				(h - bitmap_H * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		// Every scale applied is uniform and nothing rotates the matrix, so the x scale stands for
		// both axes.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap_W <= 0 || bitmap_H <= 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A third finger does not restart the pinch.
			if (event.getPointerCount() == 2) {
				beforeLength = spacing(event);
				// Fingers closer than 10 px do not start a pinch, which avoids dividing by a
				// near-zero distance; the gesture then stays a drag of the first finger.
				if (beforeLength > 10f) {
					beforeScale = getScale();
					mode = MODE_ZOOM;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				float x = event.getX();
				float y = event.getY();
				matrix.postTranslate(x - lastX, y - lastY);
				lastX = x;
				lastY = y;
				keepInArea();
				setImageMatrix(matrix);
			} else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
				// The scale is relative to the start of the pinch. Fingers 200 px apart spreading
				// to 300 px at a start scale of 0.54 give 0.81.
				float scale = beforeScale * spacing(event) / beforeLength;
				// The result is clamped between half and four times fitScale; anything below
				// fitScale is allowed only until release.
				if (scale > fitScale * MAX_ZOOM_RATE) {
					scale = fitScale * MAX_ZOOM_RATE;
				} else if (scale < fitScale / 2) {
					scale = fitScale / 2;
				}
				// The matrix already holds the current scale, so only the ratio is applied, around
				// the midpoint of the two fingers.
				float delta = scale / getScale();
				matrix.postScale(delta, delta, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				keepInArea();
				setImageMatrix(matrix);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后不再缩放, 也不接着拖动, 避免图片跳动
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			// A zoom above the fitted size is kept, while anything below it goes back to the
			// fitted scale and position.
			if (getScale() < fitScale) {
				fitImage();
			}
			break;
		default:
			break;
		}
		// Every event is consumed so the rest of the gesture keeps arriving here.
		return true;
	}

	/**
	 * A side smaller than the area is centred; a larger side may not leave a gap at either edge.
	 */
	private void keepInArea() {
		// Maps the bitmap's bounds through the matrix to get the rectangle the picture covers on
		// screen.
		RectF rect = new RectF(0, 0, bitmap_W, bitmap_H);
		matrix.mapRect(rect);
		int w = areaWidth();
		int h = areaHeight();
		float dx = 0, dy = 0;
		// A side no larger than the area is centred. An 800 px wide picture in a 1080 px area gets
		// its left edge moved to 140.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	/** 两指间的距离 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
