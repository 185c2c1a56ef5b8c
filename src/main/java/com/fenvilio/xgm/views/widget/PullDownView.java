package com.fenvilio.xgm.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds a ScrollOverListView with a refresh header as its first row (so item positions run one
 * ahead of the adapter) and a "more" footer as its last row. Pulling the header down past its
 * height and letting go asks for a refresh; tapping the footer, or scrolling to the bottom when
 * auto fetch is on, asks for more. The owner answers with the notify methods when the data is in.
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int HEADER_HEIGHT_DIP = 60;

	private ScrollOverListView mListView;
	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooterContent;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private OnPullDownListener mOnPullDownListener;

	private int mHeaderHeight;
	private int mPullHeight;
	private boolean mIsRefreshing;
	private boolean mIsFetchingMore;
	private boolean mIsNoMore;
	private boolean mEnableAutoFetchMore;
	private int mAutoFetchIndex;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mHeaderHeight = (int) (HEADER_HEIGHT_DIP * context.getResources().getDisplayMetrics().density + 0.5f);

		// The list measures a row of height 0 as wrap_content, so the header row is a wrapper whose
		// one child gets the pulled height.
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(mHeaderHeight / 6, 0, 0, 0);
		mHeaderView.addView(mHeaderText);
		header.addView(mHeaderView);
		setHeaderHeight(0);

		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setMinimumHeight(mHeaderHeight * 3 / 4);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress);
		mFooterText = new TextView(context);
		mFooterText.setPadding(mHeaderHeight / 6, 0, 0, 0);
		mFooterContent.addView(mFooterText);
		// Hidden until the first data has come in.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mListView = new ScrollOverListView(context);
		mListView.addHeaderView(header, null, false);
		mListView.addFooterView(footer, null, false);
		mListView.setOnScrollOverListener(new ScrollOverListView.OnScrollOverListener() {
			@Override
			public boolean onListViewTopAndPullDown(int delta) {
				return pullDown(delta);
			}

			@Override
			public void onMotionUp() {
				releasePull();
			}

			@Override
			public void onListViewScrollTo(int lastVisiblePosition, int totalItemCount) {
				scrolledTo(lastVisiblePosition, totalItemCount);
			}
		});
		addView(mListView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/**
	 * When enabled, scrolling to within index rows of the last list row asks for more by itself.
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	/** The first load is done. */
	public void notifyDidDataLoad(boolean isNoMore) {
		mIsRefreshing = false;
		mIsFetchingMore = false;
		hideHeader();
		showFooter(isNoMore);
	}

	/** A refresh started by pulling down is done. */
	public void notifyDidRefresh(boolean isNoMore) {
		mIsRefreshing = false;
		hideHeader();
		showFooter(isNoMore);
	}

	/** A load of more rows is done. */
	public void notifyDidLoadMore(boolean isNoMore) {
		mIsFetchingMore = false;
		showFooter(isNoMore);
	}

	/** Loading ended without its usual notify: header and footer go back to rest. */
	public void notifyErrorDataLoad() {
		mIsRefreshing = false;
		mIsFetchingMore = false;
		hideHeader();
		showFooter(mIsNoMore);
	}

	private void setHeaderHeight(int height) {
		mPullHeight = height;
		mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	private void hideHeader() {
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	private void showFooter(boolean isNoMore) {
		mIsNoMore = isNoMore;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(isNoMore ? "没有更多了" : "查看更多");
		mFooterContent.setVisibility(View.VISIBLE);
	}

	private void fetchMore() {
		if (mIsFetchingMore || mIsRefreshing || mIsNoMore) {
			return;
		}
		mIsFetchingMore = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("加载中...");
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onLoadMore();
		}
	}

	private boolean pullDown(int delta) {
		if (mIsRefreshing) {
			return false;
		}
		if (mPullHeight == 0 && delta <= 0) {
			return false;
		}
		// Half the finger distance, so the header feels heavy.
		int height = Math.max(0, mPullHeight + delta / 2);
		setHeaderHeight(height);
		mHeaderText.setText(height >= mHeaderHeight ? "松开刷新" : "下拉刷新");
		return height > 0;
	}

	private void releasePull() {
		if (mIsRefreshing) {
			return;
		}
		if (mPullHeight >= mHeaderHeight) {
			mIsRefreshing = true;
			setHeaderHeight(mHeaderHeight);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText("加载中...");
			if (mOnPullDownListener != null) {
				mOnPullDownListener.onRefresh();
			}
		} else {
			hideHeader();
		}
	}

	private void scrolledTo(int lastVisiblePosition, int totalItemCount) {
		if (mEnableAutoFetchMore && !mIsNoMore && mFooterContent.getVisibility() == View.VISIBLE
				&& lastVisiblePosition >= totalItemCount - 1 - mAutoFetchIndex) {
			fetchMore();
		}
	}
}
