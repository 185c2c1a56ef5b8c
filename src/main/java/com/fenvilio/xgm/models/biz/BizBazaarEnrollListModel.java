/*
 * Parses a response listing bazaar enrollments into enrollList. On "success" each element of the
 * data array is parsed into a BazaarEnrollModel and appended. Any other status copies code and
 * message into the inherited error fields. Exceptions are logged, not rethrown.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.BazaarEnrollModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizBazaarEnrollListModel extends BizModel {

	private ArrayList<BazaarEnrollModel> enrollList;

	/**
	 * The list is made once here; parsJson only appends to it.
	 */
	public BizBazaarEnrollListModel(){
		this.enrollList = new ArrayList<BazaarEnrollModel>();
	}

	public ArrayList<BazaarEnrollModel> getEnrollList() {
		return enrollList;
	}


	public void setEnrollList(ArrayList<BazaarEnrollModel> enrollList) {
		this.enrollList = enrollList;
	}

	/**
	 * Parses a response whose "data" is an array of enroll entries.
	 */
	@Override
	public void parsJson(String json) throws JSONException {
		if (Constants.DEBUG_MODE)
			LDebug.o(this, json.toString());
		try {
			JSONObject j = new JSONObject(json);
			if ("success".equals(j.getString("status"))) {

				if (!j.isNull("data")) {
					// If data is a JSON object rather than an array, getJSONArray throws; the
					// catch logs it and the list stays unchanged.
					JSONArray array = j.getJSONArray("data");

					for(int k=0;k<array.length();k++){
						BazaarEnrollModel enrollModel = new BazaarEnrollModel();
						// If entry k fails to parse, entries 0 to k-1 stay in the list and later
						// ones are skipped.
						enrollModel.parsJson(array.getJSONObject(k));
						enrollList.add(enrollModel);
					}

				}
			} else {
				if (Constants.DEBUG_MODE) {
					LDebug.o(this, "status is not success");
				}
				setErrorCode(String.valueOf(j.getInt("code")));
				setMsg(j.getString("message"));
				setError(j.getString("message"));
			}
		} catch (Exception e) {
			LDebug.o(this, "String is not json" + json + "error="
					+ e.getMessage());
		}

	}
}
