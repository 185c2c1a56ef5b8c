package com.fenvilio.xgm.views.picshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One page of PicGallery: shows a bitmap fitted to the screen and can be zoomed and panned.
 * Scales are absolute (displayed pixels per bitmap pixel): the mini zoom is the scale that fits
 * the whole picture in the view, the max zoom is three times that.
 */
public class MyImageView extends ImageView {

	/** 最大放大倍数(相对适配屏幕的缩放) */
	private static final float MAX_ZOOM_RATE = 3.0f;

	private Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];

	private int imageWidth;
	private int imageHeight;
	/** 适配屏幕时的缩放比例 */
	private float miniZoom = 1.0f;
	private float maxZoom = MAX_ZOOM_RATE;

	public MyImageView(Context context) {
		super(context);
		init();
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
		} else {
			imageWidth = 0;
			imageHeight = 0;
		}
		fitScreen();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitScreen();
	}

	/**
	 * Width of the area the picture is fitted to: the view once laid out, otherwise the screen
	 * size PictureViewAct measured.
	 */
	private int frameWidth() {
		return getWidth() > 0 ? getWidth() : PictureViewAct.screenWidth;
	}

	private int frameHeight() {
		return getHeight() > 0 ? getHeight() : PictureViewAct.screenHeight;
	}

	/** 按屏幕宽高等比缩放图片并居中 */
	private void fitScreen() {
		int w = frameWidth();
		int h = frameHeight();
		if (imageWidth <= 0 || imageHeight <= 0 || w <= 0 || h <= 0) {
			return;
		}
		float scaleWidth = w / (float) imageWidth;
		float scaleHeight = h / (float) imageHeight;
		miniZoom = Math.min(scaleWidth, scaleHeight);
		maxZoom = miniZoom * MAX_ZOOM_RATE;

		mMatrix.reset();
		mMatrix.postScale(miniZoom, miniZoom);
		mMatrix.postTranslate((w - imageWidth * miniZoom) / 2f,
				(h - imageHeight * miniZoom) / 2f);
		setImageMatrix(mMatrix);
	}

	public float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public float getMiniZoom() {
		return miniZoom;
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	/** 以控件中心为中心缩放到scale */
	public void zoomTo(float scale) {
		zoomTo(scale, frameWidth() / 2f, frameHeight() / 2f);
	}

	/** 以(centerX, centerY)为中心缩放到scale */
	public void zoomTo(float scale, float centerX, float centerY) {
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		float delta = scale / getScale();
		mMatrix.postScale(delta, delta, centerX, centerY);
		center();
		setImageMatrix(mMatrix);
	}

	/** 平移图片, 图片不会离开屏幕边缘 */
	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		center();
		setImageMatrix(mMatrix);
	}

	/** 图片当前在控件中的显示区域 */
	public RectF getImageRect() {
		RectF rect = new RectF(0, 0, imageWidth, imageHeight);
		mMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * A side smaller than the view is centred on that axis; a larger side is kept covering the
	 * view, so no gap opens at an edge.
	 */
	private void center() {
		RectF rect = getImageRect();
		int w = frameWidth();
		int h = frameHeight();
		float dx = 0, dy = 0;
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
		mMatrix.postTranslate(dx, dy);
	}
}
