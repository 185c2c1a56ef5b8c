/*
 * Shows the current user's communities in a list and opens a community's home screen when one is
 * tapped. onCreate builds the views, starts the community request with the user's id and token,
 * and then creates the handler. The request reports back through bizSuccess, which posts the
 * returned list to the handler. The handler stores that list in commList and attaches a new
 * adapter. The adapter and the item click listener both read commList, so they only work once that
 * message has been handled. The top bar back button finishes the activity, and resume and pause
 * are forwarded to two analytics services.
 */
package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizCommunityListModel;
import com.fenvilio.xgm.models.data.CommunityInfoModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizUserCommunity;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的社团
 */
public class MyCommunitiesAct extends Activity implements BizResultReceiver, View.OnClickListener, AdapterView.OnItemClickListener {

    private Handler handler;
    private TextView tv_topbar;
    private ImageView topbar_back;
    private ListView lv_comm;
    private MyAdapter adapter;
    /**
     * Stays null until the handler receives the request result; the adapter and onItemClick index
     * into it directly.
     */
    private ArrayList<CommunityInfoModel> commList;

    /**
     * Used both as the request id given to BizUserCommunity and as the message what code, which
     * ties the bizSuccess case to the handler case.
     */
    private static final int GET_COMMUNITIES = 1;
    private ImageLoader mImageLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycommunities);
        mImageLoader = ImageLoader.getInstance(this);
        initview();
        getUserComms();
        initHandler();

    }

    private void initview() {
        lv_comm = (ListView) findViewById(R.id.mycomm_listview);
        tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
        topbar_back = (ImageView) findViewById(R.id.topbar_back);
        tv_topbar.setText("我的社团");
        topbar_back.setOnClickListener(this);
        lv_comm.setOnItemClickListener(this);

    }

    private void getUserComms() {
        // Passing this as the receiver routes bizStarted, bizSuccess, bizFailed and connectError
        // back to this activity, tagged with GET_COMMUNITIES.
        BizUserCommunity bizUserCommunity = new BizUserCommunity(this, GET_COMMUNITIES, null);
        bizUserCommunity.getCommunities(CurrentUserInfo.getUserInfo().getUserId(), CurrentUserInfo.getUserInfo().getToken());
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // A no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread in onCreate, so handleMessage may touch views.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case GET_COMMUNITIES:
                        // The message object is the list taken from the business model in
                        // bizSuccess, cast back without a check.
                        commList = (ArrayList<CommunityInfoModel>) msg.obj;
                        adapter = new MyAdapter();
                        lv_comm.setAdapter(adapter);
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch ((view.getId())) {
            case R.id.topbar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LDebug.o(this, "onResume");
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
    public void bizStarted(int bizID) {

    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        switch (bizID) {
            case GET_COMMUNITIES:
                BizCommunityListModel commListModel = (BizCommunityListModel) model;
                // The list is handed to the handler instead of being set on the list view here, so
                // the adapter is attached on the handler's thread.
                handler.obtainMessage(GET_COMMUNITIES, commListModel.getCommList()).sendToTarget();
                break;
        }
    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel error) {

    }

    @Override
    public void connectError(int bizID, ConnError error) {

    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Row count follows commList, so the adapter must only be created after commList is
            // assigned.
            return commList.size();
        }

        @Override
        public Object getItem(int position) {
            return commList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The array is created fresh on every call and is always empty, so the branch below
            // always sets view to null. Every call therefore inflates a new row, and the passed-in
            // view is never reused.
            SparseArray<View> vArray = new SparseArray<View>();
            CommunityInfoModel community = commList.get(position);

            if(vArray.size()!=0){
                view = vArray.get(position);
            }else{
                view = null;
            }

            if (view == null) {
                view = LayoutInflater.from(MyCommunitiesAct.this).inflate(R.layout.item_letter, null);
                ImageView img_head = (ImageView) view.findViewById(R.id.item_letter_img_logo);
                TextView tv_nickname = (TextView) view.findViewById(R.id.item_letter_tv_community);
                tv_nickname.setText(community.getName());
                // A logo load is queued only for a non-empty path; otherwise the image view keeps
                // whatever the row layout gives it.
                if(!StringUtil.isStrEmpty(community.getLogoPath())){
                    mImageLoader.addTask(community.getLogoPath(),img_head);
                }
                vArray.put(position,view);
            }

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent= new Intent(this, CommunityHomeAct.class);
        // The tapped community's id is sent under the key "creatorid", which CommunityHomeAct
        // reads back.
        intent.putExtra("creatorid", commList.get(position).getId());
        startActivity(intent);
    }
}
