/*
 * Queries the candidates of one vote and can also post a vote, with the same reply handling as the
 * single-candidate class. Each request method builds a CommunicatorModel, sets connection and
 * launch styles, stores the model and calls start(). parsBizResult accepts only 200 and 201,
 * parsBizSuccess parses a BizVoteCandidateListModel, and parsBizFailed builds an error model for
 * every other code except 410 and 415.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizVoteCandidateListModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * 投票候选人列表业务类
 *
 * @Classify 通信业务类
 */

public class BizVoteCandidateList extends AbsCommunicator {
    private static final String TAG = "BizVote";

    public BizVoteCandidateList(BizResultReceiver aBizResultReceiver, int bizType, String bizName) {
        super(aBizResultReceiver, bizType, bizName);
    }

    /**
     * 为指定投票中的候选人投票
     */
    public void vote(String candidate_id, String vote_id, String auth_token){
        // This builds the same request as vote() in the single-candidate class: a fixed path, ids
        // and token as body fields, and launch style 0.
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/votes/vote_candidate");
        model.getBodyData().put("vote_id", vote_id);
        model.getBodyData().put("candidate_id", candidate_id);
        model.getBodyData().put("access_token",auth_token);

        this.setConnStyle(0);
        this.setLaunchStyle(0);

        this.setBizData(model);
        start();

    }

    /**
     * 根据点击的投票id查询相应的候选人
     */
    public void getVoteCandidateList(String voteId, String auth_token){
        CommunicatorModel model = new CommunicatorModel();
        // The vote id is joined into the path as given, e.g. voteId "12" gives
        // "/votes/12/candidate". The token goes in the body, and launch style 1 differs from the 0
        // that vote() uses.
        model.setBizAdd("/votes/" + voteId + "/candidate");
        model.getBodyData().put("access_token",auth_token);

        this.setConnStyle(0);
        this.setLaunchStyle(1);

        this.setBizData(model);
        start();

    }




    /**
     * 处理错误返回
     */
    private void dealFaild(BizHSCErrorModel bizErrorModel,ConnResponseModel aConnResp){
        // The status code is set before parsing, so it survives a body that is not JSON; the parse
        // error is only printed.
        bizErrorModel.setStatusCode(aConnResp.getStatusCode());
        try {
            Log.e(TAG,"parsBizFailed=" + aConnResp.getStatusCode() + ",content" + aConnResp.getBodyInfo());
            bizErrorModel.parsJson(aConnResp.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析不成功的业务错误
     * @param aConnResp 响应数据对象
     * @return 解析后数据模型
     */
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel aConnResp) {
        BizHSCErrorModel bizErrorModel = null;
        // Status 410 and 415 give null. Any other code, e.g. 500, gives a model with code 500 and
        // the parsed body.
        switch (aConnResp.getStatusCode()) {
            case 410:
            case 415:
                break;
            default:
                bizErrorModel = new BizHSCErrorModel();
                break;
        }

        if (bizErrorModel != null) {
            dealFaild(bizErrorModel,aConnResp);
        }

        return bizErrorModel;
    }

    /**
     * 解析本次业务请求的结果，业务结果比协议结果更抽象，它可能是成功的协议数据，但可能是业务上的失败
     * @param aConnResp 协议
     * @return 业务是否成功
     */
    @Override
    protected boolean parsBizResult(ConnResponseModel aConnResp) {
        boolean bizResult = false;

        if(   aConnResp.getStatusCode() == 200
                || aConnResp.getStatusCode() == 201){
            bizResult = true;
        }

        return bizResult;
    }

    /**
     * 解析成功后的业务结果数据
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel aConnResp) throws JSONException {
        BizVoteCandidateListModel bizModel = new BizVoteCandidateListModel();
        bizModel.setContentType(aConnResp.getHeaderInfo().get("Content-Type"));
        bizModel.setServer(aConnResp.getHeaderInfo().get("Server"));
        // The model is created before parsing. A JSONException from parsJson therefore escapes to
        // the caller, and the half-filled model is dropped.
        bizModel.parsJson(aConnResp.getBodyInfo());
        return bizModel;
    }





}
