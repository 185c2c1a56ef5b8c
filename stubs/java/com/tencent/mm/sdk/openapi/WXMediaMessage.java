// Plain stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXMediaMessage), with the SDK's limits.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	private static final int MAX_THUMB_LENGTH = 32 * 1024;
	private static final int MAX_TITLE_LENGTH = 512;
	private static final int MAX_DESCRIPTION_LENGTH = 1024;

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
		boolean checkArgs();
	}

	boolean checkArgs() {
		if (thumbData != null && thumbData.length > MAX_THUMB_LENGTH) {
			return false;
		}
		if (title != null && title.length() > MAX_TITLE_LENGTH) {
			return false;
		}
		if (description != null && description.length() > MAX_DESCRIPTION_LENGTH) {
			return false;
		}
		return mediaObject != null && mediaObject.checkArgs();
	}
}
