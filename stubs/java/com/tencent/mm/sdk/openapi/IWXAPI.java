// Plain stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * Hands the request to WeChat; false when the app is not registered or the request is not valid.
	 */
	boolean sendReq(BaseReq req);
}
