package com.fenvilio.xgm.views.picshow;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Full-screen gallery of MyImageView pages. A fling moves exactly one page. While the selected
 * picture is zoomed in, a drag pans the picture and only turns the page once the picture's edge
 * has been reached. Two fingers pinch-zoom the selected picture. Every touch is also handed to the
 * detector set with setDetector (double tap, single tap).
 */
public class PicGallery extends Gallery {

	private GestureDetector gestureScanner;

	/** 两指缩放开始时两指间的距离 */
	private float baseValue;
	/** 两指缩放开始时图片的缩放比例 */
	private float originalScale;
	private boolean isZooming;

	public PicGallery(Context context) {
		super(context);
	}

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PicGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDetector(GestureDetector detector) {
		this.gestureScanner = detector;
	}

	private MyImageView getSelectedImage() {
		View view = getSelectedView();
		if (view instanceof MyImageView) {
			return (MyImageView) view;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureScanner != null) {
			gestureScanner.onTouchEvent(event);
		}
		MyImageView imageView = getSelectedImage();
		if (imageView != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					baseValue = spacing(event);
					originalScale = imageView.getScale();
					isZooming = baseValue > 0;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isZooming && event.getPointerCount() >= 2) {
					float value = spacing(event);
					float scale = originalScale * value / baseValue;
					// Pinching may go a little below the fitted size; it springs back on release.
					if (scale > imageView.getMaxZoom()) {
						scale = imageView.getMaxZoom();
					} else if (scale < imageView.getMiniZoom() / 2) {
						scale = imageView.getMiniZoom() / 2;
					}
					imageView.zoomTo(scale, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isZooming = false;
				if (imageView.getScale() < imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				}
				break;
			default:
				break;
			}
			if (isZooming) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		MyImageView imageView = getSelectedImage();
		if (imageView != null) {
			RectF rect = imageView.getImageRect();
			int width = imageView.getWidth();
			int height = imageView.getHeight();
			if (rect.width() > width + 1 || rect.height() > height + 1) {
				// 图片放大后: 拖到左右边缘之前只移动图片, 到了边缘才翻页
				boolean atRightEdge = distanceX > 0 && rect.right <= width + 0.5f;
				boolean atLeftEdge = distanceX < 0 && rect.left >= -0.5f;
				if (!atRightEdge && !atLeftEdge) {
					imageView.postTranslate(-distanceX, -distanceY);
					return true;
				}
			}
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		MyImageView imageView = getSelectedImage();
		if (imageView != null && imageView.getScale() > imageView.getMiniZoom()) {
			RectF rect = imageView.getImageRect();
			int width = imageView.getWidth();
			// 放大状态下, 图片没有拖到边缘时不翻页
			if ((velocityX < 0 && rect.right > width + 0.5f)
					|| (velocityX > 0 && rect.left < -0.5f)) {
				return false;
			}
		}
		// 每次只翻一页
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}

	/** 两指间的距离 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
