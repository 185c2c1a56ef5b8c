/*
 * Holds what BaseConnection.getResponseInfo copies from a response, for AbsCommunicator's parse
 * hooks.
 */
package com.bravovex.biz.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Status, body and headers of a response.
 */
public class ConnResponseModel {

	private int statusCode;
	private String bodyInfo;
	/**
	 * Created here, so getHeaderInfo never returns null and the builder fills it through the
	 * returned map.
	 */
	private Map<String, String> headerInfo = new HashMap<String, String>();

	public ConnResponseModel() {
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getBodyInfo() {
		return bodyInfo;
	}

	public void setBodyInfo(String bodyInfo) {
		this.bodyInfo = bodyInfo;
	}

	public Map<String, String> getHeaderInfo() {
		return headerInfo;
	}
}
