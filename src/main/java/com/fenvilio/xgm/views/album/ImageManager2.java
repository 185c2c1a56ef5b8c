package com.fenvilio.xgm.views.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.fenvilio.xgm.utils.PhotoTools;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails into ImageViews: local file paths (album pictures) and http(s) URLs (avatars,
 * logos, pictures already on the server). Decoding is sampled down to the requested size and
 * done on a thread pool; results are kept in a memory cache keyed by path and size.
 */
public class ImageManager2 {

	private static final String TAG = "ImageManager2";

	private static ImageManager2 imageManager;

	private Context context;
	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mThreadPool;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后一次请求的图片, 复用的列表项只显示最新的那张 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageManager2(Context context) {
		this.context = context;
		// 取最大内存的8分之一做缓存, 单位为字节
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mThreadPool = Executors.newFixedThreadPool(3);
	}

	public static ImageManager2 from(Context context) {
		if (imageManager == null) {
			imageManager = new ImageManager2(context.getApplicationContext());
		}
		return imageManager;
	}

	/**
	 * Shows the picture at path (file path or URL) in imageView; resId shows until it is loaded,
	 * and stays if loading fails. width and height are the wanted size in dp.
	 */
	public void displayImage(final ImageView imageView, final String path, final int resId,
			int width, int height) {
		final String key = path + "#" + width + "x" + height;
		imageViews.put(imageView, key);
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
		float density = context.getResources().getDisplayMetrics().density;
		final int reqWidth = Math.max(1, (int) (width * density));
		final int reqHeight = Math.max(1, (int) (height * density));
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// 列表项已被复用去显示别的图片
				if (!key.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap loaded = decodeBitmap(path, reqWidth, reqHeight);
				if (loaded == null) {
					return;
				}
				mMemoryCache.put(key, loaded);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/** Reads the picture at path (file path or URL), sampled down to about reqWidth x reqHeight pixels; null when it fails. */
	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		try {
			byte[] data = PhotoTools.readBytes(path);
			if (data == null) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.e(TAG, "load image failed:" + path + "," + e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "load image out of memory:" + path);
			return null;
		}
	}

	/** 按2的幂缩小, 缩小后宽高仍不小于要求的宽高 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		while (halfWidth / inSampleSize >= reqWidth
				&& halfHeight / inSampleSize >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
