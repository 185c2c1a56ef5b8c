/*
 * Shows the bazaar list screen. On each resume it checks for a login token and refreshes the
 * user's info through BizUpdateUser; once that succeeds, getAll asks BizFind for a page of posts.
 * Results arrive in the BizResultReceiver callbacks. Full loads are posted through the static
 * handler, which builds a BazaarAdapter over the shared bazaarList, while scroll-triggered loads
 * edit that list in place. The handler also takes messages that prepend, replace or remove a post,
 * using index, the position last tapped. The adapter caches each built row in vArray, so paths
 * that insert, remove, replace or reload entries clear that cache before notifying.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizBazaarListModel;
import com.fenvilio.xgm.models.biz.BizUpdateUserModel;
import com.fenvilio.xgm.models.data.BazaarModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizFind;
import com.fenvilio.xgm.net.biz.BizUpdateUser;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 集市主页面
 */
public class BazaarAct extends Activity implements  BizResultReceiver,View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * These serve both as request ids for the Biz calls and as handler message codes; DELETE is
	 * the request id of the user-info refresh in onResume and also the handler code that removes
	 * the post at index.
	 */
	private static final int GET_ALL = 11;
	private static final int DELETE = 3;
	private static final int ADD_NEW_BAZAAR = 1000;
	private static final int UPDATE = 1001;
	private static final int NO_SCHOOL_ADD_BAZAAR = 1002;

	/**
	 * Request ids for the two scroll-triggered loads; bizSuccess, bizFailed and connectError
	 * branch on them to hide the matching indicator.
	 */
	private static final int BOTTOM_LOADMORE = 12;
	private static final int TOP_LOADMORE = 13;
	
	private ListView listview;
	BazaarAdapter adapter;
	/**
	 * Static, and replaced with a new instance by initHandler on every resume, so a sender always
	 * reaches the handler of the most recent resume.
	 */
	public static Handler handler;
	private ImageView img_publish;
	private ImageView img_search;
	private TextView tv_hint;
	
	private LinearLayout.LayoutParams imgParams;
	private int imgHeight;
	private int imgWidth;
	
	private ImageLoader mImageLoader;
	private RelativeLayout top_loadmore;
	private RelativeLayout bottom_loadmore;
	/**
	 * Position of the row last tapped, set by the row click listeners and onItemClick; the UPDATE
	 * and DELETE handler messages edit bazaarList at this position.
	 */
	private int index;
	
    /**
     * 1 while a scroll-triggered load is in flight, which blocks further ones; bizSuccess,
     * bizFailed and connectError set it back to 0.
     */
    private int loadmoreFlag=0;
    /**
     * Page number sent with list requests: set to 1 on resume and on a top refresh, raised before
     * a bottom load and lowered again when that load fails.
     */
    private int pageId=1;
    /**
     * Page size, kept as a string because the BizFind calls take string arguments.
     */
    private String per_page="10";
    private int pageUp=1;
	private int screenWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		
		this.mImageLoader = ImageLoader.getInstance(this);
		
		// Width in raw pixels; getView compares it with 500 to pick 80dp or 60dp thumbnails for
		// invite posts.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		/** 百度统计 */
		StatService.onResume(this);
		/** 友盟统计 */
		MobclickAgent.onResume(this);
		
		// Both run on every resume, so the views are looked up again and the listeners and handler
		// are recreated each time the screen returns.
		initview();
		initHandler();
		
		pageId=1;
		// With a token, the user info is refreshed under request id DELETE and bizSuccess then
		// calls getAll; without one, LoginActivity opens with from=BazaarAct and this screen
		// finishes.
		if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())){
			new BizUpdateUser(this, DELETE, null).getUserInfo(CurrentUserInfo.getUserInfo().getToken());
		}else{
			Intent intent=new Intent(this,LoginActivity.class);
			intent.putExtra("from", "BazaarAct");
			startActivity(intent);
			this.finish();
		}
	}


	
	private void initview(){
		
		this.top_loadmore=(RelativeLayout)findViewById(R.id.find_layout_top_loadmore);
		this.bottom_loadmore=(RelativeLayout)findViewById(R.id.find_layout_bottom_loadmore);
		listview=(ListView)findViewById(R.id.find_list);
		
		img_publish=(ImageView)findViewById(R.id.find_img_publish);
		img_search=(ImageView)findViewById(R.id.find_img_search);
		this.tv_hint=(TextView)findViewById(R.id.find_tv_hint);
		
		img_publish.setOnClickListener(this);
		img_search.setOnClickListener(this);
		
		// Default 35dp square avatar params; getView builds its own params per row and overwrites
		// this field.
		imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgWidth = AppUtil.getInstance().dip2px(35);
		imgHeight = imgWidth;
		imgParams.width = imgWidth;
		imgParams.height = imgWidth;
		imgParams.leftMargin = 5;
		imgParams.rightMargin = 5;
		imgParams.bottomMargin = 5;
		imgParams.topMargin = 5;
		
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
					// Loads start only once scrolling stops, not while the list is moving.
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// The bottom case is checked first. If every row fits on screen, both
						// conditions hold; for example, with 3 rows, the last visible position is
						// 2 (count-1) and the first is 0. The bottom load then sets the flag, so
						// the top refresh is skipped.
						if(listview.getLastVisiblePosition()==listview.getCount()-1){
							if(loadmoreFlag==0){
								bottom_loadmore.setVisibility(View.VISIBLE);
								// Raised before the request so it asks for the next page;
								// resetLoadmore or the server-error branch lowers it again.
								pageId++;
								System.out.println("page_id=  "+pageId);
								new BizFind(BazaarAct.this, BOTTOM_LOADMORE, null).getAll(CurrentUserInfo.getUserInfo().getToken(),String.valueOf(pageId),per_page);
								loadmoreFlag=1;
							}
						}
						if(listview.getFirstVisiblePosition()==0){
							if(loadmoreFlag==0){
								top_loadmore.setVisibility(View.VISIBLE);
								// An empty page id asks for the first page. Setting pageId to 1
								// makes the next bottom load ask for page 2, and bizSuccess
								// replaces the list with this result.
								new BizFind(BazaarAct.this, TOP_LOADMORE, null).getAll(CurrentUserInfo.getUserInfo().getToken(),"",per_page);
								loadmoreFlag=1;
								pageId=1;
							}
						}
						break;
					}
						
					
			}	
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
				}
				
			
		});
	}
	
	
	
	private void initHandler(){
	
		// Created during onResume on the main thread, so the no-argument Handler binds to the main
		// looper and may touch views directly.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case GET_ALL:
					
					// GET_ALL carries the list from bizSuccess. A new adapter starts with an empty
					// row cache, and an empty list swaps the list view for the hint text.
					bazaarList=(ArrayList<BazaarModel>) msg.obj;
					
					adapter=new BazaarAdapter();
					listview.setAdapter(adapter);
					
					if(bazaarList.size()==0){
						tv_hint.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					}else{
						tv_hint.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
					}
					
					break;
					
				// The remaining rows shift up by one, so the cache is cleared and every visible
				// row is rebuilt from its new position.
				case DELETE:
					bazaarList.remove(index);
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					break;
					
				case ADD_NEW_BAZAAR://发布新的poi后，刷新集市列表
					// When the list is hidden (empty state), the whole list is reloaded through
					// getAll. Otherwise the new post is prepended, and a list and adapter are
					// first created if no load has produced one yet.
					if(listview.getVisibility()==View.GONE){
						listview.setVisibility(View.VISIBLE);
						tv_hint.setVisibility(View.GONE);
						getAll();

					}else{
						if(bazaarList==null){
							bazaarList=new ArrayList<BazaarModel>();
							adapter=new BazaarAdapter();
							listview.setAdapter(adapter);
							top_loadmore.setVisibility(View.GONE);
						}
						bazaarList.add(0, (BazaarModel) msg.obj);
						// Prepending moves every post down one position; without clearing, cached
						// rows would show the post that used to sit at each position.
						adapter.vArray.clear();
						adapter.notifyDataSetChanged();
						
					}
					break;
					
				// Reloads the list from the current pageId once a post has been published after
				// the user completed their info.
				case NO_SCHOOL_ADD_BAZAAR://补全信息后，成功发布poi
					getAll();
					break;
					
				case UPDATE://更新之前点击的poi
					// Replaces the post at index with the edited version; the cache is cleared so
					// the replaced row is rebuilt.
					bazaarList.set(index, (BazaarModel) msg.obj);
					adapter.vArray.clear();
					adapter.notifyDataSetChanged();
					break;
					
				default:
					break;
					
				}
				
			}
		};
	}
	
	@Override
	protected void onPause() {
		LDebug.o(this, "onPause()");
		super.onPause();
		
		/** 百度统计 */
		StatService.onPause(this);
		/** 友盟统计 */
		MobclickAgent.onPause(this);
	}

	/**
	 * Reads bazaarList directly and ignores convertView. Each position's row is built once and
	 * kept in vArray until someone clears that cache.
	 */
	class BazaarAdapter extends BaseAdapter{

		private SparseArray<View> vArray = new SparseArray<View>();
		@Override
		public int getCount() {
			
			return bazaarList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return bazaarList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A cached row for this position is returned as is; only missing positions are
			// inflated and bound below.
			if(this.vArray.size() != 0){
				view = this.vArray.get(position);
			}
			if(view == null){
				
				// INVITE posts use their own layout; all other types share item_find.
				if("INVITE".equals(bazaarList.get(position).getBazaarType().getType_alias())){
					view=LayoutInflater.from(BazaarAct.this).inflate(R.layout.item_find_invite, null);
				}else{
					view=LayoutInflater.from(BazaarAct.this).inflate(R.layout.item_find, null);
				}

				
				ImageView img_pic=(ImageView)view.findViewById(R.id.item_find_img_pic);
				ImageView img_type=(ImageView)view.findViewById(R.id.item_find_img_type);
				ImageView img_fav=(ImageView)view.findViewById(R.id.item_find_img_favorites);
				TextView tv_time=(TextView)view.findViewById(R.id.item_find_tv_time);
				TextView tv_topic=(TextView)view.findViewById(R.id.item_find_tv_topic);
				TextView tv_content=(TextView)view.findViewById(R.id.item_find_tv_content);
				TextView tv_price=(TextView)view.findViewById(R.id.item_find_tv_price);
				TextView tv_favorites=(TextView)view.findViewById(R.id.item_find_tv_favorites);
				RoundImageView img_head=(RoundImageView)view.findViewById(R.id.item_find_img_head);
				TextView tv_nickname=(TextView)view.findViewById(R.id.item_find_tv_nickname);
				TextView tv_user_num=(TextView)view.findViewById(R.id.item_find_tv_paticapator);
				
				final LinearLayout layout_pic=(LinearLayout)view.findViewById(R.id.item_find_layout_pic);
				LinearLayout layout_users=(LinearLayout)view.findViewById(R.id.item_find_layout_particapator);
				
				LinearLayout layout_all=(LinearLayout)view.findViewById(R.id.item_find_layout_all);
				
				ImageView img_comment=(ImageView)view.findViewById(R.id.item_find_img_comment);
				TextView tv_comment=(TextView)view.findViewById(R.id.item_find_tv_comment);
				
				if(bazaarList.size()>0){
					final BazaarModel bazaar=bazaarList.get(position);
					
					if(bazaar!=null){
						
						tv_topic.setText(bazaar.getTopic());
						
						tv_content.setText(bazaar.getContent());
						
						// An empty price hides the field. The two fixed text prices are shown
						// unchanged, and any other value gets a ¥ prefix; for example, "25"
						// becomes "¥25".
						if(!StringUtil.isStrEmpty(bazaar.getPrice())){
							tv_price.setVisibility(View.VISIBLE);
							if("面议".equals(bazaar.getPrice())||"只换不卖".equals(bazaar.getPrice())){
								tv_price.setText(bazaar.getPrice());
							}else{
								tv_price.setText("¥"+bazaar.getPrice());
							}
						}else{
							tv_price.setVisibility(View.GONE);
						}
						
						// Favorites arrive as a string and are parsed each time. For example, 150
						// shows the capped 99+ label, 7 shows "7" plus the label, and 0 hides both
						// the text and the icon. A non-numeric value throws NumberFormatException.
						if(Integer.parseInt(bazaar.getFavorites())>99){
							tv_favorites.setText("99+收藏");
						}else if(Integer.parseInt(bazaar.getFavorites())>0){
							tv_favorites.setText(bazaar.getFavorites()+"收藏");
						}else{
							tv_favorites.setVisibility(View.GONE);
							img_fav.setVisibility(View.GONE);
						}
						
						// Message counts appear only for type ids "3" and "4", with the same 99
						// cap; other types always hide the count and its icon.
						if("3".equals(bazaar.getBazaarType().getType_id())||"4".equals(bazaar.getBazaarType().getType_id())){
							if(Integer.parseInt(bazaar.getMessages())>99){
								tv_comment.setText("99+爆料");
							}else if(Integer.parseInt(bazaar.getMessages())>0){
								tv_comment.setText(bazaar.getMessages()+"爆料");
							}else{
								tv_comment.setVisibility(View.GONE);
								img_comment.setVisibility(View.GONE);
							}
						}else{
							tv_comment.setVisibility(View.GONE);
							img_comment.setVisibility(View.GONE);
						}
						
						// The first small image is the cover; a post with none hides the picture
						// view.
						if(bazaar.getImageSmall().size()>0){
							mImageLoader.addTask(bazaar.getImageSmall().get(0), img_pic);
						}else{
							img_pic.setVisibility(View.GONE);
						}
						
						if(bazaar.getUser()!=null){
							mImageLoader.addTask(bazaar.getUser().getIconThum(), img_head);
							tv_nickname.setText(bazaar.getUser().getNickName());
						}
						
						// The type badge is chosen by alias; an alias not listed here keeps the
						// layout's default background.
						if("BUY".equals(bazaar.getBazaarType().getType_alias())){
							img_type.setBackgroundResource(R.drawable.bazaar_type_buy);
						}else if("SALE".equals(bazaar.getBazaarType().getType_alias())){
							img_type.setBackgroundResource(R.drawable.bazaar_type_sale);
						}else if("SEEK".equals(bazaar.getBazaarType().getType_alias())){
							img_type.setBackgroundResource(R.drawable.bazaar_type_seek);
						}else if("ACQUICE".equals(bazaar.getBazaarType().getType_alias())){
							img_type.setBackgroundResource(R.drawable.bazaar_type_acquice);
						}else if("INVITE".equals(bazaar.getBazaarType().getType_alias())){
							img_type.setBackgroundResource(R.drawable.bazaar_type_group);
						}
						
						// Create_time is parsed as epoch milliseconds, and the elapsed time is
						// split into whole days, remaining hours and remaining minutes. For
						// example, 90,061,000 ms gives 1 day, 1 hour and 1 minute, and only the
						// day label is shown. Under one minute, no text is set.
						long time_err=System.currentTimeMillis()-Long.parseLong(bazaar.getCreate_time());
						long longDay=time_err/(24*60*60*1000);
						long longHour=time_err/(60*60*1000)-24*longDay;
						long longMinute=time_err/(60*1000)-24*longDay*60-60*longHour;
						
						if(longDay>0){
							tv_time.setText(String.valueOf(longDay)+"天前");
						}else if(longHour>0){
							tv_time.setText(String.valueOf(longHour)+"小时前");
						}else if(longMinute>0){
							tv_time.setText(String.valueOf(longMinute)+"分钟前");
						}
						
						// Fresh 35dp params with a 15px left margin; every enrolled-user avatar in
						// this row shares this one params object.
						imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						imgWidth = AppUtil.getInstance().dip2px(35);
						imgHeight = imgWidth;
						imgParams.width = imgWidth;
						imgParams.height = imgWidth;
						imgParams.leftMargin = 15;
						imgParams.rightMargin = 5;
						imgParams.bottomMargin = 5;
						imgParams.topMargin = 5;
						
						// Above five enrollments, the count label, one avatar per entry in
						// getEnrollUsers and a trailing "more" icon are shown. Between one and
						// five, the same appears without the icon. Zero or fewer hides the strip.
						if(Integer.parseInt(bazaar.getEnroll_total())>5){
							
							layout_users.setVisibility(View.VISIBLE);
							
							tv_user_num.setText(bazaar.getEnroll_total()+"人已报名");
							
							for(int i=0;i<bazaar.getEnrollUsers().size();i++){
								
								UserModel user=bazaar.getEnrollUsers().get(i).getUser();
								
								RoundImageView img_user_head=new RoundImageView(BazaarAct.this);	
								img_user_head.setLayoutParams(imgParams);
								img_user_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
								img_user_head.setImageResource(R.drawable.ic_head);
								
								if(!StringUtil.isStrEmpty(user.getIconThum())){
									mImageLoader.addTask(user.getIconThum(), img_user_head);
								}
								
								layout_users.addView(img_user_head);
							}
							
							ImageView img_more=new ImageView(BazaarAct.this);
							img_more.setBackgroundResource(R.drawable.bdetail_icon_more);
							layout_users.addView(img_more);
							
						}else if(Integer.parseInt(bazaar.getEnroll_total())>0){
							layout_users.setVisibility(View.VISIBLE);
							
							tv_user_num.setText(bazaar.getEnroll_total()+"人已报名");
							
							for(int i=0;i<bazaar.getEnrollUsers().size();i++){
								
								UserModel user=bazaar.getEnrollUsers().get(i).getUser();
								
								 RoundImageView img_user_head=new RoundImageView(BazaarAct.this);	
								 img_user_head.setLayoutParams(imgParams);
								 img_user_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
								 img_user_head.setImageResource(R.drawable.ic_head);
								
								if(!StringUtil.isStrEmpty(user.getIconThum())){
									mImageLoader.addTask(user.getIconThum(), img_user_head);
								}
								
								layout_users.addView(img_user_head);
							}
							
						}else{
							layout_users.setVisibility(View.GONE);
						}
						
						// Invite posts show every small image as a thumbnail in layout_pic; each
						// thumbnail's size comes from screenWidth, and empty URLs keep the default
						// drawable.
						if("INVITE".equals(bazaar.getBazaarType().getType_alias())&&bazaar.getImageSmall().size()>0){
							
							for(int i=0;i<bazaar.getImageSmall().size();i++){
								ImageView img_pic_arr=new ImageView(BazaarAct.this);
								if(screenWidth>500){
									imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									imgWidth = AppUtil.getInstance().dip2px(80);
									imgHeight = imgWidth;
									imgParams.width = imgWidth;
									imgParams.height = imgWidth;
									imgParams.leftMargin = 5;
									imgParams.rightMargin = 5;
									imgParams.bottomMargin = 5;
									imgParams.topMargin = 5;
								}else{
									imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									imgWidth = AppUtil.getInstance().dip2px(60);
									imgHeight = imgWidth;
									imgParams.width = imgWidth;
									imgParams.height = imgWidth;
									imgParams.leftMargin = 5;
									imgParams.rightMargin = 5;
									imgParams.bottomMargin = 5;
									imgParams.topMargin = 5;
								}
								img_pic_arr.setLayoutParams(imgParams);
								img_pic_arr.setScaleType(ImageView.ScaleType.CENTER_CROP);
								img_pic_arr.setBackgroundResource(R.drawable.ic_default);
								if(!StringUtil.isStrEmpty(bazaar.getImageSmall().get(i))){
									mImageLoader.addTask(bazaar.getImageSmall().get(i), img_pic_arr);
								}
								
								layout_pic.addView(img_pic_arr);
							}
						}
						
						// Both the row and its picture strip open the detail page: type id "5"
						// goes to InviteDetailAct, anything else to BazaarDetailAct. index is
						// recorded first, so a later UPDATE or DELETE message acts on this row.
						layout_all.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								index=position;
								
								if("5".equals(bazaarList.get(position).getBazaarType().getType_id())){
									Intent intent=new Intent(BazaarAct.this,InviteDetailAct.class);
									intent.putExtra("id", bazaarList.get(position).getId());
									intent.putExtra("from", "BazaarAct");
									startActivity(intent);
								}else{
									Intent intent=new Intent(BazaarAct.this,BazaarDetailAct.class);
									intent.putExtra("id", bazaarList.get(position).getId());
									intent.putExtra("from", "BazaarAct");
									startActivity(intent);
								}
								
								
							}
						});
						
						layout_pic.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								index=position;
								
								if("5".equals(bazaarList.get(position).getBazaarType().getType_id())){
									Intent intent=new Intent(BazaarAct.this,InviteDetailAct.class);
									intent.putExtra("id", bazaarList.get(position).getId());
									intent.putExtra("from", "BazaarAct");
									startActivity(intent);
								}else{
									Intent intent=new Intent(BazaarAct.this,BazaarDetailAct.class);
									intent.putExtra("id", bazaarList.get(position).getId());
									intent.putExtra("from", "BazaarAct");
									startActivity(intent);
								}
								
							}
						});
						
						// Only rows with a non-null post are cached; later calls for this position
						// return the same view with its listeners.
						this.vArray.put(position, view);
					}
					
				}
			}
			return view;
		}
	
	}
	
	/**
	 * Requests the page at pageId only when both a token and a university id exist. With a token
	 * but no university id, it shows a toast asking the user to complete their info; with no
	 * token, it opens LoginActivity.
	 */
	private void getAll(){
		
		
		if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())&&!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getUniversityId())){
			
			new BizFind(this, GET_ALL, null).getAll(CurrentUserInfo.getUserInfo().getToken(),String.valueOf(pageId),per_page);
			
		} else if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())&&StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getUniversityId())){
			
			System.out.println("学校id: "+CurrentUserInfo.getUserInfo().getUniversityId());
			
			Toast.makeText(this, "完善个人信息才可以看哦", Toast.LENGTH_LONG).show();
			
		}else if(StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())){
			
			startActivity(new Intent(this,LoginActivity.class));
			
		}
		
	}
	
	
	private ArrayList<BazaarModel> bazaarList;
	
	/**
	 * Hides the indicator for the failed request and clears the flag so scrolling can start
	 * another load. A bottom failure also lowers pageId to undo the increment; a top failure needs
	 * no undo, since pageId is already 1. Other ids change nothing.
	 */
	private void resetLoadmore(int requestId){
		if(requestId==BOTTOM_LOADMORE){
			bottom_loadmore.setVisibility(View.GONE);
			pageId--;
			loadmoreFlag=0;
		}else if(requestId==TOP_LOADMORE){
			top_loadmore.setVisibility(View.GONE);
			loadmoreFlag=0;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.find_img_publish:
			
			intent=new Intent(this,PublishAct.class);
			startActivity(intent);
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int requestId, BizHSCErrorModel error) {
		resetLoadmore(requestId);

	}

	@Override
	public void bizStarted(int requestId) {

	}

	@Override
	public void bizSuccess(int requestId, BizModel result) {
		switch(requestId){
		
		case DELETE:
			
			// This result is the user-info refresh from onResume; an empty error code triggers the
			// list load, while an error leaves the screen unchanged.
			BizUpdateUserModel bizUpdateUserModel = (BizUpdateUserModel)result;
			
			if(StringUtil.isStrEmpty(bizUpdateUserModel.getErrorCode())){
				getAll();
			}
			
			break;
			
		case BOTTOM_LOADMORE:
			
			BizBazaarListModel bizBazaarListModel2 = (BizBazaarListModel)result;
			
			if(StringUtil.isStrEmpty(bizBazaarListModel2.getErrorCode())){
				
				// New posts are appended after the existing ones. vArray is kept because earlier
				// positions keep their rows. On an empty page, pageId is not lowered, so the next
				// bottom load asks for the following page; for example, an empty page 3 is
				// followed by a request for page 4.
				if(bizBazaarListModel2.getBazaarList().size()>0){
					
					bazaarList.addAll(bizBazaarListModel2.getBazaarList());
					adapter.notifyDataSetChanged();
					
					bottom_loadmore.setVisibility(View.GONE);
					loadmoreFlag=0;
				}else{
					
					Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
					
					bottom_loadmore.setVisibility(View.GONE);
					loadmoreFlag=0;
				}
				
			}else{
				
				bottom_loadmore.setVisibility(View.GONE);
				loadmoreFlag=0;
				
				// A server-reported error undoes the increment so the same page is requested
				// again, then shows the server's message.
				pageId--;
				ViewerUtil.showTipDialog(this, bizBazaarListModel2.getMsg(),false);
			}
			
			break;
		
		case TOP_LOADMORE:
			
			BizBazaarListModel bizBazaarListModel3 = (BizBazaarListModel)result;
			
			if(StringUtil.isStrEmpty(bizBazaarListModel3.getErrorCode())){
				
				if(bizBazaarListModel3.getBazaarList().size()>0){
					
					// A top refresh with results replaces the whole list, and the cache is cleared
					// so each position is rebuilt; an empty result leaves the current list in
					// place.
					bazaarList.clear();
					adapter.vArray.clear();
					
					bazaarList.addAll(bizBazaarListModel3.getBazaarList());
					adapter.notifyDataSetChanged();
					
					top_loadmore.setVisibility(View.GONE);
					loadmoreFlag=0;
					
				}else{
					Toast.makeText(this, "加载完成", Toast.LENGTH_SHORT).show();
					
					top_loadmore.setVisibility(View.GONE);
					loadmoreFlag=0;
				}
				
			}else{
				
				top_loadmore.setVisibility(View.GONE);
				loadmoreFlag=0;
				
				ViewerUtil.showTipDialog(this, bizBazaarListModel3.getMsg(),false);
			}
			
			break;
			
		case GET_ALL:
			
			BizBazaarListModel bizBazaarListModel = (BizBazaarListModel)result;
			
			// The top indicator is hidden here, and the list is handed to the handler without
			// checking the error code.
			top_loadmore.setVisibility(View.GONE);
			
			handler.obtainMessage(GET_ALL, bizBazaarListModel.getBazaarList()).sendToTarget();

			break;
			
		default:
			break;
		}

	}

	@Override
	public void connectError(int requestId, ConnError connError) {
		resetLoadmore(requestId);

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Does the same as the row click listeners: records index, then opens the invite or
		// regular detail page based on type id "5".
		index=position;
		
		if("5".equals(bazaarList.get(position).getBazaarType().getType_id())){
			Intent intent=new Intent(this,InviteDetailAct.class);
			intent.putExtra("id", bazaarList.get(position).getId());
			intent.putExtra("from", "BazaarAct");
			startActivity(intent);
		}else{
			Intent intent=new Intent(this,BazaarDetailAct.class);
			intent.putExtra("id", bazaarList.get(position).getId());
			intent.putExtra("from", "BazaarAct");
			startActivity(intent);
		}
		
	}




}
