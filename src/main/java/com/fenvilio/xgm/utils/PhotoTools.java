package com.fenvilio.xgm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap decoding, scaling, rotation and rounding.
 */
public class PhotoTools {

	/** Longest side kept when a picture is decoded with sampling. */
	private static final int MAX_SIDE = 1000;

	/**
	 * JPEG bytes of the bitmap, or null when there is no bitmap.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Decodes the file, halving the size until both sides are at most reqSize.
	 */
	public static Bitmap decodeSampledBitmapAsFile(String path, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes the picture behind uri; with sample true it is shrunk like
	 * decodeSampledBitmapAsFile(path, 1000). Null when it cannot be read.
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri, boolean sample) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (sample) {
				options.inJustDecodeBounds = true;
				in = context.getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, MAX_SIDE);
				options.inJustDecodeBounds = false;
			}
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static int calculateInSampleSize(int width, int height, int reqSize) {
		int inSampleSize = 1;
		while (width / inSampleSize > reqSize || height / inSampleSize > reqSize) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 读取图片的旋转角度 from the EXIF orientation tag: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片 by angle degrees clockwise.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Scales the bitmap to newWidth x newHeight pixels.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, float newWidth, float newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(newWidth / width, newHeight / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 圆角图片: a copy with corners of the given radius in pixels.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap getBitmapFromRes(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * The bytes of a picture at a web address, a file:// address or a local path; null when the
	 * server answers other than 200. Blocking; call from a worker thread.
	 */
	public static byte[] readBytes(String path) throws Exception {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return download(path);
		}
		return readFile(path.startsWith("file://") ? path.substring(7) : path);
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("PhotoTools", "download Error:" + conn.getResponseCode() + ",URL=" + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
