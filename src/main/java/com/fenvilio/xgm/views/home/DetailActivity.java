/*
 * Shows one event's detail page, loaded by the "actId" intent extra, and lets the user add or
 * remove it as a favourite, comment on it, share it, view its poster or community logo, and open
 * its plugin cells. Each onResume sends the detail request and rebuilds the static handler.
 * Replies come back through the BizResultReceiver callbacks, which either post to that handler or
 * update the screen directly. A successful detail reply stores currentAct, renders it through
 * showDetail and starts the registration-info request, whose reply renders the page a second time.
 * Favourite changes go through BizFavorit and are mirrored in the local DBManager store. Leaving
 * by back tells the calling list, named by the "className" extra, to refresh.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizComRegisterInfoModel;
import com.fenvilio.xgm.models.biz.BizDetailModel;
import com.fenvilio.xgm.models.biz.BizFavoritModel;
import com.fenvilio.xgm.models.biz.BizPluginTrendTotalModel;
import com.fenvilio.xgm.models.biz.BizTicketModel;
import com.fenvilio.xgm.models.data.ActPluginsModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.TicketModel;
import com.fenvilio.xgm.net.biz.BizComRegisterInfo;
import com.fenvilio.xgm.net.biz.BizDetail;
import com.fenvilio.xgm.net.biz.BizFavorit;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.ScreenShot;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;
import com.fenvilio.xgm.views.user.ActCollectActivity;
import com.fenvilio.xgm.views.user.CommunityHomeAct;
import com.fenvilio.xgm.views.user.DetailTicketAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.v2.ActPluginCellViewJoinCom2;
import com.fenvilio.xgm.views.v2.HomePageAct2;
import com.fenvilio.xgm.views.v2.TicketRoomAct2;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/***
 * 活动详情页面
 *
 */
