package com.bravovex.biz.http;

/**
 * Describes a request that did not produce a usable response.
 */
public class ConnError {

	private String errorMsg;
	private Throwable cause;

	public ConnError(String errorMsg, Throwable cause) {
		this.errorMsg = errorMsg;
		this.cause = cause;
	}

	@Override
	public String toString() {
		return "ConnError[" + errorMsg
				+ (cause == null ? "" : ", " + cause.toString()) + "]";
	}
}
