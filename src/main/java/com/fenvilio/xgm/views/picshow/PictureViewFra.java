/*
 * Shows a swipeable gallery over the image URLs from the fragment arguments, starting at the entry
 * equal to "weburl", and keeps weburl and mWebUrl on the selected picture so that save and share
 * act on it. onCreate reads the arguments. onViewCreated wires the bottom bar, the gallery
 * gestures, the selection listener and the share grid. onActivityCreated then builds the adapter
 * and selects the start image. Save runs downloadImage on a worker thread, and share opens a popup
 * whose grid position picks the target. onDestroy cancels the adapter's work.
 */
package com.fenvilio.xgm.views.picshow;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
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
import java.util.ArrayList;

/**
 * Full-screen gallery over the URLs passed in "urllist", opened at "weburl", with a bottom bar to
 * share or save the picture shown.
 */
public class PictureViewFra extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private View layout;
	private PopupWindow sharePop ;
	private GridView gv;
	private PicGallery gallery;
	private GalleryAdapter mAdapter;
	
	private TextView text_share;
	private TextView text_save;
	private ImageView icon_share;
	private ImageView icon_save;
	private RelativeLayout webViewBottom;
	/**
	 * ImageName, filepath and realpath are written by the download thread each time it runs.
	 */
	private String ImageName;
	private String mWebUrl;
	/**
	 * weburl and mWebUrl are always assigned together; downloadImage reads weburl and onItemClick
	 * reads mWebUrl.
	 */
	private String weburl;
	private String filepath;
	private String realpath;
	private ArrayList<String> urlList;
	
	/*PopWindow用到的数组*/
	private int icons[] = {
			R.drawable.share_weibo,
			R.drawable.share_wechat,
			R.drawable.share_qqzone
	};
	/**
	 * Index i here pairs with icons[i] and with the position branches in onItemClick, so
	 * reordering one means reordering all three.
	 */
	private String items[] = {
			"新浪微博",
			"微信",
			"QQ空间"
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		if (getArguments().containsKey("weburl")) {
			weburl = getArguments().getString("weburl");
			mWebUrl = weburl;
		}
		if(getArguments().containsKey("urllist")){
			urlList = getArguments().getStringArrayList("urllist");
		}
		// urlList.size() is called unconditionally, so "urllist" must be among the arguments or
		// creation fails here.
		LDebug.o(this,"onCreate:urllist.size="+urlList.size()+";cur_url:"+weburl);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.picture_view, null) ;
		LDebug.o(this, "onCreateView");
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		LDebug.o(this, "onViewCreated");
		
		webViewBottom = (RelativeLayout) view.findViewById(R.id.webview_bottom);
		// 179 of 255 gives the bar about 70% opacity.
		webViewBottom.getBackground().setAlpha(179); //0-255
		
		text_share = (TextView)view.findViewById(R.id.text_share);
		text_save = (TextView)view.findViewById(R.id.text_save);
		icon_share = (ImageView)view.findViewById(R.id.share_icon);
		icon_save = (ImageView)view.findViewById(R.id.save_icon);
		// Text and icon of each action share this listener, and onClick tells them apart by view
		// id.
		text_share.setOnClickListener(this);
		text_save.setOnClickListener(this);
		icon_share.setOnClickListener(this);
		icon_save.setOnClickListener(this);
		gallery = (PicGallery)view.findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);

		// MySimpleGesture handles double taps on the gallery, toggling the selected image's zoom.
		gallery.setDetector(new GestureDetector(getActivity() , new MySimpleGesture()));
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				ImageLoader.getInstance(getActivity()).unlock();
				// Save and share act on the picture now shown.
				weburl = urlList.get(position);
				mWebUrl = weburl;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				ImageLoader.getInstance(getActivity()).lock();
			}
		});
		
		//分享到第三方平台PopWindow初始化
		layout=View.inflate(getActivity(), R.layout.popwindow, null);
		gv=(GridView)layout.findViewById(R.id.gridview);
		WebViewPopAdapter adapter=new WebViewPopAdapter(getActivity(), items, icons);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		
		//设置GridView选中后,布局背景为透明色,消除默认的黑色背景
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LDebug.o(this, "onActivityCreated");
		initData();
	}

	/**
	 * Must run after onViewCreated has assigned gallery. The loop checks every entry, so a
	 * duplicated URL ends on its last index; an empty weburl or one not in the list leaves the
	 * gallery's default selection. Example: urlList [a, b, c] with weburl b calls setSelection(1,
	 * true).
	 */
	private void initData() {
		mAdapter = new GalleryAdapter(getActivity(),urlList);
		gallery.setAdapter(mAdapter);
		/*load default selected image*/
		for (int i = 0; i < urlList.size(); i++) {
			if(StringUtil.isStrEmpty(weburl))
				continue;
			if(weburl.equals(urlList.get(i))){
				gallery.setSelection(i,true);
			}
		}
	}
	
	@Override
	public void onResume() {
		LDebug.o(this,"onResume");
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mAdapter is set in initData, so this relies on onActivityCreated having run.
		mAdapter.cancelTask();
		LDebug.o(this,"onDestroy");
	}

	@Override
	public void onClick(View v) {
		// Both share cases hide the bottom bar before showing the popup; the dismiss listener set
		// in initPopWindow makes it visible again.
		switch (v.getId()) {
		case R.id.share_icon:
			System.out.println("icon_share onClick");
			webViewBottom.setVisibility(View.GONE);
			initPopWindow();
			sharePop.setFocusable(true);
			// rootLayout is looked up in the hosting activity, not in this fragment's view, so the
			// activity layout must contain it.
			sharePop.showAtLocation((View) getActivity().findViewById(R.id.rootLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.save_icon:
			System.out.println("icon_save onClick");
			Toast.makeText(getActivity(), "开始下载", Toast.LENGTH_SHORT).show();
			downloadImage();
			break;
		case R.id.text_share:
			System.out.println("text_share onClick");
			webViewBottom.setVisibility(View.GONE);
			
			initPopWindow();
			sharePop.setFocusable(true);
			sharePop.showAtLocation((View) getActivity().findViewById(R.id.rootLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
			break;
		case R.id.text_save:
			System.out.println("text_save onClick");
			Toast.makeText(getActivity(), "开始下载", Toast.LENGTH_SHORT).show();
			downloadImage();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A double tap zooms out to the minimum when the image is zoomed in, otherwise to the maximum.
	 * Only a MyImageView as the selected view is affected; both handlers consume the event.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		public boolean onDoubleTap(MotionEvent e) { // 双击事件
			View view = gallery.getSelectedView();
			if (view instanceof MyImageView) {
				MyImageView imageView = (MyImageView) view;
				if (imageView.getScale() > imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				} else {
					imageView.zoomTo(imageView.getMaxZoom());
				}
			}
			return true;
		}
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}
	}

	/*下载图片保存到本地*/
	private void downloadImage(){
		// weburl is read when the thread runs, so the picture selected at that moment is the one
		// saved.
		new Thread(){
			@Override
			public void run() {
				super.run();
				filepath = Constants.CACHE_STORE_PATH;
				// The name is everything after the last '/': ".../pics/a.jpg" gives "a.jpg". It is
				// appended to CACHE_STORE_PATH without a separator, and an existing file of the
				// same name is overwritten.
				ImageName = weburl.substring(weburl.lastIndexOf("/")+1,weburl.length());
				realpath = filepath + ImageName;
				
				File file = new File(filepath);
				if(!file.exists()){
					file.mkdirs();
				}
				File f = new File(realpath);
				// The empty file is created before the network check, so it stays even when
				// nothing is downloaded.
				if(!f.exists())
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					// With no network, or a status other than 200 or 201, the failure is only
					// logged; the user sees just the earlier "start" toast.
					if (AppUtil.getInstance().getNetStatus()) {
						URL u = new URL(weburl);
						conn = (HttpURLConnection) u
								.openConnection();
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
								|| conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
							in = conn.getInputStream();
							out = new FileOutputStream(f);
							int n = 0;
							// Copies the body in 4096-byte chunks until read returns -1.
							byte buffer[] = new byte[4096];
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
							out.flush();
							out.close();
							in.close();
							conn.disconnect();
							// The toast is shown on the UI thread, so this worker thread ends
							// here.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), "下载成功", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							Log.d("PictureViewFra",
									"Error-Code:"
											+ conn.getResponseCode()
											+ ",msg="
											+ conn.getResponseMessage());
						}
					} else
						Log.d("PictureViewFra","loadImageFromUrl-error:Network is Not Avail");
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Releases the stream and connection on the exception paths as well.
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
	
	/**
	 * The PopupWindow is created once and then reused. A background drawable is set so that
	 * outside touches reach the interceptor, which dismisses the popup on ACTION_OUTSIDE and
	 * clears focus.
	 */
	private void initPopWindow(){
		if(sharePop == null){
			sharePop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			sharePop.setBackgroundDrawable(new BitmapDrawable());  

			sharePop.setTouchInterceptor(new View.OnTouchListener() {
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
		// Dismissing a popup that is already showing means the showAtLocation that follows in
		// onClick starts from a hidden window.
		if(sharePop.isShowing()){
			sharePop.dismiss();	
			sharePop.setFocusable(false);
		}

		// Set again on every call, replacing the previous listener; it brings back the bottom bar
		// that onClick hid.
		sharePop.setOnDismissListener(new PopupWindow.OnDismissListener() {		
			@Override
			public void onDismiss() {
				webViewBottom.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * @param parent 父组件
	 * @param view 点击的条目组件
	 * @param position 点击的条目索引
	 * @param id 当前分类索引
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes items. Weibo and QQ start an activity with the "platform" and "weburl"
		// extras, WeChat is sent in-process through SendToWX, and any other position does nothing.
		System.out.println("点击了第"+position);
		Class<?> toClass = null;
		Intent it = null;
		String t = items[position].toString();/*传到分享页面的平台名称*/
		if(position == 0){/*分享到新浪微博*/
			toClass = WBAuthActivity.class;
			 it = new Intent(getActivity(), toClass);
			 it.putExtra("platform", t);
			 it.putExtra("weburl", mWebUrl);
			 startActivity(it);
		}else if(position == 1){/*分享到微信*/
			SendToWX t2wx = new SendToWX(getActivity(), 
					t, mWebUrl, null,
					false,
					null, "", 
					"");
			t2wx.sendMsgToWX();/*分享图片到微信*/
		}else if(position == 2){/*分享到QQ空间*/
			toClass = QQShareActivity.class;
			 it = new Intent(getActivity(), toClass);
			 it.putExtra("platform", t);
			 it.putExtra("weburl", mWebUrl);
			 startActivity(it);
		}
	}
}
