/*
 * Lists the signed-in user's tickets in reverse of server order and opens a ticket's detail screen
 * on tap. onCreate attaches an empty TicketAdapter and then requests the tickets once. bizSuccess
 * swaps in the returned list, reversed, and refreshes the adapter, which reads ticketList on every
 * call. Each row shows the event title, place, logos, cover, the start time in two formats and a
 * stamp chosen from the ticket status. Failures and connection errors leave the list as it was.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.TicketStatus;
import com.fenvilio.xgm.models.biz.BizMyTicketListModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.TicketModel;
import com.fenvilio.xgm.net.biz.BizMyTicket;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class MyTicketAct extends Activity implements BizResultReceiver,View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView list_ticket;
	private TextView tv_topbar;
	private LinearLayout layout_topbar;
	private ImageView topbar_back;
	private TicketAdapter adapter;
	/**
	 * Replaced by the server list in bizSuccess; the adapter reads this field on each call, so
	 * swapping the reference and notifying is enough.
	 */
	private ArrayList<TicketModel> ticketList = new ArrayList<TicketModel>();
	private static final int GET_MY_TICKET = 10000;
	private ProgressDialog pd;
	private ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket);
		imageLoader = ImageLoader.getInstance(this);
		initview();
		// Requested once per creation, after initview has attached the adapter the result will
		// refresh.
		new BizMyTicket(this, GET_MY_TICKET, null).getUserTicket(CurrentUserInfo.getUserInfo().getToken());
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each analytics SDK's resume call is paired with the matching pause call in onPause.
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
		tv_topbar=(TextView)findViewById(R.id.topbar_tv_user);
		topbar_back = (ImageView)findViewById(R.id.topbar_back);
		list_ticket = (ListView)findViewById(R.id.myticket_listview);
		layout_topbar = (LinearLayout)findViewById(R.id.myticket_topbar);
		// The activity's own top-bar section is hidden.
		layout_topbar.setVisibility(View.GONE);
		tv_topbar.setText("我的收获");
		topbar_back.setOnClickListener(this);
		list_ticket.setOnItemClickListener(this);
		// Attached while the list is still empty, so bizSuccess only needs to notify it.
		adapter = new TicketAdapter();
		list_ticket.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;

		default:
			break;
		}
	}
	

	@Override
	public void bizStarted(int bizID) {
		
	}
	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case GET_MY_TICKET:
			BizMyTicketListModel data = (BizMyTicketListModel)model;
			ticketList = data.getTicketList();
			// Reverses the returned list in place, so rows show in reverse of server order.
			Collections.reverse(ticketList);
			// Notifies only when at least one ticket came back.
			if(ticketList.size()>0){
				adapter.notifyDataSetChanged();
			}
			break;
			default:
				break;
		}
	}
	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		
	}
	@Override
	public void connectError(int bizID, ConnError error) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DetailTicketAct.class);
		// The whole TicketModel goes to DetailTicketAct as the "ticket" extra; position matches
		// because rows follow ticketList order.
		intent.putExtra("ticket", ticketList.get(position));
		startActivity(intent);
	}
	
	class TicketAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ticketList.size();
		}

		@Override
		public Object getItem(int position) {
			return ticketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so onItemClick looks tickets up by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SparseArray<View> vArray =  new SparseArray<View>();
			View view =null;
			if(vArray.size()!=0){
				view = vArray.get(position);
			}if(view==null){
				// convertView is not reused; each call inflates a fresh item_my_ticket row.
				view = LayoutInflater.from(MyTicketAct.this).inflate(R.layout.item_my_ticket, null);
				TextView tv_time = (TextView)view.findViewById(R.id.item_ticket_tv_time),
						view1 = (TextView)view.findViewById(R.id.item_ticket_tv_state),
						tv_start = (TextView)view.findViewById(R.id.item_ticket_tv_starttime),
						tv_end = (TextView)view.findViewById(R.id.item_ticket_tv_endtime),
						tv_title = (TextView)view.findViewById(R.id.item_ticket_tv_title),
						tv_place = (TextView)view.findViewById(R.id.item_ticket_tv_place);
				RoundImageView img_ad1 = (RoundImageView)view.findViewById(R.id.item_ticket_img_ad1),
						img_ad2 = (RoundImageView)view.findViewById(R.id.item_ticket_img_ad2);
				ImageView img_section = (ImageView)view.findViewById(R.id.item_ticket_img_section),
						bg_img = (ImageView)view.findViewById(R.id.item_ticket_cover_bg_img);
				RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.item_ticket_cover_bg);
				TicketModel each = ticketList.get(position);
				tv_title.setText(each.getActivity_subject());
				tv_place.setText(each.getLocation());
				String firstLogoPath = each.getLogo();
				String coverPath = each.getCover();
				imageLoader.addTask(firstLogoPath, img_ad1);
				String secondLogoPath = each.getCommunity_logo();
				// An empty community logo falls back to the bundled logo drawable.
				if(StringUtil.isStrEmpty(secondLogoPath)){
					img_ad2.setImageDrawable(getResources().getDrawable(R.drawable.logo));
				}else{
					imageLoader.addTask(secondLogoPath, img_ad2);
				}
				imageLoader.addTask(coverPath, bg_img);
				// The end-time line is always hidden; the start time fills both time fields.
				tv_end.setVisibility(View.GONE);
				// false gives the date with weekday for the header, true the numeric date with
				// HH:mm.
				tv_time.setText(getStartTime(each.getStart_time(), false));
				tv_start.setText(getStartTime(each.getStart_time(), true));
				// NEW shows no stamp, USED the section stamp, EXPIRED the closed stamp; any other
				// status keeps the layout's default.
				if(TicketStatus.NEW.getStatus().equals(each.getStatus())){
					img_section.setVisibility(View.GONE);
				}else if (TicketStatus.USED.getStatus().equals(each.getStatus())) {
					img_section.setVisibility(View.VISIBLE);
					img_section.setBackgroundResource(R.drawable.ticket_icon_section);
				}else if (TicketStatus.EXPIRED.getStatus().equals(each.getStatus())) {
					img_section.setVisibility(View.VISIBLE);
					img_section.setBackgroundResource(R.drawable.ticket_icon_closed);
				}
				vArray.put(position, view);
			}
			return view;
		}
		
		private String getStartTime(String start_time,boolean isMinutes) {
			if (StringUtil.isStrEmpty(start_time)) {
				// A missing start time yields null, which leaves the TextView empty.
				return null;
			} else {
				// start_time must be numeric; parseLong throws otherwise.
				Date date = TimeUtil.getDate(Long.parseLong(start_time));
				Calendar cld = Calendar.getInstance();
				cld.setTime(date);
				// Zero-based Calendar.MONTH gets +1, and month and day are not zero-padded, so the
				// fifth of March prints as 3 and 5.
				int year = cld.get(Calendar.YEAR), month = cld.get(Calendar.MONTH) + 1, day = cld
						.get(Calendar.DATE);
				String weeks = AppUtil.getInstance().getWeekDay("周", year,
						month, day);
				String time = TimeUtil.formatDateToStr(date, "HH:mm",
						Locale.US);
				if(isMinutes){
					// Numeric form, e.g. year-3-5 14:07 for the fifth of March at 14:07.
					return year + "-" + month + "-" + day +" "+ time;
				}else{
					// Long form with Chinese date units followed by the weekday label built on 周,
					// e.g. year年3月5日 and then the weekday.
					return year + "年" + month + "月" + day + "日 " + weeks;
				}
				
				
			}
		}
	}
}
