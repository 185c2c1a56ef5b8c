/*
 * Builds a clickable lottery award card for LotteryAct. It inflates a single layout, shows the
 * award name, and colours the card by its list position in a three-colour cycle. It shows the
 * winner image, or hides that image together with its mask when no path is given. It adds one
 * cropped, white-backed ImageView for each goods item that has an image URL, and all images are
 * queued on the shared ImageLoader. The root view listens for clicks itself. A click on a view
 * whose id is item_expiry_lottery opens LotteryAwardsAct carrying the award.
 */
package com.fenvilio.xgm.views.home;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.GoodsAwardsModel;
import com.fenvilio.xgm.models.data.GoodsInfoModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class LotteryAwardsCellView2 implements View.OnClickListener {

	private GoodsInfoModel goodsInfo;
	private View view;
	private LinearLayout.LayoutParams params2 = null;
	private LinearLayout.LayoutParams params = null;
	private List<GoodsInfoModel> goodsinfoList = new ArrayList<GoodsInfoModel>();
	private LotteryAct act;
	private GoodsAwardsModel awards;
	private boolean isSmall;
	private String imgPath;
	/**
	 * Only used to pick the background colour.
	 */
	private int position;
	private ImageLoader mImageLoader;
	private ImageDownLoader mImageDownLoader;

	public LotteryAwardsCellView2(LotteryAct act, GoodsAwardsModel awards,
			boolean isSmall, String imgPath, int position) {
		this.act = act;
		this.awards = awards;
		this.isSmall = isSmall;
		this.imgPath = imgPath;
		this.position = position;
		mImageLoader = ImageLoader.getInstance(act);
		mImageDownLoader = ImageDownLoader.getInstance(act);
		initView();
	}

	private void initLayoutParams() {
		if (isSmall) {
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
			// Large cells use 100dp square images with a 10px left margin; small cells use 25dp
			// with 5px. The margins are raw pixels, not converted.
			params2 = new LinearLayout.LayoutParams(AppUtil.dip2px(100),
					AppUtil.dip2px(100));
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
		
		view = LayoutInflater.from(act).inflate(R.layout.item_expiry_lottery, null);
		// The cell is its own click listener, and onClick dispatches on the clicked view's id.
		view.setOnClickListener(this);
		
		// Must run before the image loop, because every added ImageView shares params2.
		initLayoutParams();
		RelativeLayout layout_lottery;
		TextView title;
		layout_lottery = (RelativeLayout) view.findViewById(R.id.layout_lottery);
		title = (TextView) view.findViewById(R.id.tv_lottery_title);
		LinearLayout ad_logo_layout = (LinearLayout) view.findViewById(R.id.item_expiry_layout_pic);
		RoundImageView winuserLogo = (RoundImageView) view.findViewById(R.id.item_expiry_img_winuser);
		ImageView winuserLogo_mask = (ImageView) view.findViewById(R.id.item_expiry_img_winuser_mask);
		
		title.setText(awards.getName());
		
		// Positions 0, 3, 6 are pink, 1, 4 are orange and 2, 5 are green. A negative position
		// gives a negative remainder (-1 % 3 is -1), matches no branch and keeps the layout's own
		// background.
		if(position%3 == 0){
			layout_lottery.setBackgroundResource(R.drawable.item_expiry_bg_pink);
		}else if(position%3 == 1){
			layout_lottery.setBackgroundResource(R.drawable.item_expiry_bg_orange);
		}else if(position%3 == 2){
			layout_lottery.setBackgroundResource(R.drawable.item_expiry_bg_green);
		}
		
		if(!StringUtil.isStrEmpty(imgPath)){
			mImageLoader.addTask(imgPath, winuserLogo);
		}else{
			winuserLogo.setVisibility(View.GONE);
			winuserLogo_mask.setVisibility(View.GONE);
		}
		
		// A null list from the model would throw at size() below.
		goodsinfoList = awards.getGoodsInfoList();
		if (goodsinfoList.size() > 0) {
			for (int i = 0; i < goodsinfoList.size(); i++) {
				
				String url = goodsinfoList.get(i).getImage();
				
				// Items with no image URL get no ImageView at all, so the row can hold fewer
				// pictures than the award has items.
				if(!StringUtil.isStrEmpty(url)){
					final ImageView adImageView = new ImageView(act);
					adImageView.setLayoutParams(params2);
					adImageView.setScaleType(ScaleType.CENTER_CROP);
					adImageView.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.expiry_bg_white));
					ad_logo_layout.addView(adImageView);	
					
					mImageLoader.addTask(url, adImageView);
				}
				
				
			}
		}
	}

	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_expiry_lottery:
			Intent intent = new Intent(act, LotteryAwardsAct.class);
			// The award travels as the "goodsAward" extra. This overload only compiles because
			// GoodsAwardsModel is Serializable or Parcelable.
			intent.putExtra("goodsAward", awards);
			act.startActivity(intent);
			break;

		default:
			break;
		}
	}
}
