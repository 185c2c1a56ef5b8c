// Plain stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.SendMessageToWX).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		/** Chat with a friend. */
		public static final int WXSceneSession = 0;
		/** Moments (朋友圈). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scope;
	}
}
