/*
 * Parses a response whose data object is one bazaar listing into bazaarModel. Other statuses fill
 * the inherited error fields, and exceptions are logged only.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.BazaarModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizBazaarModel extends BizModel {

	private BazaarModel bazaarModel;

	public BazaarModel getBazaarModel() {
		return bazaarModel;
	}

	public void setBazaarModel(BazaarModel bazaarModel) {
		this.bazaarModel = bazaarModel;
	}

	@Override
	public void parsJson(String json) throws JSONException {
		if (Constants.DEBUG_MODE)
			LDebug.o(this, json.toString());
		try {
			JSONObject j = new JSONObject(json);
			if ("success".equals(j.getString("status"))) {

				if (!j.isNull("data")) {
					// Assigned before parsing, so a throw inside the nested parse leaves a partly
					// filled model in the field.
					bazaarModel = new BazaarModel();
					bazaarModel.parsJson(j.getJSONObject("data"));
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
