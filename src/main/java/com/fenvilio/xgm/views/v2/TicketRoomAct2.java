/*
 * Shows one electronic-ticket room: its claim counts and time window, and a paged grid of the
 * users who claimed a ticket, and lets the current user claim a ticket, open their own ticket or
 * visit other claimers. Each request helper is built with this activity as its result receiver and
 * one of the request ids below. bizSuccess handles LOAD_MORE and some error cases itself and posts
 * the other results to handler, whose cases update the views. ticketList, has_ticket, pageId and
 * loadmoreFlag are shared by the scroll listener, the click handlers, bizSuccess, the handler and
 * onRequestFailed. initHandler has to run before any request is sent, because bizSuccess posts
 * through handler.
 */
package com.fenvilio.xgm.views.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizTicketInfoModel;
import com.fenvilio.xgm.models.biz.BizTicketListModel;
import com.fenvilio.xgm.models.biz.BizTicketModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.TicketInfoModel;
import com.fenvilio.xgm.models.data.TicketModel;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizClaimTicket;
import com.fenvilio.xgm.net.biz.BizTicket;
import com.fenvilio.xgm.net.biz.BizTicketInfo;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.album.ImageManager2;
import com.fenvilio.xgm.views.home.CustomDigitalClock;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.DetailTicketAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.fenvilio.xgm.views.user.RegUInfoActivity;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Receives request results through BizResultReceiver and clicks through three listener interfaces;
 * DialogButtonListener's confirm button triggers ticket deletion.
 */
