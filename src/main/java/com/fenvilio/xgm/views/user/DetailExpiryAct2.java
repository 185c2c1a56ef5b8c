/*
 * Shows a landscape detail screen for one award from the launching Intent. Each coupon becomes an
 * inflated card with its image and title, laid out in one or two columns, and the screen also
 * shows the award's exchange end time. It then picks an animated QR panel, a used stamp or an
 * expired stamp, and the "index" extra chooses one of three colour themes for the right panel.
 * onCreate sizes the shared card LayoutParams and calls initView, then parsInfo, which places the
 * cards and folds the coupon states into regain, statu and time. createCode draws goodsAward's
 * code into img_code only on the redeemable branch.
 */
package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.GoodsAwardsModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.utils.qrcode.encode.QRCodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

 public class DetailExpiryAct2 extends Activity implements View.OnClickListener{

	private ImageView img_code;
	/** 二维码编码程序 */
	private QRCodeEncoder qrCodeEncoder;
	private ImageLoader mImageLoader;
	/**
	 * This LayoutParams is shared by every card it is set on and starts as a centred dip2px(280)
	 * square with 20-pixel side and 10-pixel top and bottom margins. parsInfo shrinks it to
	 * dip2px(100) when there are more than four coupons.
	 */
	private RelativeLayout.LayoutParams imgParams;
	private int imgWidth,imgHeight;
	private GoodsAwardsModel goodsAward;
	String end_time;
	String statu ;
	String regain = "true";
	String time = "" ;
	String text = "";
	private RelativeLayout top;
	private TextView tv_time;
	private LinearLayout ad_left,ad_right ,ad_layout,bg_right;
	/**
	 * Chooses the theme by index % 3; a negative index matches none of 0, 1 or 2 because Java's
	 * remainder keeps the sign, so bg_right keeps its layout background.
	 */
	private int index;
	private int num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_detail_expiry2);
		mImageLoader=ImageLoader.getInstance(this);
		 goodsAward = (GoodsAwardsModel) getIntent().getSerializableExtra("goodsAward");
		 // When the extra is absent, index defaults to 0, the pink theme.
		 index = getIntent().getIntExtra("index", 0);
		 imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		 imgWidth = AppUtil.getInstance().dip2px(280);
		 imgHeight = imgWidth;
			imgParams.width = imgWidth;
			imgParams.height = imgHeight;
			imgParams.leftMargin = 20;
			imgParams.rightMargin = 20;
			imgParams.bottomMargin = 10;
			imgParams.topMargin = 10;
		 initView();
		 // initView must come first, since parsInfo adds cards to the columns and writes to
		 // tv_time and img_code.
		 parsInfo();
	}
	private void initView() {
		img_code= (ImageView) findViewById(R.id.expiry_img_code);
		tv_time = (TextView) findViewById(R.id.expiry_tv_time);
		ad_left = (LinearLayout) findViewById(R.id.expiry_ad_left);
		ad_right = (LinearLayout) findViewById(R.id.expiry_ad_right);
		bg_right = (LinearLayout) findViewById(R.id.expiry_layout_right_bg);
		ad_layout = (LinearLayout) findViewById(R.id.expiry_layout_ad);
		top = (RelativeLayout) findViewById(R.id.top);
		// Only top is wired to onClick, which closes the screen.
		top.setOnClickListener(this);
	}

	/**
	 * Each coupon gets a fresh expiry_item view whose image is loaded and title set only when they
	 * are non-empty, and the view is then placed according to the total count. The same pass folds
	 * Is_divert, status and end time into regain, statu and time. An empty list skips all of it,
	 * leaving the time text and stamp as the layout has them.
	 */
	private void parsInfo() {
		if(goodsAward.getCouponsList().size() > 0){
			num = goodsAward.getCouponsList().size();
			// One wrap-content LayoutParams object is set on both columns in the even-count cases
			// and on the left column for one or two cards.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
		for(int i = 0 ;i < goodsAward.getCouponsList().size();i++){
			View v = LayoutInflater.from(DetailExpiryAct2.this)
					.inflate(R.layout.expiry_item, null);
			RelativeLayout layout_ad = (RelativeLayout) v.findViewById(R.id.expiry_item);
			ImageView img_ad =(ImageView) v.findViewById(R.id.expiry_item_img_ad);
			TextView tv_title =(TextView) v.findViewById(R.id.expiry_item_tv_title);
			if (!StringUtil.isStrEmpty(goodsAward.getCouponsList().get(i).getCouponsInfo()
					.getGoodsInfo().getImage()))
				mImageLoader.addTask(goodsAward.getCouponsList().get(i).getCouponsInfo()
						.getGoodsInfo().getImage(), img_ad);
			if (!StringUtil.isStrEmpty(goodsAward.getCouponsList().get(i).getCouponsInfo()
					.getGoodsInfo().getTitle()))
				tv_title.setText(goodsAward.getCouponsList().get(i).getCouponsInfo().getGoodsInfo()
						.getTitle());
			// With more than four cards, each is shrunk to dip2px(100) through imgParams and split
			// across two columns. With an odd count even positions go left, so 5 cards give left
			// 0,2,4 and right 1,3; with an even count even positions go right, so 6 cards give
			// right 0,2,4 and left 1,3,5.
			if(goodsAward.getCouponsList().size()>4){
				imgWidth = AppUtil.getInstance().dip2px(100);
				imgHeight = imgWidth;
				imgParams.width = imgWidth;
				imgParams.height = imgHeight;
				layout_ad.setLayoutParams(imgParams);
				ad_right.setVisibility(View.VISIBLE);
				if(goodsAward.getCouponsList().size()%2==1){
					if(i%2==0){
						ad_left.addView(v);
					}else if(i%2==1){
						ad_right.addView(v);
					}
				}else{
					ad_right.setLayoutParams(lp);
					ad_left.setLayoutParams(lp);
					if(i%2==0){
						ad_right.addView(v);
					}else if(i%2==1){
						ad_left.addView(v);
					}
				}
			}else if(goodsAward.getCouponsList().size()>2){
				ad_right.setVisibility(View.VISIBLE);
				if(goodsAward.getCouponsList().size()%2==1){
					if(i%2==0){
						ad_left.addView(v);
					}else if(i%2==1){
						ad_right.addView(v);
					}
				}else{
					ad_right.setLayoutParams(lp);
					ad_left.setLayoutParams(lp);
					if(i%2==0){
						ad_right.addView(v);
					}else if(i%2==1){
						ad_left.addView(v);
					}
				}
			}else if(goodsAward.getCouponsList().size()==2){
				ad_left.setLayoutParams(lp);
				ad_right.setVisibility(View.GONE);
				ad_left.addView(v);
			}else{
				ad_left.setLayoutParams(lp);
				ad_right.setVisibility(View.GONE);
				layout_ad.setLayoutParams(imgParams);
				ad_left.addView(v);
			}
		 // One coupon with Is_divert "false" is enough to turn regain to "false" for the whole
		 // award.
		 if("false".equals(goodsAward.getCouponsList().get(i).getCouponsInfo().getIs_divert())){
				regain = "false";
			}
			// 已过期状态优先于已使用
		 if("USED".equals(goodsAward.getCouponsList().get(i).getCouponsInfo().getStatus())){
				if(!"EXPIRED".equals(statu)){
					statu=goodsAward.getCouponsList().get(i).getCouponsInfo().getStatus();
				}
			}else if("EXPIRED".equals(goodsAward.getCouponsList().get(i).getCouponsInfo().getStatus())){
				statu=goodsAward.getCouponsList().get(i).getCouponsInfo().getStatus();
			}else if("NEW".equals(goodsAward.getCouponsList().get(i).getCouponsInfo().getStatus())){
				statu=goodsAward.getCouponsList().get(i).getCouponsInfo().getStatus();
			}
			 end_time = goodsAward.getCouponsList().get(i).getCouponsInfo().getExchange_end_time();
			// Any coupon end time later than the current epoch milliseconds leaves time as "未过期",
			// whatever order the coupons come in.
			if(System.currentTimeMillis()<Long.parseLong(end_time)){
				time = "未过期";
			}else if(!"未过期".equals(time)){
				time = "已过期";
			}
		
		}
		if(!StringUtil.isStrEmpty(goodsAward.getExchange_end_time())){
		// The award's own end time is shown as month-day, weekday and HH:mm; the local time
		// declared below shadows the field, so the state check still sees the coupon-derived
		// value.
		java.util.Date date = TimeUtil.getDate(Long.valueOf(Long.parseLong(goodsAward.getExchange_end_time())));
		final Calendar cld = Calendar.getInstance();  
		cld.setTime(date);  
		final int year = cld.get(Calendar.YEAR);  
		final int month = cld.get(Calendar.MONTH) + 1;  
		final int day = cld.get(Calendar.DAY_OF_MONTH);
		String weeks = AppUtil.getInstance().getWeekDay("周",year , month , day);
		String time = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
		tv_time.setText(month+"-"+day+" "+weeks+"  "+time);
		}else{
			tv_time.setText("暂无");
		}
			// Redeemable needs regain "false", status NEW and an unexpired end time; otherwise a
			// USED status wins over the expired stamp, and no branch fires for NEW with every end
			// time passed.
			if("false".equals(regain)&&"NEW".equals(statu)&&"未过期".equals(time)){
				img_code.setVisibility(View.VISIBLE);
				createCode();
				// The theme follows index % 3 (0 pink, 1 orange, 2 green), and the frame_*
				// drawables must be animation lists for the AnimationDrawable cast below.
				if(index%3==0){
					bg_right.setBackgroundResource(R.drawable.frame_pink_bg);
				}else if(index%3==1){
					bg_right.setBackgroundResource(R.drawable.frame_orage_bg);
				}else if(index%3==2){
					bg_right.setBackgroundResource(R.drawable.frame_green_bg);
				}
				
				AnimationDrawable animation = (AnimationDrawable)bg_right.getBackground();
				animation.start();
			}else if("USED".equals(statu)){
				img_code.setVisibility(View.VISIBLE);
				img_code.setBackgroundResource(R.drawable.expiry_icon_used);
				// Used and expired states take the static expiry_bg_* background of the same theme
				// instead of the animated frame.
				if(index%3==0){
					bg_right.setBackgroundResource(R.drawable.expiry_bg_pink);
				}else if(index%3==1){
					bg_right.setBackgroundResource(R.drawable.expiry_bg_orage);
				}else if(index%3==2){
					bg_right.setBackgroundResource(R.drawable.expiry_bg_green);
				}
			}else if("true".equals(regain)||"EXPIRED".equals(statu)){
				img_code.setVisibility(View.VISIBLE);
				img_code.setBackgroundResource(R.drawable.expiry_icon_outdate);
				if(index%3==0){
					bg_right.setBackgroundResource(R.drawable.expiry_bg_pink);
				}else if(index%3==1){
					bg_right.setBackgroundResource(R.drawable.expiry_bg_orage);
				}else if(index%3==2){
					bg_right.setBackgroundResource(R.drawable.expiry_bg_green);
				}
			}
		}
	}


	@SuppressLint("NewApi")
	private void createCode() {
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point displaySize = new Point();
		try {
			display.getSize(displaySize);
		} catch (Exception e) {
			displaySize.x = display.getWidth();
			displaySize.y = display.getHeight();
		}
		int width = displaySize.x;
		int height = displaySize.y;
		int smallerDimension = width < height ? width : height;
		// The code is 7/8 of the shorter screen edge; a 1280x720 display gives 720*7/8 = 630
		// pixels.
		smallerDimension = smallerDimension * 7 / 8;
		// 获取启动该Activity的Intent
		Intent intent = getIntent();
		if (intent != null) {
			try {
				// The launching Intent itself gets the ENCODE action and extras before it is
				// handed to QRCodeEncoder, so later getIntent calls see these changes.
				intent.setAction("com.google.zxing.client.android.ENCODE");
				// 设置二维码内容的编码类型
				intent.putExtra("ENCODE_TYPE",
						"TEXT_TYPE");
				// 设置二维码的格式
				intent.putExtra("ENCODE_FORMAT",
						BarcodeFormat.QR_CODE.name());

				intent.putExtra("ENCODE_DATA", goodsAward.getCode());
				// new一个二维码输出对象
				qrCodeEncoder = new QRCodeEncoder(this, intent,
						smallerDimension, false);
				Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
				// A null bitmap leaves img_code without the code image and drops the encoder; a
				// WriterException is only printed.
				if (bitmap == null) {
					LDebug.o(this, "Could not encode barcode");
					qrCodeEncoder = null;
				} else {
					// 设置img_codeImageView的显示图片
					img_code.setImageBitmap(bitmap);
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping top, the only view registered for clicks, finishes the activity.
		case R.id.top:
			this.finish();
			break;

		default:
			break;
		}
	}

}
