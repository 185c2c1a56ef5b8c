// Plain stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXWebpageObject).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	private static final int MAX_URL_LENGTH = 10 * 1024;

	public String webpageUrl;

	@Override
	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= MAX_URL_LENGTH;
	}
}
