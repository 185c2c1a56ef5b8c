/*
 * Parses a response whose data object describes one bazaar enrollment into enrollModel. Other
 * statuses fill the inherited error fields, and exceptions are logged only.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.BazaarEnrollModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizBazaarEnrollModel extends BizModel {

	/**
	 * Stays null until a successful response with non-null data has been parsed.
	 */
	private BazaarEnrollModel enrollModel;

	public BizBazaarEnrollModel() {
	}

	public BazaarEnrollModel getEnrollModel() {
		return enrollModel;
	}

	public void setEnrollModel(BazaarEnrollModel enrollModel) {
		this.enrollModel = enrollModel;
	}

	@Override
	public void parsJson(String json) throws JSONException {
		if (Constants.DEBUG_MODE)
			LDebug.o(this, json.toString());
		try {
			JSONObject j = new JSONObject(json);
			if ("success".equals(j.getString("status"))) {

				if (!j.isNull("data")) {
					// Assigned before parsing, so if the nested parse throws, enrollModel still
					// holds the partly filled object.
					enrollModel = new BazaarEnrollModel();
					enrollModel.parsJson(j.getJSONObject("data"));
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
