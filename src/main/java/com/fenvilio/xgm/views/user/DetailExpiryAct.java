/*
 * Shows a landscape detail screen for one award taken from the launching Intent. It lists the
 * award's coupon titles and sponsor logos, shows the award's exchange end time, and picks one of
 * three displays: a QR code with an animated frame, a used stamp or an expired stamp. onCreate
 * reads the "goodsAward" extra and sizes the sponsor images, then calls initview before parse
 * because parse writes into the bound views. parse folds the coupons into the regain, statu and
 * time fields and decides the final display from them. createCode runs only on the redeemable
 * branch and draws goodsAward's code into img_section.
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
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
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

 public class DetailExpiryAct extends Activity implements View.OnClickListener{

	private ImageView  img_back;
	private TextView tv_share,tv_title,tv_time;
	/** 二维码编码程序 */
	private QRCodeEncoder qrCodeEncoder;
	private ImageView img_community,img_section;
	private LinearLayout layout_sponsors ,layout_bg;
	private ImageLoader mImageLoader;
	/**
	 * One LayoutParams instance is set on every sponsor ImageView built in parse, so changing it
	 * resizes them all.
	 */
	private RelativeLayout.LayoutParams imgParams;
	private int imgWidth,imgHeight;
	private GoodsAwardsModel goodsAward;
	private RelativeLayout  layout_top,layout_text;
	private Animation mShowAction, mHiddenAction;
	private String id; 
	private RelativeLayout top;
	String end_time;
	/**
	 * statu stays null until a coupon carries USED, EXPIRED or NEW; any other status leaves it as
	 * it was.
	 */
	String statu ;
	/**
	 * Starts as "true" and parse turns it to "false" once any coupon's Is_divert is "false"; the
	 * redeemable branch needs "false".
	 */
	String regain = "true";
	/**
	 * Ends as "未过期" if at least one coupon's end time is still ahead of the clock, otherwise
	 * "已过期"; it stays empty when the coupon list is empty.
	 */
	String time = "" ;
	String text = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置横屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_detail_expiry);
		mImageLoader=ImageLoader.getInstance(this);
		 id = getIntent().getStringExtra("id");
		 // goodsAward must be present, since parse dereferences it and its coupon list with no
		 // null check.
		 goodsAward = (GoodsAwardsModel) getIntent().getSerializableExtra("goodsAward");
	
		 imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Sponsor logos are squares of dip2px(50) with 5-pixel margins on every side.
		imgWidth = AppUtil.getInstance().dip2px(50);
		imgHeight = imgWidth;
		imgParams.width = imgWidth;
		imgParams.height = imgHeight;
		imgParams.leftMargin = 5;
		imgParams.rightMargin = 5;
		imgParams.bottomMargin = 5;
		imgParams.topMargin = 5;
		 // initview must run before parse, which sets text on the bound views and adds children to
		 // layout_sponsors.
		 initview();
		 initAnim();
		 parse();
	}

	private void initview() {
		img_back = (ImageView) findViewById(R.id.detail_expiry_img_back);
		tv_share = (TextView) findViewById(R.id.detail_expiry_tv_share);
		layout_top = (RelativeLayout) findViewById(R.id.detail_expiry_top);
		layout_sponsors = (LinearLayout) findViewById(R.id.detail_expiry_layout_sponsors);
		img_community = (ImageView) findViewById(R.id.detail_expiry_img_community);
		img_section = (ImageView) findViewById(R.id.detail_expiry_img_section);
		top = (RelativeLayout) findViewById(R.id.top);
		tv_title = (TextView) findViewById(R.id.detail_expiry_tv_title);
		tv_time = (TextView) findViewById(R.id.detail_expiry_tv_time);
		layout_text = (RelativeLayout) findViewById(R.id.layout_text);
		layout_bg = (LinearLayout) findViewById(R.id.detail_expiry_bg);
		top.setOnClickListener(this);
		img_back.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		layout_top.setOnClickListener(this);
	}
	private void initAnim() {
		// mShowAction slides a view down from one of its own heights above into place,
		// mHiddenAction slides it up by the same distance, and both last 500 ms.
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);
		mHiddenAction.setDuration(500);
	}

	/**
	 * Walks the coupon list once, adding each title, community logo and one sponsor ImageView, and
	 * folds statuses and end times into regain, statu and time before choosing the display. An
	 * empty list skips everything, so the title, time text and stamp keep their layout defaults.
	 */
	private void parse() {
		if(goodsAward.getCouponsList().size() > 0){
		for(int i = 0 ;i < goodsAward.getCouponsList().size();i++){
			// The first coupon resets text to two spaces, its title and a newline, and each later
			// one appends "+", its title and a newline, so coupons A and B give "  A\n+B\n".
			if(i != 0&&i!=goodsAward.getCouponsList().size()){
				text=text+"+"+goodsAward.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getTitle()+"\n";
			}else if(i==goodsAward.getCouponsList().size()){
				text=text+"+"+goodsAward.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getTitle();
			}else{
				text="  "+goodsAward.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getTitle()+"\n";
			}
		// Every coupon that has a community logo queues a load into the same img_community view.
		if (!StringUtil.isStrEmpty(goodsAward.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getCommunity_logo()))
			mImageLoader.addTask(goodsAward.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getCommunity_logo(), img_community);
		// 添加广告
		 ImageView img_ad = new ImageView(this);
		// 设置广告imageview的布局属性
		 img_ad.setLayoutParams(imgParams);
		if (!StringUtil.isStrEmpty(goodsAward.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getSponsor_logo()))
			mImageLoader.addTask(goodsAward.getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getSponsor_logo(), img_ad);
		layout_sponsors.addView(img_ad);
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
		// End times are compared with currentTimeMillis, so they are read as epoch milliseconds;
		// once time is "未过期", a later past end time cannot reset it, so [future, past] still
		// yields "未过期".
		if(System.currentTimeMillis()<Long.parseLong(end_time)){
			time = "未过期";
		}else if(!"未过期".equals(time)){
			time = "已过期";
		}
		}
		if(!StringUtil.isStrEmpty(goodsAward.getExchange_end_time())){
			// The award's own end time, not a coupon's, is shown as month-day, weekday and HH:mm;
			// Calendar.MONTH is zero-based, hence the +1.
			java.util.Date date = TimeUtil.getDate(Long.valueOf(Long.parseLong(goodsAward.getExchange_end_time())));
			final Calendar cld = Calendar.getInstance();  
			cld.setTime(date);  
			final int year = cld.get(Calendar.YEAR);  
			final int month = cld.get(Calendar.MONTH) + 1;  
			final int day = cld.get(Calendar.DAY_OF_MONTH);
			String weeks = AppUtil.getInstance().getWeekDay("周",year , month , day);
			// This local time shadows the field, so the state check below still sees the value
			// derived from the coupons.
			String time = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
			tv_time.setText(month+"-"+day+" "+weeks+"  "+time);
		}else{
			tv_time.setText("暂无");
		}
			tv_title.setText(text);
			
			// Redeemable only when some coupon has Is_divert "false", the folded status is NEW and
			// at least one end time lies ahead. If no branch matches, for example NEW with regain
			// "false" and every end time passed, img_section is left untouched.
			if("false".equals(regain)&&"NEW".equals(statu)&&"未过期".equals(time)){
				img_section.setVisibility(View.VISIBLE);
				createCode();
				layout_bg.setBackgroundResource(R.drawable.frame);
				// The cast relies on R.drawable.frame being an animation list, so that
				// getBackground returns an AnimationDrawable.
				AnimationDrawable animation = (AnimationDrawable)layout_bg.getBackground();
				animation.start();
			}else if("USED".equals(statu)){
				img_section.setVisibility(View.VISIBLE);
				img_section.setBackgroundResource(R.drawable.expiry_icon_used);
			}else if("true".equals(regain)||"EXPIRED".equals(statu)){
				img_section.setVisibility(View.VISIBLE);
				img_section.setBackgroundResource(R.drawable.expiry_icon_outdate);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both analytics sessions pause here and resume in onResume, so the calls stay paired for
		// each visible period.
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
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
		// The code is 7/8 of the shorter screen edge; a 1920x1080 display gives 1080*7/8 = 945
		// pixels.
		smallerDimension = smallerDimension * 7 / 8;
		// 获取启动该Activity的Intent
		Intent intent = getIntent();
		if (intent != null) {
			try {
				// The launching Intent itself gets the ENCODE action and these extras and is
				// handed to QRCodeEncoder, so any later getIntent call sees the changes too.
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
				// A null bitmap leaves img_section without a code image and drops the encoder; a
				// WriterException is only printed.
				if (bitmap == null) {
					LDebug.o(this, "Could not encode barcode");
					qrCodeEncoder = null;
				} else {
					// 设置img_section的显示图片
					img_section.setImageBitmap(bitmap);
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Only img_back closes the screen; clicks from top, tv_share and layout_top reach default
		// and do nothing.
		switch (v.getId()) {
		case R.id.detail_expiry_img_back:
			this.finish();
			break;

		default:
			break;
		}
	}

}
