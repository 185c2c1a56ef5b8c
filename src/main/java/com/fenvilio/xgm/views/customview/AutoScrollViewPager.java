package com.fenvilio.xgm.views.customview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves to the next page by itself every interval, going back to the first page
 * after the last.
 */
public class AutoScrollViewPager extends ViewPager {

	private Handler handler = new Handler();
	private int interval;

	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				int next = (getCurrentItem() + 1) % adapter.getCount();
				setCurrentItem(next, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts turning pages, one every delayTimeInMills milliseconds.
	 */
	public void startAutoScroll(int delayTimeInMills) {
		interval = delayTimeInMills;
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
