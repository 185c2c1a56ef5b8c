/*
 * Shows one picture full screen, with a bottom bar to share or save it. The picture comes from the
 * "weburl" extra through ImageDownLoader, or else from the "filePath" extra, decoded with its
 * height capped at 4000 pixels; for a local file the save controls are hidden. The share icon and
 * text each open a new SharePopWindow and hide the bottom bar until it is dismissed. Save runs
 * downloadImage, which copies the web picture into Constants.CACHE_STORE_PATH on a worker thread.
 * A share grid built in initViews sends its three positions through onItemClick, and initPopWindow
 * wraps that grid in a PopupWindow.
 */
package com.fenvilio.xgm.views.picshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.views.home.SharePopWindow;
import com.fenvilio.xgm.views.shares.qq.QQShareActivity;
import com.fenvilio.xgm.views.shares.weibo.WBAuthActivity;
import com.fenvilio.xgm.views.shares.weixin.SendToWX;
import com.fenvilio.xgm.views.widget.WebViewPopAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片单张展示Activity
 */
public class PicSingleShowAct extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {


	private DragImageView2 imageView;
	private ViewTreeObserver viewTreeObserver;
	private int state_height;

	private ImageDownLoader mImageDownLoader;
	private String mWebUrl = null;
	/**
	 * Static and shared by every instance; each onCreate overwrites them with the current display
	 * size, and the portrait layout in initViews uses screenWidth.
	 */
	private static int screenWidth;
	private static int screenHeight;
	private ImageView img_back;
	private LinearLayout imgLayout;
	private RelativeLayout webViewBottom;
	private ImageView share_icon,save_icon;
	private TextView text_share,text_save;
	private SharePopWindow popWindow;

