package com.bravovex.biz.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A failed request: the HTTP status plus the error the server sent, either
 * {"code":..,"message":..} or {"error_code":..,"error":..,"request":..}.
 */
public class BizHSCErrorModel extends BizModel {

	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Falls back to the HTTP status when the body gave no code.
	 */
	@Override
	public String getErrorCode() {
		String errorCode = super.getErrorCode();
		if (errorCode == null) {
			return String.valueOf(statusCode);
		}
		return errorCode;
	}

	@Override
	public void parsJson(String jsonData) throws JSONException {
		if (jsonData == null || jsonData.trim().length() == 0) {
			return;
		}
		JSONObject json = new JSONObject(jsonData);
		if (json.has("code")) {
			setErrorCode(json.optString("code"));
		} else if (json.has("error_code")) {
			setErrorCode(json.optString("error_code"));
		}
		if (json.has("message")) {
			setMsg(json.optString("message"));
			setError(json.optString("message"));
		} else if (json.has("error")) {
			setMsg(json.optString("error"));
			setError(json.optString("error"));
		}
		if (json.has("request")) {
			setRequest(json.optString("request"));
		}
	}
}
