// Plain stand-in for ViewPagerIndicator (com.viewpagerindicator.CirclePageIndicator): a row of dots, one
// per page of the bound ViewPager, centred, with the current page's dot filled.
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private int mCurrentPage;
	private float mRadius;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
	};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	/**
	 * Ignores attrs, so the radius and colours here are fixed; the library's indicator reads
	 * radius, page, fill and stroke colours, stroke width, orientation and snap from XML
	 * attributes and its style.
	 */
	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(0x00000000);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFFDDDDDD);
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view && mAdapter == view.getAdapter()) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mAdapter = view.getAdapter();
		mAdapter.registerDataSetObserver(mObserver);
		mCurrentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		float spacing = mRadius * 3;
		float total = count * 2 * mRadius + (count - 1) * (spacing - 2 * mRadius);
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float strokeRadius = mRadius - mPaintStroke.getStrokeWidth() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * spacing;
			canvas.drawCircle(cx, cy, strokeRadius, mPaintPageFill);
			canvas.drawCircle(cx, cy, strokeRadius, mPaintStroke);
		}
		canvas.drawCircle(left + mCurrentPage * spacing, cy, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Empty here, so the filled dot jumps only when a page is selected; the library's indicator
	 * follows the scroll offset and slides the dot unless snap is set.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
