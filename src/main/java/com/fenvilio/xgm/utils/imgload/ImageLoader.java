package com.fenvilio.xgm.utils.imgload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载 shared by the whole app. addTask shows an image from the memory cache at once;
 * otherwise a pool thread reads the file cache (same files as ImageDownLoader, named by the MD5
 * of the URL) or downloads it, and the bitmap is set on the UI thread if the view still wants
 * that URL.
 * lock()/unlock() pause and resume the pool threads (e.g. while a gallery is flung).
 * lock3g()/unlock3g() switch the no-picture mode: while locked nothing is downloaded, cached
 * images are still shown.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private LruCache<String, Bitmap> mMemoryCache;
	private FileUtils fileUtils;
	private ExecutorService mImageThreadPool;
	private Handler mHandler;
	/** The URL each view is waiting for; a recycled list row only gets its latest image. */
	private Map<ImageView, String> mViewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Object mPauseLock = new Object();
	private boolean isLocked = false;
	private volatile boolean is3gLocked = false;

	private ImageLoader(Context context) {
		// 取最大内存的8分之一, in bytes like sizeOf.
		int mCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		fileUtils = new FileUtils(context);
		int cpuNums = Runtime.getRuntime().availableProcessors();
		mImageThreadPool = Executors.newFixedThreadPool(cpuNums + 1);
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Loads url into iv. An empty url is ignored and leaves the view as it is.
	 */
	public void addTask(final String url, final ImageView iv) {
		if (StringUtil.isStrEmpty(url)) {
			return;
		}
		mViewUrls.put(iv, url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				waitIfLocked();
				if (!url.equals(mViewUrls.get(iv))) {
					return;
				}
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mViewUrls.get(iv))) {
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Memory cache, then file cache, then (outside no-picture mode) the network.
	 */
	private Bitmap loadBitmap(String url) {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		String fileName = AppUtil.MD5(url);
		if (fileUtils.isFileExists(fileName) && fileUtils.getFileSize(fileName) != 0) {
			bitmap = fileUtils.getBitmap(fileName);
		}
		if (bitmap == null && !is3gLocked) {
			bitmap = ImageGetFromHttp.downloadBitmap(url);
			if (bitmap != null) {
				try {
					fileUtils.savaBitmap(fileName, bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private void waitIfLocked() {
		synchronized (mPauseLock) {
			while (isLocked) {
				try {
					mPauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * 暂停加载: queued tasks wait until unlock().
	 */
	public void lock() {
		synchronized (mPauseLock) {
			isLocked = true;
		}
	}

	public void unlock() {
		synchronized (mPauseLock) {
			isLocked = false;
			mPauseLock.notifyAll();
		}
	}

	/**
	 * 无图模式 on: images are no longer downloaded.
	 */
	public void lock3g() {
		is3gLocked = true;
	}

	public void unlock3g() {
		is3gLocked = false;
	}
}
