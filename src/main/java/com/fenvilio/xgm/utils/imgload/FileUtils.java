package com.fenvilio.xgm.utils.imgload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvilio.xgm.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File cache of downloaded images: one file per name under the app's cache folder
 * (Constants.CACHE_STORE_PATH + "images"), which the settings screen clears. Callers use the
 * MD5 of the URL as the name.
 */
public class FileUtils {

	private static final String CACHE_DIR = "images";

	private String mStorageDirectory;

	public FileUtils(Context context) {
		mStorageDirectory = Constants.CACHE_STORE_PATH + CACHE_DIR;
	}

	/**
	 * 保存Bitmap到缓存目录: PNG when it has alpha, otherwise JPEG.
	 */
	public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		File folder = new File(mStorageDirectory);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			if (bitmap.hasAlpha()) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 从缓存目录读取Bitmap; null when the file is missing or not an image.
	 */
	public Bitmap getBitmap(String fileName) {
		return BitmapFactory.decodeFile(mStorageDirectory + File.separator + fileName);
	}

	public boolean isFileExists(String fileName) {
		return new File(mStorageDirectory + File.separator + fileName).exists();
	}

	/**
	 * Size in bytes, 0 when the file does not exist.
	 */
	public long getFileSize(String fileName) {
		return new File(mStorageDirectory + File.separator + fileName).length();
	}
}
