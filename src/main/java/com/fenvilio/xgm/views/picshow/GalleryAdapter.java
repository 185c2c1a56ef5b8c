package com.fenvilio.xgm.views.picshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.fenvilio.xgm.views.album.ImageManager2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pages of PicGallery: one MyImageView per picture in the list. An entry is an http(s) URL or a
 * local file path (AlbumAct previews its selection here). Pictures load on a small thread pool,
 * scaled down to about the screen size, and are kept in a memory cache.
 */
public class GalleryAdapter extends BaseAdapter {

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
		reqWidth = PictureViewAct.screenWidth;
		reqHeight = PictureViewAct.screenHeight;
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
				final Bitmap bitmap = ImageManager2.decodeBitmap(url, reqWidth, reqHeight);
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

	/** 取消线程池中的所有加载任务 */
	public synchronized void cancelTask() {
		if (mThreadPool != null) {
			mThreadPool.shutdownNow();
			mThreadPool = null;
		}
	}
}
