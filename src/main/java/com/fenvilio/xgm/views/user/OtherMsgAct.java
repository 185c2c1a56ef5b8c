/*
 * Shows another user's profile, chosen by the userId extra, and fills it from three requests sent
 * in onCreate: profile, favourited activities and joined communities. Each request carries an ID
 * that returns as bizID in the BizResultReceiver callbacks. bizSuccess casts the model by that ID
 * and posts its payload to a Handler, and handleMessage writes the views. Only the profile result
 * or its failure hides the progress layout and shows the content. Taps on the avatar, favourites
 * row and communities row use the fields the handler stored to open the full image or the full
 * lists.
 */
package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizActListModel;
import com.fenvilio.xgm.models.biz.BizCommunityListModel;
import com.fenvilio.xgm.models.biz.BizOtherInfoModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CommunityInfoModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizActivity;
import com.fenvilio.xgm.net.biz.BizOtherInfo;
import com.fenvilio.xgm.net.biz.BizUserCommunity;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OtherMsgAct extends Activity implements BizResultReceiver, View.OnClickListener{

	/**
	 * Profile from the OTHER_INFO response; handleMessage sets it and getUserInfo reads it.
	 */
	private UserModel user;
	/**
	 * First activity of the favourites list, the only one previewed in the favourites row.
	 */
	private ActivityModel act;
	/**
	 * These IDs are given to the requests and reused as Message.what.
	 */
	private final static int OTHER_INFO = 1;
	private final static int OTHER_FAV = 2;
	private final static int OTHER_COMMUNITY = 3;
	
	private ImageView topbar_back, img_head, img_act;
	private TextView tv_topbar, tv_nickname, tv_university, tv_specialty, tv_admtime, tv_act_title, tv_act_community, tv_collect_num, tv_community;
	private LinearLayout layout_progress, layout_all, layout_community;
	private RelativeLayout layout_act;
	/**
	 * Stays null until the favourites result arrives; onClick treats null as not loaded and an
	 * empty list as no favourites.
	 */
	private ArrayList<ActivityModel> actList;
	/**
	 * Same three states as actList, for the communities row.
	 */
	private ArrayList<CommunityInfoModel> commList;
	/**
	 * Created in onCreate before any request is sent, so bizSuccess always has a handler to post
	 * to; built on the main thread, it runs handleMessage there, where views may be changed.
	 */
	private Handler handler;
	
	/**
	 * Favourite count from the OTHER_FAV response, shown next to the first favourite.
	 */
	private String collectNum;
	/**
	 * Sent with all three requests and passed on to the full-list screens.
	 */
	private String userId;
	
	private ImageLoader mImageLoader;
	
	private ImageDownLoader mImageDownLoader;//加载收藏活动的小图
	
	/**
	 * The intent supplies nickname and the avatar URLs; getUserInfo replaces them with the
	 * server's values once the profile arrives.
	 */
	private String nickname, university, specialty, admtime, headThumbUrl, headUrl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_othermsg);
		MobclickAgent.onResume(this);
		
		mImageLoader = ImageLoader.getInstance(OtherMsgAct.this);
		mImageDownLoader = ImageDownLoader.getInstance(OtherMsgAct.this);
		
		userId = getIntent().getStringExtra("userId");
		nickname = getIntent().getStringExtra("nickname");
		headThumbUrl = getIntent().getStringExtra("headThumbUrl");
		headUrl = getIntent().getStringExtra("headUrl");
		
		// Views and handler must exist before the requests below, because every result is
		// delivered through the handler into these views.
		initview();
		initHandler();
		
		//网络请求对方资料
		getOtherInfo();
		
		//网络请求对方收藏的活动
		getFavAct();
		
		//网络请求对方加入的社团
		getCommunity();
	}
	

	private void initview()
	{
		topbar_back = (ImageView)findViewById(R.id.topbar_back);
		img_head = (ImageView)findViewById(R.id.others_imgbt_head);
		tv_topbar = (TextView)findViewById(R.id.topbar_tv_user);
		tv_nickname = (TextView)findViewById(R.id.others_tv_nickname);
		tv_university = (TextView)findViewById(R.id.otherinfo_tv_university);
		tv_specialty = (TextView)findViewById(R.id.otherinfo_tv_specialty);
		tv_admtime = (TextView)findViewById(R.id.otherinfo_tv_admtime);
		tv_collect_num = (TextView)findViewById(R.id.otherinfo_tv_collectnum);
		tv_act_title = (TextView)findViewById(R.id.otherinfo_tv_act_title);
		tv_act_community = (TextView)findViewById(R.id.otherinfo_tv_act_community);
		tv_community = (TextView)findViewById(R.id.otherinfo_tv_community);
		layout_progress = (LinearLayout)findViewById(R.id.othermsg_layout_progress);
		layout_all = (LinearLayout)findViewById(R.id.othermsg_layout_all);
		img_act = (ImageView)findViewById(R.id.otherinfo_img_act);
		layout_act = (RelativeLayout)findViewById(R.id.otherinfo_layout_act);
		layout_community = (LinearLayout)findViewById(R.id.otherinfo_layout_community);
		
		tv_topbar.setText("Ta的资料");
		
		// This activity is the single listener for all four views; onClick tells them apart by
		// view ID.
		topbar_back.setOnClickListener(this);
		img_head.setOnClickListener(this);
		layout_act.setOnClickListener(this);
		layout_community.setOnClickListener(this);
	}
	
	
	//网络请求对方资料
	private void getOtherInfo()
	{
		// With no token no profile request goes out, so nothing hides the progress layout.
		if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken()))
		{
			// The ID given here comes back as bizID, which decides the model type bizSuccess casts
			// to.
			BizOtherInfo otherInfo = new BizOtherInfo(OtherMsgAct.this, OTHER_INFO , null);
			otherInfo.getUserInfo(userId, CurrentUserInfo.getUserInfo().getToken());
		}
		else {
			Toast.makeText(OtherMsgAct.this, "请登录", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	//网络请求对方收藏的活动,在bizsuccess中处理
	private void getFavAct()
	{
		if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken()))
		{
			BizActivity actService = new BizActivity(OtherMsgAct.this, OTHER_FAV, null);
			actService.getOtherFavs(userId, CurrentUserInfo.getUserInfo().getToken(), "1");
		}
		else
		{
			Toast.makeText(OtherMsgAct.this, "请登录", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getCommunity()
	{
		if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken()))
		{
			BizUserCommunity commService = new BizUserCommunity(OtherMsgAct.this, OTHER_COMMUNITY, null);
			commService.getCommunities(userId, CurrentUserInfo.getUserInfo().getToken());
		}
		else {
			// Each of the three request methods checks the token on its own, so with no token
			// three login toasts are queued.
			Toast.makeText(OtherMsgAct.this, "请登录", Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler()
	{
		handler = new Handler()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
				// Only the profile result (or its failure) swaps the progress layout for the
				// content layout. The other two cases just fill their own views.
				case OTHER_INFO: //收到用户资料
					// msg.obj is the UserModel that bizSuccess took from BizOtherInfoModel.
					user= (UserModel)msg.obj;
					// getUserInfo fills the display fields first, because setUserInfo writes only
					// those fields.
					getUserInfo();  //设置变量
					setUserInfo();			
					layout_progress.setVisibility(View.GONE);
					layout_all.setVisibility(View.VISIBLE);
					break;
				case OTHER_FAV: //收到对方收藏的活动的网络回调信息
					// The unchecked cast holds because bizSuccess posts getActArrayList() under
					// OTHER_FAV.
					actList = (ArrayList<ActivityModel>)msg.obj;
					System.out.println("actlist size:  " +actList.size());
					// An empty list leaves the title, community and count views as the layout set
					// them.
					if(actList.size() > 0)
					{
						act = actList.get(0);
						tv_act_community.setText(act.getCorporation());
						tv_act_title.setText(act.getTitle());
						tv_collect_num.setText(collectNum);
						if(!StringUtil.isStrEmpty(act.getImagesmall()))
						{
							// When downloadImage returns a bitmap, it is scaled to 128 by 128 and
							// given rounded corners of radius 10 before display.
							Bitmap bitmap =mImageDownLoader.downloadImage(act.getImagesmall(),
															img_act, false, true);
							if(bitmap!=null)
							{
								img_act.setImageBitmap(PhotoTools.toRoundCorner(PhotoTools.resizeBitmap(bitmap, 128.0F, 128.0F), 10));
							}
						}
					}
					
					break;
				case OTHER_COMMUNITY: //收到对方加入的社团
					commList = (ArrayList<CommunityInfoModel>)msg.obj;
					// Only the first community's name is shown; the rest are reached by tapping
					// the row.
					if(commList.size() > 0)
					{
						CommunityInfoModel comm = commList.get(0);
						tv_community.setText(comm.getName());
					}
					
					break;
				}
			}
		};
	}
	
	/**
	 * Turns a missing university, or an empty specialty or admission time, into "" so the views
	 * get blank text instead of null. Nickname and both avatar URLs are copied as returned,
	 * replacing the intent values.
	 */
	private void getUserInfo()
	{
		nickname = user.getNickName();
		if(user.getUniversity() != null)
		{
			university = user.getUniversity().getSchoolName();
		}
		else
		{
			university = "";
		}

		if(!StringUtil.isStrEmpty(user.getSpecialty()))
		{
			specialty = user.getSpecialty();
		}
		else {
			specialty = "";
		}
		
		if(!StringUtil.isStrEmpty(user.getAdmissionTime()))
		{
			admtime = user.getAdmissionTime();
		}
		else {
			admtime = "";
		}
		
		headThumbUrl = user.getIconThum();
		headUrl = user.getIcon(); 
		
	}
	
	/**
	 * Picks the avatar in order: thumbnail URL, then full URL, else the default login image as
	 * background. For example, an empty thumbnail with a full URL set loads the full image.
	 */
	private void setUserInfo()
	{
		tv_nickname.setText(nickname);
		tv_university.setText(university);
		tv_specialty.setText(specialty);
		tv_admtime.setText(admtime);

		//设置头像
		if(!StringUtil.isStrEmpty(headThumbUrl))
		{
			mImageLoader.addTask(headThumbUrl, img_head);
		}
		else if(!StringUtil.isStrEmpty(headUrl))
		{
			mImageLoader.addTask(headUrl, img_head);
		}
		else
		{
			img_head.setBackgroundResource(R.drawable.login_btn_image);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.topbar_back:
			finish();
			break;
		// The large view always uses headUrl, never the thumbnail; with no headUrl only a toast
		// shows.
		case R.id.others_imgbt_head: //查看头像大图
			if(!StringUtil.isStrEmpty(headUrl))
			{
				Intent intent = new Intent(OtherMsgAct.this, PicSingleShowAct.class);
				intent.putExtra("weburl", headUrl);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(OtherMsgAct.this, "没有大图哦:_D", Toast.LENGTH_SHORT).show();
			}
			break;
		// If no favourites result has arrived yet, the row is made unclickable and nothing here
		// turns it back on. An empty list gives a toast, and a non-empty one opens the full list
		// for userId.
		case R.id.otherinfo_layout_act:  //查看收藏的所有活动
			if(actList != null)
			{
				if(actList.size() > 0)
				{
					Intent act = new Intent(OtherMsgAct.this, OtherFavActivity.class);
					act.putExtra("userId", userId);
					startActivity(act);
				}
				else {
					Toast.makeText(OtherMsgAct.this, "还没有收藏活动哦 :)", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				layout_act.setClickable(false);
			}
			break;
		case R.id.otherinfo_layout_community: //查看加入的所有社团
			// Same three states as the favourites row, using commList.
			if(commList !=null)
			{
				if(commList.size() > 0)
				{
					Intent comm = new Intent(OtherMsgAct.this, OtherCommunityActivity.class);
					comm.putExtra("userId", userId);
					startActivity(comm);
				}
				else
				{
					Toast.makeText(OtherMsgAct.this, "Ta还没有加入任何社团哦", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				layout_community.setClickable(false);
			}
			
			
			break;
		}
	}

	@Override
	public void bizStarted(int bizID) {

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		// Runs in two steps: cast the model by bizID, then post its payload to the handler so the
		// views change on the main thread.
		switch(bizID)
		{
		case OTHER_INFO: //对方个人信息
			BizOtherInfoModel otherInfo = (BizOtherInfoModel)model;
			handler.obtainMessage(OTHER_INFO, otherInfo.getUser()).sendToTarget();
			break;
		case OTHER_FAV: //对方收藏的活动
			BizActListModel actList = (BizActListModel)model;
			// Stored before the message is posted, so handleMessage finds the count already set.
			collectNum = actList.getFavNum();
			handler.obtainMessage(OTHER_FAV, actList.getActArrayList()).sendToTarget();
			break;
		case OTHER_COMMUNITY:
			BizCommunityListModel commListModel =(BizCommunityListModel)model;
			handler.obtainMessage(OTHER_COMMUNITY, commListModel.getCommList()).sendToTarget();
		}
		
		
	}


	/**
	 * A failed profile request swaps the progress layout for the content layout and says so. The
	 * favourites and communities failures leave their rows as the layout set them.
	 */
	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		if(bizID == OTHER_INFO)
		{
			layout_progress.setVisibility(View.GONE);
			layout_all.setVisibility(View.VISIBLE);
			Toast.makeText(OtherMsgAct.this, error.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void connectError(int bizID, ConnError error) {
		// Handled like bizFailed, except that the toast always shows a fixed network-check
		// message.
		if(bizID == OTHER_INFO)
		{
			layout_progress.setVisibility(View.GONE);
			layout_all.setVisibility(View.VISIBLE);
			Toast.makeText(OtherMsgAct.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}
}
