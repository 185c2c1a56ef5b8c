package com.fenvilio.xgm.views.picshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.fenvilio.xgm.utils.PhotoTools;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pages of PicGallery: one MyImageView per picture in the list. An entry is an http(s) URL or a
 * local file path (AlbumAct previews its selection here). Pictures load on a small thread pool,
 * scaled down to about the screen size, and are kept in a memory cache.
 */
public class GalleryAdapter extends BaseAdapter {

	private static final String TAG = "GalleryAdapter";

	private Context context;
	private ArrayList<String> urlList;
	private ExecutorService mThreadPool;
	private LruCache<String, Bitmap> mMemoryCache;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private int reqWidth;
	private int reqHeight;

	public GalleryAdapter(Context context, ArrayList<String> urlList) {
		this.context = context;
		this.urlList = urlList;
		// 取最大内存的8分之一做缓存, 单位为字节
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		reqWidth = PictureViewAct.screenWidth > 0 ? PictureViewAct.screenWidth : dm.widthPixels;
		reqHeight = PictureViewAct.screenHeight > 0 ? PictureViewAct.screenHeight : dm.heightPixels;
	}

	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public Object getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyImageView imageView;
		if (convertView instanceof MyImageView) {
			imageView = (MyImageView) convertView;
		} else {
			imageView = new MyImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		String url = urlList.get(position);
		// The tag names the picture this view should show now; a load that finishes after the
		// view was reused for another picture is dropped.
		imageView.setTag(url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(null);
			loadImage(url, imageView);
		}
		return imageView;
	}

	private synchronized ExecutorService getThreadPool() {
		if (mThreadPool == null) {
			mThreadPool = Executors.newFixedThreadPool(2);
		}
		return mThreadPool;
	}

	private void loadImage(final String url, final MyImageView imageView) {
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeBitmap(url);
				if (bitmap == null) {
					return;
				}
				mMemoryCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decodeBitmap(String url) {
		try {
			byte[] data = PhotoTools.readBytes(url);
			if (data == null) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.e(TAG, "load image failed:" + url + "," + e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "load image out of memory:" + url);
			return null;
		}
	}

	/**
	 * Halves the picture while half of it would still be at least the screen size in either
	 * direction, e.g. a 4000x3000 photo on a 1080x1920 screen is decoded at 2000x1500.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options) {
		int inSampleSize = 1;
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		while (halfWidth / inSampleSize >= reqWidth
				|| halfHeight / inSampleSize >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** 取消线程池中的所有加载任务 */
	public synchronized void cancelTask() {
		if (mThreadPool != null) {
			mThreadPool.shutdownNow();
			mThreadPool = null;
		}
	}
}
