package com.fenvilio.xgm.utils.imgload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvilio.xgm.utils.PhotoTools;

/**
 * 从网络下载图片. Blocking; call from a worker thread.
 */
public class ImageGetFromHttp {

	private static final String TAG = "ImageGetFromHttp";

	/**
	 * The decoded image at url, or null on any HTTP, network or decode failure.
	 */
	public static Bitmap downloadBitmap(String url) {
		try {
			byte[] data = PhotoTools.readBytes(url);
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Log.w(TAG, "Error while retrieving bitmap from " + url + ": " + e);
			return null;
		}
	}
}
