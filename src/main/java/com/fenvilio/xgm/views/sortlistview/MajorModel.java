package com.fenvilio.xgm.views.sortlistview;

import com.fenvilio.xgm.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One major of the bundled "major" asset: a is the Chinese name, b its full pinyin and c the
 * pinyin initials (both lower case, used for prefix search). name and sortLetters are filled in
 * by MajorSearchActivity for display and sorting.
 */
public class MajorModel {
	private String a;
	private String b;
	private String c;
	private String name;
	private String sortLetters;

	public MajorModel() {
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Absent keys leave "" so the prefix tests in MajorSearchActivity never meet null.
	 */
	public void parsJson(JSONObject j) throws JSONException {
		setA(j.optString(Constants.K_G_A));
		setB(j.optString(Constants.K_G_B));
		setC(j.optString(Constants.K_G_C));
	}

}
