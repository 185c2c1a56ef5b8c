/*
 * Shows one vote's candidates in a grid and lets the signed-in user vote for one. Each onResume
 * requests the vote detail with biz id 1, and bizSuccess forwards the result to the handler. The
 * handler stores the detail, orders its candidate list and builds a fresh VoteGridAdapter. A vote
 * button sends a candidate vote with id VOTE, and its reply is passed to the handler again, which
 * replaces that candidate at the saved index. It then clears the adapter's cached rows so the grid
 * redraws with the new counts and button states.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizVoteCandidateModel;
import com.fenvilio.xgm.models.biz.BizVoteDetailModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.VoteCandidateModel;
import com.fenvilio.xgm.models.data.VoteDetailModel;
import com.fenvilio.xgm.net.biz.BizVoteCandidate;
import com.fenvilio.xgm.net.biz.BizVoteCandidateList;
import com.fenvilio.xgm.net.biz.BizVoteDetail;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p/>
 * desy 投票首页
 */

public class VoteAct extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, BizResultReceiver {

    private ImageView topbar_back, img_flex;
    private GridView grid;
    private TextView tv_topbar, tv_rule;

    private ImageLoader mImageLoader;
    private RelativeLayout layout_rule, layout_all;
    private LinearLayout layout_load;
    private VoteGridAdapter adapter;

    private List<VoteCandidateModel> voteCandidateList;
    private Handler handler;
    /**
     * VOTE matches case 2 in bizSuccess and the VOTE case in the handler; the detail path uses the
     * literal 1 in both places, and GET_VOTE_CANDIDATES has that same value.
     */
    private static final int GET_VOTE_CANDIDATES = 1, VOTE = 2;
    /**
     * vid comes from the "vote_id" intent extra and goes into every request; isVote holds "0" or
     * "1" and decides whether vote counts are shown in the grid.
     */
    private String vid, isVote = "0";
    //当前投票详情和投票列表详情
    private VoteDetailModel currentVote = null;
    /**
     * Position of the last tapped vote button, which the VOTE handler case uses to know which list
     * entry to replace.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        mImageLoader = ImageLoader.getInstance(this);
        vid = getIntent().getStringExtra("vote_id");
        initview();
        initHandler();
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
        // Runs on every resume, not only the first, so returning from login or the candidate
        // detail screen reloads the whole vote and rebuilds the grid.
        getVoteDetail();
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }


    private void initview() {
        topbar_back = (ImageView) findViewById(R.id.topbar_back);
        grid = (GridView) findViewById(R.id.vote_grid);
        tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
        tv_rule = (TextView) findViewById(R.id.vote_tv_rule);
        layout_rule = (RelativeLayout) findViewById(R.id.vote_layout_rule);
        img_flex = (ImageView) findViewById(R.id.vote_img_flex);
        layout_all = (RelativeLayout) findViewById(R.id.vote_layout_all);
        layout_load = (LinearLayout) findViewById(R.id.vote_layout_loading);

        tv_topbar.setText("投Ta一票");
        topbar_back.setOnClickListener(this);
        layout_rule.setOnClickListener(this);
        grid.setOnItemClickListener(this);
    }


    /**
     * Sets isVote to "1" if any candidate's is_vote is "1"; it never writes "0", so with no such
     * candidate isVote keeps its previous value.
     */
    private void isOrNotVote() {
        if (voteCandidateList != null) {
            for (int i = 0; i < voteCandidateList.size(); i++) {
                if ("1".equals(voteCandidateList.get(i).getIs_vote())) {
                    isVote = voteCandidateList.get(i).getIs_vote();
                }
            }
        }
    }

    /**
     * desc 获取投票列表
     */
    private void getCandidateList() {
        // Its result would reach bizSuccess under id 1, the case that reads the model as a
        // BizVoteDetailModel.
        BizVoteCandidateList getVoteCandidates = new BizVoteCandidateList(this, GET_VOTE_CANDIDATES, null);
        getVoteCandidates.getVoteCandidateList(vid, CurrentUserInfo.getUserInfo().getToken());
    }


    private void getVoteDetail() {
        BizVoteDetail getVoteDetail = new BizVoteDetail(this, 1, null);
        getVoteDetail.getVoteDetail(vid, CurrentUserInfo.getUserInfo().getToken());
    }

