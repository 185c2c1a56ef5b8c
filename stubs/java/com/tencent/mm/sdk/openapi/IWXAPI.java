// Plain stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * Hands the request to WeChat.
	 */
	boolean sendReq(BaseReq req);
}
