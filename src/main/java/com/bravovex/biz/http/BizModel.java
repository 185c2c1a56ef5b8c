/*
 * Common result fields filled by the parsJson of each subclass. BizHSCErrorModel sets errorCode,
 * msg, error and request from an error body, and falls back to the HTTP status when no code came.
 * AbsCommunicator passes these models to the receiver.
 */
package com.bravovex.biz.http;

import org.json.JSONException;

/**
 * Base of every parsed result.
 */
public abstract class BizModel {

	private String errorCode;
	private String msg;
	private String error;
	/**
	 * Starts as "", so getRequest returns "" rather than null when the body had no "request" key.
	 */
	private String request = "";
	private String contentType;
	private String server;

	/**
	 * Fills the model from the response body.
	 */
	public abstract void parsJson(String jsonData) throws JSONException;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
