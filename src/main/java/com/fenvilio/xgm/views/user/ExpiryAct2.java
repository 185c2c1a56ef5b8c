/*
 * Shows the signed-in user's goods-award list in a paged ListView, fetching each page through
 * BizExpiries with this activity as the result receiver. onCreate asks for page 1, or opens
 * LoginActivity when there is no token and retries from onRestart once one exists. The first
 * page's result goes through a Handler message that installs a new list and adapter. Later pages
 * are requested when scrolling stops on the last row, appended to the same list, and the adapter
 * is notified. The scroll listener and the callbacks share page and loadmoreFlag so one load-more
 * runs at a time. Tapping a row opens DetailExpiryAct2.
 */
package com.fenvilio.xgm.views.user;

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

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizGoodsAwardsListModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.GoodsAwardsModel;
import com.fenvilio.xgm.net.biz.BizExpiries;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExpiryAct2 extends Activity implements BizResultReceiver, AdapterView.OnItemClickListener {

    /**
     * One-based page number sent with every request; raised just before a load-more and lowered
     * again if that request fails.
     */
    private int page = 1;
    /**
     * Page size, kept as a string because getExpiries takes its paging arguments as strings.
     */
    private String per_page = "10";
    private ListView listview;
    private LinearLayout layout_loading ;
    private Handler handler;

    /**
     * Request ids that tell the callbacks which request answered; GET_EXPIRIES is also used as the
     * Handler message code.
     */
    private static final int GET_EXPIRIES = 1;
    private static final int LOADMORE = 2;
    /**
     * Backing list for the adapter and for item clicks: replaced whole by the first page, appended
     * to by each later page.
     */
    private ArrayList<GoodsAwardsModel> goodsAwardList = new ArrayList<>();
    /**
     * Rebuilt on each first-page result, which also drops its cached row views.
     */
    private ExpiryAdapter2 adapter;
    private ImageLoader mImageLoader;
    private RelativeLayout layout_loadmore;
    //1:加载更多
    private int loadmoreFlag;

    /**
     * Order matters: views and the handler must exist before getExpiries, since its response posts
     * to the handler and touches the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expiry);
        mImageLoader = ImageLoader.getInstance(this);
        initView();
        initHandler();
        getExpiries();
    }

    private void initView() {
        layout_loading = (LinearLayout) findViewById(R.id.expiry_layout_loading);
        layout_loadmore = (RelativeLayout) findViewById(R.id.expiry_layout_loadmore);
        listview = (ListView) findViewById(R.id.expiry_listview);
        listview.setDividerHeight(0);
        listview.setOnItemClickListener(this);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:// 停止滚动
                        // True only when the last row is on screen at rest, e.g. with 10 rows
                        // getLastVisiblePosition() is 9, which equals getCount() - 1.
                        if (listview.getLastVisiblePosition() == listview.getCount() - 1) {
                            // The flag blocks a second request while one is pending; every
                            // LOADMORE success and failure path sets it back to 0.
                            if(loadmoreFlag == 0){
                                layout_loadmore.setVisibility(View.VISIBLE);
                                page++;
                                // The result comes back to this activity under the LOADMORE id,
                                // with the page already advanced.
                                new BizExpiries(ExpiryAct2.this, LOADMORE, null).getExpiries(CurrentUserInfo.getUserInfo().getToken(), page + "", per_page);
                                loadmoreFlag = 1;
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

    /**
     * Requests the current page when a token is present; otherwise marks waitingLogin and opens
     * the login screen so onRestart can try again.
     */
    private void getExpiries() {

        if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())){
            new BizExpiries(this, GET_EXPIRIES, null).getExpiries(CurrentUserInfo.getUserInfo().getToken(), page + "", per_page);
        }else {
            waitingLogin = true;
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Set only when the login screen was opened for lack of a token.
     */
    private boolean waitingLogin;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back to this activity, e.g. from LoginActivity. Clearing the
        // flag first means later restarts don't fetch again.
        if (waitingLogin && !StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
            waitingLogin = false;
            getExpiries();
        }
    }

    /**
     * Shared by bizFailed and connectError. For a load-more it undoes the page step, e.g. page 3
     * goes back to 2 so the next scroll asks for 3 again, then hides the footer and frees the
     * flag. For the first load it only hides the spinner.
     */
    private void onRequestFailed(int bizID) {
        if (bizID == LOADMORE) {
            page--;
            layout_loadmore.setVisibility(View.GONE);
            loadmoreFlag = 0;
        } else {
            layout_loading.setVisibility(View.GONE);
        }
    }

    private void initHandler() {
        // Created in onCreate on the main thread, so handleMessage runs on the UI thread. Only
        // GET_EXPIRIES is handled here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_EXPIRIES:
                        layout_loading.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        // msg.obj is the list from bizSuccess; the adapter reads this field, so it
                        // must be set before the adapter is built.
                        goodsAwardList = (ArrayList<GoodsAwardsModel>) msg.obj;
                        adapter = new ExpiryAdapter2();
                        listview.setAdapter(adapter);
                        break;
                }
            }
        };
    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel error) {
        System.out.println("bizFailed");
        onRequestFailed(bizID);

    }

    @Override
    public void bizStarted(int bizID) {
        System.out.println("bizStart");
    }

    /**
     * First-page results go through the handler; load-more results update the list and views here
     * directly.
     */
    @Override
    public void bizSuccess(int bizID, BizModel model) {
        switch (bizID) {
            case GET_EXPIRIES:
                BizGoodsAwardsListModel bizModel = (BizGoodsAwardsListModel) model;
                // An empty first page shows a toast and hides the spinner; the list view stays
                // hidden.
                if (bizModel.getGoodsAwardList().size() > 0) {
                    handler.obtainMessage(GET_EXPIRIES, bizModel.getGoodsAwardList()).sendToTarget();
                    loadmoreFlag = 0;
                }else {
                    Toast.makeText(this,"还没领到兑奖券哦",Toast.LENGTH_SHORT).show();
                    layout_loading.setVisibility(View.GONE);
                    loadmoreFlag = 0;
                }
                break;
            case LOADMORE:
                BizGoodsAwardsListModel bm = (BizGoodsAwardsListModel) model;
                if (bm.getGoodsAwardList().size() > 0) {
                    // New rows are appended after the existing ones, so positions already cached
                    // by the adapter keep their views.
                    goodsAwardList.addAll(bm.getGoodsAwardList());
                    adapter.notifyDataSetChanged();
                    layout_loadmore.setVisibility(View.GONE);
                    loadmoreFlag = 0;
                }else {
                    Toast.makeText(this,"已加载全部",Toast.LENGTH_SHORT).show();
                    layout_loadmore.setVisibility(View.GONE);
                    loadmoreFlag = 0;
                }
                break;
        }
    }

    @Override
    public void connectError(int bizID, ConnError error) {
        System.out.println("connectError");
        onRequestFailed(bizID);
    }

    /**
     * position maps straight to goodsAwardList; the award id, the model and the position go to
     * DetailExpiryAct2 as extras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DetailExpiryAct2.class);
            intent.putExtra("id", goodsAwardList.get(position).getAwards_id());
            intent.putExtra("goodsAward", goodsAwardList.get(position));
        intent.putExtra("index", position);
        startActivity(intent);

    }


    /**
     * Builds each row once per position and keeps it in vArray, returning that view on later
     * calls; convertView is not reused. regain, statu and time are shared by all rows and reset
     * before each row's coupon loop.
     */
    class ExpiryAdapter2 extends BaseAdapter{

        LayoutInflater inflater = getLayoutInflater();
        SparseArray<View> vArray = new SparseArray<>();
        String regain = "true";
        String statu = "";
        String time = "已过期";
        String end_time;

        @Override
        public int getCount() {
            return goodsAwardList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsAwardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the cached view for this position if there is one; otherwise inflates and fills
         * a new row and caches it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (vArray.size() != 0) {
                view = vArray.get(position);
            }
            if (view == null) {
                view = inflater.inflate(R.layout.new_item_expiry_act, null);
                TextView tv_time = (TextView) view.findViewById(R.id.item_expiry_tv_time);
                ImageView img_community = (ImageView) view.findViewById(R.id.item_expiry_img_community);
                ImageView img_section = (ImageView) view.findViewById(R.id.item_expiry_img_section);
                LinearLayout layout_pic = (LinearLayout) view.findViewById(R.id.item_expiry_layout_pic);
                RelativeLayout layout_bg = (RelativeLayout) view.findViewById(R.id.item_expiry_layout_bg);

                if (goodsAwardList.size() > 0) {

                    GoodsAwardsModel g = goodsAwardList.get(position) ;
                    if(!StringUtil.isStrEmpty(g.getExchange_end_time())){
                        // The end time is a numeric string; Long.parseLong throws if it is not a
                        // number.
                        Date date_end =  TimeUtil.getDate(Long.parseLong(g.getExchange_end_time()));
                        Calendar cld = Calendar.getInstance();
                        cld.setTime(date_end);
                        int year = cld.get(Calendar.YEAR);
                        // Calendar.MONTH counts from zero, so one is added. For example, March 5
                        // at 14:30 shows as "3-5", then the weekday text, then "14:30".
                        int month = cld.get(Calendar.MONTH)+1 ;
                        int day = cld.get(Calendar.DAY_OF_MONTH);
                        String weeks =  AppUtil.getInstance().getWeekDay("周", year, month, day) ;
                        String hour = TimeUtil.formatDateToStr(date_end,"HH:mm",Locale.US);
                        tv_time.setText(month + "-" +day + " " + weeks +"  "+hour);
                    }else {
                        tv_time.setText("暂无");
                    }
                    // The background cycles by position: 0 pink, 1 orange, 2 green, 3 pink again,
                    // and so on.
                    if(position%3==0){
                        layout_bg.setBackgroundResource(R.drawable.item_expiry_bg_pink);
                    }
                    else if(position%3==1){
                        layout_bg.setBackgroundResource(R.drawable.item_expiry_bg_orange);
                    }else if(position%3==2){
                            layout_bg.setBackgroundResource(R.drawable.item_expiry_bg_green);
                    }
                    if (goodsAwardList.get(position).getCouponsList().size() > 0) {
                        // 每一项单独计算状态
                        regain = "true";
                        statu = "";
                        time = "已过期";
                        // For i == 0 the title starts with two spaces, the first goods title and a
                        // newline; each later coupon adds "+", its title and a newline.
                        String title = "";
                        for (int i = 0; i < goodsAwardList.get(position).getCouponsList().size(); i++) {

                            if (i == 0 || i == goodsAwardList.get(position).getCouponsList().size()) {
                                if(i == goodsAwardList.get(position).getCouponsList().size()){
                                    title = title + "+" + goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getTitle() ;

                                }else {
                                    title = "  " + goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getTitle() + "\n" ;
                                }
                            } else {
                                title = title + "+" + goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getTitle() + "\n" ;
                            }
                            if(!StringUtil.isStrEmpty(goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getCommunity_logo())){
                                // Every coupon with a logo queues a load into the same
                                // img_community view.
                                mImageLoader.addTask(goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getCommunity_logo(),img_community);
                            }
                            // One picture view per coupon is added to layout_pic, so a row with
                            // three coupons shows three images.
                            View vv = LayoutInflater.from(ExpiryAct2.this).inflate(R.layout.item_expiry_bg_border, null);
                            ImageView img = (ImageView) vv.findViewById(R.id.item_expiry_img_bg);
                            if(!StringUtil.isStrEmpty(goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getImage())){
                                mImageLoader.addTask(goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getGoodsInfo().getImage(),img);
                            }
                            layout_pic.addView(vv);

                            // regain ends as "false" if any coupon's is_divert is "false".
                            if ("false".equals(goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getIs_divert())) {
                                regain = "false";
                            }
                            // USED is taken unless EXPIRED was already seen, EXPIRED always
                            // overwrites, and NEW always overwrites. So the result depends on
                            // order: [EXPIRED, USED] gives EXPIRED, [USED, NEW] gives NEW, and
                            // [NEW, EXPIRED] gives EXPIRED.
                            if ("USED".equals(goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getStatus())) {
                                if(!"EXPIRED".equals(statu)){
                                    statu = goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getStatus();
                                }
                            } else if ("EXPIRED".equals(goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getStatus())) {
                                statu = goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getStatus();
                            }else if("NEW".equals(goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getStatus())){
                                statu = goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getStatus();
                            }
                            end_time = goodsAwardList.get(position).getCouponsList().get(i).getCouponsInfo().getExchange_end_time() ;
                            long timestamp = System.currentTimeMillis();
                            // time becomes 未过期 if any coupon's end time is later than now.
                            // end_time must be numeric, or parseLong throws.
                            if(timestamp<Long.parseLong(end_time)){
                                time = "未过期";
                            }
                        }
                        // The first matching branch wins. With none matched, e.g. NEW with every
                        // coupon past its end time and regain "false", the badge keeps its layout
                        // state and the colour set earlier.
                        if ("false".equals(regain) && "NEW".equals(statu) && "未过期".equals(time)) {
                            img_section.setVisibility(View.GONE);
                            } else if ("USED".equals(statu)) {
                            img_section.setVisibility(View.VISIBLE);
                            img_section.setBackgroundResource(R.drawable.expiry_icon_used);
                            layout_bg.setBackgroundResource(R.drawable.item_expiry_bg_gray);
                            } else if ("EXPIRED".equals(statu) || "true".equals(regain)) {
                            img_section.setVisibility(View.VISIBLE);
                            img_section.setBackgroundResource(R.drawable.expiry_icon_outdate);
                            layout_bg.setBackgroundResource(R.drawable.item_expiry_bg_gray);
                        }

                    }
                    // Cached only when the list has items; later calls for this position return
                    // the same view.
                    vArray.put(position, view);
                }
            }
            return view;
        }
    }
}
