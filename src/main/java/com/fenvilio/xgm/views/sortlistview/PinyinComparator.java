package com.fenvilio.xgm.views.sortlistview;

import java.util.Comparator;

/**
 * Orders majors by their sort letter, with "#" (names not starting with a letter) last; majors
 * under the same letter follow their pinyin (getB).
 */
public class PinyinComparator implements Comparator<MajorModel> {

	@Override
	public int compare(MajorModel o1, MajorModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return o1.getB().compareTo(o2.getB());
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
