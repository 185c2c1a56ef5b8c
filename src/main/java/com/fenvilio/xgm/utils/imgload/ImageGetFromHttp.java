package com.fenvilio.xgm.utils.imgload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络下载图片. Blocking; call from a worker thread.
 */
public class ImageGetFromHttp {

	private static final String TAG = "ImageGetFromHttp";

	/**
	 * The decoded image at url, or null on any HTTP, network or decode failure.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(20 * 1000);
			con.setDoInput(true);
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "Error " + code + " while retrieving bitmap from " + url);
				return null;
			}
			int BUFFER_SIZE = 4096;
			InputStream in = new BufferedInputStream(con.getInputStream(), BUFFER_SIZE);
			ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
			byte[] buf = new byte[BUFFER_SIZE];
			int l;
			try {
				while ((l = in.read(buf)) != -1) {
					out.write(buf, 0, l);
				}
			} finally {
				in.close();
			}
			Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
			if (bitmap == null) {
				Log.w(TAG, "Not an image: " + url);
			}
			return bitmap;
		} catch (Exception e) {
			Log.w(TAG, "Error while retrieving bitmap from " + url + ": " + e);
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
