/*
 * Shows one award passed in the intent: its goods as titled pictures on the left and the goods'
 * sponsor logos as round images on the right. onCreate copies the award's goods into two separate
 * lists, because some branches of each layout pass remove items as they place them. showLeftLayout
 * takes from goodsList, while showRightLayout and its helpers showOneLine and showOneLine2 take
 * from goodsList2. initView must run first, since it creates imgParams and looks up the containers
 * both passes fill. Tapping the lottery_awards area closes the screen.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.GoodsAwardsModel;
import com.fenvilio.xgm.models.data.GoodsInfoModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class LotteryAwardsAct extends Activity implements View.OnClickListener{
	private GoodsAwardsModel goodsAward;
	private LinearLayout left_img_layout,right_img_layout;
	private ImageLoader mImageLoader;
	private RelativeLayout bg_right;
	RelativeLayout layout_lottery;
	/**
	 * Working copy for the left pass; the branches for three to six items empty it from the end.
	 */
	private List<GoodsInfoModel> goodsList = new ArrayList<GoodsInfoModel>();
	/**
	 * Working copy for the right pass; with more than three goods it is emptied from the end, one
	 * row at a time.
	 */
	private List<GoodsInfoModel> goodsList2 = new ArrayList<GoodsInfoModel>();
	/**
	 * One instance shared by every logo view: 80dp square with 5-pixel margins, so a change to it
	 * affects all logos.
	 */
	private LinearLayout.LayoutParams imgParams ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_awards);
		mImageLoader = ImageLoader.getInstance(LotteryAwardsAct.this);
		// The award must be passed as a serializable "goodsAward" extra, since it is dereferenced
		// here. The goods and logos are filled once, not again each time the screen comes back.
		goodsAward = (GoodsAwardsModel) getIntent().getSerializableExtra("goodsAward");
		goodsList.addAll(goodsAward.getGoodsInfoList());
		goodsList2.addAll(goodsAward.getGoodsInfoList());
		initView();
		showLeftLayout();
		showRightLayout();
	}

	private void initView(){
		imgParams = new LinearLayout.LayoutParams(AppUtil.dip2px(80),AppUtil.dip2px(80));
		imgParams.setMargins(5,5,5,5);
		bg_right = (RelativeLayout) findViewById(R.id.expiry_layout_right_bg);
		right_img_layout = (LinearLayout) findViewById(R.id.expiry_layout_right_img);
		left_img_layout = (LinearLayout) findViewById(R.id.expiry_layout_left_img);
		layout_lottery = (RelativeLayout) findViewById(R.id.lottery_awards);
		layout_lottery.setOnClickListener(this);
	}
	/**
	 * Picks a layout by goods count and adds nothing for zero or for more than six items. One or
	 * two items fill one centered row and are not removed; each is a square of half or a third of
	 * the screen width, less 40dp. Three or four items go in two rows of up to two, and five or
	 * six in two rows of up to three. In those cases each item is taken from the end of goodsList
	 * and removed, so for five goods a to e the first row shows e, d, c and the second shows b, a.
	 */
	private void showLeftLayout(){
		if(goodsList.size()>0 && goodsList.size()<3){
			LinearLayout img_layout = new LinearLayout(LotteryAwardsAct.this);
			img_layout.setOrientation(LinearLayout.HORIZONTAL);
			img_layout.setGravity(Gravity.CENTER);
			int width = 0;
			if(goodsList.size()==1){
				width = AppUtil.getInstance().getWidthPixels()/2-AppUtil.dip2px(40);
			}else{
				width = AppUtil.getInstance().getWidthPixels()/3-AppUtil.dip2px(40);
			}
			LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(width,width);
			item_params.gravity = Gravity.CENTER_VERTICAL;
			item_params.leftMargin = AppUtil.dip2px(10);
			for(int i=0;i<goodsList.size();i++){
				View item = LayoutInflater.from(LotteryAwardsAct.this).inflate(R.layout.expiry_item2, null);
				RelativeLayout item_layout = (RelativeLayout) item.findViewById(R.id.expiry_item);
				ImageView item_img = (ImageView) item.findViewById(R.id.expiry_item_img_ad);
				TextView item_tv = (TextView) item.findViewById(R.id.expiry_item_tv_title);
				item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				item_tv.setText(goodsList.get(i).getTitle());
				String imgUrl = goodsList.get(i).getImage();
				if(!StringUtil.isStrEmpty(imgUrl)){
					mImageLoader.addTask(imgUrl, item_img);
				}
				item.setLayoutParams(item_params);
				img_layout.addView(item);
			}
			left_img_layout.addView(img_layout);
		}else if(goodsList.size()>2 && goodsList.size()<5){
			for(int p=0;p<2;p++){
				LinearLayout img_layout = new LinearLayout(LotteryAwardsAct.this);
				img_layout.setOrientation(LinearLayout.HORIZONTAL);
				img_layout.setGravity(Gravity.CENTER);
				img_layout.setPadding(0, AppUtil.dip2px(10), 0, 0);
				int width = AppUtil.getInstance().getWidthPixels()/3-AppUtil.dip2px(80);
				int height = AppUtil.getInstance().getHeightPixels()/2-AppUtil.dip2px(40);
				// Items in this branch are squares sized from the screen height: half of it, less
				// 40dp.
				LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(height,height);
				item_params.gravity = Gravity.CENTER_VERTICAL;
				item_params.leftMargin = AppUtil.dip2px(10);
				for(int i=0;i<2;i++){
					// The size check lets the second row come out short: with three goods it holds
					// only the first item.
					if(goodsList.size()>0){
						View item = LayoutInflater.from(LotteryAwardsAct.this).inflate(R.layout.expiry_item2, null);
						RelativeLayout item_layout = (RelativeLayout) item.findViewById(R.id.expiry_item);
						ImageView item_img = (ImageView) item.findViewById(R.id.expiry_item_img_ad);
						TextView item_tv = (TextView) item.findViewById(R.id.expiry_item_tv_title);
						item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						item_tv.setText(goodsList.get(goodsList.size()-1).getTitle());
						String imgUrl = goodsList.get(goodsList.size()-1).getImage();
						if(!StringUtil.isStrEmpty(imgUrl)){
							mImageLoader.addTask(imgUrl, item_img);
						}
						goodsList.remove(goodsList.size()-1);
						item.setLayoutParams(item_params);
						img_layout.addView(item);
					}
				}
				left_img_layout.addView(img_layout);
			}
		}else if(goodsList.size()>4 && goodsList.size()<7){
			for(int m=0;m<2;m++){
				LinearLayout img_layout = new LinearLayout(LotteryAwardsAct.this);
				img_layout.setOrientation(LinearLayout.HORIZONTAL);
				img_layout.setGravity(Gravity.CENTER);
				img_layout.setPadding(0, AppUtil.dip2px(20), 0, 0);
				// Integer division runs left to right: on a 1080-pixel-wide screen, 1080/3*2 is
				// 720 and 720/3 is 240, before 20dp is taken off.
				int width = (AppUtil.getInstance().getWidthPixels()/3*2)/3-AppUtil.dip2px(20);
				LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(width,width);
				item_params.gravity = Gravity.CENTER_VERTICAL;
				item_params.leftMargin = AppUtil.dip2px(3);
				for(int i=0;i<3;i++){
					if(goodsList.size()>0){
						View item = LayoutInflater.from(LotteryAwardsAct.this).inflate(R.layout.expiry_item2, null);
						RelativeLayout item_layout = (RelativeLayout) item.findViewById(R.id.expiry_item);
						ImageView item_img = (ImageView) item.findViewById(R.id.expiry_item_img_ad);
						TextView item_tv = (TextView) item.findViewById(R.id.expiry_item_tv_title);
						item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						item_tv.setText(goodsList.get(goodsList.size()-1).getTitle());
						String imgUrl = goodsList.get(goodsList.size()-1).getImage();
						if(!StringUtil.isStrEmpty(imgUrl)){
							mImageLoader.addTask(imgUrl, item_img);
						}
						goodsList.remove(goodsList.size()-1);
						item.setLayoutParams(item_params);
						img_layout.addView(item);
					}
				}
				left_img_layout.addView(img_layout);
			}
		}
	}
	/**
	 * One to three logos go straight into right_img_layout and stay in goodsList2. Above three,
	 * size/2 rows of two are built by showOneLine; for an odd count, showOneLine2 then builds a
	 * last row from what is left. For five goods the rows hold logos 5 and 4, then 3 and 2, and
	 * the last row holds 1.
	 */
	private void showRightLayout(){
		if(goodsList2.size()>0 && goodsList2.size()<4){
			for(int i=0;i<goodsList2.size();i++){
				String img_url = goodsList2.get(i).getSponsor_logo();
				RoundImageView img = new RoundImageView(LotteryAwardsAct.this);
				img.setLayoutParams(imgParams);
				if(!StringUtil.isStrEmpty(img_url)){
					mImageLoader.addTask(img_url, img);
				}
				right_img_layout.addView(img);
			}
		}else if(goodsList2.size()>3){
			if(goodsList2.size()%2>0){
				// Fixed before any row removes items, so it reflects the starting count.
				int line_num = goodsList2.size()/2;
				for(int i=0;i<line_num;i++){
					showOneLine();
				}
				// Computed after the full rows have taken their items, so it is the remainder of
				// what is left; for an odd count one item remains and p is 1.
				int p = goodsList2.size()%2;
				showOneLine2(p);
			}else{
				int line_num = goodsList2.size()/2;
				for(int i=0;i<line_num;i++){
					showOneLine();
				}
			}
			
		}
		
	}
	
	/**
	 * Builds one centered row of up to p logos, each taken from the end of goodsList2 and removed;
	 * the size check ends the row early if fewer remain.
	 */
	private void showOneLine2(int p){
		LinearLayout img_layout = new LinearLayout(LotteryAwardsAct.this);
		img_layout.setOrientation(LinearLayout.HORIZONTAL);
		img_layout.setGravity(Gravity.CENTER);
		img_layout.setPadding(0, AppUtil.dip2px(10), 0, 0);
		for(int j=0;j<p;j++){
			if(goodsList2.size()>0){
				String img_url = goodsList2.get(goodsList2.size()-1).getSponsor_logo();
				RoundImageView img = new RoundImageView(LotteryAwardsAct.this);
				img.setLayoutParams(imgParams);
				if(!StringUtil.isStrEmpty(img_url)){
					mImageLoader.addTask(img_url, img);
				}
				goodsList2.remove(goodsList2.size()-1);
				img_layout.addView(img);
			}
		}
		right_img_layout.addView(img_layout);
	}
	/**
	 * Works like showOneLine2 with two slots, so each call uses up to two logos from the end of
	 * goodsList2.
	 */
	private void showOneLine(){
		LinearLayout img_layout = new LinearLayout(LotteryAwardsAct.this);
		img_layout.setOrientation(LinearLayout.HORIZONTAL);
		img_layout.setGravity(Gravity.CENTER);
		img_layout.setPadding(0, AppUtil.dip2px(10), 0, 0);
		for(int j=0;j<2;j++){
			if(goodsList2.size()>0){
				String img_url = goodsList2.get(goodsList2.size()-1).getSponsor_logo();
				RoundImageView img = new RoundImageView(LotteryAwardsAct.this);
				img.setLayoutParams(imgParams);
				if(!StringUtil.isStrEmpty(img_url)){
					mImageLoader.addTask(img_url, img);
				}
				goodsList2.remove(goodsList2.size()-1);
				img_layout.addView(img);
			}
		}
		right_img_layout.addView(img_layout);
	}
	/**
	 * Only the lottery_awards area has this listener, set in initView.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lottery_awards:
			finish();
			break;
		}
		
	}

}
