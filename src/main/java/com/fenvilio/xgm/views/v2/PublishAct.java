/*
 * Lets a signed-in user pick what kind of post to publish. It fetches the post types from the
 * server, shows them as a grid of image tiles on a randomly chosen background, and opens
 * PublishDetailAct with the chosen type id. onCreate sets up the views and the handler before
 * getType, because the success callback forwards the type list to that handler, which installs the
 * adapter. The adapter and onItemClick both index the shared bazaarTypeList, so grid positions map
 * directly to list entries.
 */
package com.fenvilio.xgm.views.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.models.biz.BizBazaarTypeListModel;
import com.fenvilio.xgm.models.data.BazaarTypeModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizBazaarType;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 发布页：选择发布类型
 */
public class PublishAct extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, BizResultReceiver {

    private ImageView topbar_back;
    private GridView gridview;
    private Handler handler;
    private ArrayList<BazaarTypeModel> bazaarTypeList;
    private PublishAdapter adapter;
    private BazaarTypeModel bazaarType;
    private static final int GET_TYPE = 10;
    private LinearLayout layout_bg;
    private ImageView img_invite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        AppGlobalInfo.instance().getActivityList().add(this);
        initview();
        initHandler();
        getType();
    }

    private void initview() {
        topbar_back = (ImageView) findViewById(R.id.topbar_back);
        gridview = (GridView) findViewById(R.id.publish_grid);
        layout_bg = (LinearLayout) findViewById(R.id.publish_layout_bg);
        img_invite = (ImageView) findViewById(R.id.publish_img_invite);
        topbar_back.setOnClickListener(this);
        img_invite.setOnClickListener(this);
        gridview.setOnItemClickListener(this);
        // 随机选择 1~4 号背景
        int num = (int) (Math.random() * 4) + 1;
        if (num == 1) {
            layout_bg.setBackgroundResource(R.drawable.publish_bg_1);
        } else if (num == 2) {
            layout_bg.setBackgroundResource(R.drawable.publish_bg_2);
        } else if (num == 3) {
            layout_bg.setBackgroundResource(R.drawable.publish_bg_3);
        } else if (num == 4) {
            layout_bg.setBackgroundResource(R.drawable.publish_bg_4);
        }
    }

    private void getType() {
        // Without a token no request is made, so the grid never gets an adapter and img_invite
        // keeps the visibility the layout gave it.
        if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
            new BizBazaarType(this, GET_TYPE, null).getType(CurrentUserInfo.getUserInfo().getToken());
        }
    }

    /**
     * The handler is created in onCreate on the UI thread, so handleMessage runs there. GET_TYPE
     * stores the list, shows the invite image and only then attaches the adapter, whose getCount
     * reads bazaarTypeList.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_TYPE:
                        bazaarTypeList = (ArrayList<BazaarTypeModel>) msg.obj;
                        img_invite.setVisibility(View.VISIBLE);
                        adapter = new PublishAdapter();
                        gridview.setAdapter(adapter);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                finish();
                break;
            case R.id.publish_img_invite:
                Intent intent = new Intent(this, PublishDetailAct.class);
                // This entry opens the detail page with the fixed id "5", under the same extra key
                // that onItemClick fills from a type's id.
                intent.putExtra("id", "5");
                intent.putExtra("from", "Publish");
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        LDebug.o(this, "onPause()");
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void bizStarted(int what) {
    }

    @Override
    public void bizSuccess(int what, BizModel model) {
        switch (what) {
            case GET_TYPE:
                BizBazaarTypeListModel bazaarTypeListModel = (BizBazaarTypeListModel) model;
                // The list is not applied here; it is posted to the handler, so the adapter is
                // attached inside handleMessage.
                handler.obtainMessage(GET_TYPE, bazaarTypeListModel.getBazaarTypeList()).sendToTarget();
                break;
        }
    }

    /**
     * Failures are ignored: the grid stays without an adapter and no message is shown.
     */
    @Override
    public void bizFailed(int what, BizHSCErrorModel error) {
    }

    @Override
    public void connectError(int what, ConnError error) {
    }

    /*******
     * adapter
     *********/
    class PublishAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Valid only once the GET_TYPE message has set bazaarTypeList; the adapter is created
            // right after that assignment.
            return bazaarTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return bazaarTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(PublishAct.this).inflate(R.layout.item_publish, null);
                viewHolder.layout_bg = (RelativeLayout) convertView.findViewById(R.id.item_publish_layout_bg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // bazaarType is a field overwritten for each row drawn, so after a layout pass it
            // holds only the last row rendered.
            bazaarType = bazaarTypeList.get(position);
            // A recycled row may have been hidden for an INVITE type, so visibility is reset
            // first; otherwise the row would stay GONE when reused for another type.
            convertView.setVisibility(View.VISIBLE);
            if (bazaarType != null) {
                if ("BUY".equals(bazaarType.getType_alias())) {
                    viewHolder.layout_bg.setBackgroundResource(R.drawable.publish_item_buy);
                } else if ("SALE".equals(bazaarType.getType_alias())) {
                    viewHolder.layout_bg.setBackgroundResource(R.drawable.publish_item_sale);
                } else if ("SEEK".equals(bazaarType.getType_alias())) {
                    viewHolder.layout_bg.setBackgroundResource(R.drawable.publish_item_seek);
                } else if ("ACQUICE".equals(bazaarType.getType_alias())) {
                    viewHolder.layout_bg.setBackgroundResource(R.drawable.publish_item_acquice);
                } else if ("INVITE".equals(bazaarType.getType_alias())) {
                    // INVITE tiles get a background but are hidden, so inviting is reached through
                    // img_invite instead; the hidden cell still counts in getCount.
                    viewHolder.layout_bg.setBackgroundResource(R.drawable.publish_item_group);
                    convertView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public RelativeLayout layout_bg;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position equals the index in bazaarTypeList, because getItem and getItemId use the same
        // index. The type id goes into the "id" extra alongside "from" = "Publish".
        Intent intent = new Intent(this, PublishDetailAct.class);
        intent.putExtra("id", bazaarTypeList.get(position).getType_id());
        intent.putExtra("from", "Publish");
        startActivity(intent);
    }
}