public class TicketRoomAct2 extends Activity implements BizResultReceiver,
        View.OnClickListener, AdapterView.OnItemClickListener, DialogButtonListener {

    /**
     * Each id serves twice: as the bizID a request helper reports back, and as the Message.what
     * the handler switches on.
     */
    private static final int CLAIM_TICKET = 1;
    private static final int TICKET = 2;
    private static final int TICKET_INFO = 3;
    private static final int TICKET_DELETE = 4;
    private static final int LOAD_MORE = 5;
    private static final int MY_TICKET_INFO = 10;

    private ImageView img_bg;
    private TextView tv_topbar, tv_num, tv_time_script;
    private Button btn_ticket, bt_my_ticket;
    private com.nostra13.universalimageloader.core.ImageLoader mImageLoader;
    private ImageView topbar_back;
    private RelativeLayout layout_loadmore;
    /**
     * One-based page of the claimer list. A load-more scroll raises it, a failed LOAD_MORE lowers
     * it again, and a return from a started activity resets it to 1.
     */
    private int pageId = 1;
    private GridView ticket_grid;
    private TicketUserAdapter adapter;
    private Handler handler;
    private TicketModel ticket;
    private ImageLoader imageLoader;
    private TicketInfoModel ticketInfo;
    private CustomDigitalClock countDown;
    /**
     * Holds the string "true" or "false" and is compared with "true".equals. The TICKET list scan,
     * TICKET_INFO, a successful claim and a successful delete all set it. It decides what the main
     * button and grid taps do.
     */
    private String has_ticket = "false";

    private LinearLayout layout_loading;
    private RelativeLayout layout_all;

    private String ticketId;
    /**
     * Stays null until the first TICKET reply arrives. The adapter reads this field directly
     * rather than keeping its own copy.
     */
    private ArrayList<TicketModel> ticketList;
    /**
     * 0 lets the scroll listener send a load-more request; 1 blocks further ones until a reply or
     * failure resets it.
     */
    private int loadmoreFlag = 0;// 手指上拉滑动加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketroom2);

        imageLoader = ImageLoader.getInstance(this);


        // Reconfigures the shared universal image loader with a disk cache in the "test" folder
        // under the app cache directory.
        mImageLoader = initImageLoader(TicketRoomAct2.this, mImageLoader,
                "test");
        // The "tId" extra identifies the room, and every request below sends it.
        ticketId = getIntent().getStringExtra("tId");
        initview();
        initHandler();

        // Both requests are sent at once, so the info reply and the list reply can arrive in
        // either order.
        getTicketInfo();
        getTicketUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
        topbar_back = (ImageView) findViewById(R.id.topbar_back);
        ticket_grid = (GridView) findViewById(R.id.ticketroom_grid_ticketusers);
        img_bg = (ImageView) findViewById(R.id.img_bg_unclick);
        bt_my_ticket = (Button) findViewById(R.id.uinfo_bt_save);
        layout_loading = (LinearLayout) findViewById(R.id.vote_layout_loading);
        layout_loadmore = (RelativeLayout) findViewById(R.id.ticketroom_layout_loadmore);
        btn_ticket = (Button) findViewById(R.id.ticketroom_btn_ticket);
        layout_all = (RelativeLayout) findViewById(R.id.ticketroom_layout_all);
        tv_num = (TextView) findViewById(R.id.ticketroom_tv_num);
        tv_time_script = (TextView) findViewById(R.id.ticketroom_tv_time_script);
        countDown = (CustomDigitalClock) findViewById(R.id.ticketroom_custom_time);

        tv_topbar.setText("电子票教室");
        // 255 is full opacity.
        img_bg.getBackground().setAlpha(255);
        // The my-ticket button starts hidden even though it still gets a click listener.
        bt_my_ticket.setVisibility(View.GONE);


        topbar_back.setOnClickListener(this);
        bt_my_ticket.setOnClickListener(this);
        ticket_grid.setOnItemClickListener(this);
        img_bg.setOnClickListener(this);

        btn_ticket.setOnClickListener(this);
        /*
         * 手指滑动加载更多
		 */
        ticket_grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: {
                        // Fires once scrolling stops with the last item on screen. On an empty
                        // grid both sides equal -1, since getLastVisiblePosition returns -1 when
                        // there are no children, so an empty list also asks for a page.
                        if (ticket_grid.getLastVisiblePosition() == (ticket_grid
                                .getCount() - 1) && loadmoreFlag == 0) {
                            layout_loadmore.setVisibility(View.VISIBLE);
                            // pageId is raised before the request goes out: after page 1, reaching
                            // the bottom asks for page 2 with a page size of "20".
                            pageId++;
                            System.out.println("page_id=  "+pageId);
                            new BizTicket(TicketRoomAct2.this, LOAD_MORE, null)
                                    .ticketUsers(ticketId,
                                            CurrentUserInfo.getUserInfo()
                                                    .getToken(), pageId + "",
                                            "20");
                            // Held at 1 until bizSuccess for LOAD_MORE or onRequestFailed clears
                            // it, so further idle scrolls at the bottom send nothing meanwhile.
                            loadmoreFlag = 1;
                        }
                        break;
                    }
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /*
     * 请求领取电子票
     */
    private void claimTicket() {
        // With an empty token the user is sent to the login screen instead of sending the claim.
        if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
            new BizClaimTicket(this, CLAIM_TICKET, null).claimTicket(ticketId,
                    CurrentUserInfo.getUserInfo().getToken());
        } else {
            startActivity(new Intent(TicketRoomAct2.this, LoginActivity.class)
                    .putExtra("from", "DetailActivity"));
        }
    }


    private void deleteTicket() {
        // Reached only from the dialog confirm callback; the token is sent without a check.
        new BizClaimTicket(this, TICKET_DELETE, null).deleteTicket(ticketId,
                CurrentUserInfo.getUserInfo().getToken());
    }

    /*
     * 获取教室抢到电子票的用户列表
     */
    private void getTicketUsers() {
        // Uses the current pageId, so after onActivityResult resets it this fetches page 1 again;
        // the reply replaces the whole list.
        new BizTicket(this, TICKET, null).ticketUsers(ticketId, CurrentUserInfo
                .getUserInfo().getToken(), pageId + "", "20");
    }

    private void getTicketInfo() {
        new BizTicketInfo(this, TICKET_INFO, null).getTicketInfo(ticketId,
                CurrentUserInfo.getUserInfo().getToken());
    }

    private void getMyTicketInfo() {
        // The reply comes back as MY_TICKET_INFO and leads to the detail screen for result.
        new BizClaimTicket(this, MY_TICKET_INFO, null).getMyTicketInfo(ticketId,
                CurrentUserInfo.getUserInfo().getToken());
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CLAIM_TICKET: {// 抢电子票
                        BizTicketModel ticketModel = (BizTicketModel) msg.obj;
                        // A non-empty message means the claim was not granted; the message is
                        // shown and the list stays as it is.
                        if (!StringUtil.isStrEmpty(ticketModel.getMsg())) {
                            ViewerUtil.showTipDialog(TicketRoomAct2.this,
                                    ticketModel.getMsg(), false);
                        } else {
                            ticket = ticketModel.getTicket();
                            has_ticket = ticket.getHas_ticket();
                            // Inserting at index 0 keeps the user's own ticket first;
                            // TICKET_DELETE, the uinfo_bt_save click and onItemClick all treat
                            // position 0 as that ticket. The list and its adapter come with the
                            // first TICKET reply; a claim answered before it leaves them to it.
                            if (ticketList != null) {
                                ticketList.add(0, ticket);
                                adapter.notifyDataSetChanged();
                            }
                            // The claimed ticket opens in the detail screen without a result
                            // request, so returning from it does not reload the room.
                            Intent intent = new Intent(TicketRoomAct2.this, DetailTicketAct.class);
                            intent.putExtra("ticket", ticket);
                            startActivity(intent);
                        }
                        break;
                    }
                    case MY_TICKET_INFO: {// 获取我的票的详情
                        ticket = (TicketModel) msg.obj;
                        Intent intent = new Intent(TicketRoomAct2.this, DetailTicketAct.class);
                        intent.putExtra("ticket", ticket);
                        // Request code 1 makes onActivityResult reload info and list on return,
                        // whatever the result code.
                        startActivityForResult(intent, 1);
                        break;
                    }
                    case TICKET: {// 请求数据返回后
                        layout_all.setVisibility(View.VISIBLE);
                        layout_loading.setVisibility(View.GONE);
                        ticket_grid.setVisibility(View.VISIBLE);
                        // Clears the old list object before the field is pointed at the new one.
                        if (null != ticketList) {
                            ticketList.clear();
                        }
                        ticketList = (ArrayList<TicketModel>) msg.obj;
                        // Recomputed from scratch: it becomes "true" only if some entry's user id
                        // equals the current user's. Entries with no user are skipped; the grid
                        // draws them as claim placeholders.
                        has_ticket = "false";
                        for (int i = 0; i < ticketList.size(); i++) {
                            TicketModel each = ticketList.get(i);


                            if (each.getUser() != null && each.getUser().getUserId()
                                    .equals(CurrentUserInfo.getUserInfo()
                                            .getUserId())) {
                                has_ticket = "true";
                            }
                        }
                        LDebug.o(TicketRoomAct2.this, "ticketList size3: "
                                + ticketList.size() + ",has_ticket: " + has_ticket);

                        // A fresh adapter is attached on every list reply, including the reload
                        // after returning from another screen.
                        adapter = new TicketUserAdapter();
                        ticket_grid.setAdapter(adapter);
                        break;
                    }
                    case TICKET_DELETE:
                        BizTicketModel ticketModel = (BizTicketModel) msg.obj;
                        // An empty error code means the delete worked. Removing index 0 relies on
                        // the user's own ticket being first, as the claim handler arranges.
                        if (StringUtil.isStrEmpty(ticketModel.getErrorCode())) {
                            ticketList.remove(0);
                            has_ticket = "false";
                            adapter.notifyDataSetChanged();
                            btn_ticket.setVisibility(View.VISIBLE);

                        } else {
                            ViewerUtil.showTipDialog(TicketRoomAct2.this,
                                    ticketModel.getMsg(), false);
                        }
                        break;
                    case TICKET_INFO:
                        ticketInfo = (TicketInfoModel) msg.obj;
                        layout_all.setVisibility(View.VISIBLE);
                        layout_loading.setVisibility(View.GONE);
                        // has_ticket is overwritten only when the server sends a value; an empty
                        // one keeps what the list scan decided.
                        if (!StringUtil
                                .isStrEmpty(ticketInfo.getHas_ticket())) {
                            has_ticket = ticketInfo.getHas_ticket();
                        }
                        // Claimed count is total minus left: total "50" and left "12" give "38
                        // 人已经抢了票 / 剩余 12 张票".
                        int isTicketNum = Integer.parseInt(ticketInfo.getTotal())
                                - Integer
                                .parseInt(ticketInfo.getLeft());
                        tv_num.setText(isTicketNum + " 人已经抢了票 / " +
                                "剩余 " + ticketInfo.getLeft() + " 张票");
                        // Start and end are compared with System.currentTimeMillis, so they are
                        // epoch milliseconds. With start 1000, end 2000 and now 1500 the countdown
                        // runs to 2000. A now exactly equal to start or end matches no branch and
                        // leaves the label unchanged.
                        if (System.currentTimeMillis() > Long
                                .parseLong(ticketInfo.getStart_time())
                                && System.currentTimeMillis() < Long
                                .parseLong(ticketInfo.getEnd_time())) {
                            System.out.println("结束时间：  "
                                    + ticketInfo.getEnd_time());
                            countDown.setEndTime(Long.parseLong(ticketInfo
                                    .getEnd_time()));
                            tv_time_script.setText("正在抢票");
                        } else if (System.currentTimeMillis() < Long
                                .parseLong(ticketInfo.getStart_time())) {// 抢票未开始
                            tv_time_script.setText("抢票未开始");
                        } else if (System.currentTimeMillis() > Long
                                .parseLong(ticketInfo.getEnd_time())) {// 抢票结束
                            tv_time_script.setText("抢票已结束");
                        }
                        // A sold-out room overrides whichever time label was set just above.
                        if (Integer.parseInt(ticketInfo.getLeft()) < 1) {// 电子票已被抢空
                            tv_time_script.setText("票早已被抢光啦");
                        }
                        // The button style follows the server value itself, not has_ticket, so an
                        // empty server value shows the claim style.
                        if ("true".equals(ticketInfo.getHas_ticket())) {// 显示我的票
                            btn_ticket
                                    .setBackgroundResource(R.drawable.btn_empty);
                            btn_ticket.setText("我已抢票");
                            btn_ticket.setTextColor(getResources().getColor(
                                    R.color.blue_3cbfe0));

                        } else {// 显示抢电子票
                            btn_ticket.setBackgroundResource(R.drawable.btn_blue);
                            btn_ticket.setTextColor(getResources().getColor(
                                    R.color.white));
                            btn_ticket.setText("立即抢票");
                        }
                        break;

                }
            }

        };
    }

    /**
     * Builds a my-ticket card from ticketInfo, so it needs a TICKET_INFO reply first. Cover,
     * community logo and logo load only when their URLs are non-empty; otherwise the bundled
     * drawables show. Logos are loaded at 40 by 40.
     */
    private View initDetailTicket() {
        View convertView = LayoutInflater.from(TicketRoomAct2.this).inflate(
                R.layout.item_my_ticket, null);
        TextView tv_time = (TextView) convertView
                .findViewById(R.id.item_ticket_tv_time);
        TextView view = (TextView) convertView
                .findViewById(R.id.item_ticket_tv_state);
        TextView tv_start = (TextView) convertView
                .findViewById(R.id.item_ticket_tv_starttime);
        TextView tv_end = (TextView) convertView
                .findViewById(R.id.item_ticket_tv_endtime);
        TextView tv_title = (TextView) convertView
                .findViewById(R.id.item_ticket_tv_title);
        TextView tv_place = (TextView) convertView
                .findViewById(R.id.item_ticket_tv_place);
        RoundImageView img_ad1 = (RoundImageView) convertView
                .findViewById(R.id.item_ticket_img_ad1);
        RoundImageView img_ad2 = (RoundImageView) convertView
                .findViewById(R.id.item_ticket_img_ad2);
        ImageView img_section = (ImageView) convertView
                .findViewById(R.id.item_ticket_img_section);
        ImageView bg_img = (ImageView) convertView
                .findViewById(R.id.item_ticket_cover_bg_img);
        RelativeLayout layout = (RelativeLayout) convertView
                .findViewById(R.id.item_ticket_cover_bg);
        ImageView img_zhezhao = (ImageView) convertView
                .findViewById(R.id.item_ticket_cover_bg_mask);

        img_section.setVisibility(View.GONE);
        img_zhezhao.setVisibility(View.GONE);
        tv_end.setVisibility(View.GONE);
        // The same start time is shown twice: once as a date with weekday, once as a numeric date
        // and time.
        tv_time.setText(getStartTime(ticketInfo.getStart_time(), false));
        tv_start.setText(getStartTime(ticketInfo.getStart_time(), true));
        tv_title.setText(ticketInfo.getActivity().getTitle());
        tv_place.setText(ticketInfo.getLocation());

        if (!StringUtil.isStrEmpty(ticketInfo.getCover())) {
            imageLoader.addTask(ticketInfo.getCover(), bg_img);
        }
        if (StringUtil.isStrEmpty(ticketInfo.getCommunity_logo())) {
            img_ad1.setImageDrawable(getResources().getDrawable(R.drawable.login_btn_image));
        } else {
            ImageManager2.from(TicketRoomAct2.this).displayImage(img_ad1,
                        ticketInfo.getCommunity_logo(), R.drawable.login_btn_image, 40, 40);
        }

        if (StringUtil.isStrEmpty(ticketInfo.getLogo())) {
            img_ad2.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        } else {
            ImageManager2.from(TicketRoomAct2.this).displayImage(img_ad2,
                        ticketInfo.getLogo(), R.drawable.logo, 40, 40);

        }
        return convertView;

    }

    /**
     * Returns null for an empty input. Otherwise it parses epoch milliseconds and reads the fields
     * in the default time zone. isMinutes picks "year-month-day HH:mm"; the other form uses 年/月/日
     * and a weekday with the "周" prefix. Month and day are not zero-padded.
     */
    private String getStartTime(String start_time, boolean isMinutes) {
        String str_time = null;
        if (!StringUtil.isStrEmpty(start_time)) {
            Date date = TimeUtil
                    .getDate(Long.valueOf(Long.parseLong(start_time)));

            Calendar cld = Calendar.getInstance();
            cld.setTime(date);
            int year = cld.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1.
            int month = cld.get(Calendar.MONTH) + 1;
            int day = cld.get(Calendar.DAY_OF_MONTH);
            String weeks = AppUtil.getInstance().getWeekDay("周", year, month,
                    day);
            // Locale.US keeps the hour and minute digits ASCII whatever the device locale is.
            String time = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
            if (isMinutes) {
                str_time = year + "-" + month + "-" + day + " " + time;
            } else {
                str_time = year + "年" + month + "月" + day + "日 " + weeks;
            }
        }
        return str_time;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                finish();
                break;
            // Opens the user's own ticket only when the grid is visible, the list has more than
            // one entry and entry 0 belongs to the current user. A first entry with no user, or a
            // list of one or fewer entries, shows the "nothing yet" toast. A first entry owned by
            // someone else does nothing.
            case R.id.uinfo_bt_save:
                if (ticket_grid.getVisibility() == View.VISIBLE) {
                    if (ticketList.size() > 1) {
                        if (ticketList.get(0).getUser() != null) {
                            if (ticketList.get(0).getUser().getUserId()
                                    .equals(CurrentUserInfo.getUserInfo()
                                            .getUserId())) {
                                Intent intent = new Intent(TicketRoomAct2.this, DetailTicketAct.class);
                                intent.putExtra("ticket", ticketList.get(0));
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(TicketRoomAct2.this, "现在木有，抢票先~", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(TicketRoomAct2.this, "现在木有，抢票先~", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.ticketroom_btn_ticket:
                // A user already holding a ticket fetches its details; anyone else tries to claim.
                if ("true".equals(has_ticket)) {
                    getMyTicketInfo();
                } else {
                    claimTicket();
                }
                break;
        }
    }

    @Override
    public void bizStarted(int bizID) {

    }

    @Override
    public void bizSuccess(int bizID, BizModel result) {

        // UI work for most ids is posted to handler; LOAD_MORE changes the list and views here
        // directly.
        switch (bizID) {
            case CLAIM_TICKET: {// 领取电子票
                BizTicketModel ticketModel = (BizTicketModel) result;
                // An empty message means success, so the toast shows before the handler opens the
                // ticket.
                if (StringUtil.isStrEmpty(ticketModel.getMsg())) {
                    Toast.makeText(this, "抢票成功", Toast.LENGTH_SHORT)
                            .show();
                }
                handler.obtainMessage(CLAIM_TICKET, ticketModel).sendToTarget();
                break;
            }

            case MY_TICKET_INFO: {
                BizTicketModel ticketModel = (BizTicketModel) result;
                // On an error code the tip dialog is shown here and nothing is posted.
                if (StringUtil.isStrEmpty(ticketModel.getErrorCode())) {
                    handler.obtainMessage(MY_TICKET_INFO, ticketModel.getTicket()).sendToTarget();
                } else {
                    ViewerUtil.showTipDialog(this, ticketModel.getMsg(), false);
                }
                break;
            }
            case TICKET: {// 获取抢到电子票的用户列表
                BizTicketListModel ticketListModel = (BizTicketListModel) result;
                // loadmoreFlag is cleared on both outcomes. An error reply posts nothing, so the
                // list and loading views stay as they were.
                if (StringUtil.isStrEmpty(ticketListModel.getErrorCode())) {
                    handler.obtainMessage(TICKET, ticketListModel.getTicketList())
                            .sendToTarget();
                    loadmoreFlag = 0;
                } else {
                    loadmoreFlag = 0;
                }

                break;
            }
            case LOAD_MORE: {// 加载更多抢到电子票的用户
                BizTicketListModel ticketListModel = (BizTicketListModel) result;
                // A non-empty page is appended in place. An empty page is taken as the end: a
                // toast shows and the footer hides. pageId stays advanced, so a later scroll asks
                // for the page after it.
                if (ticketListModel.getTicketList().size() > 0) {
                    ticketList.addAll(ticketListModel.getTicketList());
                    adapter.notifyDataSetChanged();
                    loadmoreFlag = 0;
                } else {
                    Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
                    layout_loadmore.setVisibility(View.GONE);
                    loadmoreFlag = 0;
                }

                break;
            }
            case TICKET_DELETE: {
                BizTicketModel ticketModel = (BizTicketModel) result;
                handler.obtainMessage(TICKET_DELETE, ticketModel).sendToTarget();
                break;
            }
            case TICKET_INFO: {// 获取电子票的信息
                // The local name shadows the field; the field itself is set only when the handler
                // runs.
                BizTicketInfoModel ticketInfo = (BizTicketInfoModel) result;
                handler.obtainMessage(TICKET_INFO,
                        ticketInfo.getTicketInfoModel()).sendToTarget();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel err) {
        onRequestFailed(bizID);
    }

    @Override
    public void connectError(int bizID, ConnError err) {
        onRequestFailed(bizID);
    }

    /**
     * Shared by bizFailed and connectError. A failed LOAD_MORE lowers pageId so the same page is
     * retried: pageId 3 fails, drops to 2, and the next bottom scroll asks for 3 again. Both list
     * requests clear loadmoreFlag. Both loading views hide and a network toast shows.
     */
    private void onRequestFailed(int bizID) {
        if (bizID == LOAD_MORE) {
            pageId--;
        }
        if (bizID == LOAD_MORE || bizID == TICKET) {
            loadmoreFlag = 0;
        }
        layout_loading.setVisibility(View.GONE);
        layout_loadmore.setVisibility(View.GONE);
        Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 comes from the ticket detail, own-profile and other-user screens. On return
            // the page resets and both requests run again, so the TICKET reply replaces the list
            // from page 1.
            case 1:
                pageId = 1;
                getTicketInfo();
                getTicketUsers();
                break;

            default:
                break;
        }

    }

    /*
     * 初始化ImageLoader
     */
    public com.nostra13.universalimageloader.core.ImageLoader initImageLoader(
            Context context,
            com.nostra13.universalimageloader.core.ImageLoader imageLoader,
            String DIR_CACHE_NAME) {
        // The passed-in loader is ignored; the library singleton is used. If it was already set up
        // it is destroyed first and then set up again with this config, so each creation of this
        // activity reconfigures the shared loader.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        // Create global configuration and initialize ImageLoader with this
        // configuration
        imageLoader
                .init(initImageLoaderConfig(context, DIR_CACHE_NAME));
        return imageLoader;
    }

    /*
     * ImageLoader的配置
     */
    private ImageLoaderConfiguration initImageLoaderConfig(Context context,
                                                           String DIR_CACHE_NAME) {
        // Threads run at NORM_PRIORITY - 2, which is 3, in a pool of three. LIFO loads the newest
        // requests first. Disk files get MD5 names in an unlimited cache under
        // cacheDir/DIR_CACHE_NAME.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .memoryCacheSize(getMemoryCacheSize(context))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiscCache(new File(context.getCacheDir(), DIR_CACHE_NAME)))
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        return config;

    }

    private int getMemoryCacheSize(Context context) {
        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            int memClass = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE))
                    .getMemoryClass();
            // An eighth of the memory class in megabytes, with integer division: a class of 64
            // gives 8 MB (8388608 bytes), and 20 gives 2 MB.
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        } else {
            // Devices older than API level 5 get a fixed 2 MB.
            memoryCacheSize = 2 * 1024 * 1024;
        }
        return memoryCacheSize;
    }

    /**
     * Reads the activity's ticketList live, so getCount needs it to be non-null. The handler
     * creates this adapter only after assigning the list.
     */
    class TicketUserAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The holder is created on inflation and reused through the view tag on recycled
            // cells. The 120-alpha black nickname colour is set once here.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(TicketRoomAct2.this).inflate(
                        R.layout.item_ticketroom, null);
                viewHolder.img_head = (RoundImageView) convertView
                        .findViewById(R.id.item_ticket_img_head);
                viewHolder.tv_nickname = (TextView) convertView
                        .findViewById(R.id.item_ticket_tv_nickname);
                viewHolder.tv_nickname.setTextColor(Color.argb(120, 0, 0, 0));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            UserModel user = ticketList.get(position).getUser();
            // A claimed entry shows the nickname with its thumbnail at 60 by 60, or the default
            // head when there is no thumbnail. An entry with no user becomes the claim
            // placeholder.
            if (user != null) {
                viewHolder.tv_nickname.setText(user.getNickName());

                if (!StringUtil.isStrEmpty(user.getIconThum())) {
                    ImageManager2.from(TicketRoomAct2.this).displayImage(viewHolder.img_head,
                            user.getIconThum(), R.drawable.ic_head, 60, 60);
                } else {
                    viewHolder.img_head.setImageResource(R.drawable.ic_head);
                }

            } else {
                viewHolder.img_head.setImageDrawable(getResources().getDrawable(
                        R.drawable.ticket_img_grab));
                viewHolder.tv_nickname.setText("抢票");
            }

            return convertView;
        }

        private class ViewHolder {
            public RoundImageView img_head;
            public TextView tv_nickname;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        System.out.println("has_ticket:  "+has_ticket);
        System.out.println("点击postion=  "+position);
        // For a ticket holder, position 0 is taken as their own entry and opens their profile
        // editor. Other entries with a user open that user's page. Both screens are started for
        // result, so returning reloads the room.
        if ("true".equals(has_ticket)) {// 抢到票了
            if (position == 0) {// 我的信息界面
                Intent intent = new Intent(TicketRoomAct2.this,
                        RegUInfoActivity.class);
                intent.putExtra("className", "TicketRoom");
                startActivityForResult(intent, 1);
            } else if (position > 0 && ticketList.get(position).getUser() != null) {
                Intent intent = new Intent(TicketRoomAct2.this,
                        OtherMsgAct.class);
                intent.putExtra("userId", ticketList.get(position).getUser()
                        .getUserId());
                startActivityForResult(intent, 1);
            }
        } else if (ticketList.get(position).getUser() != null) {// 没有抢到票
            Intent intent = new Intent(TicketRoomAct2.this, OtherMsgAct.class);
            intent.putExtra("userId", ticketList.get(position).getUser()
                    .getUserId());
            startActivity(intent);
        }

    }

    @Override
    public void btnOkClicked(Dialog dialog, Integer tag) {
        // The dialog and its tag are ignored; confirming always sends the delete for this room's
        // ticket.
        deleteTicket();

    }

    @Override
    public void btnCancelClicked(Dialog dialog, Integer tag) {

    }


}
