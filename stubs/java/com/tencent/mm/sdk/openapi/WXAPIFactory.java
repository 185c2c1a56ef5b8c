// Plain stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): no WeChat app and no
// network; a valid request sent by a registered app is logged as handed over.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(appId);
	}

	private static class StandInWXAPI implements IWXAPI {

		private String appId;
		private boolean registered;

		StandInWXAPI(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			if (appId == null || appId.length() == 0) {
				return false;
			}
			this.appId = appId;
			registered = true;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered) {
				Log.e("WXAPI", "sendReq: app " + appId + " is not registered");
				return false;
			}
			if (req == null || !req.checkArgs()) {
				Log.e("WXAPI", "sendReq: invalid request");
				return false;
			}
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
