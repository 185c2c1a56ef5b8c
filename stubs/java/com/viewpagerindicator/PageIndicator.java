// Plain stand-in for ViewPagerIndicator (com.viewpagerindicator.PageIndicator).
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Binds the indicator to a pager that already has its adapter.
	 */
	void setViewPager(ViewPager view);
}
