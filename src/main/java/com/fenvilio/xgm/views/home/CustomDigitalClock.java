package com.fenvilio.xgm.views.home;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView showing the time left until an end time, updated every second, as
 * "1天02时03分04秒" (the day part only when a day or more is left). It stops at "00时00分00秒".
 */
public class CustomDigitalClock extends TextView {

	private Handler handler = new Handler();
	private long endTime;

	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			long left = endTime - System.currentTimeMillis();
			if (left <= 0) {
				setText(format(0));
				return;
			}
			setText(format(left));
			// Next update when the shown second changes.
			long delay = left % 1000;
			handler.postDelayed(this, delay == 0 ? 1000 : delay);
		}
	};

	public CustomDigitalClock(Context context) {
		super(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts the countdown to endTime, in epoch milliseconds.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		handler.removeCallbacks(ticker);
		ticker.run();
	}

	private static String format(long millis) {
		long seconds = (millis + 999) / 1000;
		long day = seconds / 86400;
		long hour = seconds % 86400 / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (day > 0) {
			sb.append(day).append("天");
		}
		sb.append(twoDigits(hour)).append("时").append(twoDigits(minute)).append("分")
				.append(twoDigits(second)).append("秒");
		return sb.toString();
	}

	private static String twoDigits(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}
}
