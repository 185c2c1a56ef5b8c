// Plain stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXImageObject).
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * This stub has only imageData and the Bitmap constructor; the WeChat SDK's class also has
 * imagePath, an empty constructor and a byte-array constructor.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}
}
