package com.fenvilio.xgm.utils;

import com.fenvilio.xgm.models.data.ActivityModel;

import java.util.Comparator;

/**
 * Orders activities by start time (ms), the latest first. A missing or non-numeric start time
 * counts as 0 and so sorts last.
 */
public class ActComparator implements Comparator<ActivityModel> {

	@Override
	public int compare(ActivityModel lhs, ActivityModel rhs) {
		long l = parseTime(lhs.getStartTime());
		long r = parseTime(rhs.getStartTime());
		return l < r ? 1 : (l == r ? 0 : -1);
	}

	private static long parseTime(String time) {
		try {
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