	//分享弹窗 GridView 所需数据
	private int[] icons={R.drawable.share_weibo,R.drawable.share_wechat,R.drawable.share_qqzone};
	private String[] items={"新浪微博","微信","QQ空间"};
	private View layout;
	private GridView gv;
	private PopupWindow sharePop;
	private TextView tv_topbar;
	private String filepath,ImageName,realpath;
	private String localPath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_single_show);

		mWebUrl = getIntent().getStringExtra("weburl");
		localPath = getIntent().getStringExtra("filePath");
		Log.d("PicSingleShowAct","mWebUrl-uri:"+mWebUrl + ";localPath="+localPath);
		mImageDownLoader = ImageDownLoader.getInstance(this);
		//获得屏幕的宽高
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		initViews();
	}

	@SuppressLint("WrongCall")
	private void initViews() {
		imgLayout = (LinearLayout) this.findViewById(R.id.img_single_show_layout);
		webViewBottom = (RelativeLayout) this.findViewById(R.id.webview_bottom);

		webViewBottom.getBackground().setAlpha(179);
		share_icon = (ImageView) this.findViewById(R.id.share_icon);
		save_icon = (ImageView) this.findViewById(R.id.save_icon);
		share_icon.setOnClickListener(this);
		save_icon.setOnClickListener(this);

		text_share = (TextView) this.findViewById(R.id.text_share);
		text_save = (TextView) this.findViewById(R.id.text_save);
		text_share.setOnClickListener(this);
		text_save.setOnClickListener(this);

		imageView = new DragImageView2(this);

		if(mWebUrl != null){
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(layoutParams);
			// Only a non-null returned bitmap is set here; the view itself is also handed to the
			// loader.
			Bitmap imgBitmap = mImageDownLoader.downloadImage(mWebUrl,imageView,true,false);
			if (imgBitmap != null) {
				imageView.setImageBitmap(imgBitmap);
			}
		}else if(localPath != null){
			// 获取到这个图片的原始宽度和高度
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
			// allocates no pixels, so the real size is known before any full decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localPath, options);
			int picWidth = options.outWidth;
			int picHeight = options.outHeight;
			//图片高度过大的时候，将CPU资源压缩到Max值，为防止OOM 情况发生
			int newHeight = picHeight;
			// Example: a 3000 by 6000 picture gets newHeight 4000 and newWidth (int)(4000 / 6000f
			// * 3000) = 2000; a picture 4000 or less tall keeps its own width, since the ratio is
			// then exactly 1.
			if(picHeight>4000){
				newHeight = 4000;
			}
			// Saving only downloads from mWebUrl, so both save controls are hidden for a local
			// file.
			text_save.setVisibility(View.GONE);
			save_icon.setVisibility(View.GONE);
			int newWidth = (int)(newHeight/(float)picHeight*picWidth);
			System.out.println("PicSingleShowAct.options.width="+ options.outWidth + ",options.height="+options.outHeight);
			System.out.println("PicSingleShowAct.newWidth="+ newWidth + ",newHeight="+newHeight);
			// A capped image is decoded halved until it fits the capped size, so its full-size pixels
			// are never held.
			Bitmap imgBitmap = PhotoTools.resizeBitmap(PhotoTools.decodeSampledBitmapAsFile(localPath,Math.max(newWidth,newHeight)),newWidth,newHeight);
			if (imgBitmap != null) {
				// Wider-than-tall pictures fill the parent. Otherwise the view is screenWidth wide
				// and picHeight tall, which is the file's uncapped height. A 6000-pixel-tall
				// picture therefore gets a 6000-pixel-tall view, though its bitmap was capped at
				// 4000.
				if(newWidth>newHeight){
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(layoutParams);
				}else{
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth,picHeight);
					imageView.setLayoutParams(layoutParams);
				}

				imageView.setImageBitmap(imgBitmap);
			}

		}

		imgLayout.addView(imageView);

		viewTreeObserver = imageView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener stays registered for every layout pass; the zero check
						// records the status-bar height once the window has a frame and skips
						// later passes.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
						}
					}
				});


		// The share grid content is inflated once here with no parent, so initPopWindow can later
		// wrap it in a PopupWindow.
		layout = View.inflate(
				PicSingleShowAct.this,
				R.layout.popwindow, null);

		// 获取布局中的GridView控件
		gv = (GridView) layout.findViewById(R.id.gridview);

		// 调用自定义的WebViewPopAdapter来设置GridView的内容
		WebViewPopAdapter adapter = new WebViewPopAdapter(this, items, icons);
		gv.setAdapter(adapter);
		// 设置GridView item选中时的事件监听
		gv.setOnItemClickListener(this);
		// 设置GridView选中时的颜色为透明
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));



	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.share_icon:
				System.out.println("share_icon onClick");
				// The bottom bar hides while the share window is open, and the dismiss listener
				// brings it back. A new SharePopWindow is built on every click, given both mWebUrl
				// and localPath so either source can be shared.
				webViewBottom.setVisibility(View.GONE);
				popWindow = new SharePopWindow(PicSingleShowAct.this,
						mWebUrl,localPath,false,null,"","");
				popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						webViewBottom.setVisibility(View.VISIBLE);
					}
				});
				popWindow.showAtLocation((View) PicSingleShowAct.this
								.findViewById(R.id.webview_rl_single), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						0, 0);
				break;
			case R.id.save_icon:
				System.out.println("save_icon onClick");
				// Saving works only for a web picture; for a local one the click does nothing, and
				// those controls are hidden anyway.
				if(mWebUrl != null){
					Toast.makeText(this,"开始下载",Toast.LENGTH_SHORT).show();
					downloadImage();
				}
				break;
			case R.id.text_share:
				System.out.println("text_share onClick");
				webViewBottom.setVisibility(View.GONE);
				popWindow = new SharePopWindow(PicSingleShowAct.this,
						mWebUrl,localPath,false,null,"","");
				popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						webViewBottom.setVisibility(View.VISIBLE);
					}
				});
				popWindow.showAtLocation((View) PicSingleShowAct.this
								.findViewById(R.id.webview_rl_single), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						0, 0);
				break;
			case R.id.text_save:
				System.out.println("text_save onClick");
				if(mWebUrl != null){
					Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
					downloadImage();
				}
				break;

		}
	}

	private void initPopWindow() {

		// The PopupWindow is built on the first call only and then reused. An outside touch
		// dismisses it and clears its focus, and returning true consumes that touch.
		if (sharePop == null) {
			sharePop = new PopupWindow(
					layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			sharePop.setBackgroundDrawable(new BitmapDrawable());

			sharePop.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						sharePop.dismiss();
						sharePop.setFocusable(false);
						return true;
					}
					return false;
				}
			});
		}
		// An open popup is closed here; the method never shows the window itself, it only builds
		// it and resets its dismiss listener.
		if (sharePop.isShowing()) {
			sharePop.dismiss();
			sharePop.setFocusable(false);
		}
		// Set on every call, replacing the previous listener, so any dismiss makes the bottom bar
		// visible again.
		sharePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				webViewBottom.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * 保存文件
	 *
	 */
	private void downloadImage() {
        // Network and file I/O run on a new thread because Android refuses network access on the
        // main thread; the UI is touched only through runOnUiThread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                filepath = Constants.CACHE_STORE_PATH;
                // The file name is everything after the last slash, so a URL ending in
                // images/a.jpg gives a.jpg; with no slash, lastIndexOf returns -1 and the whole
                // string is used.
                ImageName = mWebUrl.substring(mWebUrl.lastIndexOf("/") + 1,
                        mWebUrl.length());
                // The folder and the name are joined as they are, with no separator added here.
                realpath = filepath+ImageName;

                File file = new File(filepath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // The target file is created empty before the request, so it exists even when the
                // network check or the response code ends the thread early.
                File f = new File(realpath);
                if(!f.exists()){
                    try{
                        f.createNewFile();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }


                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // Without network the thread only logs and returns, so the user sees the start
                    // toast but no success message.
                    boolean isNetAvail = AppUtil.getInstance().getNetStatus();
                    if(isNetAvail){
                        URL u = new URL(mWebUrl);
                        conn = (HttpURLConnection) u.openConnection();
                        int state = conn.getResponseCode();
                        // Only 200 and 201 count as success; any other code is logged and the
                        // thread returns, and finally still disconnects.
                        if(state == 200 || state == 201){
                            in = conn.getInputStream();
                        }else{
                            Log.d("picsingleshow", "Error-Code:" + state + ",msg=" + conn.getResponseMessage());
                            return;
                        }
                    }else{
                        Log.d("picsingleshow", "loadImageFromUrl-error:Network is Not Avail");
                        return;
                    }

                    // FileOutputStream truncates, so a file already saved under this name is
                    // overwritten.
                    out = new FileOutputStream(f);
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) != -1) {
                        out.write(b, 0, n);
                    }
                    // The streams are closed here and again in finally; closing an already closed
                    // stream has no effect.
                    out.flush();
                    out.close();
                    in.close();
                    conn.disconnect();
                    // The toast is shown on the UI thread, so this worker thread ends here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PicSingleShowAct.this,"下载成功",Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) out.close();
                        if (in != null) in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        }.start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
		System.out.println("点击了第" + arg2);
		Intent it = null;
		// The tapped position indexes items, giving the platform label sent along with the
		// picture's URL and local path.
		String sharePlatform = items[arg2];
		if(arg2 == 0){
			//新浪微博分享
			it = new Intent(this, WBAuthActivity.class);
			it.putExtra("platform",sharePlatform);
			it.putExtra("weburl",mWebUrl);
			it.putExtra("filePath",localPath);
			startActivity(it);
		}else if(arg2 == 1){
			//微信分享
			SendToWX sendWX = new SendToWX(this,
					sharePlatform, mWebUrl, localPath,false,null,"","");
			sendWX.sendMsgToWX();
		}else if(arg2 ==2){
			//QQ分享
			it = new Intent(this, QQShareActivity.class);
			it.putExtra("platform",sharePlatform);
			it.putExtra("weburl",mWebUrl);
			it.putExtra("filePath",localPath);
			startActivity(it);

		}
	}


}