public class DetailActivity extends Activity implements View.OnClickListener,
        DialogButtonListener, BizResultReceiver {
    /**
     * Request ids passed to the Biz* calls and matched in bizSuccess; DETAIL, COLLECT, UNCOLLECT
     * and SHOWIMG also serve as the what codes of the static handler, so every value must stay
     * distinct.
     */
    private static final int DETAIL = 1;//活动详情
    private static final int COLLECT = 2;//收藏
    private static final int UNCOLLECT = 3;//取消收藏
    private static final int SHOWIMG = 4;// 下载海报成功
    private static final int REGISTER_INFO = 5;//获取报名信息
    /**
     * CLAIM_TICKET and COMMENT_TOTAL are matched only in bizSuccess, where their results open
     * other screens or update another view directly instead of going through the handler.
     */
    private static final int CLAIM_TICKET = 18;//领取票券
    private static final int COMMENT_TOTAL = 33;//获取评论总数

    private LinearLayout detail_bottom;
    private RelativeLayout detail_topbar;
    private LinearLayout detail_content_all;
    private RelativeLayout detail_layout;
    private RelativeLayout rela_detail;
    private LinearLayout linear_probar;
    private RelativeLayout dongtaiLayout;
    /**
     * Obtained once in onCreate through getInstance and used for the poster, the community logo
     * and the SHOWIMG reload.
     */
    private ImageLoader mImageLoader;

    private ImageView topbar_back;
    private TextView tv_topbar;
    private ImageView topbar_share;

    private RelativeLayout favLayout;
    private RelativeLayout commLayout;
    private ImageView img_act;
    private TextView tv_act_title;
    private TextView tv_corporation;
    private TextView tv_time;
    private TextView tv_place;
    private TextView tv_info;  //活动介绍
    private TextView tv_dynamic;
    private TextView tv_collect;
    private TextView tv_comment;
    private ImageView img_colletct;

    private LinearLayout actPluginLayout;//活动插件
    private ImageView plug_line;//活动插件线
    private RelativeLayout layout_community;//社区
    private ImageView icon_collect;
    private ImageView icon_comment;
    private RelativeLayout layout_info;//活动
    private ImageView trend_line;

    /**
     * Favourite count without the current user's own favourite, set in the DETAIL branch of the
     * handler and used as the base of the COLLECT and UNCOLLECT labels; it must be a decimal
     * string because COLLECT parses it.
     */
    private String favCount;

    private ProgressDialog pDialog;
    private ActPluginCellViewJoinCom2 actPluginCellViewJoinCom;
    /**
     * Latest event model, assigned in bizSuccess and again in the DETAIL handler branch; most
     * click paths read it and assume the detail has already loaded.
     */
    private ActivityModel currentAct;
    /**
     * Event id from the "actId" extra, re-read on every resume and before each comment launch; it
     * is sent with favourite requests and built into the share address.
     */
    private String id;
    /**
     * Plugin models of currentAct, replaced each time showDetail runs.
     */
    private List<ActPluginsModel> actPlugList;
    private SharePopWindow popWindow;
    private PtCmtPopWindow pop;

    /**
     * Public and static, so any class can reach it as DetailActivity.handler; it is replaced on
     * every onResume, so messages go to whichever page instance resumed last.
     */
    public static Handler handler;
    /**
     * Created in onCreate with an empty handleMessage, so every message sent to it is dropped.
     */
    public static Handler cmtHandler;

    /**
     * 用于保存图片的
     */
    private String filepath;
    /**
     * Cache directory, file name and full path of the most recent image download, written from the
     * downloadImage worker thread.
     */
    private String realpath;
    private String ImageName;

    /**
     * Count shown in the label after a successful collect: favCount plus one.
     */
    private static int collect_count;
    /**
     * Registration status from the REGISTER_INFO reply; left unchanged when that reply carries no
     * register info model.
     */
    public String status;
    /**
     * Composite screenshot built by pickPic and kept in this public field after it is saved.
     */
    public Bitmap screenBitmap;
    /**
     * 1 until an unfavourite succeeds on this page, then 0; at 0 both back paths ask the
     * favourites list to reload.
     */
    private int collectFlag = 1;
    private RelativeLayout topbar;
    private ImageView img_new;
    private TextView tv_fav;
    private TextView tv_community_abstract;
    private ImageView img_act2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail2);
        mImageLoader = ImageLoader.getInstance(this);
        // Views are bound here, before onResume sends any request or builds the handler that
        // touches them.
        initview();

        cmtHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        };
    }

    @Override
    protected void onResume() {
        // Each resume requests the detail again, so coming back from the comment, login or ticket
        // screens reloads the page; the handler is rebuilt right after the request is sent, and
        // the reply's DETAIL branch needs it in place.
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        //获取活动详情
        getDetail();
        //活动详情页面的handler
        initHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * 请求活动详情
     */
    private void getDetail() {
        // A missing extra gives null, which is still passed to getDetail.
        id = this.getIntent().getStringExtra("actId");
        Log.e("detail", "id=" + id);
        // The reply arrives in bizSuccess under DETAIL.
        new BizDetail(DetailActivity.this, DETAIL, null).getDetail(id, CurrentUserInfo.getUserInfo().getToken());
    }

    /**
     * 请求报名信息
     */
    private void getRegisterInfo(){
        // Only sent for a logged-in user; currentAct must already be set because its community id
        // is sent, and the reply runs showDetail again.
        if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
            new BizComRegisterInfo(this, REGISTER_INFO, null).getRegisterInfo(
                    CurrentUserInfo.getUserInfo().getToken() , currentAct.getCommid());
        }
    }

    /**
     * 取消过收藏且从收藏列表跳来时，刷新收藏列表
     * 如果从首页跳来的，要重新刷新页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same steps as the top-bar back button: reload the favourites list
        // if an unfavourite happened here, ask the home list to refresh, then finish.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (collectFlag == 0) {
                reLoadCollect();
            }
            refreshAct();
            this.finish();
        }
        // Other keys get the default handling; for back, super.onKeyDown still runs after finish.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 控件初始化
     */
    private void initview() {
        // rela_detail and topbar are bound here and made visible later in the DETAIL handler
        // branch.
        detail_topbar = (RelativeLayout) this.findViewById(R.id.detail_topbar);
        detail_content_all = (LinearLayout) findViewById(R.id.detail_content_all);
        detail_bottom = (LinearLayout) findViewById(R.id.detail_bottom);
        detail_layout = (RelativeLayout) findViewById(R.id.detail_layout);
        rela_detail = (RelativeLayout) findViewById(R.id.detail_rela);
        linear_probar = (LinearLayout) findViewById(R.id.detail_probar);
        dongtaiLayout = (RelativeLayout) findViewById(R.id.detail_dongtai_rl);

        topbar_back = (ImageView) this.findViewById(R.id.topbar_back_img);
        tv_topbar = (TextView) this.findViewById(R.id.topbar_back_txt);
        topbar_share = (ImageView) this.findViewById(R.id.topbar_next_img);
        topbar_share.setImageDrawable(getResources().getDrawable(R.drawable.icon_shares));
        tv_topbar.setText("活动详情");
        topbar_share.setVisibility(View.VISIBLE);
        topbar_share.setImageDrawable(getResources().getDrawable(R.drawable.detail_icon_top_share));

        favLayout = (RelativeLayout) findViewById(R.id.detail_fav);
        commLayout = (RelativeLayout) findViewById(R.id.detail_comment);
        img_act = (ImageView) findViewById(R.id.detail_img_act);
        tv_act_title = (TextView) findViewById(R.id.detail_tv_title);
        tv_corporation = (TextView) findViewById(R.id.detail_tv_corporation);
        tv_time = (TextView) findViewById(R.id.detail_tv_time);
        tv_place = (TextView) findViewById(R.id.detail_tv_place);
        tv_dynamic = (TextView) findViewById(R.id.detail_tv_dynamic);
        tv_info = (TextView) findViewById(R.id.detail_tv_info);
        tv_collect = (TextView) findViewById(R.id.detail_tv_collect);
        tv_comment = (TextView) findViewById(R.id.detail_tv_comment);
        img_colletct = (ImageView) findViewById(R.id.detail_img_collect);
        actPluginLayout = (LinearLayout) findViewById(R.id.act_plugin_layout);
        plug_line = (ImageView) findViewById(R.id.act_plugin_line);
        layout_community = (RelativeLayout) findViewById(R.id.detail_layout_community);

        // The plugin area starts hidden; showDetail shows it when there is a join cell or at least
        // one plugin model.
        actPluginLayout.setVisibility(View.GONE);
        plug_line.setVisibility(View.GONE);

        icon_collect = (ImageView) findViewById(R.id.detail_icon_collect);
        icon_comment = (ImageView) findViewById(R.id.detail_icon_comment);

        topbar = (RelativeLayout) this.findViewById(R.id.detail_topbar);
        layout_info = (RelativeLayout) findViewById(R.id.detail_layout_info);
        trend_line = (ImageView) findViewById(R.id.detail_trend_line);
        img_new = (ImageView) findViewById(R.id.detail_icon_new);
        tv_fav = (TextView) findViewById(R.id.detail_tv_fav);
        tv_community_abstract = (TextView) findViewById(R.id.detail_tv_community_abstract);
        img_act2 = (ImageView) findViewById(R.id.detail_img_act2);

        // Every view registered here is routed to onClick, which dispatches on the view id.
        icon_collect.setOnClickListener(this);
        icon_comment.setOnClickListener(this);
        topbar_share.setOnClickListener(this);
        topbar_back.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        commLayout.setOnClickListener(this);
        img_act.setOnClickListener(this);
        dongtaiLayout.setOnClickListener(this);
        tv_corporation.setOnClickListener(this);
        layout_community.setOnClickListener(this);
        img_act2.setOnClickListener(this);
    }

    /**
     * 展示页面的内容
     */
    private void showDetail() {
        // Renders currentAct and runs twice per load, after DETAIL and after REGISTER_INFO, so
        // each step must be safe to repeat; getCommunity must not return null.
        tv_act_title.setText(currentAct.getTitle());
        tv_corporation.setText(currentAct.getCorporation());
        // The raw start time is set first and then replaced below by the formatted text or by the
        // placeholder.
        tv_time.setText(currentAct.getStartTime());
        tv_place.setText(currentAct.getLocation());
        tv_community_abstract.setText(currentAct.getCommunity().getDescription());
        tv_info.setText(currentAct.getDescription());
        // The trends row and its divider are shown only when trend text exists.
        if (!StringUtil.isStrEmpty(currentAct.getTrends())) {
            dongtaiLayout.setVisibility(View.VISIBLE);
            tv_dynamic.setText(currentAct.getTrends());
            trend_line.setVisibility(View.VISIBLE);
        }else {
            dongtaiLayout.setVisibility(View.GONE);
            trend_line.setVisibility(View.GONE);
        }
        // The label shows the exact count, e.g. 收藏(150), while the badge below caps it: 150 shows
        // "99+", 5 shows "5", and 0 hides the badge; the count must parse as an int or parseInt
        // throws.
        tv_collect.setText("收藏(" + currentAct.getFavCount() + ")");
        //tv_fav的收藏量的显示，最大只显示99+
        if (Integer.parseInt(currentAct.getFavCount()) > 99) {
            tv_fav.setVisibility(View.VISIBLE);
            tv_fav.setText("99+");
        } else if (Integer.parseInt(currentAct.getFavCount()) > 0) {
            tv_fav.setVisibility(View.VISIBLE);
            tv_fav.setText(currentAct.getFavCount());
        } else {
            tv_fav.setVisibility(View.GONE);
        }
        System.out.println("收藏量：  " + currentAct.getFavCount());

        //activity time
        if (StringUtil.isStrEmpty(currentAct.getStartTime())) {
            tv_time.setText("暂无");
        } else {
            // The start time is a numeric string handed to TimeUtil.getDate; Calendar.MONTH counts
            // from zero, hence the +1 so March shows as 3, and the year is used only to look up
            // the weekday.
            Date date=TimeUtil.getDate(Long.parseLong(currentAct.getStartTime()));
            Calendar cld = Calendar.getInstance();
            cld.setTime(date);
            int year = cld.get(Calendar.YEAR);
            int month = cld.get(Calendar.MONTH)+1;
            int day = cld.get(Calendar.DATE);
            String weeks=AppUtil.getInstance().getWeekDay("周",year,month,day);
            String time=TimeUtil.formatDateToStr(date,"HH:mm",Locale.US);

            // Without an end time the text reads e.g. "3/5 <weekday>  14:00"; with one, the end
            // date is appended after "  -  " in the same form.
            if (StringUtil.isStrEmpty(currentAct.getEndTime())) {
                tv_time.setText(month+"/"+day+" "+weeks+"  "+time);
            } else {
            Date date2=TimeUtil.getDate(Long.parseLong(currentAct.getEndTime()));
            Calendar cld2 = Calendar.getInstance();
            cld2.setTime(date2);
            int year2 = cld2.get(Calendar.YEAR);
            int month2 = cld2.get(Calendar.MONTH)+1;
            int day2 = cld2.get(Calendar.DATE);
            String weeks2=AppUtil.getInstance().getWeekDay("周",year2,month2,day2);
            String time2=TimeUtil.formatDateToStr(date2,"HH:mm",Locale.US);

            time =month+"/"+day+" "+weeks+"  "+time+"  -  "+
                    month2+"/"+day2+" "+weeks2+"  "+time2;
            tv_time.setText(time);
            }

        }
        //sign up
        if ("true".equals(currentAct.getIs_register())) {
            // Registered users see the community logo instead of the poster; img_act becomes
            // INVISIBLE rather than GONE, so it keeps its space in the layout, and the info block
            // is hidden.
            mImageLoader.addTask(currentAct.getCommunity().getLogoPath(), img_act2);
            layout_info.setVisibility(View.GONE);
            img_act.setVisibility(View.INVISIBLE);
            img_act2.setVisibility(View.VISIBLE);
        }else {
            // The poster is only requested when a small poster address exists.
            if (!StringUtil.isStrEmpty(currentAct.getHaibaosmall())) {
                mImageLoader.addTask(currentAct.getHaibaosmall(), img_act);
            }
            img_act.setVisibility(View.VISIBLE);
            img_act2.setVisibility(View.GONE);
        }

        //活动插件
        actPlugList = currentAct.getActPluginModels();
        // Clearing first keeps the second showDetail pass from stacking duplicate cells.
        actPluginLayout.removeAllViews();
        actPluginLayout.setVisibility(View.GONE);
        plug_line.setVisibility(View.GONE);
        // The join-community cell is added when the event has users or the current user is
        // registered; getUsers must not return null.
        if (currentAct.getUsers().size() > 0 || "true".equals(currentAct.getIs_register())) {  //sign up
            actPluginLayout.setVisibility(View.VISIBLE);
            plug_line.setVisibility(View.VISIBLE);
            img_new.setVisibility(View.VISIBLE);
            tv_community_abstract.setVisibility(View.VISIBLE);
            LDebug.o(currentAct.getComm_content());
            actPluginCellViewJoinCom = new ActPluginCellViewJoinCom2(this,currentAct,
                    currentAct.getUsers(), currentAct.getActId(),
                    currentAct.getCommid(), currentAct.getComm_content(),this);
            actPluginLayout.addView(actPluginCellViewJoinCom.getView());
        }
        // Each plugin with non-empty content gets a cell, in list order; plugins with empty
        // content are skipped, although the layout has already been made visible.
        if (actPlugList.size() > 0) {
            actPluginLayout.setVisibility(View.VISIBLE);
            plug_line.setVisibility(View.VISIBLE);
            for (int i = 0; i < actPlugList.size(); i++) {
                if (!StringUtil.isStrEmpty(actPlugList.get(i).getContent())) {
                    // The ticket plugin's model is kept for the CLAIM_TICKET reply; with several
                    // ticket plugins the last one wins.
                    if ("ticket".equals(actPlugList.get(i).getTypeId())) {
                        ticketModel = actPlugList.get(i).getTicket();
                    }
                    actPluginLayout.addView(new ActPluginCellView(this,
                            actPlugList.get(i),actPlugList.get(i).getPicturessmall(), currentAct.getActId()).getView());
                }
            }
        }
    }

    private void initHandler() {
        // Recreated on every resume; posts from bizSuccess and downloadImage land here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Posted by downloadImage after a successful download; it reloads the small
                    // poster into img_act.
                    case SHOWIMG:
                        mImageLoader.addTask(currentAct.getHaibaosmall(), img_act);
                        break;
                    case DETAIL:
                        // Swaps the progress bar for the content and top bar, then requests
                        // registration info before the first render.
                        linear_probar.setVisibility(View.GONE);
                        rela_detail.setVisibility(View.VISIBLE);
                        topbar.setVisibility(View.VISIBLE);
                        currentAct = (ActivityModel) msg.obj;
                        layout_info.setVisibility(View.VISIBLE);
                        getRegisterInfo();
                        showDetail();
                        System.out.println("currentAct isFav=" + currentAct.getIsFav());
                        // favCount drops the user's own favourite: FavCount "10" with isFav
                        // "false" keeps 10, while isFav "true" gives 9, so collecting again shows
                        // 9+1=10 and uncollecting shows 9.
                        if ("false".equals(currentAct.getIsFav())) {
                            favCount = currentAct.getFavCount();
                            System.out.println("detail favCount=" + favCount);
                            img_colletct.setBackgroundResource(R.drawable.detail_btn_heart);
                            icon_collect.setBackgroundResource(R.drawable.bazaar_icon_fav);
                        } else if ("true".equals(currentAct.getIsFav())) {
                            favCount = currentAct.getFavCount();
                            favCount = (Integer.parseInt(favCount) - 1) + "";
                            img_colletct.setBackgroundResource(R.drawable.detail_btn_heart1);
                            icon_collect.setBackgroundResource(R.drawable.bazaar_icon_fav1);
                            tv_collect.setText("收藏(" + currentAct.getFavCount() + ")");
                            // Only the text is set here; showDetail has already chosen the badge's
                            // visibility.
                            tv_fav.setText(Integer.parseInt(currentAct.getFavCount()) > 99
                                    ? "99+" : currentAct.getFavCount());
                        }
                        break;
                    case COLLECT:
                        // The badge takes the server's new count, while the label adds one locally
                        // to favCount: favCount "10" gives 收藏(11).
                        tv_fav.setText((String) msg.obj);
                        tv_fav.setVisibility(View.VISIBLE);
                        collect_count = (Integer.parseInt(favCount) + 1);
                        tv_collect.setText("收藏(" + collect_count + ")");
                        img_colletct.setBackgroundResource(R.drawable.detail_btn_heart1);
                        icon_collect.setBackgroundResource(R.drawable.bazaar_icon_fav1);
                        break;
                    case UNCOLLECT:
                        // The label falls back to favCount; the badge shows the server count and
                        // is hidden when that count is 0, so fav_num must parse as an int.
                        String fav_num = (String) msg.obj;
                        tv_collect.setText("收藏(" + favCount + ")");
                        tv_fav.setText((String) msg.obj);
                        if (Integer.parseInt(fav_num) > 0) {
                            tv_fav.setVisibility(View.VISIBLE);
                        } else {
                            tv_fav.setVisibility(View.GONE);
                        }
                        img_colletct.setBackgroundResource(R.drawable.detail_btn_heart);
                        icon_collect.setBackgroundResource(R.drawable.bazaar_icon_fav);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * 判断活动是否收藏
     */
    private void judgeCollect() {
        // Sets the heart icons from isFav; any value other than "true" or "false" leaves them
        // unchanged.
        if ("false".equals(currentAct.getIsFav())) {
            img_colletct.setBackgroundResource(R.drawable.detail_btn_heart);
            icon_collect.setBackgroundResource(R.drawable.bazaar_icon_fav);
        } else if ("true".equals(currentAct.getIsFav())) {
            img_colletct.setBackgroundResource(R.drawable.detail_btn_heart1);
            icon_collect.setBackgroundResource(R.drawable.bazaar_icon_fav1);
            tv_collect.setText("收藏(" + currentAct.getFavCount() + ")");
        }
    }

    /**
     * 将现在的页面截图，将截屏发送到图片预览界面
     */
    private void pickPic() {
        // The progress dialog stays up until the worker thread below dismisses it.
        pDialog = ViewerUtil.getProgressDialog(this, "正在生成长图...");
        pDialog.show();
        if (actPluginCellViewJoinCom != null) {
            // The join cell's setOnClick runs on the main thread before the capture thread starts.
            actPluginCellViewJoinCom.setOnClick();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The capture waits 100 ms after the dialog is shown.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                Bitmap top = ScreenShot.getBitmapFromView(detail_topbar);
                Bitmap bottom = ScreenShot.getBitmapFromView(detail_content_all);

                // The top bar, the whole content column and the QR drawable are joined by
                // ScreenShot.compoundBitmap; a null result takes the failure branch.
                Bitmap qrcodeBitmap = PhotoTools.getBitmapFromRes(DetailActivity.this, R.drawable.iweixiaoqrcode);

                //拼接图片
                screenBitmap = ScreenShot.compoundBitmap(top,bottom ,qrcodeBitmap);

                File file = new File(Constants.CACHE_STORE_PATH + "screenShot/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Each capture gets its own file, named by the current time in milliseconds, under
                // the cache root's screenShot folder.
                String filePath = Constants.CACHE_STORE_PATH + "screenShot/" + System.currentTimeMillis()+".png";
                File f = new File(filePath);
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The toasts are shown on the UI thread, so this worker thread ends after the
                // dialog is dismissed.
                if (screenBitmap != null) {
                    // The image is saved before the viewer starts because PicSingleShowAct
                    // receives only the file path.
                    ScreenShot.savePic(screenBitmap, f);
                    System.out.println("screenBitmap!=null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DetailActivity.this, "截图成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Intent intent = new Intent(DetailActivity.this, PicSingleShowAct.class);
                    intent.putExtra("filePath", filePath);
                    startActivity(intent);
                } else {
                    System.out.println("screenBitmap==null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DetailActivity.this, "截图失败 bitmap = null", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs on the worker thread after either branch.
                pDialog.dismiss();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Top-bar back: reload the favourites list after an unfavourite, refresh the home
            // list, then close.
            case R.id.topbar_back_img:
                if (collectFlag == 0) {
                    reLoadCollect();
                }
                refreshAct();
                this.finish();
                break;
            case R.id.topbar_next_img:  //分享
                // The share address is BASE_URL plus "/weixin/activities/" plus the event id; the
                // pop-up also gets the small poster, the title and the description.
                String wwwUrl = Constants.BASE_URL + "/weixin/activities/" + id;

                popWindow = new SharePopWindow(this, currentAct.getHaibaosmall(),
                        null, true, wwwUrl,
                        currentAct.getTitle(), currentAct.getDescription());
                popWindow.showAtLocation((View) findViewById(R.id.detail_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        0, 0);
                break;

            case R.id.detail_icon_comment:  //评论
                // Logged in: open the comment editor with the event id as "aId"; otherwise open
                // login tagged with "from".
                if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
                    intent = new Intent(this, SendCommentAct.class);
                    id = this.getIntent().getStringExtra("actId");
                    intent.putExtra("aId", id);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("from","DetailActivity");
                    startActivity(intent);
                }
                break;
            case R.id.detail_icon_collect:  //收藏
                // Not yet a favourite: add it if logged in, otherwise open login and keep this
                // page. Already a favourite: ask first, using this view's id as the dialog tag,
                // which btnOkClicked maps to cancelFav.
                if ("false".equals(currentAct.getIsFav())) {
                    if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
                        new BizFavorit(this, COLLECT, null).addFav(CurrentUserInfo.getUserInfo().getToken(), id);
                    } else {
                        startActivity(new Intent(this, LoginActivity.class).putExtra("from", "DetailActivity"));
                        Toast.makeText(getApplicationContext(), "亲，先去隔壁登个录吧", Toast.LENGTH_SHORT).show();
                    }
                } else if (currentAct.getIsFav().equals("true")) {
                    ViewerUtil.showDialog(this, "酱紫就收不到这个活动最新的动态了噢，真的哩？", this, v.getId());
                }
                break;

            // Same as the icon above, except that a logged-out tap opens login without the "from"
            // extra and finishes this page.
            case R.id.detail_fav:    //收藏
                if ("false".equals(currentAct.getIsFav())) {
                    if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
                        new BizFavorit(this, COLLECT, null).addFav(CurrentUserInfo.getUserInfo().getToken(), id);
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                        this.finish();
                        Toast.makeText(getApplicationContext(), "亲，先去隔壁登个录吧", Toast.LENGTH_SHORT).show();
                    }
                } else if (currentAct.getIsFav().equals("true")) {
                    ViewerUtil.showDialog(this, "酱紫就收不到这个活动最新的动态了噢，真的哩？", this, v.getId());
                }
                break;
            case R.id.detail_comment:  //评论
                if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
                    intent = new Intent(this, SendCommentAct.class);
                    id = this.getIntent().getStringExtra("actId");
                    intent.putExtra("aId", id);
                    startActivity(intent);
                } else {
                    // Logged-out users get a dialog whose OK, with tag detail_comment, opens
                    // login.
                    ViewerUtil.showDialog(this, "先登录，后吐槽！", this, v.getId());
                }
                break;
            case R.id.detail_img_act://查看大图
                //判断是否存在海报图
                if (!StringUtil.isStrEmpty(currentAct.getImage())) {
                    downloadImage(currentAct.getImagesmall());
                    intent = new Intent(this, PicSingleShowAct.class);
                    intent.putExtra("weburl", currentAct.getHaibao());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "暂无图片!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.detail_layout_community:  //进入社区主页
                // Opens the community home with the community id as "creatorid" and the
                // corporation name as "name".
                Intent it = new Intent(this, CommunityHomeAct.class);
                it.putExtra("creatorid", currentAct.getCommid());
                it.putExtra("name", currentAct.getCorporation());
                startActivity(it);
                break;
            case R.id.detail_dongtai_rl:  //展示活动的动态信息。
                // The trends page opens only when trend text exists, matching the row's
                // visibility.
                if (!StringUtil.isStrEmpty(currentAct.getTrends())) {
                    intent = new Intent(this, TrendsActivity.class);
                    intent.putExtra("aId", id);
                    startActivity(intent);
                }
                break;

            case R.id.detail_img_act2: //view the community logo
                // Downloads the small logo and gives the viewer the large logo address.
                if (!StringUtil.isStrEmpty(currentAct.getCommunity().getLogoPath())) {
                    downloadImage(currentAct.getCommunity().getLogoPath());
                    intent = new Intent(this, PicSingleShowAct.class);
                    intent.putExtra("weburl", currentAct.getCommunity().getLogoPathBig());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "暂无图片!", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 跳转过来的activity中添加Handler处理刷新页面
     */
    private void reLoadCollect() {
        // Only a page opened from ActCollectActivity, per the "className" extra, sends that list's
        // static handler the what code 1000.
        if ("ActCollectActivity".equals(getIntent().getStringExtra("className"))) {
            ActCollectActivity.handler.obtainMessage(1000).sendToTarget();
        }
    }

    /**
     * 刷新首页活动内容
     */
    private void refreshAct(){
        // REFRESH_LIST goes to the home page only when this page was opened from "HomePageAct" and
        // that handler exists.
        if ("HomePageAct".equals(getIntent().getStringExtra("className"))){
            if(HomePageAct2.dataHandler != null) {
                HomePageAct2.dataHandler.obtainMessage(HomePageAct2.REFRESH_LIST).sendToTarget();
            }
        }
    }

    @Override
    public void bizStarted(int bizID) {
        // Called with each request id; the id is not used here.
        AppUtil.getInstance().switch3gNopic(this);
    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        switch (bizID) {
            case DETAIL:
                BizDetailModel detailModel = (BizDetailModel) model;
                // An empty error code means success; otherwise the code is shown with the error
                // text and the request.
                if (StringUtil.isStrEmpty(detailModel.getErrorCode())) {
                    currentAct = detailModel.getCurrentAct();
                    // The model is stored here and also sent in the message, where the handler
                    // assigns it again.
                    handler.obtainMessage(DETAIL, detailModel.getCurrentAct()).sendToTarget();
                } else {
                    ViewerUtil.showTipDialog(this, "获取活动详情失败" + detailModel.getErrorCode() +
                            detailModel.getError() + detailModel.getRequest(), false);
                }
                break;
            case COLLECT:
                BizFavoritModel favoritModel = (BizFavoritModel) model;
                if (StringUtil.isStrEmpty(favoritModel.getErrorCode())) {
                    // On success the UI updates through the handler, the model is marked as a
                    // favourite and stored in the local database.
                    handler.obtainMessage(COLLECT, favoritModel.getFav_count()).sendToTarget();
                    currentAct.setIsFav("true");
                    DBManager.getInstance().addAct(currentAct);
                    ViewerUtil.showTipDialog(this, "收藏成功", false);
                } else {
                    ViewerUtil.showTipDialog(this, "收藏失败" + favoritModel.getErrorCode() +
                            favoritModel.getError() + favoritModel.getRequest(), false);

                }
                break;
            case UNCOLLECT:
                BizFavoritModel favoritModel1 = (BizFavoritModel) model;
                if (StringUtil.isStrEmpty(favoritModel1.getErrorCode())) {
                    handler.obtainMessage(UNCOLLECT, favoritModel1.getFav_count()).sendToTarget();
                    currentAct.setIsFav("false");
                    // Removing the event by actId from the local store and setting collectFlag to
                    // 0 makes both back paths reload the favourites list.
                    DBManager.getInstance().delAct(currentAct.getActId());
                    collectFlag=0;
                } else {
                    ViewerUtil.showTipDialog(this, "取消收藏失败" + favoritModel1.getErrorCode() +
                            favoritModel1.getError() + favoritModel1.getRequest(), false);

                }
                break;
            case REGISTER_INFO:
                BizComRegisterInfoModel comRegisterInfo = (BizComRegisterInfoModel)model;
                // The status is kept only when the reply has a register info model; the page is
                // redrawn either way.
                if(comRegisterInfo.getRegisterInfoModel() != null) {
                    status = comRegisterInfo.getRegisterInfoModel().getStatus();
                    System.out.println("detail  status :  " + status);
                }
                showDetail();
                break;
            case CLAIM_TICKET://获取红包或抵用券
                BizTicketModel ticketModel1 = (BizTicketModel)model;
                // A non-empty msg is toasted; unless it is the out-of-validity-time message,
                // TicketRoomAct2 then opens with the id of the ticket found in showDetail. An
                // empty msg opens the ticket detail page with the returned ticket.
                if (!StringUtil.isStrEmpty(ticketModel1.getMsg())) {
                    if ("不在有效时间内".equals(ticketModel1.getMsg())) {
                        Toast.makeText(this, ticketModel1.getMsg(), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this, ticketModel1.getMsg(), Toast.LENGTH_SHORT).show();
                        Intent it = new Intent(this, TicketRoomAct2.class);
                        it.putExtra("tId",ticketModel.getId());
                        startActivity(it);
                    }
                }else {
                    Intent intent = new Intent(this, DetailTicketAct.class);
                    intent.putExtra("ticket",ticketModel1.getTicket());
                    intent.putExtra("from","DetailAct");
                    startActivity(intent);
                }
                break;
            case COMMENT_TOTAL://获取评论数量
                BizPluginTrendTotalModel trendTotalModel = (BizPluginTrendTotalModel) model;
                // Writes the total in brackets into the comment cell's static count view and shows
                // it, e.g. a total of 7 shows (7).
                ActPluginCellViewComment.tv_comment_total.setText("(" + trendTotalModel.getTotal() + ")");
                ActPluginCellViewComment.tv_comment_total.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel error) {
        // Every request failure, including favourite and registration-info requests, shows the
        // same detail-failure tip.
        ViewerUtil.showTipDialog(this, "获取详情失败!", true);
    }

    @Override
    public void connectError(int bizID, ConnError error) {
        // Connection errors show one network-error tip, whatever the request id.
        ViewerUtil.showTipDialog(this, "网络错误!", true);
    }

    @Override
    public void btnOkClicked(Dialog dialog, Integer tag) {
        // The tag is the view id given to showDialog and is unboxed here. Both favourite views
        // cancel the favourite, and the login prompts open LoginActivity; cancelFav takes the
        // event id before the token, the reverse of addFav.
        switch (tag) {
            case R.id.detail_icon_collect:  //取消收藏
                new BizFavorit(this, UNCOLLECT, null).cancelFav(id, CurrentUserInfo.getUserInfo()
                        .getToken());
                break;
            case R.id.detail_fav:    //取消收藏
                new BizFavorit(this, UNCOLLECT, null).cancelFav(id, CurrentUserInfo.getUserInfo()
                        .getToken());
                break;
            case R.id.detail_comment:  //评论
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.detail_tv_corporation:  //小伙伴
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.plug_join_btn:  //参与报名
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }

    }

    /**
     * Cancelling any of these dialogs does nothing.
     */
    @Override
    public void btnCancelClicked(Dialog dialog, Integer tag) {

    }

    /* 根据网址下载图片并缓存在本地，下载完成后通知刷新海报图
     * @param mWebUrl:图片的地址  */
    private void downloadImage(final String mWebUrl) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The cache file is named from the text after the last "/", e.g. an address ending
                // in "/a.jpg" becomes cache/a.jpg.cach.
                filepath = Constants.CACHE_STORE_PATH+"cache/";
                ImageName = mWebUrl.substring(mWebUrl.lastIndexOf("/") + 1, mWebUrl.length())
                        + ".cach";
                realpath = filepath + ImageName;
                File file = new File(filepath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file exists before the download starts, and the FileOutputStream below
                // overwrites it.
                File f = new File(realpath);
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Skipped with a log line when AppUtil reports no network.
                    if (AppUtil.getInstance().getNetStatus()) {
                        URL u = new URL(mWebUrl);
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        try {
                            // Only 200 and 201 count as success; any other code is logged and
                            // SHOWIMG is not sent.
                            if (conn.getResponseCode() == 200 || conn.getResponseCode() == 201) {
                                InputStream in = conn.getInputStream();
                                try {
                                    FileOutputStream out = new FileOutputStream(f);//写文件流
                                    try {
                                        // Copies in 4 KB chunks until read returns -1; the nested
                                        // finally blocks close the output, then the input, then
                                        // disconnect, even when an error is thrown.
                                        byte[] b = new byte[1024 * 4];
                                        int n;
                                        while ((n = in.read(b)) != -1) {
                                            out.write(b, 0, n);
                                        }
                                        out.flush();
                                    } finally {
                                        out.close();
                                    }
                                } finally {
                                    in.close();
                                }
                                // Posts to the static handler only after both streams are closed.
                                handler.obtainMessage(SHOWIMG).sendToTarget();
                            } else {

                                Log.d("DetailActivity", "Error-Code:" + conn.getResponseCode()
                                        + ",msg=" + conn.getResponseMessage());
                            }
                        } finally {
                            conn.disconnect();
                        }
                    } else {
                        Log.d("DetailActivity", "loadImageFromUrl-error:Network is Not Avail");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Ticket plugin model remembered by showDetail and read when a CLAIM_TICKET reply opens
     * TicketRoomAct2.
     */
    private TicketModel ticketModel;


}