    /**
     * desc 对列表进行排序
     */
    private void sortList(List<VoteCandidateModel> voteCandidateList) {
        // Orders candidates by vote_num, highest first: for counts 5 and 8, compare(5, 8) gets 8 -
        // 5 = 3 > 0 and returns 1, so 8 sorts ahead of 5. A vote_num that is not an integer string
        // makes Integer.valueOf throw NumberFormatException.
        Collections.sort(voteCandidateList, new Comparator<VoteCandidateModel>() {
            public int compare(VoteCandidateModel arg0, VoteCandidateModel arg1) {
                if ((Integer.valueOf(arg1.getVote_num()) - Integer.valueOf(arg0.getVote_num())) == 0) {
                    return 0;
                } else if ((Integer.valueOf(arg1.getVote_num()) - Integer.valueOf(arg0.getVote_num())) > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Created in onCreate on the main thread, so handleMessage runs there and may touch views
        // whatever thread posted the message.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Swaps the loading panel for the content once detail data is in hand.
                        layout_all.setVisibility(View.VISIBLE);
                        layout_load.setVisibility(View.GONE);
                        currentVote = (VoteDetailModel) msg.obj;
                        isVote = currentVote.getIs_vote();
                        tv_rule.setText(currentVote.getDescription());
                        voteCandidateList = currentVote.getCandidateList();

                        // With an empty candidate list no adapter is set, so the grid keeps
                        // whatever adapter it had before.
                        if (voteCandidateList.size() > 0) {
                            // 投票已结束按票数排序，否则随机打乱
                            if (!StringUtil.isStrEmpty(currentVote.getEnd_time()) && System.currentTimeMillis() > Long.parseLong(currentVote.getEnd_time())) {
                                sortList(voteCandidateList);
                            } else {
                                Collections.shuffle(voteCandidateList);
                            }
                            adapter = new VoteGridAdapter();
                            grid.setAdapter(adapter);
                        }
                        break;

                    case VOTE:
                        //更新单个候选人信息
                        VoteCandidateModel vote = (VoteCandidateModel) msg.obj;
                        isVote = vote.getIs_vote();
                        // Row views are cached by position and reused as they are, so the cache
                        // must be emptied before notifyDataSetChanged or the grid would keep the
                        // old button and count.
                        adapter.vArray.clear();
                        // adapter and voteCandidateList are non-null here because a vote button
                        // exists only after the detail case built them.
                        voteCandidateList.set(index, vote);
                        adapter.notifyDataSetChanged();
                        ViewerUtil.showTipDialog(VoteAct.this, "投票成功", false);
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                this.finish();
                break;
            case R.id.vote_layout_rule:
                // Toggles the rule description and flips the arrow image to match its state.
                if (tv_rule.getVisibility() == View.VISIBLE) {
                    tv_rule.setVisibility(View.GONE);
                    img_flex.setBackgroundResource(R.drawable.ticket_img_down);
                } else {
                    tv_rule.setVisibility(View.VISIBLE);
                    img_flex.setBackgroundResource(R.drawable.ticket_img_up);
                }
                break;
        }
    }


    /**
     * Builds one view per position and caches it in vArray, ignoring convertView, so a cached row
     * is returned without rebinding until vArray is cleared.
     */
    class VoteGridAdapter extends BaseAdapter {
        LayoutInflater inflater = getLayoutInflater();
        SparseArray<View> vArray = new SparseArray<View>();

        @Override
        public int getCount() {
            return voteCandidateList.size();
        }

        @Override
        public Object getItem(int position) {
            return voteCandidateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // SparseArray.get also returns null for an absent key, so both branches lead to
            // inflating a new row when none is cached.
            if (vArray.size() != 0)
                view = vArray.get(position);
            else
                view = null;

            if (view == null) {
                view = inflater.inflate(R.layout.item_vote, null);
                ImageView img_head = (ImageView) view.findViewById(R.id.item_vote_img_head);
                TextView tv_title = (TextView) view.findViewById(R.id.item_vote_tv_title);
                TextView tv_num = (TextView) view.findViewById(R.id.item_vote_tv_num);
                final Button btn_vote = (Button) view.findViewById(R.id.item_vote_btn_vote);
                if (voteCandidateList.size() > 0) {
                    final VoteCandidateModel candidate = voteCandidateList.get(position);
                    tv_title.setText(candidate.getTitle());
                    // With both start and end times, the button state depends on the time window
                    // first; missing either time falls back to is_vote alone.
                    if (!StringUtil.isStrEmpty(currentVote.getStart_time()) && !StringUtil.isStrEmpty(currentVote.getEnd_time())) {
                        Long sTime = Long.parseLong(currentVote.getStart_time());
                        Long eTime = Long.parseLong(currentVote.getEnd_time());
                        Long now = System.currentTimeMillis();
                        System.out.println("currentTime:  " + now + ",c-s=" + (now - sTime) + ",c-e=" + (now - eTime));
                        // Both bounds are exclusive: at exactly sTime or eTime none of the
                        // branches set the button, so it keeps the item layout's default look.
                        if (now > sTime && now < eTime) {
                            if ("0".equals(candidate.getIs_vote())) {
                                btn_vote.setBackgroundResource(R.drawable.vote_bth_novote);
                                btn_vote.setText("投票");
                            } else if ("1".equals(candidate.getIs_vote())) {
                                btn_vote.setBackgroundResource(R.drawable.vote_bth_isvote);
                                btn_vote.setText("已投票");
                            }
                        } else {
                            if (now < sTime) {
                                btn_vote.setBackgroundResource(R.drawable.vote_bth_isvote);
                                btn_vote.setText("未开始");
                            } else if (now > eTime) {
                                btn_vote.setBackgroundResource(R.drawable.vote_bth_isvote);
                                btn_vote.setText("已结束");
                            }
                        }
                    } else {
                        if ("0".equals(candidate.getIs_vote())) {
                            btn_vote.setBackgroundResource(R.drawable.vote_bth_novote);
                            btn_vote.setText("投票");
                        } else if ("1".equals(candidate.getIs_vote())) {
                            btn_vote.setBackgroundResource(R.drawable.vote_bth_isvote);
                            btn_vote.setText("已投票");
                        }
                    }

                    // Counts are shown only when vote_num is above zero and isVote is not "0"; for
                    // example, vote_num "3" with isVote "1" shows "3票", while the same candidate
                    // with isVote "0" hides the count.
                    if (Integer.parseInt(candidate.getVote_num()) > 0) {
                        if ("0".equals(isVote))
                            tv_num.setVisibility(View.INVISIBLE);
                        else
                            tv_num.setText(candidate.getVote_num() + "票");
                    } else
                        tv_num.setVisibility(View.INVISIBLE);
                    if (!StringUtil.isStrEmpty(candidate.getDefault_image()))
                        mImageLoader.addTask(candidate.getDefault_image(), img_head);

                    btn_vote.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Saved before the request so the VOTE handler case can put the
                            // returned candidate back at this position.
                            index = position;
                            // With no token the user is sent to LoginActivity instead; the vote
                            // list reloads in onResume when they return.
                            if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
                                BizVoteCandidate vote = new BizVoteCandidate(VoteAct.this, VOTE, null);
                                vote.vote(candidate.getId(), vid, CurrentUserInfo.getUserInfo().getToken());
                            } else
                                startActivity(new Intent(VoteAct.this, LoginActivity.class).putExtra("from", "DetailActivity"));

                        }
                    });
                    // Only rows built from a non-empty list are cached; an empty list would return
                    // an unbound, uncached view.
                    vArray.put(position, view);
                }
            }
            return view;
        }
    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel error) {
        System.out.println("bizFailed");
        // Hides the loading panel and shows the server's status code followed by its message.
        layout_load.setVisibility(View.GONE);
        ViewerUtil.showTipDialog(VoteAct.this, error.getStatusCode() + error.getMsg(), false);
    }

    @Override
    public void bizStarted(int bizID) {
        System.out.println("bizStart");
    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        switch (bizID) {
            /**
             *获取投票详情接口 1.
             */
            case 1:
                // A detail with no vote only logs, so the loading panel stays visible.
                BizVoteDetailModel detail = (BizVoteDetailModel) model;
                if (detail.getVote() != null) {
                    System.out.println("voteAct  Success");
                    handler.obtainMessage(1, detail.getVote()).sendToTarget();
                } else
                    System.out.println("voteAct  error");
                break;
            /**
             *投票候选人接口 2.
             */
            case 2:
                BizVoteCandidateModel voteModel = (BizVoteCandidateModel) model;
                // A non-empty error code means the vote was rejected; the dialog shows the error
                // text and request, and the grid is left unchanged.
                if (!StringUtil.isStrEmpty(voteModel.getErrorCode())) {
                    ViewerUtil.showTipDialog(VoteAct.this, "投票失败:" + voteModel.getError() + voteModel.getRequest(), false);
                } else
                    handler.obtainMessage(VOTE, voteModel.getVote()).sendToTarget();

                break;
        }
    }


    @Override
    public void connectError(int bizID, ConnError error) {

        System.out.println("connectError");
        // Hides the loading panel and shows a fixed network error message for any connection
        // failure.
        layout_load.setVisibility(View.GONE);
        ViewerUtil.showTipDialog(VoteAct.this, "网络连接错误", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("onItemClick:" + position);
        Intent intent = new Intent(VoteAct.this, VoteCandidateDetailAct.class);
        // Passes the tapped candidate, this vote's id and the vote's aid to the candidate detail
        // screen.
        intent.putExtra("candidate", voteCandidateList.get(position));
        intent.putExtra("vote_id", vid);
        intent.putExtra("aid", currentVote.getaId());
        startActivity(intent);
    }

}
