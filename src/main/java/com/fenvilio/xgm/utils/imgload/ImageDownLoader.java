/*
 * Loads images by URL for ImageViews through three lookups in turn: an in-memory LruCache, then
 * files through FileUtils, then a network download on a shared fixed thread pool. Callers get the
 * single instance from getInstance and call downloadImage. A cache hit is returned at once. A miss
 * returns null and later hands the bitmap, through a Handler on the calling thread, to
 * DefaultImageCallback, which sets it on the view and can resize and round it first. Both caches
 * are keyed by AppUtil.MD5 of the URL, and a downloaded bitmap is written to both before it is
 * delivered.
 */
package com.fenvilio.xgm.utils.imgload;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载
 */
public class ImageDownLoader {
	public final static boolean D = false;
	private ExecutorService mImageThreadPool = null;
	private LruCache<String, Bitmap> mMemoryCache;
	private Context context;
    /**
     * Shared dialog created once per context; it is dropped when getInstance switches context
     * because it belongs to the old one.
     */
    private ProgressDialog mProgress;
    private FileUtils fileUtils;
    
    private static ImageDownLoader instance;
    
    private ImageDownLoader(Context context){
    	//最大内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		//取最大内存的8分之一
		int mCacheSize = maxMemory/ 8;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes()*value.getHeight();
			}
		};
		this.context = context;
		fileUtils = new FileUtils(context);
    }
    
    public static synchronized ImageDownLoader getInstance(Context context){
    	// One shared loader keeps a single memory cache and thread pool; it follows the latest
    	// caller's context.
    	if (instance == null) {
    		instance = new ImageDownLoader(context);
    	} else if (instance.context != context) {
    		instance.context = context;
    		instance.mProgress = null;
    	}
    	return instance;
    }
	/**
	 * 使用一个单例线程池
	 */
	public ExecutorService getThreadPool() {
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				// Second null check under the lock keeps two threads that passed the first check
				// from each creating a pool; with 4 cores the pool has 5 threads.
				if (mImageThreadPool == null) {
					int cpuNums = Runtime.getRuntime().availableProcessors();
					/**
					 * Creates a thread pool that reuses a fixed number of threads
					 * operating off a shared unbounded queue.
					 */
					mImageThreadPool = Executors.newFixedThreadPool(cpuNums + 1);
				}
			}
		}
		return mImageThreadPool;
	}
	/**
	 * 添加bitmap到缓冲区
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a key and skips null, which LruCache.put would reject
		// with an exception.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}
	
	/**
	 * 从缓冲区获取bitmap
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	@SuppressLint("HandlerLeak")
	public Bitmap downloadImage(final String url, final ImageView iv, final boolean isPdShow, final boolean isRoundCorner){
		if (StringUtil.isStrEmpty(url))
			return null;
		// Hashed key used for both the memory cache and the file cache, so a file saved here is
		// found by showCacheBitmap on later calls.
		final String subUrl = AppUtil.MD5(url);
        if(isPdShow && mProgress==null){
            mProgress = ViewerUtil.getProgressDialog(context,"Loading......");
        }
		Bitmap bitmap = showCacheBitmap(subUrl);
		if (bitmap != null){
			return bitmap;
		}
		else{
			// Created without a Looper argument, so it binds to the calling thread's Looper;
			// downloadImage must therefore run on a thread that has one, normally the UI thread.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(isPdShow && mProgress!=null && mProgress.isShowing())
                        mProgress.dismiss();

					// On a cache hit this path never runs, so the caller must set the returned
					// bitmap on the view itself.
					new DefaultImageCallback(iv).onImageLoader((Bitmap)msg.obj, url, isRoundCorner);
				}
			};
			if(isPdShow && mProgress!=null)
				mProgress.show();

			getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = ImageGetFromHttp.downloadBitmap(url);
					
					if (bitmap != null) {
						// Memory cache is filled before the message is sent, so a second request
						// for the same URL after delivery is a cache hit.
						addBitmapToMemoryCache(subUrl, bitmap);
						try {
							fileUtils.savaBitmap(subUrl, bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Message message = handler.obtainMessage();
						message.obj = bitmap;
						handler.sendMessage(message);
					}else{
						if(isPdShow && mProgress!=null && mProgress.isShowing())
							mProgress.dismiss();
						// The Toast is shown on the handler's thread so this pool thread is freed.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "获取图片失败!", Toast.LENGTH_LONG).show();
							}
						});
					}
				}

		});
			// Null means the image arrives later through the handler, or not at all if the
			// download fails.
			return null;
		}
	}
	/**
	 * 显示缓存bitmap
	 */
	public Bitmap showCacheBitmap(String url) {
		Bitmap bitmap;
		Bitmap memoryBitmap = getBitmapFromMemCache(url);
		if (memoryBitmap != null) {
			bitmap=memoryBitmap;
		} else {
			String flag=url;
			// An empty file is treated as a miss, so a zero-length file falls through to a fresh
			// download.
			if (fileUtils.isFileExists(flag)&&fileUtils.getFileSize(flag) !=0){
				Bitmap fileBitmap=fileUtils.getBitmap(flag);
				if (fileBitmap!=null) {
					// Disk hits are promoted into memory so the next lookup skips the file read.
					addBitmapToMemoryCache(flag, fileBitmap);
					bitmap=fileBitmap;
				}else{
					bitmap=null;
				}
			}else{
				bitmap=null;
			}
		}
		return bitmap;
	}
	/**
	 * 利用URL获取图片，先读入字节输出流作中转，再解码
	 */
	private Bitmap getBitmapFormUrl(String url) {
		Bitmap bitmap=null;
		HttpURLConnection con=null;
		Long stime;
		stime = System.currentTimeMillis();
		try {
			URL mImageUrl = new URL(url);
			con = (HttpURLConnection) mImageUrl.openConnection();
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(20 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			if (con.getResponseCode() != 200) {
				if (con.getResponseCode() != 200) {
				Log.e("ImageDownLoader", "download Error:Response is not 200 or ok:" + con.getResponseCode() + ",msg=" + con.getResponseMessage() + ",URL=" + url);
				return null;
				}
			}
			int BUFFER_SIZE = 4096;
			// The whole body is buffered into memory before decoding, so decodeStream reads from a
			// complete byte array, not from the live connection.
			BufferedInputStream in = new BufferedInputStream(con.getInputStream(), BUFFER_SIZE);
			ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
			byte[] tem = new byte[BUFFER_SIZE];
			int l;
			while ((l = in.read(tem)) != -1) {
				out.write(tem, 0, l);
			}
			in.close();
			bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
			if (bitmap == null) {
				Log.e("ImageDownLoader", "download Error:bitmap is null");
			}
			return bitmap;
		} catch (Exception e) {
			Log.e("ImageDownLoader", "download Error:Network is Not Avail!" + e.getClass().getName() + ":" + e.getLocalizedMessage());
			// Holds null unless decoding had already finished before the exception.
			return bitmap;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
	/**
	 * 根据图片的URL加载
	 * 
	 */
	public static class DefaultImageCallback implements onImageLoaderListener{

		private ImageView imageView;
		public DefaultImageCallback(ImageView imageView){
			this.imageView=imageView;
		}
		@Override
		public void onImageLoader(Bitmap bitmap, String url,boolean isRoundCorner) {

			if(imageView!=null&&bitmap!=null){
				//是否需要设置圆角head
				if(isRoundCorner) {
					// Round-corner images are first scaled through PhotoTools.resizeBitmap to 128
					// by 128, then passed to toRoundCorner with 10.
					imageView.setImageBitmap(PhotoTools.toRoundCorner(PhotoTools.resizeBitmap(bitmap, 128.0F, 128.0F), 10));
				}else{
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	
	/**
	 * 取得图片之后,对它进行处理
	 * 
	 */
	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url, boolean isRoundCorner);
	}
	/**
	 * 取消线程池中的所有任务
	 */
	public synchronized void cancelTask() {
		if (mImageThreadPool != null) {
			// Interrupts running downloads and drops queued ones, whose handlers then never
			// receive a message; nulling the field makes the next getThreadPool build a fresh
			// pool.
			mImageThreadPool.shutdownNow();
			mImageThreadPool = null;
		}
	}

}
