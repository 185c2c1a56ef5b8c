package com.fenvilio.xgm.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图: window and view captures, joining and saving.
 */
public class ScreenShot {

	/**
	 * The activity's window without the status bar.
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap whole = getBitmapFromView(view);
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (statusBarHeight <= 0 || statusBarHeight >= whole.getHeight()) {
			return whole;
		}
		return Bitmap.createBitmap(whole, 0, statusBarHeight, whole.getWidth(),
				whole.getHeight() - statusBarHeight);
	}

	/**
	 * Draws the view at its laid-out size into a new bitmap.
	 */
	public static Bitmap getBitmapFromView(View view) {
		int width = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 拼接图片: top, bottom and qr one under the other, left aligned, on white; the width is the
	 * widest of the three.
	 */
	public static Bitmap compoundBitmap(Bitmap top, Bitmap bottom, Bitmap qr) {
		Bitmap[] parts = { top, bottom, qr };
		int width = 0;
		int height = 0;
		for (Bitmap b : parts) {
			if (b != null) {
				width = Math.max(width, b.getWidth());
				height += b.getHeight();
			}
		}
		if (width == 0 || height == 0) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		int y = 0;
		for (Bitmap b : parts) {
			if (b != null) {
				canvas.drawBitmap(b, 0, y, null);
				y += b.getHeight();
			}
		}
		return result;
	}

	/**
	 * Writes the bitmap to the file as PNG.
	 */
	public static void savePic(Bitmap b, File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
