/*
 * Shows the signed-in user's own posts in a paged list and lets the user open, reply to, edit or
 * delete each one. onCreate builds the views and the handler, then asks BizFind for page 1.
 * Results come back through the BizResultReceiver callbacks, and the first page reaches the list
 * through the static handler, which swaps in a new PublishAdapter2. Scrolling to the bottom while
 * idle requests the next page, which bizSuccess appends. Row clicks and buttons record the row
 * position in index (and the post id in id for edit and delete), so later DELETE and UPDATE
 * results know which entry of bazaarList to change, and each in-place change to that list is
 * followed by notifyDataSetChanged.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizBazaarListModel;
import com.fenvilio.xgm.models.data.BazaarModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.net.biz.BizBazaarDetail;
import com.fenvilio.xgm.net.biz.BizFind;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyPublishAct extends Activity implements OnClickListener, OnItemClickListener, BizResultReceiver, DialogButtonListener {
    /**
     * Layout for the small round avatar views. initview sets a 35 dp square with 5 px margins, but
     * getView replaces it with new instances while drawing rows, so its value at any moment is
     * whatever the last drawn row left.
     */
    private LayoutParams imgParams;
    private ImageView topbar_back;
    private TextView tv_topbar;
    private ListView listview;
    private RelativeLayout layout_loadmore;
    private RelativeLayout layout_loading;

    private ImageLoader mImageLoader;
    /**
     * Page number last requested from the server, starting at 1. The scroll listener raises it
     * before each load-more request, and LOADMORE error or failure callbacks lower it again so the
     * same page is asked for next time.
     */
    private int pageId = 1;
    /**
     * Page size sent with every list request, passed as a string like the page number.
     */
    private String per_page = "10";
    /**
     * Backing data for PublishAdapter2. The GET_PUBLISH message replaces the whole list object,
     * load-more appends to it, and DELETE and UPDATE change the one entry at index.
     */
    private ArrayList<BazaarModel> bazaarList = new ArrayList<BazaarModel>();

    private PublishAdapter2 adapter2;

    /**
     * Position of the row the user last clicked, set by onItemClick and by every row click
     * listener. DELETE and UPDATE act on this position, so it must still name the right row when
     * their result arrives.
     */
    private int index;
    /**
     * Pixel size of images added at run time; getView recomputes it for avatars and invite
     * thumbnails.
     */
    private int imgWidth;
    private int imgHeight;

    /**
     * Load-more guard: 1 while a LOADMORE request is outstanding, 0 otherwise. The scroll listener
     * sends a request only when it is 0, and each LOADMORE outcome in bizSuccess and bizFailed
     * puts it back to 0, so at most one page request from scrolling is in flight.
     */
    private int loadmoreFlag = 0;

    /**
     * Codes shared by the BizFind and BizBazaarDetail requests, the receiver callbacks and the
     * handler; a callback's type is the code its request was built with. UPDATE is handled only in
     * the handler.
     */
    private static final int GET_PUBLISH = 1, LOADMORE = 2, DELETE = 3, UPDATE = 11;

    /**
     * Being static, it is reachable without a reference to this activity; each onCreate replaces
     * it through initHandler.
     */
    public static Handler handler;

    /**
     * Id of the post chosen by the last edit or delete click; deleteBazaar sends it.
     */
    private String id;
    /**
     * Screen width in pixels, read once in onCreate; getView uses it to choose 100 dp or 80 dp
     * thumbnails for invite posts.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        mImageLoader = ImageLoader.getInstance(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // initview must run first because the handler's cases touch listview and layout_loading,
        // and getPublish runs last so its reply finds the handler already built.
        this.initview();
        this.initHandler();
        this.getPublish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics SDKs are told the page is in the foreground; onPause makes the matching
        // calls.
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    /**
     * Binds the top bar and list, routes back-arrow and row clicks to this activity, sets the
     * default avatar layout and installs the scroll listener that drives paging.
     */
    private void initview() {
        topbar_back = (ImageView) this.findViewById(R.id.topbar_back);
        tv_topbar = (TextView) this.findViewById(R.id.topbar_tv_user);
        listview = (ListView) this.findViewById(R.id.mypublish_listview);
        layout_loadmore = (RelativeLayout) this.findViewById(R.id.mypublish_layout_loadmore);
        layout_loading = (RelativeLayout) this.findViewById(R.id.mypublish_layout_load);

        tv_topbar.setText("我的发布");
        topbar_back.setOnClickListener(this);
        listview.setOnItemClickListener(this);

        imgParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // dip2px turns 35 dp into pixels for the current screen; width and height both take that
        // value, giving a square image.
        imgWidth = imgHeight = AppUtil.getInstance().dip2px(35);
        imgParams.width = imgWidth;
        imgParams.height = imgWidth;
        imgParams.leftMargin = 5;
        imgParams.rightMargin = 5;
        imgParams.bottomMargin = 5;
        imgParams.topMargin = 5;

        listview.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state is acted on, so the bottom check runs once scrolling stops
                // rather than on every scroll frame.
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // Reached the bottom while idle: load the next page
                        if (listview.getLastVisiblePosition() == listview.getCount() - 1 && loadmoreFlag == 0) {
                            // getLastVisiblePosition equals getCount() - 1 when the last row is on
                            // screen; with 10 rows that is position 9. Setting loadmoreFlag
                            // afterwards blocks repeat requests until a LOADMORE result resets it.
                            layout_loadmore.setVisibility(View.VISIBLE);
                            pageId++;
                            System.out.println("page_id=  " + pageId);
                            // The LOADMORE code routes the reply to the append branch of
                            // bizSuccess; the token is read from CurrentUserInfo at the moment of
                            // the request.
                            new BizFind(MyPublishAct.this, LOADMORE, null).getPublish(CurrentUserInfo.getUserInfo().getToken(), pageId + "", per_page);
                            loadmoreFlag = 1;
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Requests the current page under GET_PUBLISH only when a login token exists; with no token no
     * request is made and only a login toast appears.
     */
    private void getPublish() {
        if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
            new BizFind(this, GET_PUBLISH, null).getPublish(CurrentUserInfo.getUserInfo().getToken(), pageId + "", per_page);
        } else {
            Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the id saved by the last delete or edit click. The row at index is removed once
     * bizSuccess reports DELETE without an error code.
     */
    private void deleteBazaar() {
        new BizBazaarDetail(this, DELETE, null)
                .delete(id, CurrentUserInfo.getUserInfo().getToken());
    }

    private void initHandler() {
        // Built with the no-argument constructor, the handler binds to the looper of the thread
        // running onCreate, the main thread, which is why its cases may change views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_PUBLISH:
                        // First page arrived: hide the full-screen loader, adopt the received list
                        // as bazaarList and attach a fresh adapter, which also starts with an
                        // empty view cache.
                        layout_loading.setVisibility(View.GONE);
                        bazaarList = (ArrayList<BazaarModel>) msg.obj;
                        adapter2 = new PublishAdapter2();
                        listview.setAdapter(adapter2);

                        break;
                    case DELETE:
                        // Removes the row at index and clears the position-keyed view cache,
                        // because every row after index now sits one position earlier and a cached
                        // view would show the wrong post.
                        bazaarList.remove(index);
                        adapter2.vArray.clear();
                        adapter2.notifyDataSetChanged();
                        break;
                    // LOADMORE messages change nothing here; bizSuccess appends the page itself.
                    case LOADMORE:
                        break;
                    case UPDATE:
                        // Replaces the row at index with the BazaarModel carried in msg.obj, then
                        // clears the cache so getView rebuilds rows from the new data.
                        bazaarList.set(index, (BazaarModel) msg.obj);
                        adapter2.vArray.clear();
                        adapter2.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    @Override
    protected void onPause() {
        LDebug.o(this, "onPause()");
        // Logs the pause, then tells both analytics SDKs the page has left the foreground.
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; it closes the screen.
        switch (v.getId()) {

            case R.id.topbar_back:
                this.finish();
                break;
        }
    }

    @Override
    public void bizStarted(int type) {
    }

    @Override
    public void bizSuccess(int type, BizModel model) {
        // Routes each reply by its request code. An empty error code means success; a non-empty
        // one shows the server's message in a tip dialog.
        switch (type) {
            case GET_PUBLISH:
                BizBazaarListModel bizbzlModel = (BizBazaarListModel) model;
                if (StringUtil.isStrEmpty(bizbzlModel.getErrorCode())) {
                    // The list goes through the handler, so list replacement and adapter setup
                    // happen together in handleMessage.
                    handler.obtainMessage(GET_PUBLISH, bizbzlModel.getBazaarList()).sendToTarget();
                } else {
                    ViewerUtil.showTipDialog(this, bizbzlModel.getMsg(), false);
                }
                break;
            case LOADMORE:
                BizBazaarListModel bizModel = (BizBazaarListModel) model;
                if (StringUtil.isStrEmpty(bizModel.getErrorCode())) {
                    // A non-empty page is appended to bazaarList and shown; the LOADMORE message
                    // posted first is ignored by the handler. An empty page only hides the footer
                    // and clears the flag, leaving pageId advanced: if page 3 comes back empty,
                    // pageId stays 3 and the next bottom scroll asks for page 4.
                    if (bizModel.getBazaarList().size() > 0) {
                        handler.obtainMessage(LOADMORE, bizModel.getBazaarList()).sendToTarget();
                        bazaarList.addAll(bizModel.getBazaarList());
                        adapter2.notifyDataSetChanged();
                        layout_loadmore.setVisibility(View.GONE);
                        loadmoreFlag = 0;
                    } else {
                        layout_loadmore.setVisibility(View.GONE);
                        loadmoreFlag = 0;
                    }
                } else {
                    ViewerUtil.showTipDialog(this, bizModel.getMsg(), false);
                    layout_loadmore.setVisibility(View.GONE);
                    loadmoreFlag = 0;
                    // An error reply undoes the increment: with pageId at 3 for the failed
                    // request, it returns to 2, so the next bottom scroll asks for page 3 again.
                    pageId--;
                }
                break;
            case DELETE:
                // An error reply keeps the row: the post still exists on the server.
                if (!StringUtil.isStrEmpty(model.getErrorCode())) {
                    ViewerUtil.showTipDialog(this, model.getMsg(), false);
                    break;
                }
                // Success: drop the row at index and clear the cached views, the same steps as the
                // handler's DELETE case.
                bazaarList.remove(index);
                adapter2.vArray.clear();
                adapter2.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void bizFailed(int type, BizHSCErrorModel error) {
        if (type == LOADMORE) {
            layout_loadmore.setVisibility(View.GONE);
            loadmoreFlag = 0;
            pageId--;
        } else if (type == GET_PUBLISH) {
            layout_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void connectError(int type, ConnError error) {
        // Connection errors take the same rollback path as other failures; passing null is
        // harmless because bizFailed never reads its error argument.
        bizFailed(type, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        index = position;
        if ("5".equals(bazaarList.get(position).getBazaarType().getType_id())) {
            Intent intent = new Intent(this, InviteDetailAct.class);
            intent.putExtra("id", bazaarList.get(position).getId());
            intent.putExtra("from", "MyPublish");
            this.startActivity(intent);
        } else {
            Intent intent = new Intent(this, BazaarDetailAct.class);
            intent.putExtra("id", bazaarList.get(position).getId());
            intent.putExtra("from", "MyPublish");
            this.startActivity(intent);
        }
    }

    /**
     * Adapter over the enclosing activity's bazaarList, so notifyDataSetChanged shows whatever
     * that list holds now. Each row is built from scratch unless vArray holds a view for its
     * position, and its click targets are wired to the activity's index and id state.
     */
    class PublishAdapter2 extends BaseAdapter {
        /**
         * Views keyed by row position. Callers clear it before notifyDataSetChanged whenever rows
         * move or change, so no position keeps a view built for other data.
         */
        private SparseArray<View> vArray = new SparseArray<>();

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
            // The row position doubles as the item id, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A cached row is used only when the cache is non-empty and holds this position;
            // otherwise a new row is inflated and filled below.
            View convert = vArray.size() != 0 ? vArray.get(position) : null;
            if (convert == null) {
                // Invite posts get their own row layout. The same view ids are then looked up in
                // either layout, and findViewById returns null for any id a layout lacks.
                if ("INVITE".equals(bazaarList.get(position).getBazaarType().getType_alias()))
                    convert = LayoutInflater.from(MyPublishAct.this).inflate(R.layout.item_my_publish_invite, null);
                else
                    convert = LayoutInflater.from(MyPublishAct.this).inflate(R.layout.item_my_publish, null);

                ImageView img_pic = (ImageView) convert.findViewById(R.id.item_mypub_img_pic);
                ImageView img_type = (ImageView) convert.findViewById(R.id.item_mypub_img_type);
                ImageView img_fav = (ImageView) convert.findViewById(R.id.item_mypub_img_favorites);
                ImageView img_browser = (ImageView) convert.findViewById(R.id.item_mypub_img_browser);
                ImageView img_msg = (ImageView) convert.findViewById(R.id.item_mypub_img_msg);
                TextView tv_time = (TextView) convert.findViewById(R.id.item_mypub_tv_time);
                TextView tv_topic = (TextView) convert.findViewById(R.id.item_mypub_tv_topic);
                TextView tv_content = (TextView) convert.findViewById(R.id.item_mypub_tv_content);
                TextView tv_price = (TextView) convert.findViewById(R.id.item_mypub_tv_price);
                TextView tv_favorites = (TextView) convert.findViewById(R.id.item_mypub_tv_favorites);
                TextView tv_browser = (TextView) convert.findViewById(R.id.item_mypub_tv_browser);
                TextView tv_msg = (TextView) convert.findViewById(R.id.item_mypub_tv_msg);

                Button btn_reply = (Button) convert.findViewById(R.id.item_mypub_btn_reply);
                Button btn_edit = (Button) convert.findViewById(R.id.item_mypub_btn_edit);
                Button btn_delete = (Button) convert.findViewById(R.id.item_mypub_btn_delete);

                RoundImageView img_head = (RoundImageView) convert.findViewById(R.id.item_mypub_img_head);
                TextView tv_nickname = (TextView) convert.findViewById(R.id.item_mypub_tv_nickname);
                TextView tv_user_num = (TextView) convert.findViewById(R.id.item_mypub_tv_paticapator);
                LinearLayout layout_pic = (LinearLayout) convert.findViewById(R.id.item_mypub_layout_pic);
                LinearLayout layout_users = (LinearLayout) convert.findViewById(R.id.item_mypub_layout_particapator);
                LinearLayout layout_all = (LinearLayout) convert.findViewById(R.id.item_mypub_layout_all);
                // Guards an empty list, where bazaarList.get(position) would throw.
                if (bazaarList.size() > 0) {
                    BazaarModel bazaar = bazaarList.get(position);
                    if (bazaar != null) {
                        tv_topic.setText(bazaar.getTopic());
                        tv_content.setText(bazaar.getContent());

                        // An empty price hides the price text. The two listed text values are
                        // shown unchanged; any other price is treated as an amount and gets a ¥
                        // prefix, so "120" shows as ¥120.
                        if (!StringUtil.isStrEmpty(bazaar.getPrice())) {
                            tv_price.setVisibility(View.VISIBLE);
                            if ("面议".equals(bazaar.getPrice()) || "只换不卖".equals(bazaar.getPrice())) {
                                tv_price.setText(bazaar.getPrice());
                            } else {
                                tv_price.setText("¥" + bazaar.getPrice());
                            }
                        } else {
                            tv_price.setVisibility(View.GONE);
                        }

                        // Counters arrive as strings. Above 99 shows 99+, 1 to 99 shows the
                        // number, and 0 or less hides both text and icon; an empty value leaves
                        // the layout's defaults. For "150" the text is 99+收藏, for "7" it is 7收藏. A
                        // non-numeric value makes Integer.parseInt throw NumberFormatException.
                        if (!StringUtil.isStrEmpty(bazaar.getFavorites())) {
                            if (Integer.parseInt(bazaar.getFavorites()) > 99) {
                                tv_favorites.setText("99+收藏");
                            } else if (Integer.parseInt(bazaar.getFavorites()) > 0) {
                                tv_favorites.setText(bazaar.getFavorites() + "收藏");
                            } else {
                                tv_favorites.setVisibility(View.GONE);
                                img_fav.setVisibility(View.GONE);
                            }
                        }

                        // Only the first small image becomes the row picture; with none, the
                        // picture view is hidden.
                        if (bazaar.getImageSmall().size() > 0) {
                            mImageLoader.addTask(bazaar.getImageSmall().get(0), img_pic);
                        } else {
                            img_pic.setVisibility(View.GONE);
                        }

                        // Same 99+ capping as favorites, applied to view counts.
                        if (!StringUtil.isStrEmpty(bazaar.getBrowsers())) {
                            if (Integer.parseInt(bazaar.getBrowsers()) > 99) {
                                tv_browser.setText("99+浏览");
                            } else if (Integer.parseInt(bazaar.getBrowsers()) > 0) {
                                tv_browser.setText(bazaar.getBrowsers() + "浏览");
                            } else {
                                tv_browser.setVisibility(View.GONE);
                                img_browser.setVisibility(View.GONE);
                            }
                        }
                        // Same capping again, applied to message counts.
                        if (!StringUtil.isStrEmpty(bazaar.getMessages())) {
                            if (Integer.parseInt(bazaar.getMessages()) > 99) {
                                tv_msg.setText("99+留言");
                            } else if (Integer.parseInt(bazaar.getMessages()) > 0) {
                                tv_msg.setText(bazaar.getMessages() + "留言");
                            } else {
                                tv_msg.setVisibility(View.GONE);
                                img_msg.setVisibility(View.GONE);
                            }
                        }

                        // Avatar and nickname are set only when the post carries a user. btn_reply
                        // passes the user id only when getUser() is present.
                        if (bazaar.getUser() != null) {
                            mImageLoader.addTask(bazaar.getUser().getIconThum(), img_head);
                            tv_nickname.setText(bazaar.getUser().getNickName());
                        }
                        // The type alias picks the badge drawable; an alias outside these five
                        // leaves the badge as the layout draws it.
                        if ("BUY".equals(bazaar.getBazaarType().getType_alias())) {
                            img_type.setBackgroundResource(R.drawable.bazaar_type_buy);
                        } else if ("SALE".equals(bazaar.getBazaarType().getType_alias())) {
                            img_type.setBackgroundResource(R.drawable.bazaar_type_sale);
                        } else if ("SEEK".equals(bazaar.getBazaarType().getType_alias())) {
                            img_type.setBackgroundResource(R.drawable.bazaar_type_seek);
                        } else if ("ACQUICE".equals(bazaar.getBazaarType().getType_alias())) {
                            img_type.setBackgroundResource(R.drawable.bazaar_type_acquice);
                        } else if ("INVITE".equals(bazaar.getBazaarType().getType_alias())) {
                            img_type.setBackgroundResource(R.drawable.bazaar_type_group);
                        }

                        // create_time is parsed as epoch milliseconds, and each unit keeps only
                        // what remains after larger units. For t1 = 5,400,000 ms (90 minutes):
                        // days = 0, hours = 1, minutes = 90 - 60 = 30, so the text is 1小时前. For t1
                        // = 90,000,000 ms, days = 1. Under one minute no branch sets tv_time. The
                        // day divisor, 86,400,000, fits in an int.
                        long t1 = System.currentTimeMillis() - Long.parseLong(bazaar.getCreate_time());
                        long days = t1 / (1000 * 60 * 60 * 24);
                        long hours = (t1 / (1000 * 60 * 60)) - (days * 24);
                        long minutes = (t1 / (1000 * 60)) - (days * 24 * 60) - hours * 60;
                        if (days > 0) {
                            tv_time.setText(days + "天前");
                        } else if (hours > 0) {
                            tv_time.setText(hours + "小时前");
                        } else if (minutes > 0) {
                            tv_time.setText(minutes + "分钟前");
                        }
                        // Fresh square avatar params, 35 dp with a 15 px left margin; this one
                        // instance is given to every avatar in the row.
                        imgParams = new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        imgWidth = imgHeight = AppUtil.getInstance().dip2px(35);
                        imgParams.width = imgWidth;
                        imgParams.height = imgWidth;
                        imgParams.leftMargin = 15;
                        imgParams.rightMargin = 5;
                        imgParams.bottomMargin = 5;
                        imgParams.topMargin = 5;
                        // More than five sign-ups shows every avatar in getEnrollUsers plus a
                        // trailing more icon; one to five shows the avatars only; zero or empty
                        // hides the strip. The count text uses the total, not the number of
                        // avatars drawn. Each avatar starts as the default head drawable and is
                        // replaced when a thumbnail URL is present.
                        if (!StringUtil.isStrEmpty(bazaar.getEnroll_total()) && Integer.parseInt(bazaar.getEnroll_total()) > 5) {
                            layout_users.setVisibility(View.VISIBLE);
                            tv_user_num.setText(bazaar.getEnroll_total() + "人已报名");
                            for (int i = 0; i < bazaar.getEnrollUsers().size(); i++) {
                                UserModel userModel = bazaar.getEnrollUsers().get(i).getUser();

                                RoundImageView img_user = new RoundImageView(MyPublishAct.this);
                                img_user.setLayoutParams(imgParams);
                                img_user.setScaleType(ScaleType.CENTER_CROP);
                                img_user.setBackgroundResource(R.drawable.ic_head);
                                if (!StringUtil.isStrEmpty(userModel.getIconThum())) {
                                    mImageLoader.addTask(userModel.getIconThum(), img_user);
                                }
                                layout_users.addView(img_user);
                            }
                            // The more icon follows the avatars and keeps default layout params.
                            ImageView img = new ImageView(MyPublishAct.this);
                            img.setBackgroundResource(R.drawable.bdetail_icon_more);
                            layout_users.addView(img);
                        } else if (!StringUtil.isStrEmpty(bazaar.getEnroll_total()) && Integer.parseInt(bazaar.getEnroll_total()) > 0) {
                            layout_users.setVisibility(View.VISIBLE);
                            tv_user_num.setText(bazaar.getEnroll_total() + "人已报名");
                            for (int i = 0; i < bazaar.getEnrollUsers().size(); i++) {
                                UserModel userModel = bazaar.getEnrollUsers().get(i).getUser();

                                RoundImageView img_user = new RoundImageView(MyPublishAct.this);
                                img_user.setLayoutParams(imgParams);
                                img_user.setScaleType(ScaleType.CENTER_CROP);
                                img_user.setBackgroundResource(R.drawable.ic_head);
                                if (!StringUtil.isStrEmpty(userModel.getIconThum())) {
                                    mImageLoader.addTask(userModel.getIconThum(), img_user);
                                }
                                layout_users.addView(img_user);
                            }
                        } else {
                            layout_users.setVisibility(View.GONE);
                        }

                        // Invite rows add one thumbnail per small image to layout_pic. Screens
                        // wider than 500 px get 100 dp squares, narrower ones 80 dp, so a 480 px
                        // screen gets 80 dp. Each image shows the default drawable until its URL,
                        // when non-empty, is loaded.
                        if ("INVITE".equals(bazaar.getBazaarType().getType_alias()) && bazaar.getImageSmall().size() > 0) {
                            for (int i = 0; i < bazaar.getImageSmall().size(); i++) {
                                ImageView img = new ImageView(MyPublishAct.this);
                                if (screenWidth > 500) {
                                    imgParams = new LayoutParams(
                                            LayoutParams.WRAP_CONTENT,
                                            LayoutParams.WRAP_CONTENT);
                                    imgWidth = imgHeight = AppUtil.getInstance().dip2px(100);
                                    imgParams.width = imgWidth;
                                    imgParams.height = imgWidth;
                                    imgParams.leftMargin = 5;
                                    imgParams.rightMargin = 5;
                                    imgParams.bottomMargin = 5;
                                    imgParams.topMargin = 5;
                                } else {
                                    imgParams = new LayoutParams(
                                            LayoutParams.WRAP_CONTENT,
                                            LayoutParams.WRAP_CONTENT);
                                    imgWidth = imgHeight = AppUtil.getInstance().dip2px(80);
                                    imgParams.width = imgWidth;
                                    imgParams.height = imgWidth;
                                    imgParams.leftMargin = 5;
                                    imgParams.rightMargin = 5;
                                    imgParams.bottomMargin = 5;
                                    imgParams.topMargin = 5;
                                }
                                img.setLayoutParams(imgParams);
                                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                img.setBackgroundResource(R.drawable.ic_default);
                                if (!StringUtil.isStrEmpty(bazaar.getImageSmall().get(i))) {
                                    mImageLoader.addTask(bazaar.getImageSmall().get(i), img);
                                }
                                layout_pic.addView(img);
                            }
                        }

                        // Opens the same detail screen as onItemClick under the same type id "5"
                        // rule, recording index first so a later UPDATE or DELETE message targets
                        // this row.
                        layout_all.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                index = position;
                                if ("5".equals(bazaarList.get(position).getBazaarType().getType_id())) {
                                    Intent intent = new Intent(MyPublishAct.this, InviteDetailAct.class);
                                    intent.putExtra("id", bazaarList.get(position).getId());
                                    intent.putExtra("from", "MyPublish");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MyPublishAct.this, BazaarDetailAct.class);
                                    intent.putExtra("id", bazaarList.get(position).getId());
                                    intent.putExtra("from", "MyPublish");
                                    startActivity(intent);
                                }

                            }
                        });
                        // Same navigation as the body click, for taps on the picture strip.
                        layout_pic.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                index = position;
                                if ("5".equals(bazaarList.get(position).getBazaarType().getType_id())) {
                                    Intent intent = new Intent(MyPublishAct.this, InviteDetailAct.class);
                                    intent.putExtra("id", bazaarList.get(position).getId());
                                    intent.putExtra("from", "MyPublish");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MyPublishAct.this, BazaarDetailAct.class);
                                    intent.putExtra("id", bazaarList.get(position).getId());
                                    intent.putExtra("from", "MyPublish");
                                    startActivity(intent);
                                }

                            }
                        });

                        // Opens the reply list for this post with its id and type alias; user_id
                        // is added only when the post carries a user.
                        btn_reply.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                index = position;
                                BazaarModel bazaarModel = bazaarList.get(position);
                                Intent intent = new Intent(MyPublishAct.this,
                                        BazaarReplyAllAct.class);
                                intent.putExtra("id", bazaarModel.getId());
                                intent.putExtra("type",
                                        bazaarModel.getBazaarType().getType_alias());
                                if (bazaarModel.getUser() != null) {
                                    intent.putExtra("user_id", bazaarModel.getUser().getUserId());
                                }
                                startActivity(intent);
                            }
                        });


                        // Opens PublishDetailAct prefilled with this post. The "id" extra carries
                        // the type id while "topic_id" carries the post id. index and id are saved
                        // so an UPDATE message can replace this row.
                        btn_edit.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                index = position;
                                id = bazaarList.get(position).getId();
                                BazaarModel bazaarModel = bazaarList.get(index);
                                Intent intent;
                                intent = new Intent(MyPublishAct.this,
                                        PublishDetailAct.class);
                                intent.putExtra("id", bazaarModel.getBazaarType().getType_id());
                                intent.putExtra("price", bazaarModel.getPrice());
                                intent.putExtra("title", bazaarModel.getTopic());
                                intent.putExtra("detail", bazaarModel.getContent());
                                intent.putExtra("phone", bazaarModel.getPhone());
                                intent.putExtra("topic_id", bazaarModel.getId());
                                intent.putExtra("publicity", bazaarModel.getPublicity());
                                intent.putStringArrayListExtra("images", bazaarModel.getImageSmall());
                                intent.putExtra("from", "MyPublish");
                                startActivity(intent);
                            }
                        });

                        // Delete only asks for confirmation here. The dialog tag is this button's
                        // view id, R.id.item_mypub_btn_delete, which btnOkClicked maps to
                        // deleteBazaar; index and id are saved first because the request and its
                        // result read them.
                        btn_delete.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                index = position;
                                id = bazaarList.get(position).getId();
                                ViewerUtil.showDialog(MyPublishAct.this, "确定要删除吗？", MyPublishAct.this, v.getId());
                            }
                        });
                    }
                }
            }
            return convert;
        }
    }

    @Override
    public void btnOkClicked(Dialog dialog, Integer tag) {
        switch (tag) {
            case R.id.item_mypub_btn_delete:
                deleteBazaar();
                break;

            case R.id.item_mypub_btn_edit:
                BazaarModel bazaarModel = bazaarList.get(index);
                Intent intent = new Intent(MyPublishAct.this,
                        PublishDetailAct.class);
                intent.putExtra("id", bazaarModel.getBazaarType().getType_id());
                intent.putExtra("price", bazaarModel.getPrice());
                intent.putExtra("title", bazaarModel.getTopic());
                intent.putExtra("detail", bazaarModel.getContent());
                intent.putExtra("phone", bazaarModel.getPhone());
                intent.putExtra("topic_id", bazaarModel.getId());
                intent.putExtra("publicity", bazaarModel.getPublicity());
                intent.putStringArrayListExtra("images", bazaarModel.getImageSmall());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void btnCancelClicked(Dialog dialog, Integer tag) {
    }

}
