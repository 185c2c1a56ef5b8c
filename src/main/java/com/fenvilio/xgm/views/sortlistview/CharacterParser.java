/*
 * Converts Chinese text to pinyin with pinyin4j. One shared instance holds an output format set to
 * lower case, no tone marks and v for ü. getSelling replaces each character that has a reading
 * with the first reading pinyin4j lists.
 */
package com.fenvilio.xgm.views.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into pinyin (lower case, no tones) through pinyin4j.
 */
public class CharacterParser {
	private static CharacterParser instance = null;
	private HanyuPinyinOutputFormat format;

	/**
	 * Creates the instance lazily on the first call; later calls return that same object and its
	 * format.
	 */
	public static CharacterParser getInstance() {
		if (instance == null)
			instance = new CharacterParser();
		return instance;
	}

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Each Chinese character becomes its first reading, e.g. "软件工程" gives "ruanjiangongcheng";
	 * other characters are kept as they are.
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char ch = chs.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// pinyin4j gives null for characters without a reading, such as Latin letters or
			// digits, so these are copied unchanged; a format error also leaves null, and the
			// character is kept.
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}
}
