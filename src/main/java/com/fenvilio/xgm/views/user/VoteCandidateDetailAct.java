/*
 * Shows one vote candidate taken from the launching Intent's "candidate" extra: its title,
 * description, vote count and a swipeable image pager with a dot indicator, plus buttons to vote,
 * comment and share. onCreate reads the candidate and the "vote_id" and "aid" extras before
 * initview, because initview reads currentCandidate straight away. Voting with a non-empty user
 * token sends a request through BizVoteCandidate tagged with VOTE, and the BizResultReceiver
 * callbacks below pick results apart by that bizID. Without a token the login screen opens
 * instead.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.biz.BizVoteCandidateModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.VoteCandidateImagesModel;
import com.fenvilio.xgm.models.data.VoteCandidateModel;
import com.fenvilio.xgm.net.biz.BizVoteCandidate;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.views.home.SendCommentAct;
import com.fenvilio.xgm.views.home.SharePopWindow;
import com.fenvilio.xgm.views.picshow.PictureViewAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class VoteCandidateDetailAct extends Activity implements OnClickListener,
		BizResultReceiver {

	private ViewPager mPager;
	private PageIndicator mIndicator;

	private ImageView topbar_back;
	private TextView comment;
	private TextView content;
	private TextView title;
	private TextView vote_num;
	private Button bt_vote;
	private Button bt_share;
	private ListView listview;
	private ProgressDialog pd;
	private SharePopWindow popWindow;
	
	/**
	 * Must be non-null before initview runs, since initview reads it on every path; a missing
	 * "candidate" extra makes getSerializableExtra return null and the screen fails on its first
	 * read.
	 */
	private VoteCandidateModel currentCandidate;
	/**
	 * Vote id sent with each vote request alongside the candidate id and user token.
	 */
	private String vid;
	private String aid;
	/**
	 * Request tag passed to BizVoteCandidate; bizSuccess switches on it to recognise the vote
	 * reply.
	 */
	private final static int VOTE=0x0457;

	/**
	 * Filled in initview with one path per candidate image, in list order. The same list object is
	 * handed to the pager adapter and later to PictureViewAct, so the pages and the viewer share
	 * one order.
	 */
	private List<String> mImageUrl = new ArrayList<String>();
	private String[] imageUrls = new String[] {
			"http://imgs.xiuna.com/xiezhen/2014-9-25/2/5562900520140919100645087.jpg",
			"http://imgs.xiuna.com/xiezhen/2013-3-20/1/12.jpg",
			"http://srimg1.meimei22.com/pic/suren/2014-9-24/1/8740_11329820378.jpg",
			"http://imgs.xiuna.com/xiezhen/2013-3-20/1/12.jpg" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_candidate_detail);
		
		currentCandidate = (VoteCandidateModel) getIntent().getSerializableExtra("candidate");
		vid=getIntent().getStringExtra("vote_id");
		aid=getIntent().getStringExtra("aid");
		
		initview();

		// Created after initview; every callback dismisses it only when it is non-null.
		pd = ViewerUtil.getProgressDialog(this, "Loading...");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// StatService and MobclickAgent each get onResume here and the matching onPause below,
		// keeping their session tracking paired.
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}


	private void initview() {

		topbar_back = (ImageView) findViewById(R.id.vote_candidate_detail_img_back);
		topbar_back.setOnClickListener(this);

		comment = (TextView) findViewById(R.id.vote_candidate_detail_comment);
		comment.setOnClickListener(this);

		content = (TextView) findViewById(R.id.vote_candidate_detail_content_txt);
		
		
		title = (TextView) findViewById(R.id.vote_candidate_detail_gallery_title);
		
		bt_vote = (Button) findViewById(R.id.vote_candidate_detail_txt_post);
		bt_share=(Button)findViewById(R.id.vote_candidate_detail_share);
		
	
		// The two full-width spaces indent the first line of the description.
		content.setText("　　"+currentCandidate.getDescribe());
		bt_vote.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		title.setText(currentCandidate.getTitle());
		
		System.out.println("currentCandidate.getIs_vote():  "+currentCandidate.getIs_vote());
		
		// Only the exact string "1" counts as already voted; null or any other value leaves the
		// button clickable. The "1".equals form keeps a null is_vote from throwing.
		if(!"1".equals(currentCandidate.getIs_vote())){
			bt_vote.setText("投票("+currentCandidate.getVote_num()+")");
			bt_vote.setClickable(true);
		}else{
			bt_vote.setText("已投票("+currentCandidate.getVote_num()+")");
			bt_vote.setClickable(false);
		}
		
		
		// The image list must be non-null; an empty list just gives the pager zero pages.
		if (currentCandidate.getVoteCandidateList().size() > 0) {
			for (int i = 0; i < currentCandidate.getVoteCandidateList().size(); i++) {
				VoteCandidateImagesModel temp = currentCandidate
						.getVoteCandidateList().get(i);
				System.out.println("temp.path.size="
						+ currentCandidate.getVoteCandidateList().size()
						+ ",pos=" + i + ",=" + temp.getPath());
				
					mImageUrl.add(temp.getPath());
				
			}
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePageAdapter(VoteCandidateDetailAct.this,
				mImageUrl));

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vote_candidate_detail_img_back:
			this.finish();
			break;
		case R.id.vote_candidate_detail_comment:
			Intent it=new Intent(VoteCandidateDetailAct.this,SendCommentAct.class);
			it.putExtra("aId", aid);
			it.putExtra("title", currentCandidate.getTitle());
			startActivity(it);
			break;
		case R.id.vote_candidate_detail_txt_post:
			// A non-empty token is the only login check; each tap builds a new BizVoteCandidate,
			// and the button stays clickable until a successful reply disables it.
			if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
				BizVoteCandidate bvs=new BizVoteCandidate(VoteCandidateDetailAct.this, VOTE,null);
				bvs.vote(currentCandidate.getId(), vid, CurrentUserInfo.getUserInfo().getToken());
			}
			else {
					startActivity(new Intent(VoteCandidateDetailAct.this,
							LoginActivity.class)
					.putExtra("from", "DetailActivity"));
			}
			break;
		case R.id.vote_candidate_detail_share:
			
			// The share link is BASE_URL plus "/weixin/candidate/" plus the candidate ID. The
			// thumbnail is the small path of the first image, or an empty string when the
			// candidate has no images.
			String wwwUrl=Constants.BASE_URL+"/weixin/candidate/"
			+currentCandidate.getId();
			String thumbPath = currentCandidate.getVoteCandidateList().isEmpty() ? ""
					: currentCandidate.getVoteCandidateList().get(0)
					.getPath_small();
			
			// The popup shows at the bottom centre of detail_layout, using the share link and
			// thumbnail built above.
			popWindow = new SharePopWindow(VoteCandidateDetailAct.this,
					thumbPath,
					null, true, wwwUrl, "为"+currentCandidate.getTitle()+"拉票", "");
			
			popWindow.showAtLocation((View) VoteCandidateDetailAct.this
					.findViewById(R.id.detail_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);
			
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * Builds one ImageView per page on demand and removes it in destroyItem. isViewFromObject can
	 * compare by identity because instantiateItem returns the view itself as the page key.
	 */
	private class ImagePageAdapter extends PagerAdapter {

		private List<String> mList = new ArrayList<String>();
		private Context mContext;

		public ImagePageAdapter(Context context, List<String> l) {
			mList = l;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final String imageUrl = mList.get(position);
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.ic_default);
			// The URL is stored as the view's tag, and the ic_default background sits behind
			// whatever bitmap downloadImage returns.
			imageView.setTag(imageUrl);
			Bitmap bitmap = ImageDownLoader.getInstance(mContext)
					.downloadImage(imageUrl, imageView, false, false);
			imageView.setImageBitmap(bitmap);
			container.addView(imageView);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VoteCandidateDetailAct.this,
							PictureViewAct.class);
					intent.putExtra("weburl", imageUrl);
					// The cast holds because the list given to this adapter is mImageUrl, an
					// ArrayList.
					intent.putStringArrayListExtra("urllist",
							(ArrayList<String>) mList);
					startActivity(intent);
				}
			});
			return imageView;
		}

	}

	@Override
	public void bizStarted(int bizID) {
		
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		if (pd != null) {
			pd.dismiss();
		}
		switch (bizID) {
		case VOTE:
			BizVoteCandidateModel voteModel=(BizVoteCandidateModel)model;
			
			// Success is judged by an empty error code inside the reply, not by which callback
			// ran. A non-empty code keeps the button clickable and shows the error text followed
			// by the request.
			if(StringUtil.isStrEmpty(voteModel.getErrorCode())){
				bt_vote.setText("已投票("+voteModel.getVote().getVote_num()+")");
				bt_vote.setClickable(false);
				ViewerUtil.showTipDialog(VoteCandidateDetailAct.this, "投票成功", false);
			}else{
				bt_vote.setClickable(true);
				ViewerUtil.showTipDialog(VoteCandidateDetailAct.this, "投票失败:"+voteModel.getError()+voteModel.getRequest(), false);
			}
			break;

		default:
			break;
		}

		
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		if (pd != null) {
			pd.dismiss();
		}
		// Status code and message are joined with no separator, so code 500 with message "x" shows
		// "500x".
		ViewerUtil.showTipDialog(VoteCandidateDetailAct.this,
				error.getStatusCode() + error.getMsg(), false);		
	}

	@Override
	public void connectError(int bizID, ConnError error) {
		if (pd != null) {
			pd.dismiss();
		}
		ViewerUtil.showTipDialog(VoteCandidateDetailAct.this,
				"网络连接错误", false);	
	}
}
