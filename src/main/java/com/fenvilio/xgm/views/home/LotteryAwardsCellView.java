/*
 * Builds one award cell for a LotteryAct and hands back its root through getView. The constructor
 * chooses one of four layouts from two things: whether a winner image path is given, and the
 * small/large flag. It sizes the child views by that same flag. It then fills the title row with
 * one white TextView per goods item and the logo row with one ImageView per item. Images are
 * queued on the shared ImageLoader rather than loaded inline, and the community logo comes from
 * the last item's value. The cell shows the award's exchange end date as year.month.day.
 */
package com.fenvilio.xgm.views.home;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.GoodsAwardsModel;
import com.fenvilio.xgm.models.data.GoodsInfoModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LotteryAwardsCellView implements View.OnClickListener {

	private GoodsInfoModel goodsInfo;
	private View view;
	/**
	 * Sizes the square logo ImageViews. Both params fields stay null until initLayoutParams runs
	 * from initView.
	 */
	private LinearLayout.LayoutParams params2 = null;
	/**
	 * Shared by every title TextView added to the title row.
	 */
	private LinearLayout.LayoutParams params = null;
	private List<GoodsInfoModel> goodsinfoList = new ArrayList<GoodsInfoModel>();
	private LotteryAct act;
	private GoodsAwardsModel awards;
	private boolean isSmall;
	private String imgPath;
	private ImageLoader mImageLoader;
	private ImageDownLoader mImageDownLoader;

	public LotteryAwardsCellView(LotteryAct act, GoodsAwardsModel awards,
			boolean isSmall, String imgPath) {
		this.act = act;
		this.awards = awards;
		this.isSmall = isSmall;
		this.imgPath = imgPath;
		// Both loaders are per-context singletons obtained with the activity.
		mImageLoader = ImageLoader.getInstance(act);
		mImageDownLoader = ImageDownLoader.getInstance(act);
		// initView runs inside the constructor, so getView returns a fully built view as soon as
		// construction returns.
		initView();
	}

	private void initLayoutParams() {
		if (isSmall) {
			// Small cells use 25dp logos. The margins set here are raw pixels, not converted with
			// dip2px, so they do not scale with density.
			params2 = new LinearLayout.LayoutParams(AppUtil.dip2px(25),
					AppUtil.dip2px(25));
			params2.gravity = Gravity.CENTER_VERTICAL;
			params2.leftMargin = 5;
			
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.topMargin = 2;
		} else {
			params2 = new LinearLayout.LayoutParams(AppUtil.dip2px(50),
					AppUtil.dip2px(50));
			params2.gravity = Gravity.CENTER_VERTICAL;
			params2.leftMargin = 10;
			
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.topMargin = 10;
		}
	}

	private void initView() {
		// The four branches cover every combination of empty/non-empty path and small/large, so
		// view is set after this chain.
		if(StringUtil.isStrEmpty(imgPath) && isSmall){
			view = LayoutInflater.from(act)
				.inflate(R.layout.item_expiry_small, null);
		}else if(StringUtil.isStrEmpty(imgPath) && !isSmall){
			view = LayoutInflater.from(act)
				.inflate(R.layout.item_expiry, null);
		}else if(!StringUtil.isStrEmpty(imgPath) && isSmall){
			view = LayoutInflater.from(act)
				.inflate(R.layout.item_expiry_small2, null);
		}else if(!StringUtil.isStrEmpty(imgPath) && !isSmall){
			view = LayoutInflater.from(act)
				.inflate(R.layout.item_expiry2, null);
		}
		
		// Must run before the loop below, because each TextView and ImageView it adds takes these
		// params objects.
		initLayoutParams();
		TextView good,tv_end_time;
		LinearLayout goodsLayout = (LinearLayout) view
				.findViewById(R.id.item_expiry_tv_title_layout);
		tv_end_time = (TextView) view.findViewById(R.id.item_expiry_tv_time);
		ImageView img_community_logo = (ImageView) view.findViewById(R.id.item_expiry_img_community);
		LinearLayout ad_logo_layout = (LinearLayout) view.findViewById(R.id.item_expiry_layout_ad);
		RoundImageView winuserLogo = (RoundImageView) view.findViewById(R.id.item_expiry_img_winuser);
		// The winner image is requested only for a non-empty path; for an empty path winuserLogo
		// is looked up but never used.
		if(!StringUtil.isStrEmpty(imgPath)){
			mImageLoader.addTask(imgPath, winuserLogo);
		}
		// Replaces the field with the model's list; a null list would throw at size() below.
		goodsinfoList = awards.getGoodsInfoList();
		
		System.out.println("LotteryAwardsCellView.url="+imgPath);
		
		String url = null;
		if (goodsinfoList.size() > 0) {
			for (int i = 0; i < goodsinfoList.size(); i++) {
				String text;
				// Every title after the first gets a leading "+". Titles A, B, C render as "A",
				// "+B", "+C" stacked in the title layout.
				if (i != 0) {
					text = "+" + goodsinfoList.get(i).getTitle();
				} else {
					text = goodsinfoList.get(i).getTitle();
				}
				
				good = new TextView(act);
				good.setText(text);
				good.setTextColor(Color.WHITE);
				good.setLayoutParams(params);
				if(isSmall){
					good.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				}else{
					good.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				goodsLayout.addView(good);
				
				// Overwritten on each pass, so after the loop url holds the last item's community
				// logo, which is the only one loaded at the end.
				url = goodsinfoList.get(i).getCommunity_logo();
				// An ImageView is added for every item even when its sponsor logo is empty, so the
				// logo row keeps one slot per item.
				final ImageView adImageView = new ImageView(act);
				adImageView.setLayoutParams(params2);
				ad_logo_layout.addView(adImageView);	
				if(!StringUtil.isStrEmpty(goodsinfoList.get(i).getSponsor_logo())){
					mImageLoader.addTask(goodsinfoList.get(i).getSponsor_logo(), adImageView);
				}
			}
		}
		
		// The end time is parsed as a decimal long string. A null or non-numeric value throws
		// NumberFormatException and aborts construction.
		Date date = TimeUtil.getDate(Long.parseLong(awards.getExchange_end_time()));
		Calendar cld = Calendar.getInstance();
		cld.setTime(date);
		int year =  cld.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence +1. Nothing is zero-padded, so month 3, day 7
		// prints as ".3.7".
		int month =  cld.get(Calendar.MONTH) +1;
		int day =  cld.get(Calendar.DAY_OF_MONTH);	
		String weeks =  AppUtil.getInstance().getWeekDay("周" , year, month, day);
		String time =  TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
		tv_end_time.setText(year+"."+month+"."+day);
		
		if (!StringUtil.isStrEmpty(url)) {
			mImageLoader.addTask(url, img_community_logo);
		}
	}

	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
