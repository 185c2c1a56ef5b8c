/*
 * Builds the comment cell for an activity detail screen: the poster's avatar, name and text, plus
 * one thumbnail per picture URL. The constructor fills the view from the model and picture list,
 * then requests the comment total for the activity id. Tapping any thumbnail opens the trends
 * screen for that activity, whichever picture was tapped. The caller gets the finished view from
 * getView() and places it in its own layout.
 */
package com.fenvilio.xgm.views.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.ActPluginsModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizPluginTrendsTotal;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;

import java.util.List;

public class ActPluginCellViewComment implements View.OnClickListener, BizResultReceiver {
    private DetailActivity act;
    private ActPluginsModel actPlugin;
    private View view;

    private LinearLayout imgLayout;
    private RelativeLayout picLayout;
    private GridView picGridView;

    private ImageLoader mImageLoader;
    private ImageDownLoader mImageDownLoader;

    private RoundImageView icon;

    /**
     * imgList params
     **/
    private LinearLayout.LayoutParams imgParams;
    private int imgWidth;
    private int imgHeight;

    private List<String> picList;

    private String aid;

    /**
     * Static, so all instances share it. Each new cell overwrites it with its own comment-count
     * TextView, so outside code that reads it sees the most recently built cell.
     */
    public static TextView tv_comment_total;

    /**
     * picList must be non-null, because its size is read straight away here and again in initview.
     * The view is built before the total is requested, so tv_comment_total exists before any
     * result could arrive.
     */
    public ActPluginCellViewComment(DetailActivity act, ActPluginsModel actPlugin, List<String> picList, String aid) {
        this.act = act;
        this.actPlugin = actPlugin;
        this.picList = picList;
        this.aid = aid;

        mImageLoader = ImageLoader.getInstance(act);
        mImageDownLoader = ImageDownLoader.getInstance(act);

        System.out.println("picList.size=" + picList.size());

        initview();
        getCommentTotal();
    }

    private void initview() {
        view = LayoutInflater.from(act).inflate(R.layout.item_detail_plug_comment, null);
        TextView community = (TextView) view.findViewById(R.id.item_detailplug_tv_name);
        TextView content = (TextView) view.findViewById(R.id.item_detailplug_tv_trend);
        picGridView = (GridView) view.findViewById(R.id.item_detailplug_gridview);
        picLayout = (RelativeLayout) view.findViewById(R.id.item_detailplug_pic_layout);
        icon = (RoundImageView) view.findViewById(R.id.plug_pic_img_head);
        tv_comment_total = (TextView) view.findViewById(R.id.item_detailplug_tv_commentnum);
        imgLayout = (LinearLayout)view.findViewById(R.id.item_detailplug_imglayout);

        content.setText(actPlugin.getContent());
        // equals is called on the returned user type, so a null user type throws here.
        if (!actPlugin.getUserType().equals("manager")) {
            mImageLoader.addTask(actPlugin.getUserHead(), icon);
        } else {
            mImageLoader.addTask(actPlugin.getUserHead(), icon);
        }
        community.setTextColor(act.getResources().getColor(R.color.blue_1271b9));
        community.setText(actPlugin.getUserName());

        int w = AppUtil.getInstance().dip2px(246);
        int h = AppUtil.getInstance().dip2px(163);
        System.out.println("dip2px-layout-w=" + w + ",h=" + h);
        // Each picture gets an 80dp-high ImageView with wrap-content width, which CENTER_CROP
        // fills. The min and max sizes pin it near an 80x80 square, and the views are added in
        // list order to the horizontal image layout.
        if (picList.size() > 0) {
            for (int i = 0; i < picList.size(); i++) {
                ImageView imageView = new ImageView(act);
                int w1 = AppUtil.getInstance().dip2px(80);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, w1);
                // The 5 is in raw pixels, not dp, so the gap between thumbnails shrinks on denser
                // screens.
                lp.setMargins(5, 0, 0, 0);
                imageView.setLayoutParams(lp);
                imageView.setMaxWidth(w1);
                imageView.setMaxHeight(w1);
                imageView.setMinimumWidth(w1);
                imageView.setMinimumHeight(w1);

                String urlString = picList.get(i);
                // A null URL skips both the image load and addView. The listener below is still
                // attached, but that view never appears, so only non-null URLs show thumbnails.
                if (urlString != null) {
                    mImageLoader.addTask(urlString, imageView);
                    imgLayout.addView(imageView);
                }
                // Each thumbnail sends the same intent: the activity id under "aId" and the
                // current token. The screen that opens does not depend on which picture was
                // tapped.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, PluginTrendsPtAct.class);
                        intent.putExtra("aId", aid);
                        intent.putExtra("token", CurrentUserInfo.getUserInfo().getToken());
                        act.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Runs once, at construction. It sends the activity id, an empty string, the current user's
     * token and "1"; CurrentUserInfo.getUserInfo() must return a user when it is called.
     */
    private void getCommentTotal() {
        BizPluginTrendsTotal biz = new BizPluginTrendsTotal(act, 33, null);
        biz.getTrendsTotal(aid, "", CurrentUserInfo.getUserInfo().getToken(), "1");
    }

    /**
     * Builds grid cells from the same picList. getView makes a new 80x80dp ImageView on each call
     * and does not reuse convertView.
     */
    public class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives zero items, so getItem and getView are never asked for a position.
            return picList == null ? 0 : picList.size();
        }

        @Override
        public Object getItem(int position) {
            return picList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(act);
            int w = AppUtil.getInstance().dip2px(80);
            imageView.setLayoutParams(new AbsListView.LayoutParams(w, w));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The default drawable shows until the loader replaces it, and it stays if the URL is
            // null.
            imageView.setBackgroundResource(R.drawable.ic_default);
            String urlString = picList.get(position);
            if (urlString != null) {
                mImageLoader.addTask(urlString, imageView);
            }
            return imageView;
        }
    }

    public View getView() {
        return view;
    }

    /**
     * A click on the image strip container opens the same trends screen, with the same extras as a
     * thumbnail tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_detailplug_imglayout:
                Intent intent = new Intent(act, PluginTrendsPtAct.class);
                intent.putExtra("aId", aid);
                intent.putExtra("token", CurrentUserInfo.getUserInfo().getToken());
                act.startActivity(intent);
                break;
        }
    }

    @Override
    public void bizStarted(int biz) {

    }

    @Override
    public void bizSuccess(int biz, BizModel data) {

    }

    @Override
    public void bizFailed(int biz, BizHSCErrorModel error) {

    }


    @Override
    public void connectError(int biz, ConnError error) {

    }
}
