/*
 * Gives back an already-loaded Drawable for a URL at once, or starts a plain thread that downloads
 * through ImageGetFromHttp, caches the result and posts it to the view on the main looper. The
 * static map is shared by all callers and guarded by its own monitor.
 */
package com.fenvilio.xgm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.fenvilio.xgm.utils.imgload.ImageGetFromHttp;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载Drawable with a soft-reference memory cache.
 */
public class AsyncImageLoader {

	private static final Map<String, SoftReference<Drawable>> imageCache =
			new HashMap<String, SoftReference<Drawable>>();

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the cached drawable of imageUrl, or null after starting a download that sets the
	 * drawable on imageView from the UI thread.
	 */
	public static Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final Context context) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			// The garbage collector may clear a SoftReference, so an entry whose referent is null
			// counts as a miss and the image is fetched again.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = ImageGetFromHttp.downloadBitmap(imageUrl);
				// A failed download leaves the view unchanged and caches nothing, so the next call
				// tries again.
				if (bitmap == null) {
					return;
				}
				final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageDrawable(drawable);
					}
				});
			}
		}.start();
		// Null tells the caller the image is still coming; two calls for one URL each start their
		// own download.
		return null;
	}
}
