// Plain stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): no WeChat app and no
// network; a request sent is logged as handed over.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI();
	}

	private static class StandInWXAPI implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String what = "";
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				what = send.scope == SendMessageToWX.Req.WXSceneTimeline ? " to moments" : " to a friend";
				if (send.message.mediaObject instanceof WXWebpageObject) {
					what += ": page " + ((WXWebpageObject) send.message.mediaObject).webpageUrl;
				} else {
					what += ": picture";
				}
			}
			Log.d("WXAPI", "sendReq: " + req.transaction + " handed to WeChat" + what);
			return true;
		}
	}
}
