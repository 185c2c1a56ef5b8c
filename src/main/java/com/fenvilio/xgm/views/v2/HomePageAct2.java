/*
 * Shows a list of activities for a university, with an auto-scrolling pager of featured items
 * above it, loaded from a server page by page. Each request goes out through BizActivity tagged
 * with FIRST_SHOW, PULL_DOWN_DATA or PULL_UP_DATA. The result callbacks post either the data or
 * ERROR_DATA to the static dataHandler, whose handleMessage rebuilds actList and the pager list
 * and tells PullDownView the load has ended. MyAdapter reads actList directly and caches built
 * rows by position in vArray, which is cleared whenever the list is replaced. page_id tracks
 * paging for load-more. Tapping a row or a pager image opens DetailActivity with that activity's
 * id.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.db.DBHelper;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizActListModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizActivity;
import com.fenvilio.xgm.utils.ActComparator;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.customview.AutoScrollViewPager;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.fenvilio.xgm.views.widget.PullDownView;
import com.fenvilio.xgm.views.widget.ScrollOverListView;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own receiver for BizActivity results, for list item clicks and for dialog buttons,
 * so request, tap and dialog callbacks all land in this class and share its fields.
 */
public class HomePageAct2 extends Activity implements BizResultReceiver, AdapterView.OnItemClickListener,
        DialogButtonListener {
    /**
     * These codes are both the bizID passed to BizActivity and the what value of messages sent to
     * dataHandler, so a reply's bizID maps straight onto the matching handler case.
     */
    private static final int INIT_DATA = 1;// 初始化首页信息
    private static final int PULL_DOWN_DATA = 2;// 下拉刷新首页信息
    private static final int PULL_UP_DATA = 3;// 上拉刷新首页信息
    private static final int ERROR_DATA = 4;//加载时出错
    private static final int FIRST_SHOW = 5;//首次加载首页内容
    /**
     * Public, unlike the other codes. dataHandler handles it by reopening the readable database
     * and dropping cached rows, without sending a new request.
     */
    public static final int REFRESH_LIST = 6;
    private ScrollOverListView listView;
    private MyAdapter adapter;
    private LayoutInflater inflater;
    private PullDownView pullDownView;// 下拉上拉执行器
    /**
     * Backing list for MyAdapter. After a first load or a refresh it holds the top items first,
     * then the regular items in server order.
     */
    private List<ActivityModel> actList = new ArrayList<ActivityModel>();// 列表显示的所有活动
    private String since_id;// 加载更新
    private String max_id;
    /**
     * Page number for load-more requests. It starts at 1, goes up in getNewAct, goes back down in
     * undoPageAdvance when a load-more fails, and is reset to 1 after a successful first load or
     * refresh.
     */
    private int page_id = 1;
    /**
     * Stays "1" until initConn replaces it with the global school id or the user's own university
     * id.
     */
    private String university = "1";// 所在学校Id
    private ImageLoader mImageLoader;
    /**
     * 1 when initConn found the network up, 0 otherwise. getNewAct shows a warning on 0 but still
     * sends the request.
     */
    private int connState;
    /**
     * Height in pixels. getView reads it to shrink rows when it lies strictly between 1700 and
     * 1920.
     */
    private int screenHeight;// 屏幕高度
    private RelativeLayout layout_iweixiao;
    /**
     * Page size sent with refresh and load-more requests. The first load passes its own literal
     * "10" instead.
     */
    private static final String PageSize = "10";// 单页信息数量
    private ActComparator actComparator = new ActComparator();
    private List<ActivityModel> acttempList = new ArrayList<ActivityModel>();// 中间容器、过渡集合
    /**
     * Assigned only in bizStarted on a mobile network, which is the only place the hint dialog is
     * shown, so btnOkClicked finds it set.
     */
    private SharedPreferences sp;

    private Cursor cursor = null;
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Static, so it can be reached from outside the activity. initHandle replaces it on every
     * onCreate and onResume, so messages go to the most recently built handler.
     */
    public static Handler dataHandler;

    private AutoScrollViewPager picViewPager;
    /**
     * The same list object that topAdapter holds, so clearing and refilling it here changes what
     * the pager shows after notifyDataSetChanged.
     */
    private ArrayList<ActivityModel> adminTopAct = new ArrayList<ActivityModel>();
    ImagePageAdapter topAdapter;
    private TextView tv_hint;
    private CirclePageIndicator mIndicator;

    /**
     * Page for HomePage display.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);

        LDebug.o(this, "onCreate");
        screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        mImageLoader = ImageLoader.getInstance(this);
        sqLiteDatabase = DBHelper.getHelper(this).getReadableDatabase();

        // Order matters: initView creates the adapter, list and pull view that the handler and
        // initConn use, and the handler must exist before initConn sends a request whose reply is
        // posted to it.
        initView();
        initHandle();
        initConn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to both analytics agents; paired with the calls in onPause.
        StatService.onResume(this);
        MobclickAgent.onResume(this);
        LDebug.o(this, "onResume");

        // Clearing the global school source makes the initConn call below fall back to the current
        // user's university id.
        AppGlobalInfo.schoolSrc = "";

        // Rebuilds the layout, the views, the handler and the list, then requests the first page
        // again, so every return to this screen starts from fresh data.
        setContentView(R.layout.home_page);
        initView();
        initHandle();
        initConn();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the same two analytics agents that onResume notified.
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * <check the net status>
     */
    private void initConn() {
        // When online, empties actList and the laid-out rows before choosing a school and
        // requesting the first page. When offline, the current list is left untouched and only a
        // toast is shown.
        if (AppUtil.getInstance().getNetStatus()) {
            LDebug.o(this, "connState = 1");
            connState = 1;
            actList.clear();
            adapter.notifyDataSetChanged();
            // Drops the child views the ListView has already laid out, so rows built for the old
            // data do not stay on screen until new data arrives.
            listView.removeAllViewsInLayout();

            // An empty global school source means the user's own school is used. Otherwise that
            // school is used and the cached global home list is cleared.
            if (StringUtil.isStrEmpty(AppGlobalInfo.schoolSrc)) {
                university = CurrentUserInfo.getUserInfo().getUniversityId();
            } else {
                university = AppGlobalInfo.schoolSrc;
                AppGlobalInfo.instance().getActHomeList().clear();
            }

            LDebug.o(this, "actList-get-cache= " + actList.size());

            getNewAct(FIRST_SHOW);

        } else {
            connState = 0;
            LDebug.o(this, "connState = 0");
            Toast.makeText(this, "网速不给力，请检查你的网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * <init the handler>
     */
    private void initHandle() {
        // Built on the main thread, so handleMessage runs there and can touch views. The result
        // callbacks only post messages and leave all list and view changes to this handler.
        dataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case INIT_DATA:// 初始化数据更新
                        // Expects a List of ActivityModel. A non-empty list replaces actList in
                        // reverse order; for example, ids 5, 4, 3 are shown as 3, 4, 5.
                        List<ActivityModel> temp3 = (List<ActivityModel>) msg.obj;
                        if (temp3.size() > 0) {
                            actList.clear();//清空数据源
                            actList.addAll(temp3);//重新添加至数据源
                            Collections.reverse(actList);// 反序排列
                            LDebug.o(HomePageAct2.this, "init-num=" + actList.size() + "last_aid=" +
                                    actList.get(actList.size() - 1).getActId());

                            for (ActivityModel activityModel : temp3) {
                                LDebug.o(HomePageAct2.this, "act-index="+activityModel.getActId());
                            }

                            adapter.notifyDataSetChanged();//重新绑定数据
                            pullDownView.notifyErrorDataLoad();
                        } else {
                            adapter.notifyDataSetChanged();
                            pullDownView.notifyDidRefresh(false);
                            Toast.makeText(HomePageAct2.this, "请打开您的网络连接!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case ERROR_DATA:
                        // The list stays as it was; the header and footer go back to rest so the
                        // user can pull or load more again.
                        pullDownView.notifyErrorDataLoad();
                        break;
                    case PULL_DOWN_DATA:// 下拉刷新
                        // Expects the whole BizActListModel. Its featured items refill the pager
                        // list, and its top items are placed before the regular ones.
                        BizActListModel model2 = (BizActListModel) msg.obj;
                        adminTopAct.clear();
                        adminTopAct.addAll(model2.getAdminTopAct());
                        // With no featured items, the pager and its indicator dots are hidden.
                        if(adminTopAct.size() <= 0) {
                            picViewPager.setVisibility(View.GONE);
                            mIndicator.setVisibility(View.GONE);
                        }
                        topAdapter.notifyDataSetChanged();
                        List<ActivityModel> top2 = model2.getTopAct();
                        List<ActivityModel> temp = model2.getActArrayList();
                        // Only a non-empty regular list replaces the contents, so a refresh that
                        // returns nothing keeps the old rows. For example, 2 top and 10 regular
                        // items give 12 rows, with the top two first.
                        if (temp.size() > 0) {
                            actList.clear();
                            actList.addAll(top2);
                            actList.addAll(temp);
                            LDebug.o(HomePageAct2.this, "下拉-num=" + actList.size() + "first_aid=" + actList.get(0).getActId());

                            for (ActivityModel activityModel : temp) {
                                LDebug.o(HomePageAct2.this, "temp-index=" + activityModel.getActId());
                            }

                            for (ActivityModel activityModel : actList) {
                                LDebug.o(HomePageAct2.this, "actList-index=" + activityModel.getActId());
                            }
                            // Cached rows are keyed by position, so they must be dropped when the
                            // list is replaced; otherwise old rows would be shown for the new
                            // items.
                            adapter.vArray.clear();
                            adapter.notifyDataSetChanged();
                            pullDownView.notifyDidRefresh(false);
                        } else {
                            adapter.notifyDataSetChanged();
                            pullDownView.notifyDidRefresh(true);
                            Toast.makeText(HomePageAct2.this, "刷爆了，还刷？", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case PULL_UP_DATA:// 上拉刷新
                        // Expects only the list of new items, which is appended to the end. Cached
                        // rows are kept because the earlier positions still hold the same items.
                        List<ActivityModel> temp2 = (List<ActivityModel>) msg.obj;
                        if (temp2.size() > 0) {
                            actList.addAll(temp2);
                            LDebug.o(HomePageAct2.this, "上拉-num=" + actList.size() + "last_aid=" +
                                    actList.get(actList.size() - 1).getActId());

                            for (ActivityModel activityModel : temp2) {
                                LDebug.o(HomePageAct2.this, "temp2-index="+activityModel.getActId());
                            }

                            for (ActivityModel activityModel : actList) {
                                LDebug.o(HomePageAct2.this, "actList-index=" + activityModel.getActId());
                            }

                            adapter.notifyDataSetChanged();
                            pullDownView.notifyDidLoadMore(false);
                        } else {
                            adapter.notifyDataSetChanged();
                            pullDownView.notifyDidLoadMore(false);
                            Toast.makeText(HomePageAct2.this, "Sorry,暂时就肿么多了", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case FIRST_SHOW:
                        // Merges the reply the same way a refresh does, but an empty regular list
                        // replaces the list with the hint text instead of keeping the old rows.
                        BizActListModel model = (BizActListModel) msg.obj;
                        adminTopAct.clear();
                        adminTopAct.addAll(model.getAdminTopAct());
                        if(adminTopAct.size() <= 0) {
                            picViewPager.setVisibility(View.GONE);
                            mIndicator.setVisibility(View.GONE);
                        }
                        topAdapter.notifyDataSetChanged();

                        List<ActivityModel> temp4 = model.getActArrayList();
                        List<ActivityModel> top = model.getTopAct();
                        if (temp4.size() > 0) {
                            tv_hint.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            actList.clear();
                            actList.addAll(top);
                            actList.addAll(temp4);
                            LDebug.o(HomePageAct2.this, "first-num=" + actList.size() + "first_aid=" + actList.get(0).getActId());
                            for (ActivityModel activityModel : temp4) {
                                LDebug.o(HomePageAct2.this, "temp4-index=" + activityModel.getActId());
                            }

                            for (ActivityModel activityModel : actList) {
                                LDebug.o(HomePageAct2.this, "actList-index=" + activityModel.getActId());
                            }

                            LDebug.o(HomePageAct2.this, "actList-set-cache="+ AppGlobalInfo.instance().getActHomeList().size());
                            adapter.vArray.clear();
                            adapter.notifyDataSetChanged();
                            pullDownView.notifyDidDataLoad(false);
                        }else {
                            tv_hint.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            pullDownView.notifyDidDataLoad(false);
                        }
                        break;
                    case REFRESH_LIST:
                        sqLiteDatabase = DBHelper.getHelper(HomePageAct2.this).getReadableDatabase();
                        // Dropping every cached row makes getView rebuild each row from the
                        // current data on the next layout.
                        adapter.vArray.clear();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void initView() {
        layout_iweixiao = (RelativeLayout) findViewById(R.id.topbar);
        tv_hint = (TextView) findViewById(R.id.homepage_tv_hint);
        inflater = this.getLayoutInflater();
        pullDownView = (PullDownView) findViewById(R.id.pulldownview);
        pullDownView.enableAutoFetchMore(true, 0);
        listView = pullDownView.getListView();
        listView.setDivider(getResources().getDrawable(R.drawable.anull_icon));// 设置ListView无背影
        listView.setCacheColorHint(0);
        listView.setSelector(getResources().getDrawable(R.drawable.anull_icon));
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);

        // The pull-down and load-more gestures map straight onto getNewAct with the matching
        // request code.
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                getNewAct(PULL_DOWN_DATA);

            }

            @Override
            public void onLoadMore() {
                getNewAct(PULL_UP_DATA);

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 滚动停止在顶部时才显示顶栏
                        if (listView.getFirstVisiblePosition() == 0) {
                            layout_iweixiao.setVisibility(View.VISIBLE);
                        } else {
                            layout_iweixiao.setVisibility(View.GONE);
                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

        });

        picViewPager = (AutoScrollViewPager)this.findViewById(R.id.auto_viewpager);
        // Passes adminTopAct itself, so the handler's changes to that list reach the pager.
        topAdapter = new ImagePageAdapter(this,adminTopAct);
        picViewPager.setAdapter(topAdapter);
        picViewPager.startAutoScroll(5000);

        mIndicator = (CirclePageIndicator)this.findViewById(R.id.indicator);
        mIndicator.setViewPager(picViewPager);

        // With an empty user token, the featured pager and its indicator are hidden from the
        // start.
        if(StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
            picViewPager.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
        }
    }

    private void getNewAct(int what) {
        // Only warns when offline; the switch below still sends the request.
        if (connState == 0) {
            Toast.makeText(this, "网络连接失败!", Toast.LENGTH_LONG).show();
        }
        switch (what) {
            case PULL_DOWN_DATA:
                if (actList.size() > 0) {
                    since_id = "";
                } else {
                    since_id = "";
                }
                // Refresh sends an empty since_id and PageSize items. page_id is reset to 1 only
                // when the reply succeeds, in bizSuccess.
                new BizActivity(HomePageAct2.this, PULL_DOWN_DATA, null).getActs(university,
                        CurrentUserInfo.getUserInfo().getToken(),
                        since_id, PageSize);
                break;
            case PULL_UP_DATA:
                // For load-more, a non-empty list moves page_id forward before the request, e.g.
                // from 1 to 2 after the first page. An empty list leaves page_id as it is, so the
                // same page is requested again.
                if (actList.size() > 0) {
                    max_id = actList.get(actList.size() - 1).getActId();
                    page_id++;
                    System.out.println("page_id= " + page_id);
                } else {
                    max_id = "0";
                }
                new BizActivity(HomePageAct2.this, PULL_UP_DATA, null).getActsPullUp(university,
                        CurrentUserInfo.getUserInfo().getToken(), page_id,
                        PageSize);
                break;

            case FIRST_SHOW:
                if (actList.size() > 0) {
                    since_id = "";
                } else {
                    since_id = "";
                }
                // Passes the literals "1" and "10" in the positions where the refresh call passes
                // since_id and PageSize.
                new BizActivity(HomePageAct2.this, FIRST_SHOW, null).getActs(university,CurrentUserInfo.getUserInfo().getToken(),
                        "1" , "10");
                break;
            default:
                break;
        }

    }

    /**
     * <get max Actid in ArrayList>
     *
     * @return [ActivityModel]
     */
    private ActivityModel getMaxActId() {
        // Scans actList once and keeps the item with the largest id, compared as integers. Returns
        // null for an empty list. An id that is not a number makes parseInt throw
        // NumberFormatException.
        ActivityModel tempInfo = null;
        for (ActivityModel each : actList) {
            if (tempInfo == null) {
                tempInfo = each;
            } else if (Integer.parseInt(tempInfo.getActId()) < Integer.parseInt(each.getActId())) {
                tempInfo = each;
            }
        }
        return tempInfo;
    }

    /**
     * Builds each row once per position and keeps it in vArray instead of reusing convertView, so
     * a position keeps its own view until the cache is cleared.
     */
    private class MyAdapter extends BaseAdapter {
        private SparseArray<View> vArray = new SparseArray<View>();//用户优化，提高效率。

        @Override
        public int getCount() {
            return actList == null ? 0 : actList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when the list is empty. Otherwise position must be in range, or
            // get throws IndexOutOfBoundsException.
            return actList.size() == 0 ? null : actList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;

            if(vArray.size() != 0) {
                view = vArray.get(position);
            } else {
                view = null;
            }

            // A cache miss builds and fills a new row. A hit returns the stored view unchanged, so
            // changes to an item's data show only after vArray is cleared.
            if(view == null) {
                view = inflater.inflate(R.layout.item_home_page2, null);
                TextView actTitle = (TextView) view.findViewById(R.id.item_hpage_tv_title);// 活动标题
                TextView corporation = (TextView) view
                        .findViewById(R.id.item_hpage_tv_corporation);// 活动所属组织
                TextView startTime = (TextView) view.findViewById(R.id.item_hpage_tv_time);// 活动开始时间
                TextView location = (TextView) view.findViewById(R.id.item_hpage_tv_place);// 活动地点
                TextView tvDt = (TextView) view.findViewById(R.id.item_hpage_tv_dt);// 活动Dt数
                ImageView actImg = (ImageView) view.findViewById(R.id.item_hpage_img_act);// 活动图片
                LinearLayout dtlLayout = (LinearLayout) view.findViewById(R.id.item_hpage_layout_dt);
                LinearLayout layout_place = (LinearLayout) view.findViewById(R.id.item_hpage_layout_place);
                ImageView img_recruit = (ImageView) view.findViewById(R.id.item_hpage_img_recruit);
                ImageView img_recruit2 = (ImageView) view.findViewById(R.id.item_hpage_img_recruit2);
                RelativeLayout layout_all = (RelativeLayout) view.findViewById(R.id.item_hpage_layout);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_hpage_layout_plug);
                TextView tvTicket = (TextView)view.findViewById(R.id.item_hpage_tv_ticket);
                TextView tvReport = (TextView)view.findViewById(R.id.item_hpage_tv_report);
                TextView tvVote = (TextView)view.findViewById(R.id.item_hpage_tv_vote);
                TextView tvJoin = (TextView)view.findViewById(R.id.item_hpage_tv_join);
                TextView tvSign = (TextView)view.findViewById(R.id.item_hpage_tv_sign);
                TextView tvLottery = (TextView)view.findViewById(R.id.item_hpage_tv_lottery);

                // Sizes are converted from dp to px by multiplying by density and adding 0.5
                // before the int cast, which rounds to the nearest pixel. For example, density 3.0
                // gives a row height of 444 px and an image side of 360 px.
                if (screenHeight > 1700 && screenHeight < 1920) {//1920*1080设备 图片过大以调整

                    float scale = HomePageAct2.this.getResources().getDisplayMetrics().density;
                    int dip2px = (int) (148 * scale + 0.5f);
                    System.out.println("dip2px= " + dip2px);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_all.getLayoutParams();
                    lp.height = dip2px;
                    layout_all.setLayoutParams(lp);

                    int PicWidth = (int)(120 * scale + 0.5f);
                    int PicHeight = (int)(120 * scale + 0.5f);
                    RelativeLayout.LayoutParams picLp = (RelativeLayout.LayoutParams) actImg.getLayoutParams();
                    picLp.height = PicHeight;
                    picLp.width = PicWidth;
                    actImg.setLayoutParams(picLp);

                }

                // A row is filled and cached only when there is data. A row built while the list
                // is empty is returned blank and not stored.
                if (actList.size() > 0) {
                    ActivityModel act = (ActivityModel) getItem(position);

                    actTitle.setText(act.getTitle());

                    // 含抽奖插件的活动在标题前显示奖品图标
                    for (int i = 0; i < act.getActPluginModels().size(); i++) {
                        if (act.getActPluginModels().get(i).getLotteryModel() != null) {
                            actTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.detail_icon_award), null, null, null);
                        }
                    }

                    corporation.setText(act.getCorporation());
                    location.setText(act.getLocation());

                    // Starts a new task for each call, because an AsyncTask can be executed only
                    // once.
                    new MyOpenTask(actTitle,layout_place).start();
                    System.out.println("homePageAct actId=  " + act.getActId());
                    dtlLayout.setVisibility(View.GONE);

                    // Start and end times are parsed with Long.parseLong, so a value that is not
                    // numeric throws. Calendar.MONTH counts from 0, hence the +1. The text reads
                    // month/day, the weekday in brackets, then HH:mm, e.g. 3/8, weekday, 19:30.
                    if (!StringUtil.isStrEmpty(act.getStartTime())) {
                        Date date = TimeUtil.getDate(Long.parseLong(act.getStartTime()));
                        Calendar cld = Calendar.getInstance();
                        cld.setTime(date);
                        int year = cld.get(Calendar.YEAR);
                        int month = cld.get(Calendar.MONTH) + 1;
                        int day = cld.get(Calendar.DAY_OF_MONTH);
                        String weeks = AppUtil.getInstance().getWeekDay("周", year, month, day);
                        String time = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
                        startTime.setText(month + "/" + day + "(" + weeks + ")" + time);// 活动开始时间
                    }

                    // Appends the end time after " - " to the start text set above, in the same
                    // format.
                    if (!StringUtil.isStrEmpty(act.getEndTime())) {
                        Date date = TimeUtil.getDate(Long.parseLong(act.getEndTime()));
                        Calendar cld = Calendar.getInstance();
                        cld.setTime(date);
                        int year = cld.get(Calendar.YEAR);
                        int month = cld.get(Calendar.MONTH) + 1;
                        int day = cld.get(Calendar.DAY_OF_MONTH);
                        String weeks = AppUtil.getInstance().getWeekDay("周", year, month, day);
                        String time = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
                        String temp = startTime.getText().toString();
                        startTime.setText(temp + " - " + month + "/" + day + "(" + weeks
                                + ")" + time);// 追加活动结束时间
                    }

                    new MyOpenTask(startTime,layout_place).start();

                    // Shows the first badge only for the exact string "y", and the second only for
                    // "true"; any other value, including null, hides them.
                    if ("y".equals(act.getInSquare())) {
                        img_recruit.setVisibility(View.VISIBLE);
                    } else {
                        img_recruit.setVisibility(View.GONE);
                    }

                    if ("true".equals(act.getIs_register())) {
                        img_recruit2.setVisibility(View.VISIBLE);
                    } else {
                        img_recruit2.setVisibility(View.GONE);
                    }

                    // Registered items show their community logo. Other items load the small image
                    // only when one is given, and the image view is left untouched otherwise.
                    if ("true".equals(act.getIs_register())) {
                        mImageLoader.addTask(act.getCommunity().getLogoPath(), actImg);
                    } else {
                        if (!StringUtil.isStrEmpty(act.getImagesmall())) {
                            mImageLoader.addTask(act.getImagesmall(), actImg);
                        }
                    }
                    vArray.put(position,view);
                }
            }

            return view;
        }

    }

    /**
     * Does no real background work. Its only effect is that onPostExecute runs later on the main
     * thread, after the row text has been set, where it reads the title's line count and sets the
     * place layout's visibility.
     */
    private class MyOpenTask extends AsyncTask<Integer, Integer, Integer> {
        TextView title;
        LinearLayout place;

        public MyOpenTask(TextView title,LinearLayout place) {
            this.title = title;
            this.place = place;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        public void start() {
            // An AsyncTask can be executed only once, so every call site creates a new instance
            // before calling this.
            execute(0);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            int linecount = title.getLineCount();
            Log.e("MvDetail", "linecount1::" + linecount);
            if (linecount > 1) {
                place.setVisibility(View.GONE);
            } else {
                place.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one page per featured item, each with a title, an image and a tap that opens the
     * detail screen. Views are added to the container on instantiate and removed on destroy, and
     * each page view is also its own key.
     */
    private class ImagePageAdapter extends PagerAdapter {

        private List<ActivityModel> mList = new ArrayList<ActivityModel>();
        private Context mContext;

        public ImagePageAdapter(Context context,List<ActivityModel> list) {
            super();
            // Keeps the caller's list rather than a copy, so it tracks adminTopAct as the handler
            // refills it.
            this.mList = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // This check works because instantiateItem returns the page view itself as the key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            final ActivityModel act = mList.get(position);

            View view = inflater.inflate(R.layout.activity_homepage_viewpager_item, null);

            final TextView tv_title = (TextView) view.findViewById(R.id.pic_title);

            final ImageView img = (ImageView) view.findViewById(R.id.auto_viewpager_image);

            tv_title.setText(act.getTitle());
            img.setTag(act.getImagesmall());
            Bitmap bitmap = ImageDownLoader.getInstance(mContext).downloadImage(act.getImage(), img, false, false);

            img.setImageBitmap(bitmap);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomePageAct2.this, DetailActivity.class);
                    intent.putExtra("actId", act.getActId());
                    // Sends the same className value as a list tap, so DetailActivity sees both
                    // taps as coming from the home page.
                    intent.putExtra("className", "HomePageAct");
                    startActivity(intent);
                }
            });

            container.addView(view);

            return view;
        }
    }

    /**
     * listView单项被点击的监听器
     *
     * @param parent   the AdapterView where the click happened
     * @param view     the view within the AdapterView that was clicked
     * @param position position of the view in the list
     * @param id       the row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 单项监听

        // The item is read at position - 1, so position 1 maps to actList.get(0). Nothing happens
        // while the list is empty.
        if (actList.size() > 0) {
            // Only an item that has trend text, tapped by a logged-in user, is saved through
            // DBManager before the detail screen opens.
            if (!StringUtil.isStrEmpty(actList.get(position - 1).getTrends())) {// 有动态信息时记录
                if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getUserId()))// 账号登录才进行保存
                    DBManager.getInstance().addTrend(actList.get(position - 1), "true",
                            CurrentUserInfo.getUserInfo());
            }

            Intent it = new Intent(HomePageAct2.this, DetailActivity.class);
            LDebug.o(this, "id=" + ((ActivityModel) adapter.getItem(position - 1)).getActId() + ",position=" + position
                    + ",list.sizes=" + actList.size());
            it.putExtra("actId", ((ActivityModel) adapter.getItem(position - 1)).getActId());
            it.putExtra("className", "HomePageAct");
            startActivity(it);

        }

    }

    @Override
    public void bizStarted(int bizID) {

        // Sets the image-loading mode from the network type before each request. No network, or a
        // mobile network with the no-picture switch on, calls lock3g; Wi-Fi, or mobile with the
        // switch off, calls unlock3g.
        int netType = AppUtil.getInstance().getCurrentNetType(this);

        switch (netType) {
            case Constants.NETWORK_TYPE_NONE:
                mImageLoader.lock3g();
                break;
            case Constants.NETWORK_TYPE_WIFI:
                mImageLoader.unlock3g();
                break;
            case Constants.NETWORK_TYPE_MOBILE:
                if (AppGlobalInfo.instance().getSwitch_3g_nopic() == 1) {
                    mImageLoader.lock3g();
                } else {
                    mImageLoader.unlock3g();
                }

                // On mobile, the hint dialog is shown before each request until the "setup"
                // preferences record that it was read or that the switch is on. Its OK button
                // leads to btnOkClicked.
                sp = getSharedPreferences("setup", MODE_PRIVATE);

                int switch_3g_nopic_isread = sp.getInt("switch_3g_nopic_isread", 0);
                int switch_3g_nopic = sp.getInt("switch_3g_nopic", 0);
                Log.d("homepageact", "switch_3g_nopic_isread=" + switch_3g_nopic_isread + ",switch_3g_nopic=" + switch_3g_nopic);

                if (switch_3g_nopic_isread == 0 && switch_3g_nopic == 0) {
                    ViewerUtil.showDialog(HomePageAct2.this, "你当前为2/3G网络，可以到设置页面打开无图节省流量模式", "不再提示", "确定", HomePageAct2.this, null);
                }
                break;
        }

    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        // Every reply is cast to BizActListModel. An empty error code means success; any other
        // value routes to ERROR_DATA and an error dialog.
        BizActListModel dataFromServer = (BizActListModel) model;
        switch (bizID) {
            case INIT_DATA:
                break;
            case PULL_DOWN_DATA:
                if (StringUtil.isStrEmpty(dataFromServer.getErrorCode())) {
                    dataHandler.obtainMessage(PULL_DOWN_DATA, dataFromServer).sendToTarget();
                    // Reset after a successful refresh, so the next load-more raises it to 2 and
                    // continues from the second page.
                    page_id = 1;
                } else {
                    dataHandler.obtainMessage(ERROR_DATA).sendToTarget();
                    ViewerUtil.showTipDialog(this, "请求失败,原因:" + dataFromServer.getErrorCode()
                            + dataFromServer.getError()
                            + dataFromServer.getRequest(), false);
                }
                break;
            case PULL_UP_DATA:
                if (StringUtil.isStrEmpty(dataFromServer.getErrorCode())) {
                    dataHandler.obtainMessage(PULL_UP_DATA, dataFromServer.getActArrayList()).sendToTarget();
                } else {
                    // A failed load-more steps page_id back, so the next attempt requests the same
                    // page again.
                    undoPageAdvance(bizID);
                    dataHandler.obtainMessage(ERROR_DATA).sendToTarget();
                    ViewerUtil.showTipDialog(this, "请求失败,原因:" + dataFromServer.getErrorCode()
                            + dataFromServer.getError()
                            + dataFromServer.getRequest(), false);
                }
                break;
            case FIRST_SHOW:
                if (StringUtil.isStrEmpty(dataFromServer.getErrorCode())) {

                    dataHandler.obtainMessage(FIRST_SHOW, dataFromServer).sendToTarget();

                    page_id = 1;

                } else {
                    dataHandler.obtainMessage(ERROR_DATA).sendToTarget();
                    ViewerUtil.showTipDialog(this, "请求失败,原因:" + dataFromServer.getErrorCode()
                            + dataFromServer.getError()
                            + dataFromServer.getRequest(), false);
                }
                break;
        }
    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel erorr) {
        // Both server failures and connection errors roll back a load-more's page step, and let
        // the handler return the pull view to rest. The list itself is left unchanged.
        undoPageAdvance(bizID);
        dataHandler.obtainMessage(ERROR_DATA).sendToTarget();
    }

    @Override
    public void connectError(int bizID, ConnError erorr) {
        undoPageAdvance(bizID);
        dataHandler.obtainMessage(ERROR_DATA).sendToTarget();
    }

    /**
     * Only load-more moves page_id forward, so other codes leave it alone. The > 1 check keeps it
     * at least 1: for example, 3 goes to 2, but 1 stays 1.
     */
    private void undoPageAdvance(int bizID) {
        if (bizID == PULL_UP_DATA && page_id > 1) {
            page_id--;
        }
    }

    @Override
    public void btnOkClicked(Dialog dialog, Integer tag) {
        // Records that the mobile-data hint was read, so bizStarted stops showing the dialog.
        // commit writes the change synchronously.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("switch_3g_nopic_isread", 1);
        editor.commit();
    }

    /**
     * Cancel leaves the flag unset, so the hint appears again before the next request on a mobile
     * network.
     */
    @Override
    public void btnCancelClicked(Dialog dialog, Integer tag) {
    }

}
