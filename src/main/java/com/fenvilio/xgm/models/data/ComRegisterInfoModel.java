package com.fenvilio.xgm.models.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's application to join a community. status is PENDING, APPROVED or REJECTED
 * (Constants.K_G_PENDING...).
 */
public class ComRegisterInfoModel {
	private String status;

	public ComRegisterInfoModel() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Only keys that are present and not JSON null are copied.
	 */
	public void parsJson(JSONObject j) throws JSONException {
		if (!j.isNull("status")) {
			setStatus(j.getString("status"));
		}
	}

}
