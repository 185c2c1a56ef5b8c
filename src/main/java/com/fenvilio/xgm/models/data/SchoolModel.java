/*
 * Holds the school picked during student registration, with its province, city and region id,
 * filled from a database cursor or from JSON.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生注册所用的基本信息
 */
public class SchoolModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String province;
	private String city;
	private String schoolId;// 被选中学校
	/**
	 * Starts as an empty string, so getSchoolName returns non-null until a setter receives null.
	 */
	private String schoolName = "";// 被选中学校

	private String geoId;//地域ID

	public String getSchoolId() {
		return schoolId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getGeoId() {
		return geoId;
	}

	public void setGeoId(String geoId) {
		this.geoId = geoId;
	}

	/**
	 * 解析游标
	 * 
	 * @param cursor
	 */
	public void parsCursor(Cursor cursor) {
		// Columns are read by position: 0 school id, 1 name, 2 province, 3 city. geoId is not read
		// from the cursor.
		this.setSchoolId(cursor.getString(0));
		this.setSchoolName(cursor.getString(1));
		this.setProvince(cursor.getString(2));
		this.setCity(cursor.getString(3));
	}

	/**
	 * 解析Json
	 * 
	 * @param j
	 * @throws JSONException
	 */
	public void parsJson(JSONObject j) throws JSONException {
		// Keys that are absent or JSON null are skipped; geography_id is the only source of geoId.
		if (!j.isNull("id")) {
			this.setSchoolId(j.getString("id"));
		}
		if (!j.isNull("name")) {
			this.setSchoolName(j.getString("name"));
		}
		if (!j.isNull("province")) {
			this.setProvince(j.getString("province"));
		}
		if (!j.isNull("city")) {
			this.setCity(j.getString("city"));
		}
		if (!j.isNull("geography_id")) {//地域ID
			this.setGeoId(j.getString("geography_id"));
		}
	}
}
