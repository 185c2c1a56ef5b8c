/*
 * A bottom share menu built as a full-width, wrap-height PopupWindow that inflates
 * R.layout.popwindow and fills its GridView with three icon-and-label entries from the parallel
 * icons and items arrays. The constructor's arguments (image URL, local file path, web address,
 * title, description and the isUrl mode) are captured by the grid's click listener, which is where
 * all sharing happens. A tap on position 0 starts WBAuthActivity with the payload as intent
 * extras. Positions 1 and 2 build a SendToWX with the tapped label as its platform and call
 * sendMsgToWX. PopAdapter turns each index into one inflated item view.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.views.shares.weibo.WBAuthActivity;
import com.fenvilio.xgm.views.shares.weixin.SendToWX;

public class SharePopWindow extends PopupWindow {
	
	
	
	/**
	 * Parallel to items: index i of each array describes the same grid entry, and onItemClick
	 * branches on that same index, so reordering one array means reordering the other and the
	 * position checks.
	 */
	private int[] icons = {R.drawable.share_weibo2,R.drawable.share_wechat2,R.drawable.share_wechat_friend};
	private String[] items = {"新浪微博","微信朋友圈","微信好友"};
	
	
	
	private GridView gv;
	private View view;
	
	/**
	 * All arguments are final because the anonymous click listener captures them; isUrl is a
	 * Boolean that is unboxed in the if, so it must not be null.
	 */
	public SharePopWindow(final Activity context , final String mImgUrl , final String localPath , final Boolean isUrl 
			, final String wwwUrl , final String title , final String des){
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
        view = inflater.inflate(R.layout.popwindow, null);  
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popwindow_anim);
        // A background drawable, here transparent, is set alongside setOutsideTouchable so that a
        // touch outside the popup dismisses it.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        
        gv = (GridView)view.findViewById(R.id.gridview);
        PopAdapter adapter = new PopAdapter(context,items, icons);
        gv.setAdapter(adapter);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
				System.out.println("postion="+postion+",title="+title );
				// The tapped label doubles as the platform value, sent as the "platform" extra or
				// passed to SendToWX.
				String sharePlatform = items[postion];
				if(isUrl){//代表网址分享
					if (postion == 0) {
						Intent it = new Intent(context, WBAuthActivity.class);
						it.putExtra("platform", sharePlatform);
						it.putExtra("wwwurl",wwwUrl);
						it.putExtra("weburl",mImgUrl);
						it.putExtra("filePath",localPath);
						context.startActivity(it);
					}else if (postion == 1) {// 微信圈
						new SendToWX(context, sharePlatform,mImgUrl,localPath,true,wwwUrl,title,des).sendMsgToWX();
					}else if(postion == 2) {// 微信好友
						new SendToWX(context, sharePlatform,mImgUrl,localPath,true,wwwUrl,title,des).sendMsgToWX();
					}
					
				}else{//代表本地图片分享
					// Same as the web-address branch, except that no "wwwurl" extra is added.
					if (postion == 0) {
						Intent it = new Intent(context, WBAuthActivity.class);
						it.putExtra("platform", sharePlatform);
						it.putExtra("weburl",mImgUrl);
						it.putExtra("filePath",localPath);
						context.startActivity(it);
					}else if (postion == 1) {// 微信圈
						// In this mode SendToWX gets false for its flag and, for position 1, null
						// in place of wwwUrl.
						new SendToWX(context, sharePlatform,mImgUrl,localPath,false,null,title,des).sendMsgToWX();
					}else if(postion == 2) {// 微信好友
						new SendToWX(context, sharePlatform,mImgUrl,localPath,false,wwwUrl,title,des).sendMsgToWX();
					}
				}
				
			}
		});
       
	}
	
	

	class PopAdapter extends BaseAdapter{
		
		private Context context;
		private String[] items;
		private int[] icons;
		public PopAdapter(Context context,String[] items,int[] icons) {
			this.context = context;
			this.items = items;
			this.icons = icons;
		}

		@Override
		public int getCount() {
			return items.length; 
		}

		@Override
		public Object getItem(int arg0) {
			return items[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Inflates a fresh item view on every call and ignores the recycled view passed in
			// arg1.
			View view = LayoutInflater.from(context).inflate(R.layout.item_webviewpop, null);
			ImageView sharepop_img = (ImageView)view.findViewById(R.id.item_webviewpop_icon);
			TextView sharepop_tv = (TextView)view.findViewById(R.id.item_webviewpop_text);
			sharepop_img.setImageResource(icons[arg0]);
			sharepop_tv.setText(items[arg0]);
			return view;
		}
		
	}
}
